/* Stand-in for ExoPlayer 2 (Maven Central serves only 2.14+, whose API differs); see README. */
package com.google.android.exoplayer2.source;

/** Its sources, in order, are the windows of the player. */
public class ConcatenatingMediaSource implements MediaSource {
    public final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }
}
