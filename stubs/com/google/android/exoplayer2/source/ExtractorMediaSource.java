/* Stand-in for ExoPlayer 2 (Maven Central serves only 2.14+, whose API differs); see README. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** One audio file: it becomes one window of the player. */
public class ExtractorMediaSource implements MediaSource {
    public final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Object eventHandler, Object eventListener) {
        this.uri = uri;
    }
}
