/*
 * Starts MainActivity so the server's catalogue is fetched and stored, then opens CatalogActivity
 * on a 2000dp-tall screen. It checks every text the catalogue shows, in order, and that tapping a
 * book tile starts ListActivity with that book's id and title.
 */
package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CatalogActivityTest {
    @Rule
    public final Host.Screens screens = new Host.Screens();

    @Test
    public void theCatalogShowsOneSectionACategoryAndABookTileOpensItsList() {
        MainActivity main = Host.startMain();
        // Waiting for the main list to lay out rows lets MainActivity's load finish before the
        // catalogue screen is built.
        Host.until(() -> ((RecyclerView) main.findViewById(R.id.rv)).getChildCount() > 1);

        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        Host.shows(catalog, "تەۋسىيەلەر", "More", "Tarix béti", "Shé'irlar", "Eqide",
                "Tarix", "More", "Tarix béti", "Qedimki sheherler", "Edebiyat", "More", "Shé'irlar", "Hékayiler",
                "Din", "More", "Eqide");
        Host.view(catalog, "Hékayiler").performClick();
        Intent book = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), book.getComponent().getClassName());
        // In the server's data, Hékayiler is book 4.
        assertEquals(4, book.getIntExtra("book_id", 0));
        assertEquals("Hékayiler", book.getStringExtra("book_title"));
    }
}
