// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.audio.music;

public class MusicManager {
}
