/*
 * Robolectric tests that drive the app's playback service through its screens: a tap on a part's
 * row in a book list, the bottom bar's play/pause control, seeking, positions saved in the
 * database, a result returned to the main screen, and the player screen's volume keys. The player
 * reports its changes by posting them to the main looper and learns a part's length only after
 * loading. So each step first waits with Host.until or idles the main looper, and only then
 * asserts.
 */
package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public final Host.Screens screens = new Host.Screens();

    /** Taps the part's title; waits until the bar shows its control. */
    private static Button tap(Activity list, int position) {
        // Tapping the title starts the load; the bar becomes visible only once the part is
        // readied, hence the wait below.
        ListActivityTest.row((ListActivity) list, position).findViewById(R.id.title).performClick();
        SimpleExoPlayerView bar = list.findViewById(R.id.bottom_player);
        Host.until(() -> bar.getVisibility() == View.VISIBLE);
        // The bar's first child is its play/pause button, whose text the tests read as "Play" or
        // "Pause".
        return (Button) bar.getChildAt(0);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAPartRecordsItAndReadiesItInTheBarWhoseControlPlaysIt() {
        ListActivity list = ListActivityTest.shown(screens.service);
        Button control = tap(list, 1);
        assertEquals("Ikkinchi qisim", shown(list, R.id.textNowPlaying));
        GItemField listened = DBHelper.getInstance(list).getHistoryList(false).get(0);
        // The tap on row 1 must write a history entry for the second part (GetRet 2) of book 1.
        assertEquals(2, (int) listened.GetRet());
        assertEquals(1, (int) listened.getBook_id());
        ImageView picture = list.findViewById(R.id.imageViewAlbumArt);
        // The album art arrives asynchronously, so the test waits for a drawable instead of
        // checking at once.
        Host.until(() -> picture.getDrawable() != null);

        // Tapping a row only readies the part; playback starts with the control's click.
        assertEquals("Play", control.getText().toString());
        control.performClick();
        assertTrue(screens.service.isPlaying());
        assertEquals("Pause", control.getText().toString());
        // Row position 1 maps to player window 1, one window per part.
        assertEquals(1, screens.service.getPlayer().getCurrentWindowIndex());
    }

    @Test
    public void aPartOfAnotherBookLoadsThatBookAndPlaysThePartChosenAlsoWhenPaused() {
        // Book 1 is playing before another book is opened, so the switch happens while playback is
        // active.
        tap(ListActivityTest.shown(screens.service), 0).performClick();
        ListActivity other = ListActivityTest.open(3, "Shé'irlar");
        RecyclerView parts = other.findViewById(R.id.recyclerView);
        Host.until(() -> parts.getChildCount() == 1);
        tap(other, 0);
        // A duration above zero means the background length read has finished and the player is
        // READY.
        Host.until(() -> screens.service.getItem().getBook_id() == 3 && screens.service.getPlayer().getDuration() > 0);
        assertEquals(3, (int) screens.service.getItem().GetRet());
        assertTrue(screens.service.isPlaying());

        // the first book's list opened while the other plays, then paused
        ListActivity first = ListActivityTest.open(1, "Tarix béti");
        Host.until(() -> ((RecyclerView) first.findViewById(R.id.recyclerView)).getChildCount() == 2);
        screens.service.pause();
        ListActivityTest.row(first, 1).findViewById(R.id.title).performClick();
        Host.until(() -> screens.service.getItem().getBook_id() == 1 && screens.service.getPlayer().getDuration() > 0);
        // Flushes the listener callbacks still posted on the main looper, so the item checked is
        // the final one.
        shadowOf(Looper.getMainLooper()).idle();
        // Even when paused, picking a row of another book must load that book and select the
        // chosen part, not its first.
        assertEquals(2, (int) screens.service.getItem().GetRet());
    }

    @Test
    public void anEmptyPlaylistHasNoItemAndSeekingStaysWithinThePart() {
        assertNull(screens.service.getItem());
        ListActivityTest.shown(screens.service);
        screens.service.seekTo(-500);
        // The service must clamp seeks: -500 becomes 0, and 90000 becomes the part's 2000 ms
        // length.
        assertEquals(0, screens.service.getCurrentPosition());
        screens.service.seekTo(90_000);
        assertEquals(2000, screens.service.getCurrentPosition());
    }

    @Test
    public void pausingSavesThePositionLoadingRestoresItAndTheListShowsTheProgress() {
        ListActivity list = ListActivityTest.shown(screens.service);
        DBHelper db = DBHelper.getInstance(list);
        assertEquals(2000, db.getAudioList(1).get(0).getDuration());
        Button control = tap(list, 0);
        control.performClick();
        // Advances the clock 1500 ms while playing; the player computes its position from the
        // elapsed time, about 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        control.performClick();
        Host.until(() -> db.load_pos(1) > 0);
        int saved = db.load_pos(1);
        // The saved value lies in [1500, 2000): at least the time played, below the part's end.
        assertTrue(String.valueOf(saved), saved >= 1500 && saved < 2000);

        screens.service.loadPlayList(1);
        // Reloading the same book must seek back to the saved position.
        Host.until(() -> screens.service.getPlayer().getCurrentPosition() == saved);
        // a seek while the part loads stays
        screens.service.loadPlayList(1);
        // A seek made before the length is known must not be overwritten by the restore once
        // loading ends.
        screens.service.getPlayer().seekTo(500);
        Host.until(() -> screens.service.getPlayer().getDuration() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, screens.service.getPlayer().getCurrentPosition());

        ListActivity again = ListActivityTest.open(1, "Tarix béti");
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        Host.until(() -> rows.getChildCount() == 2);
        ProgressBar progress = ListActivityTest.row(again, 0).findViewById(R.id.progress_duration);
        // Progress is a whole-number percentage of the length; for saved = 1500, 100 * 1500 / 2000
        // = 75.
        assertEquals(100 * saved / 2000, progress.getProgress());
        // the row recycled for the part not listened to
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(rows.getChildViewHolder(rows.getChildAt(0)), 1);
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void comingBackFromAListShowsItsPartInTheMainBar() {
        MainActivity main = Host.startMain();
        Host.until(() -> ((RecyclerView) main.findViewById(R.id.rv)).getChildCount() > 1);
        Host.view(main, "Tarix béti").performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, book).setup().get();
        Host.until(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() == 2);
        // Waits until the book's playlist has loaded before the tap, so the tap acts on a ready
        // player.
        Host.until(() -> screens.service.getPlayer().getDuration() > 0);
        tap(list, 1).performClick();
        list.finish();

        // Hands the list's result intent back to the main activity as if the list had returned
        // normally.
        shadowOf(main).receiveResult(book, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Ikkinchi qisim", shown(main, R.id.textNowPlaying));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_player).getVisibility());
    }

    @Test
    public void thePlayerScreenShowsTheCurrentPartAndTheVolumeKeysChangeTheMusicVolume() {
        // nothing loaded yet
        ActivityController<AudioPlayer> empty = Robolectric.buildActivity(AudioPlayer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.get().findViewById(R.id.bottom_player).getVisibility());
        empty.pause().stop().destroy();
        // Destroying the player screen must release its binding to the service, leaving one
        // unbound connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        tap(ListActivityTest.shown(screens.service), 1);
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class).setup().get();
        Host.until(() -> player.findViewById(R.id.bottom_player).getVisibility() == View.VISIBLE);
        assertEquals("Ikkinchi qisim", shown(player, R.id.title));

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // From 5, one volume-up press gives 6, and two volume-down presses then give 4; returning
        // true shows the key was handled.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
