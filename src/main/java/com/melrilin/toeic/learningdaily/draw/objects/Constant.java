/*
 * Groups layout constants: draw-order values, text colours, font sizes and a gravity value.
 */
package com.melrilin.toeic.learningdaily.draw.objects;

public final class Constant {
	public final class ZIndex {
		public static final int LEVEL_NAME = 11;
		public static final int LEVEL_NUMBER_BG = 10;
		public static final int LEVEL_NUMBER_TEXT = 11;
		public static final int LEVEL_STAR = 12;
		/**
		 * Buttons at 20 draw above the level layers at 10 to 12 once the parent sorts its children
		 * by z-index.
		 */
		public static final int BUTTON = 20;
	}
	
	
	public static final class Color {
		public static final int LEVEL_NUMBER = android.graphics.Color.WHITE;
		public static final int LEVEL_NAME = android.graphics.Color.DKGRAY;
		/**
		 * Each component is divided by 255 to fit AndEngine's 0 to 1 colour range.
		 */
		public static final org.andengine.util.color.Color BACKGROUND = new org.andengine.util.color.Color(189 / 255f, 215 / 255f, 66 / 255f);
	}
	
	public static class FontSize {
		public static final int LEVEL_NUMBER = 60;
		public static final int LEVEL_NAME = 40;
	}
	
	/**
	 * Standard gravity in metres per second squared.
	 */
	public static float GRAVITY = 9.80665f;
}
