/*
 * Robolectric tests of the quote list screen and the paging reader, each begun from the loaded
 * main screen that start() builds. Lists and readers are opened through AppRun, which records them
 * so backToMain can close them before another category is opened. touch builds the one- and
 * two-finger MotionEvents that the reader's page receives for taps and pinch zoom.
 */
package com.lansavan.wisdomoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lansavan.businessquotes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The main screen of the running test, built anew before each test.
     */
    mainActivity main;

    @Before
    public void start() throws Exception {
        main = AppRun.start(true).get();
    }

    /**
     * Takes x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on. touch(ACTION_MOVE,
     * 100, 100, 300, 100) gives two pointers 200 px apart. Times, meta state and flags are 0, and
     * both precisions are 1.
     */
    static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void listShowsTheCategorysQuotesWithViewsAndStars() {
        // Category 3, "Время", has 4 quotes, and the list's title is its name after "> ".
        readerListActivity list = AppRun.openList(main, 3);
        assertEquals("> Время", list.getTitle().toString());
        ListView quotes = list.findViewById(R.id.listViewReaderList);
        assertEquals(4, quotes.getCount());
        // A quote not yet read shows 0 views in bold, with its star off.
        View row = AppRun.row(quotes, 1);
        assertEquals("Не откладывай на завтра то, что можно сделать сегодня.\n", AppRun.text(row, R.id.textViewAnekdotText));
        assertEquals("0 просмотров", AppRun.text(row, R.id.textViewAnekdotViews) + " " + AppRun.text(row, R.id.textViewAnekdotViewsLabel));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) row.findViewById(R.id.textViewAnekdotText)).getTypeface());
        assertEquals(android.R.drawable.btn_star_big_off, AppRun.imageOf(row.findViewById(R.id.imageViewInFavorites)));

        // Opening the quote in the reader counts a view. The row is then built again and reads 1
        // view in the normal typeface.
        AppRun.openQuote(list, 1);
        row = AppRun.row(quotes, 1);
        assertEquals("1 просмотр", AppRun.text(row, R.id.textViewAnekdotViews) + " " + AppRun.text(row, R.id.textViewAnekdotViewsLabel));
        assertEquals(Typeface.DEFAULT, ((TextView) row.findViewById(R.id.textViewAnekdotText)).getTypeface());

        AppRun.backToMain();
        // The random and favorites categories, positions 0 and 1, show their name as a toast when
        // opened.
        AppRun.openList(main, 0);
        assertEquals("Случайные", ShadowToast.getTextOfLatestToast());
        AppRun.backToMain();
        AppRun.openList(main, 1);
        assertEquals("Избранное", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readerOpensAtTheQuoteAndCountsEachShownPageOnce() {
        // Opening quote 2 of category 2 puts the pager on item 2 and counts that page once.
        ActivityController<readerElementsActivity> reader = AppRun.openQuote(AppRun.openList(main, 2), 2);
        ViewPager pager = reader.get().findViewById(R.id.viewPager);
        Vector<baseActivity.Joke> jokes = baseActivity.categoryAdapter.getItem(2).jokes;
        assertEquals(2, pager.getCurrentItem());
        assertEquals("> Труд", reader.get().getTitle().toString());
        assertEquals("Труд", AppRun.text(reader.get().getWindow().getDecorView(), R.id.textViewCategory));
        assertEquals(1, jokes.get(2).viewCount);

        // Paging to item 3 counts it. After a recreate in landscape the pager stays on item 3, and
        // neither page is counted again.
        pager.setCurrentItem(3);
        assertEquals(1, jokes.get(3).viewCount);
        RuntimeEnvironment.setQualifiers("+land");
        reader.recreate();
        assertEquals(3, ((ViewPager) reader.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1, jokes.get(3).viewCount);
        assertEquals(1, jokes.get(2).viewCount);
    }

    @Test
    public void categoryLabelReopensTheListOfTheQuotesOwnCategory() {
        // Quote 1 of the random list keeps its source category in categoryIndex, and the reader's
        // label shows that category's name.
        readerListActivity list = AppRun.openList(main, 0);
        readerElementsActivity reader = AppRun.openQuote(list, 1).get();
        baseActivity.Joke joke = baseActivity.categoryAdapter.getItem(0).jokes.get(1);
        String category = baseActivity.categoryAdapter.getItem(joke.categoryIndex).name;
        TextView label = reader.findViewById(R.id.textViewCategory);
        assertEquals(category, label.getText().toString());

        // Clicking the label finishes the reader with result code 2. The list, handed that result,
        // finishes with code 2 too. Main, handed it in turn, opens the list of the quote's
        // category with the quote's index as the selected position.
        label.performClick();
        assertTrue(reader.isFinishing());
        assertEquals(2, shadowOf(reader).getResultCode());
        shadowOf(list).callOnActivityResult(1, 2, null);
        assertTrue(list.isFinishing());
        assertEquals(2, shadowOf(list).getResultCode());
        shadowOf(main).callOnActivityResult(1, 2, null);
        readerListActivity reopened = AppRun.next(main, readerListActivity.class).get();
        assertEquals("> " + category, reopened.getTitle().toString());
        assertEquals(joke.jokeIndex, baseActivity.selectedPosition);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void readerControlsToggleThemeShareAndPinchZoom() {
        readerElementsActivity reader = AppRun.openQuote(AppRun.openList(main, 4), 0).get();
        // Idling the main looper lets the pager build its pages before the first page's text view
        // is looked up.
        AppRun.idle();
        TextView page = baseActivity.readerAdapter.pageViews.get(0).findViewById(R.id.textViewCurrentAnekdot);
        View panel = reader.findViewById(R.id.ControlPanelLayout);
        // A tap, down and up at one point, hides the control panel, and a second tap shows it
        // again.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(View.VISIBLE, panel.getVisibility());

        View mode = reader.findViewById(R.id.imageViewLightMode);
        assertEquals(R.drawable.lightmodebutton_dark, AppRun.imageOf(mode));
        // Toggling the color mode sets mode 1, the dark background, the light button image and
        // white text.
        mode.performClick();
        assertEquals(1, baseActivity.settings.colors.mode);
        assertEquals(R.drawable.back_image_dark, shadowOf(reader.findViewById(R.id.readerLayout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.lightmodebutton_light, AppRun.imageOf(mode));
        assertEquals(Color.WHITE, page.getCurrentTextColor());

        // Sharing starts a chooser that wraps an ACTION_SEND whose text is the quote followed by
        // the shared_text string.
        reader.findViewById(R.id.imageViewSend).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Старый друг лучше новых двух.\n" + reader.getString(R.string.shared_text), send.getStringExtra(Intent.EXTRA_TEXT));

        float size = page.getTextSize();
        // The second finger goes down 100 px from the first. Moving it to 200 px apart doubles the
        // text size, and settings keeps that size divided by the density.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        assertEquals(2 * size, page.getTextSize(), 0.5f);
        assertEquals(2 * size / page.getResources().getDisplayMetrics().density, baseActivity.settings.textSize, 0.5f);
        // Spreading the fingers 4900 px apart stops the stored size at 80.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 5000, 100));
        assertEquals(80, baseActivity.settings.textSize, 0.01f);
    }
}
