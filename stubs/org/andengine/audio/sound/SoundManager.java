// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.audio.sound;

public class SoundManager {
}
