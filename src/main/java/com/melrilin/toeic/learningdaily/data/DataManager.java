/*
 * Holds one DataEngineDB per level, all opened eagerly in the constructor, and forwards
 * level-based requests to them. Levels are clamped into 0..LEVEL_NUM-1 before lookup.
 * getLessonInfos stamps each LessonInfo with its level, and getLessonContent later reads that
 * level to pick the database.
 */
package com.melrilin.toeic.learningdaily.data;

import android.content.Context;

import java.util.ArrayList;

public class DataManager {

	// ////////////////////////////////////////////////////////
	// CONSTANTS DECLARATION
	public static final int LEVEL_NUM = 5;

	// ////////////////////////////////////////////////////////
	// VARIABLES DECLARATION
	private ArrayList<DataEngineDB> mDatas;

	// ////////////////////////////////////////////////////////
	// CONSTRUCTOR / DESTRUCTOR
	public DataManager(Context context) {

		mDatas = new ArrayList<DataEngineDB>();

		_loadData(context);
	}

	public void destroy() {

	}

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	public String getName(int level) {

		String name = "";

		DataEngineDB data = getData(level);
		if (data != null) {
			name = data.getName();
			// A missing "name" row is turned into an empty string, so callers never see null from
			// this method.
			if (name == null) {
				name = "";
			}
		}

		return name;
	}

	public ArrayList<LessonInfo> getLessonInfos(int level) {

		ArrayList<LessonInfo> lessonInfos = null;

		DataEngineDB data = getData(level);
		if (data != null) {
			lessonInfos = data.getLessonInfos();
			if (lessonInfos != null) {
				for (LessonInfo l : lessonInfos) {
					// The database does not store the level, so it is stamped here for
					// getLessonContent to use later.
					l.setLevel(level);
				}
			}
		}

		return lessonInfos;
	}

	public LessonContent getLessonContent(LessonInfo lessonInfo) {

		DataEngineDB data = getData(lessonInfo.getLevel());
		return data.getLessonContent(lessonInfo);
	}

	public String getImageBaseLink(int level) {

		String ret = "";

		DataEngineDB data = getData(level);
		if (data != null) {
			// This passes through DataEngineDB's result, so it is null when the database has no
			// image link row.
			ret = data.getImageLink();
		}

		return ret;
	}
	
	public String getSoundBaseLink(int level) {
		
		String ret = "";
		
		DataEngineDB data = getData(level);
		if (data != null) {
			ret = data.getSoundLink();
		}
		
		return ret;
	}

	// ////////////////////////////////////////////////////////
	// HELPER METHODS
	private boolean _loadData(Context context) {

		for (int i = 0; i < LEVEL_NUM; ++i) {

			DataEngineDB data = new DataEngineDB(context, i);
			mDatas.add(data);
		}

		return true;
	}

	/**
	 * Out-of-range levels are clamped to the nearest end: -1 maps to 0 and 7 maps to 4.
	 */
	private DataEngineDB getData(int level) {

		if (level < 0)
			level = 0;
		else if (level >= LEVEL_NUM)
			level = LEVEL_NUM - 1;

		return mDatas.get(level);
	}

}
