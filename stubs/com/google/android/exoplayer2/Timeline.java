/* Stand-in for ExoPlayer 2 (Maven Central serves only 2.14+, whose API differs); see README. */
package com.google.android.exoplayer2;

/** The windows a prepared source holds, one per part. */
public class Timeline {
    final int windowCount;

    Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }
}
