/*
 * Shows the category list and opens a reader for the chosen category. A background ListLoadTask
 * builds the category adapter from raw resources; its onPostExecute then inflates the main layout,
 * wires the list and sets listLoaded. The task lives in a static field and is passed across
 * configuration changes through onRetainCustomNonConfigurationInstance. onCreate either reattaches
 * it or, once loading is done, replays onPostExecute to rebuild the views. Picking a row sets
 * selectedCategory and the favorites list mode, then starts readerListActivity; result code 2
 * reopens the list for whatever category the reader left in selectedCategory.
 */
package com.lansavan.wisdomoftheday;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lansavan.businessquotes.R;

import java.util.Vector;

public class mainActivity extends baseActivity
{
	/**
	 * Runs category loading off the UI thread; activity is the screen whose views onPostExecute
	 * fills, swapped through attach and detach when the screen is recreated.
	 */
	private class ListLoadTask extends AsyncTask
	{
		mainActivity activity = null;

		@Override
		protected Object doInBackground(Object... params)
		{
			// Built on the worker thread and only handed to the ListView in onPostExecute, back on
			// the UI thread.
			categoryAdapter = new CategoryAdapter<>(getApplicationContext(),R.layout.categoryitem);

			// Resolves raw resources "list1" to "listN" with N = listFileCount; a name that is not
			// found yields id 0.
			rawResourceIds = new int[listFileCount];
			for(int i=1;i<=listFileCount;i++)
			{
				rawResourceIds[i-1] = getResources().getIdentifier("list"+String.valueOf(i), "raw", getPackageName());
			}
			loadCategories(categoryAdapter);
			return null;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Object result)
		{
			// Goes through the attached activity rather than the outer instance, because a
			// retained task can finish after the activity that created it is gone.
			activity.setContentView(R.layout.main);
			fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
			fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
			categoryList = (ListView) activity.findViewById(R.id.listViewCategoryList);

			categoryList.setAdapter(categoryAdapter);
			activity.registerForContextMenu(categoryList);
			categoryList.invalidateViews();

			categoryList.setOnItemClickListener(itemClickListener);

			if(progressDialog!=null)
				progressDialog.dismiss();

			// Marks loading as done; onCreate, onResume, onDestroy and
			// onRetainCustomNonConfigurationInstance branch on this flag.
			listLoaded=true;
			activity.applyWindowFlags(1);
		}

		void detach()
		{
			activity = null;
		}

