/*
 * Lists the jokes of selectedCategory and opens readerElementsActivity at the tapped one. onCreate
 * copies the category's jokes into a new JokeListAdapter, stores it in favoritesListAdapter and
 * shows it in jokeList, which the reader redraws after favorite changes. Result codes 10 and 2
 * from the reader are passed back to mainActivity and this screen closes.
 */
package com.lansavan.wisdomoftheday;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lansavan.businessquotes.R;

import java.util.Vector;

public class readerListActivity extends baseActivity
{
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
		int position, long id)
		{
			// Recording the orientation before opening lets the reader's first showPage count a
			// view, since showPage only counts when the orientation matches.
			settings.lastOrientation = getResources().getConfiguration().orientation;
			selectedPosition = position;
			Intent intent = new Intent(getApplicationContext(), readerElementsActivity.class);
			startActivityForResult(intent, 1);
		}
	};

	@Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
		if (resultCode == 10) {
			setResult(10);
			finish();
		}
		else if (resultCode==2)
		{
			setResult(2);
			finish();
		}
		super.onActivityResult( requestCode, resultCode, data );
    }



	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		int index;
		applyWindowFlags(0);
		super.onCreate(savedInstanceState);

		CategoryAdapter adapt = (CategoryAdapter) categoryList.getAdapter();
		Vector<Joke> newJokes = ((Category) adapt.allCategories.getItem(selectedCategory)).jokes;

	setTitle("> " + ((Category) adapt.allCategories.getItem(selectedCategory)).name);

		setContentView(R.layout.reader_list);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		AdRequest adRequest = adRequestBuilder.build();
		mAdView.loadAd(adRequest);

    	favoritesListAdapter = new JokeListAdapter<>(this,R.layout.readerlistitem);
    	// currentJokes now refers to the category's own vector, not a copy.
    	currentJokes = newJokes;
		for(index=0;index<currentJokes.size();index++)
			favoritesListAdapter.add(currentJokes.get(index));

		jokeList = (ListView) findViewById(R.id.listViewReaderList);
		jokeList.setAdapter(favoritesListAdapter);
		jokeList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

    @Override
    protected void onDestroy()
	{
		((AdView) findViewById(R.id.adView)).destroy();
    	super.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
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
    protected void onResume()
    {
    	ListView listView = (ListView) findViewById(R.id.listViewReaderList);
    	// Redraws the rows so that changes made while the reader was open show.
    	listView.invalidateViews();
        // In random mode the last row is selected. Otherwise the row at selectedPosition, which
        // the reader may have moved, is placed 30 px below the top.
        listView.setSelectionFromTop(favorites.listMode==2 ? listView.getCount()-1 : selectedPosition, 30);

    	applyWindowFlags(1);
    	super.onResume();
    }
}
