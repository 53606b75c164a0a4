/*
 * Holds one lesson's data: three star thresholds, the user's best score, and the logic that turns
 * a score into 0 to 3 stars. updateConfig fills the thresholds, and optionally a time value, from
 * a "#"-separated string. getUserStar, getBestStar and getTargetScore all read those thresholds,
 * so updateConfig or setStarScores must run before any score is judged. updateHighScore is the
 * only method that writes outside the object: it saves a new best through AppSetting and
 * AppService and advances the level's stored lesson progress.
 */
package com.melrilin.toeic.learningdaily.data;

import android.content.Context;

import com.melrilin.lib.applib.LogUtils;
import com.melrilin.toeic.learningdaily.base.AppService;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.base.LessonUtils;

public class LessonInfo {
    private int id;
    private int no;
    private int type;
    private String name;
    private String title;
    private boolean isLocked;
    private int level;
    private float highScore;
    private String imageFilename;
    private String soundFilename;
    /**
     * Set to true by updateHighScore; only setHighScoreChanged resets it.
     */
    private boolean highScoreChanged = false;
    /**
     * Thresholds for one, two and three stars, in ascending order; index 0 is also the target
     * score.
     */
    private float[] starScores = new float[3];
    /**
     * Stays -1 unless a config string has a fifth item or setTime is called.
     */
    private int time = -1;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
    public float[] getStarScores() {
        return starScores;
    }
    public void setStarScores(float[] starScores) {
        this.starScores = starScores;
    }
    public int getBestStar() {
        return getUserStar(highScore);
    }
    public int getNo() {
        return no;
    }
    /**
     * Pads single-digit numbers to two characters: no 7 gives "07", and no 12 gives "12".
     */
    public String getNoStr() {
        String ret;
        if (no < 10)
            ret = "0" + no;
        else
            ret = "" + no;
        return ret;
    }
    public void setNo(int no) {
        this.no = no;
    }
    public boolean isHighScoreChanged() {
        return highScoreChanged;
    }
    public void setHighScoreChanged(boolean highScoreChanged) {
        this.highScoreChanged = highScoreChanged;
    }
    public float getTargetScore() {
        return starScores[0];
    }
    public String getTargetScoreStr() {
        return LessonUtils.getNumberStr(getTargetScore(), 0);
    }
    public float getHighScore() {
        return highScore;
    }
    public String getHighScoreStr() {
        return LessonUtils.getNumberStr(highScore, 0);
    }
    public void setHighScore(float highScore) {
        this.highScore = highScore;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getImageFilename() {
        return imageFilename;
    }
    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }
    public String getSoundFilename() {
        return soundFilename;
    }
    public void setSoundFilename(String soundFilename) {
        this.soundFilename = soundFilename;
    }
    /**
     * Tests the highest threshold first. With thresholds {500, 700, 900}, a score of 750 fails
     * 900, passes 700 and returns 2. A score of zero or below always returns 0, even when a
     * threshold is zero.
     */
    public int getUserStar(float score) {
        if (score > 0) {
            if (score >= starScores[2])
                return 3;
            else if (score >= starScores[1])
                return 2;
            else if (score >= starScores[0])
                return 1;
        }
        return 0;
    }
    /**
     * Needs at least four "#"-separated items: the first is skipped, the next three become the
     * thresholds, and an optional fifth becomes the time. So "a#500#700#900#60" gives {500, 700,
     * 900} and time 60. Null, empty or shorter input changes nothing. On a parse error the error
     * is logged, and thresholds already parsed before it stay changed.
     */
    public void updateConfig(String config) {
        if (config != null && config.length() > 0) {
            String[] cfgItems = config.split("#");
            if (cfgItems.length >= 4) {
                try {
                    if (starScores == null)
                        starScores = new float[3];
                    starScores[0] = Float.parseFloat(cfgItems[1]);
                    starScores[1] = Float.parseFloat(cfgItems[2]);
                    starScores[2] = Float.parseFloat(cfgItems[3]);
                    if (cfgItems.length > 4)
                        time = Integer.parseInt(cfgItems[4]);
                } catch (Exception ex) {
                    LogUtils.logError("Unable to parse config string for LessonInfo", ex);
                }
            }
        }
    }
    /**
     * Acts only when the score earns at least one star and beats the stored best. It then unlocks
     * the lesson and raises the level's saved progress to no + 1 if that is higher: lesson 3 with
     * progress 3 stores 4. Returns true only in that case.
     */
    public boolean updateHighScore(Context context, float score) {
        boolean isNewHighScore = false;
        int userStar = getUserStar(score);
        if (userStar >= 1 && score > highScore) {
            highScoreChanged = true;
            highScore = score;
            isLocked = false;
            isNewHighScore = true;
            if (getNo() + 1 > AppSetting.getUserLesson(context, level))
                AppSetting.setUserLesson(context, level, getNo() + 1);
            AppSetting.setLessonHighScore(context, level, getNo(), highScore);
            AppService.updateHighScore(context, level, getNo(), highScore);
        }
        return isNewHighScore;
    }
    /**
     * True only when LessonUtils.getDataPath returns a non-null path for both the image file and
     * the sound file at this level.
     */
    public boolean hasDownloadData(Context context) {
        boolean hasImage = (LessonUtils.getDataPath(context, level, imageFilename) != null);
        boolean hasSound = (LessonUtils.getDataPath(context, level, soundFilename) != null);
        if (!hasImage || !hasSound)
            return false;
        else
            return true;
    }
    public int getTime() {
        return time;
    }
    public void setTime(int time) {
        this.time = time;
    }
}
