// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.util;

public enum HorizontalAlign {
	LEFT
}
