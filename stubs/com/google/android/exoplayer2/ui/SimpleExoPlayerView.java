/* Stand-in for ExoPlayer 2's player view (Maven Central serves only 2.14+, whose API differs);
 * see README. Its control is one play/pause button for the attached player. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final Button control;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        control = new Button(context);
        control.setVisibility(GONE);
        control.setOnClickListener(v -> {
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
            label();
        });
        addView(control);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        label();
    }

    public void showController() {
        control.setVisibility(VISIBLE);
        label();
    }

    private void label() {
        control.setText(player != null && player.getPlayWhenReady() ? "Pause" : "Play");
    }
}