		void attach(mainActivity a)
		{
			activity = a;
		}
	}


	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
		int position, long id)
		{
			openReaderList(position);
		}
	};

	 void openReaderList(int position)
	 {
		// Positions 0 and 1 are the random and favorites rows. They set listMode 2 or 1 and set
		// favoritesDirty so that onResume redraws the list on return. Any other row reads with
		// listMode 0.
		selectedCategory = position;
		if(selectedCategory==0) //random
		{
			favorites.listMode = 2;
			Toast.makeText(getApplicationContext(), "Случайные", Toast.LENGTH_SHORT).show();
			favoritesDirty = true;
		}
		else if(selectedCategory==1) //favorites
		{
			favorites.listMode = 1;
			Toast.makeText(getApplicationContext(), "Избранное", Toast.LENGTH_SHORT).show();
			favoritesDirty = true;
		}
		else
			favorites.listMode = 0;

		// A fresh empty vector; readerListActivity.onCreate then points it at the chosen
		// category's jokes.
		currentJokes = new Vector<Joke>();
		Intent intent = new Intent(getApplicationContext(), readerListActivity.class);
		// Request code 1; onActivityResult below acts only on the result code.
		loadTask.activity.startActivityForResult(intent, 1);
	 }

	private static ListLoadTask loadTask;

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		super.onRetainCustomNonConfigurationInstance();
		// Unbinds the task from this dying instance. A still-running task is returned unattached
		// and the next onCreate attaches it. A finished task is rebound here, and the next
		// onCreate rebinds it again before replaying onPostExecute.
		loadTask.detach();
		if(listLoaded)
		{
			loadTask.attach(this);
		}
		return loadTask;
	}

	@Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
		// Code 2 is passed up by readerListActivity after the reader's category label was tapped;
		// selectedCategory then holds that joke's category, so its list opens.
		if (resultCode==2)
		{
			openReaderList(selectedCategory);
		}
		super.onActivityResult( requestCode, resultCode, data );
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    return super.onContextItemSelected(item);
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
		// Settings load only while settingsLoaded is false, not on every recreation.
		if (!settingsLoaded)
		{
			settings = new Settings();
			settings.loadPreferences();
			settingsLoaded = true;
		}
		applyWindowFlags(0);

		if(!listLoaded)
		{
			// Returns the task retained across a configuration change, or null on a first start,
			// in which case loading begins.
			loadTask = (ListLoadTask) getLastCustomNonConfigurationInstance();
			if (loadTask==null)
			{
				loadTask = (ListLoadTask) new ListLoadTask().execute();
			}
			loadTask.attach(this);
		}
		else
		{
			// loadTask is static; if it is null while listLoaded is set, loading restarts from
			// scratch and listLoaded is cleared until it finishes.
			if (loadTask==null)
			{
				listLoaded=false;
				loadTask = (ListLoadTask) new ListLoadTask().execute();
				loadTask.attach(this);
			}
			else
			{
				loadTask.attach(this);
				// Called directly on the UI thread to rebuild this activity's layout from the
				// already loaded adapter without loading again.
				loadTask.onPostExecute(null);
			}
		}

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
    }


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Only the first (random) row gets a context entry, which clears and refreshes
		// randomStore.
		if(adapterMenuInfo.position==0)
		{
			MenuItem menuItem = menu.add(0, 1, 0, "Очистить и обновить");
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{

				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					randomStore.clearAndRefresh();
					return true;
				}

			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
	    /* Устанавливаем меню для Activity */

		MenuInflater inflater = loadTask.activity.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

	    return true;
	}

    @Override
    protected void onDestroy()
	{
    	// Stores are finalized only if loading finished, and not when main is only recreated for a
    	// configuration change: finalizing closes the files that the stores go on using.
    	if(listLoaded && !isChangingConfigurations())
    	{
    		settings.finalize();
    		favorites.finalize();
    		randomStore.finalize();
    		viewsStore.finalize();
    	}
    	super.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       // Returns false for every item, even after handling it.
       switch (item.getItemId())
       {        // Обрабатываем по разному нажатые пункты меню
          case R.id.itemOptions:
        		//Намерение, чтобы вызвать Activity "Настройки"
            Intent intPref = new Intent(this, settingsActivity.class);
            startActivityForResult(intPref, 1);

            break;

              case R.id.itemHelp:

            		showAboutDialog();
            	break;
            	}
       return false;
   }

	@Override
    protected void onPause()
    {
    	super.onPause();
    }

    @Override
    protected void onResume()
    {
    	if(listLoaded)
    	{
    		applyWindowFlags(1);
			// listMode goes back to 0 on return, so random or favorites mode lasts only for the
			// reader opened by openReaderList.
			favorites.listMode = 0;
			// Row 0's count is refreshed from the current size of its jokes vector on every
			// resume.
			categoryAdapter.allCategories.getItem(0).jokeCount = categoryAdapter.allCategories.getItem(0).jokes.size();

			// A pending rebuild runs on the list's adapter before the dirty flag below triggers a
			// redraw.
			if(favoritesRebuildPending)
			{
				CategoryAdapter adapt = (CategoryAdapter) categoryList.getAdapter();
				rebuildFavorites(adapt);
				favoritesRebuildPending = false;
			}
			if(favoritesDirty)
			{
				categoryList.invalidateViews();
				favoritesDirty = false;
			}
    	}
    	super.onResume();
    }
}
