/*
 * Calls GridItemAdapter and MainAdapter directly with a plain ListView as parent, outside any
 * screen. Each adapter gets two shelves and generated books or categories. Rows are asked for with
 * no view and with another row's view to recycle, and the test checks both the texts shown and the
 * book id that a tile opens. A last test checks which items SectionDataModel keeps when it is
 * given a mixed list.
 */
package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The row adapters that no screen uses yet: rows filled when new and when recycled for another row. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    @Rule
    public final Host.Screens screens = new Host.Screens();
    private MainActivity main;
    private ListView parent;
    /**
     * Shelf titles become row headings: Books over the first book row and Kinds over the first
     * category row.
     */
    private final ArrayList<GItemField> shelves = new ArrayList<>(Arrays.asList(
            new GItemField(1, "Books", "", 0), new GItemField(2, "Kinds", "", 0)));

    @Before
    public void context() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The parent only supplies a context and layout params to getView; it is never shown.
        parent = new ListView(main);
    }

    /**
     * Items are numbered 0 to count-1 and titled "name i". The last argument is the view type,
     * which is 1 for books and 2 for categories in these tests.
     */
    private static ArrayList<GItemField> items(int count, String name, int viewType) {
        ArrayList<GItemField> items = new ArrayList<>();
        for (int i = 0; i < count; i++) items.add(new GItemField(i, name + " " + i, "", 1, 0, viewType));
        return items;
    }

    /** Taps the row's second tile; the book id that it opens. */
    private int opened(View row) {
        row.findViewById(R.id.item2).performClick();
        // Returns the book_id of the intent that the click started, or -1 if it carried none.
        return shadowOf(main).getNextStartedActivity().getIntExtra("book_id", -1);
    }

    /** Rows of three of seven books, the first with the shelf title, filled new and recycled. */
    private void bookRows(BaseAdapter adapter) {
        // Seven books at three per row give rows 0, 1 and 2 holding Books 0-2, 3-5 and 6. Row 1 is
        // inflated fresh, and its second tile is Book 4.
        View row = adapter.getView(1, null, parent);
        assertEquals(Arrays.asList("Book 3", "Book 4", "Book 5"), Host.texts(row));
        assertEquals(4, opened(row));
        // Recycling row 1's view for row 0 must add the shelf heading and replace all three
        // titles. Row 2 must leave its two unused tiles without visible text, so only Book 6
        // shows.
        row = adapter.getView(0, row, parent);
        assertEquals(Arrays.asList("Books", "Book 0", "Book 1", "Book 2"), Host.texts(row));
        assertEquals(1, opened(row));
        assertEquals(Arrays.asList("Book 6"), Host.texts(adapter.getView(2, row, parent)));
    }

    @Test
    public void gridRowsShowTheirBooksAndCategoriesAlsoWhenRecycledForAnotherRow() {
        GridItemAdapter grid = new GridItemAdapter(main, new ArrayList<>(), shelves,
                items(3, "Kind", 2), items(7, "Book", 1));
        // Three book rows plus two category rows (three kinds at two per row: Kind 0-1, then Kind
        // 2) give five. View type 0 is a book row and 1 is a category row.
        assertEquals(5, grid.getCount());
        assertEquals(Arrays.asList(0, 0, 0, 1, 1), Arrays.asList(grid.getItemViewType(0),
                grid.getItemViewType(1), grid.getItemViewType(2), grid.getItemViewType(3), grid.getItemViewType(4)));
        // Position 3 is the first category row, and getItem returns its first category.
        assertEquals("Kind 0", ((GItemField) grid.getItem(3)).getTitle());
        bookRows(grid);

        // The category row built fresh is recycled for row 4, which must drop the heading and the
        // second tile.
        View kinds = grid.getView(3, null, parent);
        assertEquals(Arrays.asList("Kinds", "Kind 0", "Kind 1"), Host.texts(kinds));
        assertEquals(Arrays.asList("Kind 2"), Host.texts(grid.getView(4, kinds, parent)));
    }

    @Test
    public void mainRowsShowTheirBooksAlsoWhenRecycledForAnotherRow() {
        // No categories are passed, so only the three book rows are checked.
        bookRows(new MainAdapter(main, new ArrayList<>(), shelves, items(7, "Book", 1)));
    }

    @Test
    public void aSectionGivenItsItemsLaterKeepsItsBooks() {
        SectionDataModel section = new SectionDataModel();
        ArrayList<GItemField> items = items(2, "Book", 1);
        items.add(new GItemField(9, "Kind", "", 2));
        // The list has two items of type 1 and one made with the four-argument constructor; the
        // section returns only the first two.
        section.setAllItemInSection(items);
        assertEquals(items.subList(0, 2), section.getAllItemInSection());
    }
}
