/*
 * Shows the jokes of the selected category one per page in a ViewPager and runs the controls
 * around it. Every page change goes through showPage, which counts a view, loads more pages in
 * random mode, and rebinds the light-mode, share, favorite and category controls to the joke now
 * shown. Tapping the category label stores that joke's category and index and returns result 2.
 * readerListActivity passes this on, so mainActivity reopens that category. Result 10 from a child
 * closes the chain the same way.
 */
package com.lansavan.wisdomoftheday;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lansavan.businessquotes.R;

public class readerElementsActivity extends baseActivity
{
	/**
	 * Kept in a field so that onDestroy can release the banner.
	 */
	AdView adView;

	public void showPage(int position)
	{
		selectedPosition = position;
		Joke joke = categoryAdapter.getItem(selectedCategory).jokes.get(position);


		int currentOrientation = getResources().getConfiguration().orientation;
		// settings.lastOrientation holds the last recorded orientation. countView runs only when it
		// is unchanged, so showing a page again after a rotation does not count it twice; the new
		// orientation is stored instead.
		if (settings.lastOrientation==currentOrientation)
		{
			joke.countView();
		}
		else
			settings.lastOrientation = currentOrientation;

		ReaderPagerAdapter adapter = (ReaderPagerAdapter) viewPager.getAdapter();
		adapter.setupPage(adapter.pageViews.get(position));

		// Example: with 10 pages, showing position 8 or 9 picks more random jokes, appends their
		// pages and tells the pager its count changed.
		if(favorites.listMode==2 && position>=adapter.pageViews.size()-2) //random mode and one of the last pages shown - load more
		{
			randomStore.pickRandomJokes();
			adapter.addNewPages();
			adapter.notifyDataSetChanged();
		}

		ImageView imageViewLightMode = (ImageView) findViewById(R.id.imageViewLightMode);
		ImageView imageViewSend = (ImageView) findViewById(R.id.imageViewSend);

		ImageView imageViewInFavorites = (ImageView) findViewById(R.id.imageViewInFavorites);
		TextView textViewCategory = (TextView) findViewById(R.id.textViewCategory);

		// The controls are looked up on the activity, not in the page, so their listeners are set
		// again on each page change to act on the joke shown now.
		imageViewLightMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Toggles the shared colour mode, updates the background and icon, then reruns
				// setupPage on every pager child so pages already built take the new colours.
				settings.colors.toggleMode();
				ImageView img = (ImageView) view.findViewById(R.id.imageViewLightMode);
				LinearLayout readerLayout = (LinearLayout) view.getRootView().findViewById(R.id.readerLayout);
	  			if(img!=null && readerLayout!=null)
	  			{
	  				if(settings.colors.mode==0)
	  				{
	  					readerLayout.setBackgroundResource(R.drawable.back_image_light);
	  					img.setImageResource(R.drawable.lightmodebutton_dark);
	  				}
	  				else
	  				{
	  					readerLayout.setBackgroundResource(R.drawable.back_image_dark);
	  					img.setImageResource(R.drawable.lightmodebutton_light);
	  				}
	  			}

    		for(int i=0;i<viewPager.getChildCount();i++)
    		{
	    		readerAdapter.setupPage(viewPager.getChildAt(i));
    		}
			}
		});

		imageViewSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.item_name));
				// Reads selectedPosition when clicked, so the shared text is that of the page
				// showing when the button is pressed.
				sendIntent.putExtra(Intent.EXTRA_TEXT, categoryAdapter.getItem(selectedCategory).jokes.get(selectedPosition).text + getString(R.string.shared_text));
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.sharewith)));
			}
		});

    		// Applies the current colour mode each time a page is shown, with the same drawables
    		// as the toggle listener.
    		LinearLayout readerLayout = (LinearLayout) findViewById(R.id.readerLayout);
  			if(readerLayout!=null && imageViewLightMode!=null)
  			{
  				if(settings.colors.mode==0)
  				{
  					readerLayout.setBackgroundResource(R.drawable.back_image_light);
  					imageViewLightMode.setImageResource(R.drawable.lightmodebutton_dark);
  				}
  				else
  				{
  					readerLayout.setBackgroundResource(R.drawable.back_image_dark);
  					imageViewLightMode.setImageResource(R.drawable.lightmodebutton_light);
  				}
  			}


		imageViewInFavorites.setImageResource(joke.favorite ? android.R.drawable.btn_star_big_on: android.R.drawable.btn_star_big_off);

		// The position is stored as a tag when the page is shown; the click handler reads it back
		// to find the joke.
		imageViewInFavorites.setTag(Integer.valueOf(selectedPosition));
		imageViewInFavorites.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Joke joke = categoryAdapter.getItem(selectedCategory).jokes.get((Integer) view.getTag());
				toggleFavorite(view, joke);
			    // jokeList is the list built by readerListActivity; redrawing it keeps that list
			    // in step with the change when the reader closes.
			    jokeList.invalidateViews();
			}
		});

		textViewCategory.setText(categoryAdapter.getItem(joke.categoryIndex).name);
		textViewCategory.setTag(Integer.valueOf(selectedPosition));
		textViewCategory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Joke joke = categoryAdapter.getItem(selectedCategory).jokes.get((Integer) view.getTag());
				// Switches to the joke's own category and index. Result 2 makes readerListActivity
				// finish with 2 as well, and mainActivity then opens that category's list.
				selectedCategory = joke.categoryIndex;
				selectedPosition = (int)joke.jokeIndex;
				setResult(2);
				finish();
			}
		});
	}

	@Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
		// Code 10 is passed up and this screen closes; readerListActivity does the same.
		if (resultCode == 10) {
			setResult(10);
			finish();
		}
		super.onActivityResult( requestCode, resultCode, data );
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		applyWindowFlags(0);
		super.onCreate(savedInstanceState);
		CategoryAdapter adapt = (CategoryAdapter) categoryList.getAdapter();
		Category category = (Category) adapt.allCategories.getItem(selectedCategory);
		setTitle("> " + category.name);

		setContentView(R.layout.reader_elements);
		controlsLayout = (RelativeLayout) findViewById(R.id.ControlPanelLayout);
  		if(controlsVisible)
  			controlsLayout.setVisibility(RelativeLayout.VISIBLE);
  		else
  			controlsLayout.setVisibility(RelativeLayout.INVISIBLE);

		readerAdapter = new ReaderPagerAdapter();
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(readerAdapter);
		for(int i=0;i<viewPager.getChildCount();i++)
		{
    		readerAdapter.setupPage(viewPager.getChildAt(i));
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
		    @Override
		    public void onPageScrollStateChanged(int state)
		    {
		    }

		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		    {
		    }

		    @Override
		    public void onPageSelected(int position)
		    {
		    	showPage(position);
		    }
		});

		// setCurrentItem to the page that is already current fires no onPageSelected, so showPage
		// is called directly in that case; otherwise the listener calls it.
		if(viewPager.getCurrentItem()==selectedPosition)
			showPage(selectedPosition);
		else
			viewPager.setCurrentItem(selectedPosition);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		// Registers the ids from the admob_test_devices string resource as test devices for this
		// request.
		builder.addTestDevice(getString(R.string.admob_test_devices));
		AdRequest adRequest = builder.build();

		adView.loadAd(adRequest);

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
		if (adView != null) {
			adView.destroy();
		}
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
    	applyWindowFlags(1);
    	// Keeps the screen on only while settings.stayAwake is set; setFlags with value 0 and that
    	// flag as the mask clears it.
    	if(settings.stayAwake)
    	{
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	else
    	{
    		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	// Stored on resume so that later page changes in this orientation count a view; after a
    	// rotation, showPage in onCreate has already skipped the count.
    	settings.lastOrientation = getResources().getConfiguration().orientation;

		ReaderPagerAdapter adapter = (ReaderPagerAdapter) viewPager.getAdapter();
		// Reruns setupPage on the current page on every resume, such as on return from
		// settingsActivity.
		adapter.setupPage(adapter.pageViews.get(selectedPosition));

    	super.onResume();
    }
}
