/*
 * Converts counts of correct answers into TOEIC-style section scores by table lookup: the public
 * reading and listening methods both delegate to getScore with a section flag, and getToeicScore
 * adds the two. getScore turns the correct count into a whole-number percentage, reads that row of
 * TOEIC_SCORE_LIST, and scales the value by totalNum/100, so a 100-question section gets the table
 * value unchanged. The class keeps no state, and the table is a constant.
 */
package com.melrilin.toeic.learningdaily.data;

public class ToeicScoreCalc {
	/**
	 * Section selectors for getScore; only FLAG_LISTENING is tested there, so any other value
	 * reads the reading column.
	 */
	private static final int FLAG_READING = 0;
	private static final int FLAG_LISTENING = 1;
	// Indexed by the percentage of correct answers; column 0 is listening, column 1 is reading
	private static final float TOEIC_SCORE_LIST[][] = new float[][] {
			new float[] { 5f, 5f }, new float[] { 5f, 5f }, new float[] { 5f, 5f }, new float[] { 5f, 5f },
			new float[] { 5f, 5f }, new float[] { 5f, 5f }, new float[] { 5f, 5f }, new float[] { 10f, 5f },
			new float[] { 15f, 5f }, new float[] { 20f, 5f }, new float[] { 25f, 10f }, new float[] { 30f, 15f },
			new float[] { 35f, 20f },
			new float[] { 40f, 25f },
			new float[] { 45f, 30f },
			new float[] { 50f, 35f },
			new float[] { 55f, 40f },
			new float[] { 60f, 45f },
			new float[] { 65f, 50f },
			new float[] { 70f, 55f },
			new float[] { 75f, 60f },
			new float[] { 80f, 65f },
			new float[] { 85f, 70f },
			new float[] { 90f, 75f },
			new float[] { 95f, 80f },
			new float[] { 100f, 90f },
			new float[] { 105f, 95f },
			new float[] { 110f, 100f },
			new float[] { 115f, 110f },
			new float[] { 120f, 115f },
			new float[] { 125f, 120f },
			new float[] { 135f, 125f },
			new float[] { 140f, 130f }, new float[] { 145f, 135f }, new float[] { 150f, 140f }, new float[] { 155f, 145f },
			new float[] { 160f, 150f },
			new float[] { 165f, 155f },
			new float[] { 170f, 160f },
			new float[] { 180f, 170f },
			new float[] { 185f, 175f },
			new float[] { 190f, 180f },
			new float[] { 195f, 185f },
			new float[] { 200f, 195f }, new float[] { 210f, 200f }, new float[] { 220f, 205f }, new float[] { 225f, 210f },
			new float[] { 230f, 220f },
			new float[] { 235f, 225f },
			new float[] { 240f, 230f },
			new float[] { 245f, 235f },
			new float[] { 250f, 240f }, new float[] { 255f, 250f }, new float[] { 260f, 255f }, new float[] { 270f, 260f },
			new float[] { 275f, 270f },
			new float[] { 280f, 275f },
			new float[] { 285f, 280f },
			new float[] { 295f, 285f },
			new float[] { 300f, 290f }, new float[] { 305f, 295f }, new float[] { 310f, 300f }, new float[] { 315f, 305f },
			new float[] { 320f, 310f },
			new float[] { 325f, 320f },
			new float[] { 330f, 325f },
			new float[] { 335f, 330f },
			new float[] { 340f, 335f }, new float[] { 345f, 340f }, new float[] { 350f, 345f }, new float[] { 360f, 350f },
			new float[] { 365f, 355f },
			new float[] { 370f, 360f },
			new float[] { 375f, 365f },
			new float[] { 380f, 370f },
			new float[] { 390f, 375f }, new float[] { 395f, 380f }, new float[] { 400f, 385f }, new float[] { 405f, 390f },
			new float[] { 410f, 395f },
			new float[] { 420f, 400f },
			new float[] { 425f, 405f },
			new float[] { 430f, 405f },
			new float[] { 435f, 410f }, new float[] { 440f, 415f }, new float[] { 450f, 420f }, new float[] { 455f, 425f },
			new float[] { 460f, 430f },
			new float[] { 470f, 435f },
			new float[] { 475f, 445f },
			new float[] { 480f, 450f },
			new float[] { 485f, 455f }, new float[] { 490f, 465f }, new float[] { 495f, 470f }, new float[] { 495f, 480f },
			new float[] { 495f, 485f },
			new float[] { 495f, 490f },
			new float[] { 495f, 495f },
			new float[] { 495f, 495f },
			new float[] { 495f, 495f }, new float[] { 495f, 495f }, new float[] { 495f, 495f }
	};

	public static float getReadingScore(int correctedReadingNum, int readingNum) {
		return getScore(correctedReadingNum, readingNum, FLAG_READING);
	}

	public static float getListeningScore(int correctedListeningNum, int listeningNum) {
		return getScore(correctedListeningNum, listeningNum, FLAG_LISTENING);
	}

	/**
	 * Sum of both section scores; with 100 questions per section and every answer correct, each
	 * lookup hits row 100, which holds 495, and the total is 990.
	 */
	public static float getToeicScore(int correctedReadingNum, int readingNum, int correctedListeningNum, int listeningNum) {
		return getReadingScore(correctedReadingNum, readingNum) + getListeningScore(correctedListeningNum, listeningNum);
	}

	/**
	 * Returns 0 when totalNum is 0 or negative or when correctedNum exceeds totalNum; a negative
	 * correctedNum is raised to 0 and still scored from row 0.
	 */
	private static float getScore(int correctedNum, int totalNum, int flag) {
		float score = 0;

		if (totalNum >= correctedNum && totalNum > 0) {
			// make sure correctedNum >= 0 && correctedNum <= totalNum
			if (correctedNum < 0) {
				correctedNum = 0;
			} else if (correctedNum > totalNum) {
				correctedNum = totalNum;
			}

			if (flag == FLAG_LISTENING) {
				// The row index is an integer percentage in 0..100, truncated, so 1 correct of 3
				// gives row 33. Example: 25 of 50 gives row 50, whose listening value is 245, so
				// the score is 0.5 * 245 = 122.5; 0 of 100 still scores 5 because the lowest rows
				// hold 5.
				score = (totalNum / 100f) * TOEIC_SCORE_LIST[correctedNum * 100 / totalNum][0];
			} else {
				// Reading uses column 1; for example 50 of 100 reads row 50 and scores 235.
				score = (totalNum / 100f) * TOEIC_SCORE_LIST[correctedNum * 100 / totalNum][1];
			}
		}

		return score;
	}
}
