/*
 * Robolectric tests of starting the app: the launcher handing over to main, the categories that
 * the loader builds, and the loader surviving a recreate of main. TextFiles overrides
 * openRawResource, so loadCategories can be run on small in-memory texts.
 */
package com.lansavan.wisdomoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lansavan.businessquotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainAndFinishes() throws Exception {
        // Only the statics are reset here, so the launcher runs and main is not built.
        AppRun.newProcess();
        startActivity launcher = Robolectric.buildActivity(startActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(mainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenListsTheCategoriesOfList1() throws Exception {
        ListView list = AppRun.start(true).get().findViewById(R.id.listViewCategoryList);
        // The random and favorites rows come first, and the random row shows no favorites count.
        String[] rows = {"СЛУЧАЙНЫЕ 2 цитаты ", "ИЗБРАННОЕ 0 цитат 0", "Труд 5 цитат 0", "Время 4 цитаты 0", "Дружба 3 цитаты 0", "Знание 5 цитат 0"};
        assertEquals(rows.length, list.getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = AppRun.row(list, i);
            assertEquals(rows[i], AppRun.text(row, R.id.textViewCategoryName) + " " + AppRun.text(row, R.id.textViewAnekdotCount) + " "
                    + AppRun.text(row, R.id.textViewAnekdotCountLabel) + " " + AppRun.text(row, R.id.textViewAnekdotsInFavorites));
        }
        baseActivity.Category work = baseActivity.categoryAdapter.getItem(2);
        assertEquals("Без труда не вытащишь и рыбку из пруда.\n", work.jokes.get(0).text);
        // Each loaded quote records its category's position and its own position within that
        // category.
        assertEquals(2, work.jokes.get(0).categoryIndex);
        assertEquals(4, work.jokes.get(4).jokeIndex);
    }

    /** Serves raw file i as the text files[i]. */
    public static class TextFiles extends baseActivity {
        /**
         * Indexed by resource id; the loader test makes the ids 0 and 1 through rawResourceIds.
         */
        static String[] files;

        @Override
        public void openRawResource(int resourceId) {
            // Sets lineReader instead of opening a raw resource, so the loader reads
            // files[resourceId] line by line.
            lineReader = new BufferedReader(new StringReader(files[resourceId]));
        }
    }

    @Test
    public void loaderKeepsEveryCategoryOfEveryFile() throws Exception {
        AppRun.newProcess();
        // A "<" line names a category and a "*" line follows its one quote line. The second file
        // holds two categories.
        TextFiles.files = new String[] {"<Один\nа\n*\n", "<Два\nб\n*\n<Три\nв\n*\n"};
        baseActivity.rawResourceIds = new int[] {0, 1};
        TextFiles loader = Robolectric.buildActivity(TextFiles.class).create().get();
        // CategoryAdapter is an inner class, so it is built through the loader instance.
        baseActivity.CategoryAdapter<baseActivity.Category> adapter = loader.new CategoryAdapter<>(loader, R.layout.categoryitem);
        assertEquals(1, loader.loadCategories(adapter));
        // Random and favorites come first, then the categories in file order, and each category's
        // quote carries the category's adapter position as its category index.
        String[] names = {"СЛУЧАЙНЫЕ", "ИЗБРАННОЕ", "Один", "Два", "Три"};
        assertEquals(names.length, adapter.getCount());
        for (int i = 2; i < names.length; i++) {
            assertEquals(names[i], adapter.getItem(i).name);
            assertEquals(1, adapter.getItem(i).jokes.size());
            assertEquals(i, adapter.getItem(i).jokes.get(0).categoryIndex);
        }
    }

    @Test
    public void recreatedMainKeepsItsLoaderAndRebuildsWithoutReloading() throws Exception {
        ActivityController<mainActivity> main = AppRun.start(false);
        // The load task is static, so the recreated main finds the same task, and runAll then runs
        // just that one.
        Object task = AppRun.loadTaskField().get(null);
        main.recreate();
        assertSame(task, AppRun.loadTaskField().get(null));
        assertEquals(1, AppRun.executor.runAll());
        AppRun.idle();
        ListView list = main.get().findViewById(R.id.listViewCategoryList);
        assertEquals(6, list.getCount());

        baseActivity.CategoryAdapter<baseActivity.Category> loaded = baseActivity.categoryAdapter;
        // Once loading is done, a recreate queues no new task, and the list reuses the static
        // adapter.
        main.recreate();
        assertFalse(AppRun.executor.hasQueuedTasks());
        assertSame(loaded, ((ListView) main.get().findViewById(R.id.listViewCategoryList)).getAdapter());
    }
}
