/*
 * Runs the app from its launcher, lets the loader finish, and prints one line per main-screen row:
 * the name, the quote count with its label, and the number in favorites.
 */
package com.lansavan.wisdomoftheday;

import android.view.View;
import android.widget.ListView;

import com.lansavan.businessquotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): runs the app from its launcher and prints the main screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // Rows come from the adapter's getView, so every row prints, not only those laid out on
        // screen.
        ListView list = AppRun.start(true).get().findViewById(R.id.listViewCategoryList);
        for (int i = 0; i < list.getCount(); i++) {
            View row = AppRun.row(list, i);
            System.out.println(AppRun.text(row, R.id.textViewCategoryName) + ": "
                    + AppRun.text(row, R.id.textViewAnekdotCount) + " " + AppRun.text(row, R.id.textViewAnekdotCountLabel)
                    + ", в избранном: " + AppRun.text(row, R.id.textViewAnekdotsInFavorites));
        }
    }
}
