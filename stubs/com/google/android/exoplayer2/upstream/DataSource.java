/* Stand-in for ExoPlayer 2 (Maven Central serves only 2.14+, whose API differs); see README. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
