/*
 * Covers MainActivity on a 2000dp-tall screen, with Host.Screens starting the server and a fresh
 * AudioService before each test. The tests check catalogue loading online and offline, the More
 * button and the back key, search through SearchActivity, and the drawer's history and share
 * items. They also check clicks on book tiles, banners and the floating button, and AudioService
 * binding across a rotation and on leaving.
 */
package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ss.com.bannerslider.views.BannerSlider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    /**
     * Heading of the recommended section; it appears in several expected screens.
     */
    private static final String RECOMMENDED = "تەۋسىيەلەر";
    private MainActivity main;

    @Rule
    public final Host.Screens screens = new Host.Screens();

    private MainActivity shown() {
        MainActivity activity = Host.startMain();
        RecyclerView list = activity.findViewById(R.id.rv);
        // Waits for at least five laid-out rows, so the catalogue is shown past its first
        // sections.
        Host.until(() -> list.getChildCount() > 4);
        return activity;
    }

    private static ViewGroup banners(Activity activity) {
        // The slider's first child holds one view per banner.
        return (ViewGroup) ((BannerSlider) activity.findViewById(R.id.banner_slider1)).getChildAt(0);
    }

    @Test
    public void startStoresAndShowsTheCatalogueFromTheServer() {
        main = shown();
        Host.shows(main, "eserler", RECOMMENDED, "More", "Tarix béti", "Shé'irlar", "Eqide",
                "Tarix", "More", "Tarix béti", "Qedimki sheherler", "Edebiyat", "More", "Shé'irlar", "Hékayiler",
                "Din", "More", "Eqide");
        assertEquals(2, banners(main).getChildCount());
        DBHelper db = DBHelper.getInstance(main);
        // Stored from the server's data: five books, two type-4 items, and type-0 items whose
        // second is titled Türler.
        assertEquals(5, db.getItems(0, 1, "").size());
        assertEquals(2, db.getItems(0, 4, "").size());
        assertEquals("Türler", db.getItems(0, 0, "").get(1).getTitle());
    }

    @Test
    public void offlineStartShowsTheDatabaseWithTheBundledSliderPicturesOrClosesWithNone() throws Exception {
        // Each test starts with a fresh database, so with no server there is nothing to show and
        // the activity finishes with a toast.
        Host.serverDown();
        MainActivity none = Host.startMain();
        Host.until(none::isFinishing);
        assertEquals("تورغا ئۇلىنالمىدى", ShadowToast.getTextOfLatestToast());
        Host.serverUp();
        // One online start fills the database, which the offline passes below then show.
        shown().finish();

        String catalogue = MainActivity.url_favorite;
        // url_favorite is static, so the changed address reaches every MainActivity started here
        // and must be put back in finally for later tests.
        MainActivity.url_favorite = catalogue.replace("mylist", "nothing");
        try {
            for (int answer = 0; answer < 2; answer++) {
                // an error page, then no server at all
                if (answer == 1)
                    Host.serverDown();
                main = shown();
                assertEquals(Arrays.asList("eserler", RECOMMENDED, "More", "Tarix béti", "Shé'irlar", "Eqide"),
                        Host.texts(main).subList(0, 6));
                ViewGroup banners = banners(main);
                assertEquals(2, banners.getChildCount());
                Drawable first = ((ImageView) banners.getChildAt(0)).getDrawable();
                // The banners come from the bundled kitablar1 picture because the server's list
                // could not be read.
                assertEquals(R.drawable.kitablar1, shadowOf(first).getCreatedFromResId());
            }
        } finally {
            MainActivity.url_favorite = catalogue;
        }
    }

    @Test
    public void moreShowsTheCategoryAndBackReturnsThenExitsOnTheSecondBack() {
        main = shown();
        ((ViewGroup) Host.view(main, "Tarix").getParent()).findViewById(R.id.btnMore).performClick();
        Host.shows(main, "eserler", "Tarix", "Tarix béti", "Qedimki sheherler");

        // Back with the drawer open closes it, and the category stays
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        List<Integer> drawerStates = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                drawerStates.add(state);
            }
        });
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A single SETTLING state shows that back began closing the drawer and did nothing else.
        assertEquals(Arrays.asList(DrawerLayout.STATE_SETTLING), drawerStates);
        assertEquals(Arrays.asList("Tarix", "Tarix béti", "Qedimki sheherler"), Host.texts(main.findViewById(R.id.rv)));
        drawer.closeDrawer(GravityCompat.START, false);

        // Back while a category is shown returns to the full catalogue, banners included, and
        // consumes the key.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back(10_000)));
        Host.until(() -> Host.texts(main).contains("Din"));
        assertEquals(2, banners(main).getChildCount());
        // Event times drive the exit rule. At 20000 the toast shows. 23000, 3000 ms later, is too
        // late and only starts over. 24500, 1500 ms after that, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back(20_000));
        assertEquals("يەنە بىر قېتىم باسسىڭىز چېكىنىدۇ", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back(23_000));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back(24_500));
        assertTrue(main.isFinishing());
    }

    private static KeyEvent back(long time) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
    }

    private void search(String text) {
        // The menu item starts SearchActivity for a result. The test plays both sides: it builds
        // that activity from the same intent and hands its result back to main.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_search));
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), asked.getComponent().getClassName());

        SearchActivity search = org.robolectric.Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.searchText)).setText(text);
        search.findViewById(R.id.btnSearch).performClick();
        assertTrue(search.isFinishing());
        // receiveResult is given the very intent that was started, so it reaches main as the
        // answer to that request.
        shadowOf(main).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void searchShowsMatchingBooksThenTheCategories() {
        main = shown();
        search("ar");
        // Türler, the title of the second stored type-0 item, heads the category part of the
        // results.
        Host.shows(main, "eserler", "ئىزدەش نەتىجىسى", "Tarix béti", "Shé'irlar", "Türler",
                RECOMMENDED, "Tarix", "Edebiyat", "Din");

        Host.view(main, "Edebiyat").performClick();
        Host.shows(main, "eserler", "Edebiyat", "Shé'irlar", "Hékayiler");

        // a database with one shelf: no heading over the categories
        DBHelper.getInstance(main).myDataBase.delete("shelves", "id=2", null);
        search("Eq");
        Host.shows(main, "eserler", "ئىزدەش نەتىجىسى", "Eqide", RECOMMENDED, "Tarix", "Edebiyat", "Din");
    }

    @Test
    public void drawerOpensTheHistoryAndSharesTheStoreLink() {
        main = shown();
        DBHelper db = DBHelper.getInstance(main);
        // Adds twenty-five visits to book 1, parts 1 to 25, one second apart with the oldest
        // first.
        for (int part = 1; part <= 25; part++)
            db.myDataBase.execSQL("insert into history (audio_id, book_id, visited) values (?, 1, ?)",
                    new Object[]{part, String.format("2026-01-01 10:00:%02d", part)});
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favorite));
        // the twenty newest are kept
        assertEquals(20, DatabaseUtils.longForQuery(db.myDataBase, "select count(*) from history", null));
        // Dropping the five oldest visits removes parts 1 to 5, so the lowest part left is 6.
        assertEquals(6, DatabaseUtils.longForQuery(db.myDataBase, "select min(audio_id) from history", null));
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(-1, history.getIntExtra("book_id", 0));

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.quanezo.eserler",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookTilesAndBannersOpenTheirTargetsAndTheFabShowsItsSnackbar() {
        main = shown();
        Host.view(main, "Qedimki sheherler").performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(2, book.getIntExtra("book_id", 0));
        assertEquals("Qedimki sheherler", book.getStringExtra("book_title"));
        // The img extra is the book picture's server address, ending in the book id.
        assertTrue(book.getStringExtra("img").endsWith("/awazliq_kitab/pics/2.png"));

        banners(main).getChildAt(0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The first banner opens a web address, and the second opens a book's list.
        assertEquals("https://www.example.org/", link.getDataString());
        banners(main).getChildAt(1).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(3, banner.getIntExtra("book_id", 0));
        assertEquals("Shé'irlar", banner.getStringExtra("book_title"));

        main.findViewById(R.id.fab).performClick();
        // The snackbar appears later on the looper, so the test waits for its text.
        Host.until(() -> Host.texts(main).contains("Replace with your own action"));
    }

    @Test
    public void aRotationKeepsPlayingAndOneBindingAndLeavingStopsAndUnbinds() {
        // setup binds MainActivity to AudioService. This same list of connections is read again
        // below, where it shows the binds and unbinds made since.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        screens.service.start();
        // recreate destroys and rebuilds the activity as a rotation does. Playback must go on, and
        // the new instance must not add a second connection.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screens.service.isPlaying());
        assertEquals(1, bound.size());

        // Finishing before destroy makes this a real exit, not a configuration change, so playback
        // stops and the connection is released.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(screens.service.isPlaying());
        assertEquals(0, bound.size());
    }

    @Test
    public void theNowPlayingPictureOpensThePlayer() {
        main = shown();
        // Clicking the album art view opens AudioPlayer.
        main.findViewById(R.id.imageViewAlbumArt).performClick();
        assertEquals(AudioPlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
