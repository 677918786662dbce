/*
 * Robolectric tests of the options menu, the settings screen, and the window flags and orientation
 * that settings control. Each setting is changed by calling its preference's change listener,
 * which updates the static baseActivity.settings. The reader applies the new values to its page
 * and window when it resumes, so the test pauses and resumes it before checking.
 */
package com.lansavan.wisdomoftheday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lansavan.businessquotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Passes the new value to the preference's change listener, as the settings screen does when
     * the user picks one. List preferences take strings and check boxes take booleans.
     */
    static void change(settingsActivity screen, String key, Object value) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * The window's layout flags; callers mask them to test one flag at a time.
     */
    static int windowFlags(baseActivity activity) {
        return activity.getWindow().getAttributes().flags;
    }

    @Test
    public void optionsMenuOpensSettingsAndTheAboutDialog() throws Exception {
        mainActivity main = AppRun.start(true).get();
        readerListActivity list = AppRun.openList(main, 2);
        readerElementsActivity reader = AppRun.openQuote(list, 0).get();
        // All three screens give the same options menu: it has a help item, options opens
        // settingsActivity, and help shows the about dialog with help_text as its content view.
        for (baseActivity screen : new baseActivity[] {main, list, reader}) {
            RoboMenu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            assertNotNull(menu.findItem(R.id.itemHelp));
            shadowOf(screen).clickMenuItem(R.id.itemOptions);
            assertEquals(settingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            shadowOf(screen).clickMenuItem(R.id.itemHelp);
            AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.about), shadowOf(about).getTitle());
            assertEquals(screen.getString(R.string.help_text), ((TextView) shadowOf(about).getView()).getText().toString());
        }
    }

    @Test
    public void eachSettingChangesTheRunningSettingsAndTheReaderShowsIt() throws Exception {
        mainActivity main = AppRun.start(true).get();
        ActivityController<readerElementsActivity> reader = AppRun.openQuote(AppRun.openList(main, 2), 0);
        shadowOf(reader.get()).clickMenuItem(R.id.itemOptions);
        settingsActivity screen = AppRun.next(reader.get(), settingsActivity.class).get();
        // The font list's entries are the file names in the Fonts asset folder.
        assertArrayEquals(screen.getAssets().list("Fonts"), ((ListPreference) screen.findPreference("prefFont")).getEntries());

        change(screen, "prefFontSize", "24");
        change(screen, "prefFont", "2");
        // "5" is the value of Gravity.RIGHT, the alignment the page shows after the resume.
        change(screen, "prefTextAlign", "5");
        // Orientation "0" is kept as 0, and the reader then requests landscape.
        change(screen, "prefScreenOrientation", "0");
        change(screen, "prefViewColorLight", "-12303292");
        change(screen, "prefViewColorDark", "-256");
        change(screen, "prefScreenFullMode", false);
        change(screen, "prefStayAwake", false);
        baseActivity.Settings settings = baseActivity.settings;
        assertEquals(0, settings.orientation);
        assertEquals(-256, settings.colors.backgroundColors[1]);
        assertFalse(settings.fullScreen || settings.stayAwake);

        // On resume the page shows text size 24 scaled by the density, font face 2, right
        // alignment and the prefViewColorLight value as its text color. The window gets the
        // not-fullscreen flag and landscape orientation.
        reader.pause().resume();
        TextView page = baseActivity.readerAdapter.pageViews.get(0).findViewById(R.id.textViewCurrentAnekdot);
        assertEquals(24 * page.getResources().getDisplayMetrics().density, page.getTextSize(), 0.01f);
        assertEquals(baseActivity.fontFaces.get(2), page.getTypeface());
        assertEquals(Gravity.RIGHT, page.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(-12303292, page.getCurrentTextColor());
        int notFull = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        assertEquals(notFull, windowFlags(reader.get()) & notFull);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.get().getRequestedOrientation());

        // Each pair is a preference key string and the link that its click opens with ACTION_VIEW.
        int[][] links = {{R.string.prefMore, R.string.more_apps_link}, {R.string.prefRate, R.string.rate_app_link}};
        for (int[] link : links) {
            Preference preference = screen.findPreference(screen.getString(link[0]));
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(screen.getString(link[1]), view.getDataString());
        }
    }

    @Test
    public void windowIsFullScreenOrientedOnceLoadedAndTheReaderKeepsTheScreenOn() throws Exception {
        // Orientation "1" is stored before the app starts, so the loader finds it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefScreenOrientation", "1").commit();
        // While the loader is unfinished, main requests no orientation. After a recreate and the
        // finished load it requests portrait and goes fullscreen.
        ActivityController<mainActivity> main = AppRun.start(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.get().getRequestedOrientation());
        main.recreate();
        AppRun.finishLoad();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, windowFlags(main.get()) & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityController<readerElementsActivity> reader = AppRun.openQuote(AppRun.openList(main.get(), 2), 0);
        // The reader keeps the screen on while stayAwake is set; clearing the setting and resuming
        // removes the flag.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, windowFlags(reader.get()) & keepOn);
        baseActivity.settings.stayAwake = false;
        reader.pause().resume();
        assertEquals(0, windowFlags(reader.get()) & keepOn);
    }
}
