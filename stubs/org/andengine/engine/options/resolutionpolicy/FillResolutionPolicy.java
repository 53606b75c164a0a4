// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.engine.options.resolutionpolicy;

/** The camera is stretched over the whole view. */
public class FillResolutionPolicy {
}
