/*
 * Robolectric tests that drive the app through AppRun: they star quotes from lists and from the
 * reader, grow and clear the random category, and restart the process to check what is saved and
 * read back. Categories are addressed by their position in the static
 * baseActivity.categoryAdapter. Position 0 is the random category, 1 the favorites, and the loaded
 * categories follow from 2. Every test here begins with AppRun.start(true), which resets the app's
 * statics and lets the loader finish. Rows are built with the adapter's getView rather than read
 * from the laid-out screen.
 */
package com.lansavan.wisdomoftheday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lansavan.businessquotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Valid only once the loader has filled the static adapter, which AppRun.start(true) ensures
     * before any test calls this.
     */
    static baseActivity.Category category(int position) {
        return baseActivity.categoryAdapter.getItem(position);
    }

    /**
     * Builds a fresh row view for the position and clicks its star image, so the toggle goes
     * through the click listener the list adapter sets on that image.
     */
    static void star(readerListActivity list, int position) {
        ListView quotes = list.findViewById(R.id.listViewReaderList);
        AppRun.row(quotes, position).findViewById(R.id.imageViewInFavorites).performClick();
    }

    /**
     * Reads the count text of row 1, the favorites category, from a row built anew, so it shows
     * the counts at the moment of the call.
     */
    static String favoritesRow(mainActivity main) {
        ListView categories = main.findViewById(R.id.listViewCategoryList);
        return AppRun.text(AppRun.row(categories, 1), R.id.textViewAnekdotCount);
    }

    @Test
    public void starsFollowFavouritesAndAChangeInsideFavouritesShowsOnReturn() throws Exception {
        ActivityController<mainActivity> main = AppRun.start(true);
        // Starring quote 2 of category 4 must update the quote's flag, the category's favorite
        // count, the star image on the category row and the favorites count.
        star(AppRun.openList(main.get(), 4), 2);
        assertTrue(category(4).jokes.get(2).favorite);
        assertEquals(1, category(4).favoriteCount);
        ListView categories = main.get().findViewById(R.id.listViewCategoryList);
        assertEquals(android.R.drawable.btn_star_big_on, AppRun.imageOf(AppRun.row(categories, 4).findViewById(R.id.imageViewFavoritesInCategory)));
        assertEquals("1", favoritesRow(main.get()));

        AppRun.backToMain();
        readerElementsActivity reader = AppRun.openQuote(AppRun.openList(main.get(), 2), 0).get();
        View readerStar = reader.findViewById(R.id.imageViewInFavorites);
        readerStar.performClick();
        assertEquals(1, category(2).favoriteCount);
        assertEquals(android.R.drawable.btn_star_big_on, AppRun.imageOf(readerStar));
        // The reader's star adds the quote to favorites after the one starred from category 4, so
        // it sits at favorites position 1.
        assertEquals(category(2).jokes.get(0), category(1).jokes.get(1));
        // A second click unstars it: category 2 drops back to 0, and favorites is left with the
        // single quote from category 4.
        readerStar.performClick();
        assertEquals(0, category(2).favoriteCount);
        assertEquals("1", favoritesRow(main.get()));

        AppRun.backToMain();
        // Row 0 of the favorites list is the quote from category 4. Unstarring it there clears its
        // flag at once but only shows a toast, and favorites keeps the quote until the main screen
        // resumes, which the pause and resume below bring about.
        star(AppRun.openList(main.get(), 1), 0);
        assertEquals("Изменения вступят в силу\nпри выходе из категории \"Избранное\"", ShadowToast.getTextOfLatestToast());
        assertFalse(category(4).jokes.get(2).favorite);
        main.pause().resume();
        assertEquals(0, category(1).jokes.size());
        assertEquals("0", favoritesRow(main.get()));
    }

    @Test
    public void randomQuotesArePickedGrowInTheReaderAndRefreshFromTheContextMenu() throws Exception {
        mainActivity main = AppRun.start(true).get();
        // Keeps the random category's own vector, so the clear further down is checked on the same
        // object.
        Vector<baseActivity.Joke> random = category(0).jokes;
        assertEquals(2, random.size());
        // Both picked quotes come from loaded categories (index 2 or more), not from the random or
        // favorites categories.
        assertTrue(random.get(0).categoryIndex >= 2 && random.get(1).categoryIndex >= 2);

        readerListActivity list = AppRun.openList(main, 0);
        ViewPager pager = AppRun.openQuote(list, 0).get().findViewById(R.id.viewPager);
        // The reader starts with 4 pages for the 2 random quotes. Moving to page 2 picks 2 more,
        // so the pager, the list and the random store all reach 6.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((ListView) list.findViewById(R.id.listViewReaderList)).getCount());
        assertEquals(6, baseActivity.randomStore.entries.size());

        ListView categories = main.findViewById(R.id.listViewCategoryList);
        // The context menu is built directly with the menu info of row 0, in place of a long
        // press. Its first item clears the random store and picks 2 new quotes, and the category
        // row then shows the new count.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, categories, new AdapterView.AdapterContextMenuInfo(AppRun.row(categories, 0), 0, 0));
        MenuItem clear = menu.getItem(0);
        assertEquals("Очистить и обновить", clear.getTitle());
        menu.performItemAction(clear, 0);
        assertEquals(2, random.size());
        assertEquals(2, baseActivity.randomStore.entries.size());
        assertEquals("2", AppRun.text(AppRun.row(categories, 0), R.id.textViewAnekdotCount));
    }

    @Test
    public void mainDestroyedSavesAndTheNextStartRestores() throws Exception {
        ActivityController<mainActivity> main = AppRun.start(true);
        // Recreating main first means the changes below are made, and later saved, by a main that
        // has already been rebuilt once.
        main.recreate();
        star(AppRun.openList(main.get(), 5), 1);
        AppRun.backToMain();
        AppRun.openQuote(AppRun.openList(main.get(), 3), 2);
        AppRun.backToMain();
        baseActivity.randomStore.clearAndRefresh();
        baseActivity.settings.textSize = 30f;
        baseActivity.settings.colors.toggleMode();
        // The random quotes are copied out before the destroy, so their texts can be compared with
        // what the restart reads back.
        baseActivity.Joke[] random = category(0).jokes.toArray(new baseActivity.Joke[0]);
        // Main is destroyed only after all the changes, and the restart below must find each of
        // them.
        main.pause().stop().destroy();

        // The second start resets the loaded flags and runs the loader again, as a new process
        // would.
        AppRun.start(true);
        assertTrue(category(5).jokes.get(1).favorite);
        assertEquals(1, category(5).favoriteCount);
        assertEquals(category(5).jokes.get(1), category(1).jokes.get(0));
        // Only quote 2 of category 3 was opened in the reader, and only once, so it has 1 view and
        // its neighbour has 0.
        assertEquals(1, category(3).jokes.get(2).viewCount);
        assertEquals(0, category(3).jokes.get(1).viewCount);
        assertEquals(2, category(0).jokes.size());
        for (int i = 0; i < 2; i++)
            assertEquals(random[i].text, category(0).jokes.get(i).text);
        assertEquals(30f, baseActivity.settings.textSize, 0f);
        assertEquals(1, baseActivity.settings.colors.mode);
    }

    @Test
    public void storedFavouritesAreReadBackOldestFirst() throws Exception {
        // Each key is a category name ("Время" is category 3, "Труд" category 2). Each value is a
        // list of "quote index|number," pairs.
        RuntimeEnvironment.getApplication().getSharedPreferences("Favorites", Context.MODE_PRIVATE).edit()
                .putString("Время", "3|2000,1|500,").putString("Труд", "2|1000,").commit();
        AppRun.start(true);
        assertEquals(2, category(3).favoriteCount);
        assertTrue(category(3).jokes.get(3).favorite && category(3).jokes.get(1).favorite && category(2).jokes.get(2).favorite);
        // Favorites are ordered by the number after the bar, ascending: 500 (Время quote 1), then
        // 1000 (Труд quote 2), then 2000 (Время quote 3).
        assertArrayEquals(new Object[] {category(3).jokes.get(1), category(2).jokes.get(2), category(3).jokes.get(3)}, category(1).jokes.toArray());
        // No controller is kept in this test, so main is reached through the context of the static
        // category list.
        assertEquals("3", favoritesRow((mainActivity) baseActivity.categoryList.getContext()));
    }

    @Test
    public void russianPluralEndings() throws Exception {
        baseActivity app = AppRun.start(true).get();
        // 1 and 21 take the singular ending, 2 and 22 the few ending, and 0, 5 and 11 the many
        // ending. 11 takes the many ending although it ends in 1.
        int[] numbers = {0, 1, 2, 5, 11, 21, 22};
        String[] quotes = {"", "а", "ы", "", "", "а", "ы"};
        String[] views = {"ов", "", "а", "ов", "ов", "", "а"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(quotes[i], app.quoteEnding(numbers[i]));
            assertEquals(views[i], app.viewsEnding(numbers[i]));
        }
    }
}
