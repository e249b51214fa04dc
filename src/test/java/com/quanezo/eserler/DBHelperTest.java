/*
 * Tests DBHelper's shared instance after Host.service has dropped the previous one. Each test
 * therefore begins from a database filled here with a shelf, a category, three books, one audio
 * part of book 3 and one type-4 item. The tests read the data back through getItems, getBook,
 * getAudioList and isEmpty.
 */
package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void fresh() throws Exception {
        Host.service();
        // After the reset, this call creates a new helper for the application instead of reusing
        // the last test's helper.
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertItems(new ArrayList<>(Arrays.asList(
                new GItemField(1, "Shelf", "", 0),
                new GItemField(7, "Poems", "", 2),
                new GItemField(1, "Day's end", "a.png", 7, 1, 1),
                new GItemField(2, "Garden", "b.png", 7, 0, 1),
                new GItemField(3, "Gardens of old", "c.png", 8, 1, 1),
                new GItemField(10, "Part", "c.png", 3, "http://host/p.wav", "", 0, 0L, 0, 3),
                new GItemField("s.png", 0, "3", 4))), true);
    }

    private static List<String> titles(List<GItemField> items) {
        List<String> titles = new ArrayList<>();
        for (GItemField item : items) titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void booksAreFilteredByFavouriteTitleOrCategory() {
        // Category -1 lists favourites: the two books with 1 in the fifth argument. -2 matches
        // titles by substring, and "y's" shows that an apostrophe in the search works. A positive
        // id lists that category's books, and 0 lists every item of the given type.
        assertEquals(Arrays.asList("Day's end", "Gardens of old"), titles(db.getItems(-1, 1, "")));
        assertEquals(Arrays.asList("Garden", "Gardens of old"), titles(db.getItems(-2, 1, "Garden")));
        assertEquals(Arrays.asList("Day's end"), titles(db.getItems(-2, 1, "y's")));
        assertEquals(Arrays.asList("Day's end", "Garden"), titles(db.getItems(7, 1, "")));
        assertEquals(3, db.getItems(0, 1, "").size());
        // The type-2 list starts with an entry that was not among the inserted items, followed by
        // Poems.
        assertEquals(Arrays.asList("تەۋسىيەلەر", "Poems"), titles(db.getItems(0, 2, "")));
        assertEquals("Gardens of old", db.getBook(3).getTitle());
    }

    @Test
    public void insertingKeepsTheFirstCopyAndEmptyingFirstKeepsTheParts() {
        // Inserting with false over the existing ids 2 and 10 leaves the stored rows, so the book
        // stays Garden and the part stays Part.
        db.insertItems(new ArrayList<>(Arrays.asList(new GItemField(2, "Changed", "", 7, 0, 1),
                new GItemField(10, "Changed", "", 3, "", "", 0, 0L, 0, 3))), false);
        assertEquals("Garden", db.getBook(2).getTitle());
        assertEquals("Part", db.getAudioList(3).get(0).getTitle());
        // isEmpty looks at one table for one book id: book 3 has its part and book 4 has none.
        assertFalse(db.isEmpty("audio", 3));
        assertTrue(db.isEmpty("audio", 4));

        // With true, books, shelves and type-4 items are cleared before the insert, but book 3's
        // audio part remains.
        db.insertItems(new ArrayList<>(Arrays.asList(new GItemField(4, "Only", "", 7, 0, 1))), true);
        assertEquals(Arrays.asList("Only"), titles(db.getItems(0, 1, "")));
        assertTrue(db.getItems(0, 4, "").isEmpty());
        assertTrue(db.isEmpty("shelves", 0));
        assertEquals(1, db.getAudioList(3).size());
    }
}
