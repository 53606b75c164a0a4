/*
 * Keeps user progress, tip points and share data in the default SharedPreferences. Most values go
 * through saveSetting, which joins string fields with the separator, appends the device id and
 * encrypts the result. loadSetting decrypts and splits the stored string, and returns null unless
 * its last field is a valid device id here. Each getter parses the fields it needs and falls back
 * to a default when data is missing, unreadable or malformed. The view mode, font size and last
 * login are stored as plain values. The lock rules combine the stored user level and lesson with
 * LevelInfo and LessonInfo objects and change those objects in place.
 */
package com.melrilin.toeic.learningdaily.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.security.StringEncryption;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.data.LevelInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class AppSetting {
	/**
	 * The per-item prefixes get level and lesson numbers appended. For example, KEY_USE_TIP_LESSON
	 * with level 2 and lesson 7 gives "use_tip_lesson_2_7". KEY_USER_LEVEL is used as it stands.
	 */
	private static final String KEY_USER_LEVEL = "user_level_";
	private static final String KEY_USER_LESSON = "user_lesson_";
	private static final String KEY_USE_TIP_LESSON = "use_tip_lesson_";
	private static final String KEY_HIGHSCORE_LESSON = "highscore_lesson_";
	private static final String KEY_LEVEL_INFO = "level_info_";
	private static final String KEY_TIP_POINT = "tip_point";
	private static final String KEY_LESSON_VIEW_MODE = "lesson_view_mode";
	private static final String KEY_FB_SHARE_COUNT = "facebook_share_count";
	private static final String KEY_FB_SHARE_DAY = "facebook_share_day";
	private static final String KEY_FB_LAST_LOGIN = "facebook_last_login";
	/**
	 * Stored values must not contain this text, because loadSetting splits on it and would see
	 * extra fields.
	 */
	private static final String SEPERATOR = "@@";
	private static final String SETTING_KEY = "YOUR_SETTING_ENCRYPTION_KEY";
	/**
	 * Built on first use by getStringEncryption and then shared by every save and load.
	 */
	private static StringEncryption mStringEncryption = null;
	
	public static void setUserLevel(Context context, int level){
		String[] values = new String[]{level+""};
		saveSetting(context, KEY_USER_LEVEL, values);
	}
	/**
	 * The result is kept within 0 to 4: a stored 7 reads as 4, and -1 reads as 0. Missing or
	 * non-numeric data gives 0.
	 */
	public static int getUserLevel(Context context){
		int ret = 0;
		String[] values = loadSetting(context, KEY_USER_LEVEL);
		if(values!=null&&values.length>0){
			try {
				ret = Integer.parseInt(values[0]);
				if(ret<=0) ret = 0;
				else if(ret>=5) ret = 4;
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}
	public static void setUserLesson(Context context, int level, int lesson){
		String[] values = new String[]{lesson+""};
		saveSetting(context, KEY_USER_LESSON+level, values);
	}
	/**
	 * Defaults to 1, and any value of 0 or below also reads as 1. There is no upper bound.
	 */
	public static int getUserLesson(Context context, int level){
		int ret = 1;
		String[] values = loadSetting(context, KEY_USER_LESSON+level);
		if(values!=null&&values.length>0){
			try {
				ret = Integer.parseInt(values[0]);
				if(ret<=0) ret = 1;
			} catch (Exception e) {
				ret = 1;
			}
		}
		return ret;
	}
	public static void setUsedTipLesson(Context context, int level, int lesson, boolean isUsedTip){
		String[] values = new String[]{isUsedTip+""};
		saveSetting(context, KEY_USE_TIP_LESSON+level+"_"+lesson, values);
	}
	public static boolean isUsedTipUserLesson(Context context, int level, int lesson){
		boolean ret = false;
		String[] values = loadSetting(context, KEY_USE_TIP_LESSON+level+"_"+lesson);
		if(values!=null&&values.length>0){
			try {
				// parseBoolean returns true only for "true" in any letter case and false for
				// anything else.
				ret = Boolean.parseBoolean(values[0]);
			} catch (Exception e) {
				ret = false;
			}
		}
		return ret;
	}
	public static void setLessonHighScore(Context context, int level, int lesson, float score){
		String[] values = new String[]{""+score};
		saveSetting(context, KEY_HIGHSCORE_LESSON+level+"_"+lesson, values);
	}
	/**
	 * Missing, malformed or non-positive scores all read as 0.
	 */
	public static float getLessonHighScore(Context context, int level, int lesson){
		float ret = 0;
		String[] values = loadSetting(context, KEY_HIGHSCORE_LESSON+level+"_"+lesson);
		if(values!=null&&values.length>0){
			try {
				ret = Float.parseFloat(values[0]);
				if(ret<=0) ret = 0;
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}
	/**
	 * Fields are stored in the order user score, total score, star. Readers pick them by position.
	 */
	public static void saveLevelInfo(Context context, int level, float userScore, float totalScore, int star){
		String[] values = new String[]{""+userScore, ""+totalScore, ""+star};
		saveSetting(context, KEY_LEVEL_INFO+level, values);
	}
	public static String[] loadLevelInfo(Context context, int level){
		return loadSetting(context, KEY_LEVEL_INFO+level);
	}
	/**
	 * Reads only the first field. NaN or infinite values become 0.
	 */
	public static float getLevelScore(Context context, int level){
		String[] values = loadSetting(context, KEY_LEVEL_INFO+level);
		float ret = 0;
		if(values!=null){
			try {
				ret = Float.parseFloat(values[0]);
				if(Float.isNaN(ret)||Float.isInfinite(ret)) ret = 0;
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}
	/**
	 * Requires all three fields, because the star count sits at index 2.
	 */
	public static int getLevelStar(Context context, int level){
		String[] values = loadSetting(context, KEY_LEVEL_INFO+level);
		int ret = 0;
		if(values!=null&&values.length>=3){
			try {
				ret = Integer.parseInt(values[2]);
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}
	/**
	 * Levels 0 to 3 are always unlocked. From level 4 up, a level is locked when it is above the
	 * stored user level, which is capped at 4, so level 5 and above stay locked. All three values
	 * are parsed before any is set, so one bad field leaves the object's scores unchanged.
	 */
	public static void updateLevelInfo(Context context, LevelInfo levelInfo){
		int level = 0;
		if(levelInfo.getLevel()<4){
			levelInfo.setLocked(false);
		}
		else{
			level = getUserLevel(context);
			levelInfo.setLocked(levelInfo.getLevel()>level?true:false);
		}
		
		String[] values = loadLevelInfo(context, levelInfo.getLevel());
		if(values!=null&&values.length>=3){
			try {
				float userScore = Float.parseFloat(values[0]);
				float totalScore= Float.parseFloat(values[1]);
				int star		= Integer.parseInt(values[2]);
				levelInfo.setUserScore(userScore);
				levelInfo.setTotalScore(totalScore);
				levelInfo.setStar(star);
			} catch (Exception e) {
			}
		}
		
		return;
	}
	/**
	 * The string array is named "level_info_0" plus level+1, so level 0 reads level_info_01.
	 * Entries match lessons by position, and lessons past the end of the array keep their config.
	 * The list is changed in place and returned; null comes back as null.
	 */
	public static ArrayList<LessonInfo> getLessonInfos(Context context, int level, ArrayList<LessonInfo> lessonInfos){
		int userLesson = getUserLesson(context, level);
		int id = AppUtils.getArrayResourceID(context, "level_info_0"+(level+1));
		String[] infos = context.getResources().getStringArray(id); 
		int count = 0;
		if(lessonInfos!=null){
			for(LessonInfo lessonInfo: lessonInfos){
				if(level<4){
					// Only test lessons (types 3 and 4) are unlocked progressively
					switch(lessonInfo.getType()){
					case 3:
					case 4:
						// For example, with a stored user lesson of 3, lesson 5 is locked and
						// lesson 3 is not.
						lessonInfo.setLocked(lessonInfo.getNo()>userLesson);
						break;
					default:
						lessonInfo.setLocked(false);
					}
				}
				else{
					lessonInfo.setLocked(false);
				}
				
				
				lessonInfo.setHighScore(getLessonHighScore(context, lessonInfo.getLevel(), lessonInfo.getNo()));
				
				if(infos!=null&&count<infos.length) lessonInfo.updateConfig(infos[count]);
				
				count++;
			}
			return lessonInfos;
		}
		return lessonInfos;
	}
	/**
	 * Unlike getLessonInfos, this applies the lock rule to every lesson type and level. It returns
	 * true only when the lesson goes from locked to unlocked, for example lesson 4 once the stored
	 * user lesson reaches 4.
	 */
	public static boolean updateLessonState(Context context, LessonInfo lessonInfo){
		int userLesson = getUserLesson(context, lessonInfo.getLevel());
		boolean oldIsLocked = lessonInfo.isLocked();
		lessonInfo.setLocked(lessonInfo.getNo()>userLesson);
		lessonInfo.setHighScore(getLessonHighScore(context, lessonInfo.getLevel(), lessonInfo.getNo()));
		return oldIsLocked&&!lessonInfo.isLocked();
	}
	public static void setTipPoint(Context context, int tipPoint){
		String[] values = new String[]{tipPoint+""};
		saveSetting(context, KEY_TIP_POINT, values);
	}
	/**
	 * Returns 5 only when the key has never been written. A key that is present but unreadable on
	 * this device yields 0.
	 */
	public static int getTipPoint(Context context){
		int ret = 0;
		SharedPreferences settings = getSharedPreferences(context);
		String key = KEY_TIP_POINT;
		if(settings.getString(key, null)!=null){
			String[] values = loadSetting(context, key);
			if(values!=null&&values.length>=1){
				try {
					ret = Integer.parseInt(values[0]);
				} catch (Exception e) {
				}
			}
		}
		else{
			ret = 5;
		}
		return ret;
	}
	public static int getLessonViewMode(Context context){
		SharedPreferences settings = getSharedPreferences(context);
		// Stored as a plain int, not encrypted. It defaults to LessonUtils.VIEW_PART.
		return settings.getInt(KEY_LESSON_VIEW_MODE, LessonUtils.VIEW_PART);
	}
	public static void saveLessonViewMode(Context context, int viewMode){
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_LESSON_VIEW_MODE, viewMode);
		editor.commit();
	}
	
	public static int getFBShareCount(Context context){
		int ret = 0;
		String[] values = loadSetting(context, KEY_FB_SHARE_COUNT);
		if(values!=null&&values.length>=1){
			try {
				ret = Integer.parseInt(values[0]);
			} catch (Exception e) {
			}
		}
		return ret;
	}
	public static void setFBShareCount(Context context, int count){
		String[] values = new String[]{count+""};
		saveSetting(context, KEY_FB_SHARE_COUNT, values);
	}
	
	public static String getFBShareDay(Context context){
		String ret = null;
		String[] values = loadSetting(context, KEY_FB_SHARE_DAY);
		// Null when nothing has been saved yet. The share flow treats that as never having shared.
		if(values!=null&&values.length>=1) ret = values[0];
		return ret;
	}
	public static void setFBShareDay(Context context, String dayString){
		String[] values = new String[]{dayString};
		saveSetting(context, KEY_FB_SHARE_DAY, values);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDay(){
		// The yyyyMMdd pattern keeps string comparison in date order, and it uses the device's
		// default time zone.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
		return formater.format(new Date());
	}
	/**
	 * The font size is kept as a plain string under "refAppFontsize". Missing or non-numeric
	 * values give 14.
	 */
	public static int getAppFontSize(Context context){
		int ret = 14;
		SharedPreferences settings = getSharedPreferences(context);
		String strFontSize = settings.getString("refAppFontsize", "14");
		try {
			ret = Integer.parseInt(strFontSize);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Only raises the stored level, never lowers it. It then writes lesson 20 for every level from
	 * 0 to level, overwriting whatever lesson value was stored: unlockLevel(2) writes it for
	 * levels 0, 1 and 2.
	 */
	public static void unlockLevel(Context context, int level){
		if(getUserLevel(context)<level) setUserLevel(context, level);
		for(int i=0;i<=level;i++) setUserLesson(context, i, 20);
	}
	public static void addTipPoints(Context context, int secondPoints){
		// An unset balance starts at the default of 5, so adding 3 on a fresh install stores 8.
		int tipPoint = getTipPoint(context);
		tipPoint += secondPoints;
		setTipPoint(context, tipPoint);
	}
	/**
	 * Stored as a plain string of epoch milliseconds. It is null when no login was ever saved.
	 */
	public static String getLastFbLogin(Context context){
		SharedPreferences settings = getSharedPreferences(context);
		return settings.getString(KEY_FB_LAST_LOGIN, null);
	}
	public static void setLastFbLogin(Context context, Date date){
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_FB_LAST_LOGIN, date.getTime()+"");
		editor.commit();
	}
	
	// Values are joined with SEPERATOR, suffixed with the device id and stored encrypted
	private static void saveSetting(Context context, String key, String[] values){
		// For example, values {"1","2"} become "1@@2@@" followed by the device id. An empty array
		// stores null, which SharedPreferences treats as removing the key.
		String deviceId = DeviceInfo.getDeviceId(context);
		String strData = "";
		for(int i=0;i<values.length;i++){
			strData += values[i]+SEPERATOR;
		}
		
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		
		if(strData.length()<=0){
			editor.putString(key, null);
		}
		else{
			strData += deviceId;
			editor.putString(key, getStringEncryption().encrypt(strData));
		}
		// commit writes synchronously, so the value can be read back as soon as this returns.
		editor.commit();
	}
	private static String[] loadSetting(Context context, String key){
		String[] ret = null;
		SharedPreferences settings = getSharedPreferences(context);
		String strData = null;
		try {
			// getString throws if the key holds a non-string value. That case is treated as
			// missing.
			strData = settings.getString(key, null);
		} catch (Exception e) {
			strData = null;
		}
		String encryptData = getStringEncryption().decrypt(strData);
		
		if(encryptData==null||encryptData.length()<=0) return ret;
		
		// String.split drops trailing empty fields. For example, "1@@2@@id" gives ["1","2"], and
		// anything with fewer than two fields returns null.
		String[] temp = encryptData.split(SEPERATOR);
		if(temp.length>1&&DeviceInfo.isValidDeviceId(context, temp[temp.length-1])){
			ret = new String[temp.length-1];
			for(int i=0;i<temp.length-1;i++){
				ret[i] = temp[i];
			}
		}
		return ret;
	}
	private static StringEncryption getStringEncryption(){
		if(mStringEncryption==null) mStringEncryption = new StringEncryption(SETTING_KEY);
		return mStringEncryption;		
	}
	
    /**
     * The default preference file is shared with every other preference stored in the app.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
