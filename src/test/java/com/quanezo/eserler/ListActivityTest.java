/*
 * Drives ListActivity against the local content server and the AudioService that Host binds. A
 * book's parts are fetched, stored and shown, then shown again from the database, before and after
 * a refresh. The history list (book id -1) is ordered newest first and closes when it is empty. A
 * book never opened online closes with an error result when the server is down. A download is
 * checked for its target path, and then for being picked up by both the list and the player.
 */
package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Rule
    public final Host.Screens screens = new Host.Screens();

    /** The list of a book (or the history, -1), as a book tile opens it. */
    static ListActivity open(int book_id, String title) {
        // These are the extras a book tile sends, with an empty picture address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("book_id", book_id).putExtra("book_title", title).putExtra("img", "");
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    /** The list of book 1 shown, and AudioService holding its parts. */
    static ListActivity shown(AudioService service) {
        ListActivity list = open(1, "Tarix béti");
        // The list is ready when both parts show with Download buttons and the player reports a
        // positive duration, so later steps never race the first fetch.
        Host.shows(list, "Tarix béti", "Birinchi qisim", "Download", "Ikkinchi qisim", "Download");
        Host.until(() -> service.getPlayer().getDuration() > 0);
        return list;
    }

    static View row(ListActivity list, int position) {
        // Child index equals position only while every row is laid out, which holds for these
        // two-part lists.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    @Test
    public void aBookListIsFetchedStoredAndShownThenShownFromTheDatabaseAndRefreshed() throws Exception {
        shown(screens.service).finish();
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(2, db.getAudioList(1).size());

        // With part 2 deleted straight from the table, only part 1 shows on reopening. This proves
        // the second visit reads the database until the refresh fetches the parts again.
        db.myDataBase.delete("audio", "ret=2", null);
        ListActivity list = open(1, "Tarix béti");
        Host.shows(list, "Tarix béti", "Birinchi qisim", "Download");

        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_container);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.shows(list, "Tarix béti", "Birinchi qisim", "Download", "Ikkinchi qisim", "Download");
    }

    @Test
    public void offlineAStoredBookAndTheHistoryAreShownAndAnyOtherBookClosesWithError() {
        ListActivity stored = shown(screens.service);
        // Tapping part 2's title records it in the history, which the offline history check below
        // expects to find.
        row(stored, 1).findViewById(R.id.title).performClick();
        stored.finish();
        Host.serverDown();
        Host.shows(open(1, "Tarix béti"), "Tarix béti", "Birinchi qisim", "Download", "Ikkinchi qisim", "Download");
        ListActivity history = open(-1, "يېقىندا ئاڭلىغانلىرىم");
        Host.until(() -> Host.texts(history).contains("Ikkinchi qisim"));

        // Book 3 was never opened while the server was up, so it has nothing stored to show.
        ListActivity list = open(3, "Shé'irlar");
        Host.until(list::isFinishing);
        assertEquals("بۇ كىتاب تور بار شارائىتتا ئېچىلىپ باقمىغان", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("error", false));
    }

    @Test
    public void theHistoryListsThePartsListenedToNewestFirstAcrossNoon() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where it is now 14:xx
            int hour = Integer.parseInt(new SimpleDateFormat("H").format(new Date()));
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - hour)));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            DBHelper.getInstance(RuntimeEnvironment.getApplication()).myDataBase.execSQL(
                    "insert into history (audio_id, book_id, visited) values (1, 1, ?)", new Object[]{today + " 11:00:00"});
            ListActivity list = shown(screens.service);
            row(list, 1).findViewById(R.id.title).performClick();

            ListActivity history = open(-1, "يېقىندا ئاڭلىغانلىرىم");
            Host.until(() -> Host.texts(history).size() > 3);
            List<String> texts = Host.texts(history);
            assertTrue(texts.toString(), texts.indexOf("Ikkinchi qisim") < texts.indexOf("Birinchi qisim"));
            // The text after a part's title is its visit time. Both 14 and 15 are accepted in case
            // the hour turns during the test.
            assertTrue(texts.toString(), texts.get(texts.indexOf("Ikkinchi qisim") + 1).matches(today + " 1[45]:\\d\\d:\\d\\d"));
        } finally {
            // The default zone is shared by the whole process, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anEmptyHistoryShowsTheToastAndCloses() {
        ListActivity history = open(-1, "يېقىندا ئاڭلىغانلىرىم");
        // With no history rows the list finishes by itself after showing its toast.
        Host.until(history::isFinishing);
        assertEquals("ھېچقانداق خاتىرە تېپىلمىدى", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadPutsThePartWhereTheListAndThePlayerLookForIt() throws Exception {
        ListActivity list = shown(screens.service);
        list.findViewById(R.id.btnDownload).performClick();
        DownloadManager downloads = (DownloadManager) list.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric only records the request; nothing is downloaded.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The recorded request is read from a private static map, the only one after a single
        // request.
        DownloadManager.Request request = ((java.util.Map<Long, DownloadManager.Request>) ReflectionHelpers.getStaticField(
                ShadowDownloadManager.class, "requestMap")).values().iterator().next();
        // The part is saved as awazliq_kitab/<book>-folder/<book>-<part>.wav on external storage.
        // The server address ends in /awazliq_kitab/audio/ with the same file name.
        File file = new File(Environment.getExternalStorageDirectory(), "awazliq_kitab/1/1-1.wav");
        assertEquals(file.getPath(), ((Uri) ReflectionHelpers.getField(request, "mDestinationUri")).getPath());
        assertEquals("1-1.wav", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getUri().toString().endsWith("/awazliq_kitab/audio/1-1.wav"));
        list.finish();

        // the download done: a one-second part where the server's has two
        java.nio.file.Files.copy(new File("stubs/contentserver/data/awazliq_kitab/audio/1-1.wav").toPath(), file.toPath());
        // Cuts the copy to a 44-byte header plus 8000 data bytes and writes 8000, little-endian,
        // into the data-size field at offset 40 to match.
        try (java.io.RandomAccessFile wav = new java.io.RandomAccessFile(file, "rw")) {
            wav.setLength(44 + 8000);
            wav.seek(40);
            wav.write(new byte[]{0x40, 0x1f, 0, 0});
        }
        // Reloading book 1's playlist picks up the local file. The 1000 ms duration proves the
        // player uses it instead of the server's copy.
        screens.service.loadPlayList(1);
        Host.until(() -> screens.service.getPlayer().getDuration() == 1000);
        ListActivity again = open(1, "Tarix béti");
        // Part 1 loses its Download button because its file now exists.
        Host.shows(again, "Tarix béti", "Birinchi qisim", "Ikkinchi qisim", "Download");
    }
}
