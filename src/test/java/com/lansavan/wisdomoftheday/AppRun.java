package com.lansavan.wisdomoftheday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavan.businessquotes.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as Android would: from its launcher activity, in a fresh process. */
class AppRun {
    /** Stores a restart replaces: their finalize() writes and closes the files the new ones use. */
    static final List<Object> replaced = new ArrayList<>();
    static PausedExecutorService executor;
    /** The lists and readers opened over the main screen, newest last. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Clears the app's static state, as a new process has it (Robolectric keeps statics). */
    static void newProcess() throws Exception {
        replaced.add(new Object[] {baseActivity.settings, baseActivity.favorites, baseActivity.randomStore, baseActivity.viewsStore});
        baseActivity.listLoaded = baseActivity.settingsLoaded = baseActivity.favoritesRebuildPending = baseActivity.favoritesDirty = false;
        baseActivity.controlsVisible = true;
        baseActivity.favoritesListAdapter = null;
        baseActivity.viewPager = null;
        baseActivity.jokeList = null;
        loadTaskField().set(null, null);
        opened.clear();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    static Field loadTaskField() throws Exception {
        Field field = mainActivity.class.getDeclaredField("loadTask");
        field.setAccessible(true);
        return field;
    }

    /** Launches startActivity, then the main screen it starts; with load, the loader finishes. */
    static ActivityController<mainActivity> start(boolean load) throws Exception {
        newProcess();
        Activity launcher = Robolectric.buildActivity(startActivity.class).setup().get();
        ActivityController<mainActivity> main = next(launcher, mainActivity.class);
        if (load)
            finishLoad();
        return main;
    }

    static void finishLoad() {
        executor.runAll();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets up the activity that from started last, which must be of the given type. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static readerListActivity openList(Activity main, int row) {
        tap((ListView) main.findViewById(R.id.listViewCategoryList), row);
        ActivityController<readerListActivity> list = next(main, readerListActivity.class);
        opened.add(list);
        return list.get();
    }

    static ActivityController<readerElementsActivity> openQuote(Activity list, int position) {
        tap((ListView) list.findViewById(R.id.listViewReaderList), position);
        ActivityController<readerElementsActivity> reader = next(list, readerElementsActivity.class);
        opened.add(reader);
        return reader;
    }

    /** Back from the opened lists and readers to the main screen, which closes them. */
    static void backToMain() {
        for (int i = opened.size() - 1; i >= 0; i--)
            opened.remove(i).pause().stop().destroy();
    }

    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
