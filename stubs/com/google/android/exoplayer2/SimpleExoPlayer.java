/* Stand-in for ExoPlayer 2 (Maven Central serves only 2.14+, whose API differs); see README.
 * It plays nothing: it keeps a player's state (windows, position, playWhenReady) and tells its
 * listeners of each change later, on the main looper, as a player does. */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private long[] durations = new long[0];
    private int state = STATE_IDLE, window, generation;
    private boolean playWhenReady;
    /** The position at the time since, in milliseconds of SystemClock.elapsedRealtime. */
    private long position, since;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Each source becomes a window; their lengths are read off the main thread, then it is READY. */
    public void prepare(MediaSource source) {
        MediaSource[] sources = ((ConcatenatingMediaSource) source).sources;
        final Uri[] uris = new Uri[sources.length];
        for (int i = 0; i < sources.length; i++) uris[i] = ((ExtractorMediaSource) sources[i]).uri;
        final int loading = ++generation;
        durations = new long[uris.length];
        java.util.Arrays.fill(durations, C.TIME_UNSET);
        window = 0;
        position = 0;
        state = STATE_BUFFERING;
        final Timeline timeline = new Timeline(uris.length);
        tell(l -> l.onTimelineChanged(timeline, null));
        tell(l -> l.onLoadingChanged(true));
        stateChanged();
        new Thread(() -> {
            final long[] read = new long[uris.length];
            for (int i = 0; i < uris.length; i++) read[i] = duration(uris[i]);
            main.post(() -> {
                if (loading != generation) return;
                durations = read;
                state = uris.length == 0 ? STATE_ENDED : STATE_READY;
                since = SystemClock.elapsedRealtime();
                tell(l -> l.onLoadingChanged(false));
                stateChanged();
            });
        }).start();
    }

    /** The length of a WAV file, local or over http, in milliseconds; else C.TIME_UNSET. */
    private static long duration(Uri uri) {
        try {
            AudioFileFormat format = "file".equals(uri.getScheme())
                    ? AudioSystem.getAudioFileFormat(new File(uri.getPath()))
                    : AudioSystem.getAudioFileFormat(new URL(uri.toString()));
            float rate = format.getFormat().getFrameRate();
            if (format.getFrameLength() > 0 && rate > 0) return (long) (1000L * format.getFrameLength() / rate);
        } catch (Exception e) {
            // not a file that the JDK reads: the length stays unknown
        }
        return C.TIME_UNSET;
    }

    /** The player is done with: what is still loading is dropped and no listener hears more. */
    public void release() {
        generation++;
        listeners.clear();
    }

    public Timeline getCurrentTimeline() {
        return new Timeline(durations.length);
    }

    public int getCurrentWindowIndex() {
        return window;
    }

    public long getDuration() {
        return window < durations.length ? durations[window] : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        long now = position;
        if (playWhenReady && state == STATE_READY) now += SystemClock.elapsedRealtime() - since;
        long duration = getDuration();
        return duration == C.TIME_UNSET ? now : Math.min(now, duration);
    }

    public int getBufferedPercentage() {
        return state == STATE_READY ? 100 : 0;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) return;
        position = getCurrentPosition();
        since = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        stateChanged();
    }

    public void seekTo(long positionMs) {
        seekTo(window, positionMs);
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public void seekTo(int windowIndex, long positionMs) {
        window = windowIndex;
        position = positionMs;
        since = SystemClock.elapsedRealtime();
        tell(EventListener::onPositionDiscontinuity);
    }

    private void stateChanged() {
        final boolean play = playWhenReady;
        final int now = state;
        tell(l -> l.onPlayerStateChanged(play, now));
    }

    private void tell(final Consumer<EventListener> event) {
        main.post(() -> {
            for (EventListener listener : listeners) event.accept(listener);
        });
    }
}
