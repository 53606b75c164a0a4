// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.text;

public enum AutoWrap {
	WORDS
}
