// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_SENSOR, LANDSCAPE_SENSOR
}
