/*
 * Static utility holding one high-score method that takes a level, lesson and score.
 */
package com.melrilin.toeic.learningdaily.base;

import android.content.Context;

public class AppService {

	public static void updateHighScore(Context context, int level, int lesson, float score){
	}
}
