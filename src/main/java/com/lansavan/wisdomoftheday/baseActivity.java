/*
 * Shared base activity for a quote reader. It loads categories of text entries from raw resource
 * files into a CategoryAdapter and adds two synthetic categories at positions 0 (random picks) and
 * 1 (favorites). It also keeps per-joke favorite flags, view counts and the random selection in
 * SharedPreferences and two private files. State lives in static fields, so every activity built
 * on this class sees the same adapters, stores, settings and current joke list. loadCategories
 * must run before the stores are built, because FavoritesStore, RandomStore and ViewsStore all
 * index categories by adapter position, with loaded categories starting at 2.
 */
package com.lansavan.wisdomoftheday;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lansavan.businessquotes.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class baseActivity extends AppCompatActivity {

	/**
	 * One loaded entry. jokeIndex is its position inside its own category and categoryIndex is the
	 * adapter position of that category, so the pair identifies it; the random and favorites
	 * categories hold these same Joke objects, not new ones.
	 */
	public class Joke { 
		public String text;
		public int viewCount;
		/**
		 * Ordering key for the favorites category; rebuildFavorites copies the time the joke was
		 * favorited into it.
		 */
		public long sortKey;
		public boolean favorite;
		
		public long jokeIndex;
		public short categoryIndex;
		
		Joke(){
			text = new String("<пусто>");
			viewCount = 0;
			sortKey = 0;
			favorite = false;
			jokeIndex = 0;
			categoryIndex = 0;
		}
		public void flipFavorite(){
			// XOR with true inverts the flag; callers read favorite afterwards to decide whether
			// counts go up or down.
			favorite ^= true;
		}
		public void countView(){
			viewCount++;
		}
	}
	/**
	 * favoriteCount and jokeCount are stored next to jokes rather than derived from it; the loader
	 * and the favorite and random code update them, and CategoryAdapter.getView displays them.
	 */
	public class Category 
	{ 
		public String name; 
		public int favoriteCount; 
		public int jokeCount; 
		public Vector <Joke> jokes; 
		Category(){
			name = "Без имени";
			favoriteCount = 0;
			jokeCount = 0;
			jokes = new Vector<Joke>();
		}
		Category(String initName){
			name = initName;
			favoriteCount = 0;
			jokeCount = 0;
			jokes = new Vector<Joke>();
		}
	} 
	
	/**
	 * Locates a joke as (category position, index within category) plus a time in milliseconds
	 * since the epoch, which favorites use for ordering.
	 */
	public class ListEntry {
		int category;
		int jokeIndex;
		long timestamp;
		ListEntry(){
			category = 0;
			jokeIndex = 0;
			timestamp = 0;
		}
	}
	
	/**
	 * A favorite always records category 1, the favorites slot; the real category is given by
	 * which vector in FavoritesStore.categoryFavorites holds the entry. timestamp is the current
	 * time at creation.
	 */
	public class FavoriteEntry extends ListEntry{
		FavoriteEntry(){
			super();
			timestamp = (new Date()).getTime();
			category = 1;
		}
		FavoriteEntry(int position){
			super();
			jokeIndex = position;
			timestamp = (new Date()).getTime();
			category = 1;
		}		
	}
	
	/**
	 * timestamp stays 0; the random list is ordered only by insertion.
	 */
	public class RandomEntry extends ListEntry{
		RandomEntry(int initCategory, int initJokeIndex){
			super();
			category = initCategory;
			jokeIndex = initJokeIndex;			
		}
	}
	
	/**
	 * Holds the jokes shown in category 0. entries mirrors category 0's joke list as (category,
	 * index) pairs so it can be written to the RandomList file and rebuilt on the next start.
	 */
	public class RandomStore {
		public Vector<RandomEntry> entries = new Vector <RandomEntry>();
		int poolSize;
		RandomStore(){
			try {
				// Mode "rw" creates the file when it does not exist yet.
				randomListFile = new RandomAccessFile( getFilesDir() + "/RandomList", "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Resets category 0 to empty, counters included, then draws a fresh pair of random jokes
		 * and redraws the category list so its counts refresh.
		 */
		void clearAndRefresh(){
			entries.clear();
			categoryAdapter.allCategories.getItem(0).jokes.clear();
			// favoritesListAdapter exists only once a list screen has created it, so it is skipped
			// while null.
			if(favoritesListAdapter != null)
				favoritesListAdapter.clear();
			categoryAdapter.allCategories.getItem(0).favoriteCount = 0;
			categoryAdapter.allCategories.getItem(0).jokeCount = 0;
			pickRandomJokes();
			categoryList.invalidateViews();
		}
		/**
		 * category and jokeIndex are adapter positions; the same Joke object is appended to
		 * category 0 and to the on-screen list, and its favorite flag is counted into category 0's
		 * favoriteCount.
		 */
		void addRandomJoke(int category, int jokeIndex){
			Joke localJoke = categoryAdapter.allCategories.getItem(category).jokes.get(jokeIndex);
			entries.add(new RandomEntry(category , jokeIndex));
			categoryAdapter.allCategories.getItem(0).jokes.add(localJoke);
			if(favoritesListAdapter != null)
				favoritesListAdapter.add(localJoke);
			if(localJoke.favorite)
				categoryAdapter.allCategories.getItem(0).favoriteCount++;
			categoryAdapter.allCategories.getItem(0).jokeCount++;
		}
		void pickRandomJokes() {
			// Only categories from index 2 up are candidates, skipping the random and favorites
			// slots. Example: with 5 categories poolSize is 3, rand1 falls in 0..2 and the chosen
			// category is 2, 3 or 4; rand2 is then a uniform index into that category's jokes.
			poolSize = categoryAdapter.allCategories.getCount()-2;
			int i, rand1, rand2;
			// Two jokes are added per call; the same joke can be drawn twice.
			for (i = 0; i < 2; i++){
				rand2 = ((int)(Math.random()*categoryAdapter.allCategories.getItem(2+(rand1 = (int)(Math.random()*poolSize))).jokes.size()));
				addRandomJoke(2+rand1, rand2);
			}
			if (viewPager != null)
				viewPager.invalidate();
		}
		
		/**
		 * Rebuilds category 0 from the file: each record is two big-endian ints, category then
		 * joke index, 8 bytes per entry, read until the file pointer reaches the end.
		 */
		void loadRandom(){
			try {
				entries.clear();
					randomListFile.seek(0);
					categoryAdapter.allCategories.getItem(0).jokes.clear();
					categoryAdapter.allCategories.getItem(0).favoriteCount = 0;
					while (randomListFile.getFilePointer() < randomListFile.length()) {
						addRandomJoke(randomListFile.readInt(), randomListFile.readInt());
					}
      		} catch (IOException e) {
          		e.printStackTrace();
            }			
		}
		/**
		 * Truncates the file first so a shorter list leaves no old records behind, then writes
		 * every entry in order as category, index.
		 */
		void saveRandom(){
			int i;
			try {
				randomListFile.seek(0);
        		randomListFile.setLength(0);
        		for (i = 0; i < entries.size(); i++) {
        			randomListFile.writeInt(entries.get(i).category);
        			randomListFile.writeInt(entries.get(i).jokeIndex);
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    /**
	     * When finalize runs it saves the entries of the static randomStore and closes the shared
	     * RandomList file.
	     */
	    @Override
	    public void finalize() {
	    	if (randomStore != null){
	    		randomStore.saveRandom();
	    		try {
					randomListFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }		
	}
	
	/**
	 * categoryFavorites holds one vector per category position, parallel to categoryAdapter.
	 * Favorites persist in the "Favorites" preferences under each category name as comma-separated
	 * "index|timestamp" records.
	 */
	public class FavoritesStore {
		public Vector<Vector<FavoriteEntry>> categoryFavorites;
		public int favoriteTotal;
		/**
		 * 0 makes toggleFavorite update the favorites category at once; any other value defers it,
		 * and 1 also shows a notice.
		 */
		public short listMode;
		
		FavoritesStore(){
			listMode = 0;
			favoritesPrefs = getSharedPreferences("Favorites",MODE_PRIVATE);
			categoryFavorites = new Vector<Vector<FavoriteEntry>>();
			Category tmpCategory;
			Vector<FavoriteEntry> tmpFavorites;
			favoriteTotal = 0;
			// Vectors are built in category order so index i here matches adapter position i; this
			// needs categories 0 and 1 to be inserted already.
			for (int i = 0; i < categoryAdapter.allCategories.getCount(); i++){
				tmpCategory = categoryAdapter.allCategories.getItem(i);
				String favorites = favoritesPrefs.getString(tmpCategory.name, "");
				// The favorites category is recognised by comparing names with position 1 and
				// always gets an empty vector.
				if(tmpCategory.name.equals(categoryAdapter.getItem(1).name)){
					//для категории "Избранное" ничего не хранится
					tmpFavorites = new Vector<FavoriteEntry>(); 
				} else if (favorites.length() > 0){
						tmpFavorites = new Vector<FavoriteEntry>();
						// Example: "5|100,9|250," splits into two records because String.split
						// drops the trailing empty string, so favoriteCount becomes 2 and jokes 5
						// and 9 get favorite = true with timestamps 100 and 250.
						String [] serialized = favorites.split(",");
						String[] data;
						tmpCategory.favoriteCount = serialized.length;
						for (int j = 0; j < tmpCategory.favoriteCount; j++){
							//запись вида "номер|время добавления"
							data = serialized[j].split("\\|");
							FavoriteEntry entry = new FavoriteEntry();
							entry.timestamp = Long.valueOf(data[1]); 
							entry.jokeIndex = Integer.parseInt(data[0]);
							// Marks the loaded Joke so its star shows in lists; jokeIndex must be
							// a valid position in this category or Vector.get throws.
							tmpCategory.jokes.get(entry.jokeIndex).favorite = true;
	 						tmpFavorites.add(entry);
						}
						favoriteTotal+=tmpCategory.favoriteCount;
					} else tmpFavorites =  new Vector<FavoriteEntry>(); 
				categoryFavorites.add(tmpFavorites);
			}		
		}
		/**
		 * Finds the entry with this joke index in the category's vector: clearing removes it,
		 * setting an existing one refreshes its timestamp, setting a new one appends a
		 * FavoriteEntry stamped now. favoriteTotal goes up on each set and down on each removal;
		 * categories beyond the vectors are ignored.
		 */
		public void setFavorite(int category, int jokeNumber, boolean set){
			if(category >= categoryFavorites.size())
				return;
			int i;
			Vector<FavoriteEntry> favorites = categoryFavorites.get(category);
			for (i = 0; i < favorites.size(); i++){
				if (favorites.get(i).jokeIndex == jokeNumber){
					if (set)
					{
						favorites.get(i).timestamp = (new Date()).getTime();
						favoriteTotal++;
					}
					else {
						favorites.remove(i); 
						favoriteTotal--;
					}
					return;
				}
			}
			if (set)
			{ 
				favorites.add(new FavoriteEntry(jokeNumber));
				favoriteTotal++;
			}
		}
		
	    /**
	     * When finalize runs it rewrites every category's key, an empty string for a category
	     * without favorites, using the name at the same position in categoryAdapter, and commits
	     * synchronously.
	     */
	    @Override
	    public void finalize() {
	    	if (favoritesPrefs != null){
				prefsEditor = favoritesPrefs.edit();
				//сохраним избранные анекдоты
				String s1;
				int i, j;
				String s2;
				ListEntry entry;
				for (i = 0; i < categoryFavorites.size(); i++){
					s1 = "";
					for (j = 0; j < categoryFavorites.get(i).size(); j++){
						entry = categoryFavorites.get(i).get(j);
						s2 = Long.toString(entry.timestamp);
						// Each record ends with a comma, which the split in the constructor
						// tolerates.
						s1 += Integer.toString(entry.jokeIndex) + "|" + s2 + ",";
					}
					prefsEditor.putString(categoryAdapter.getItem(i).name, s1);
				}
				prefsEditor.commit();
	    	}
	    }		
	}
	
	/**
	 * Keeps a second ArrayAdapter, allCategories, which receives every add and insert; getView and
	 * the stores read categories from allCategories by position.
	 */
	public class CategoryAdapter <AnekdotCategory> extends ArrayAdapter<Category> {
		public ArrayAdapter<Category> allCategories;
		
		public CategoryAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			allCategories = new ArrayAdapter<Category>(context, textViewResourceId);
		}

		@Override
		public void add (Category category){
		    allCategories.add(category);
			super.add(category);
		}

		@Override
		public void insert (Category category, int number){
		    allCategories.insert(category, number);
			super.insert(category, number);
		}

		/**
		 * Reuses convertView when given, otherwise inflates categoryitem. Position 0, the random
		 * category, shows no favorites number, but its star still follows favoriteCount.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
				
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.categoryitem, null);
			}
			TextView titleView = (TextView)v.findViewById(R.id.textViewCategoryName);
			TextView countView = (TextView)v.findViewById(R.id.textViewAnekdotCount);
			TextView countedView = (TextView)v.findViewById(R.id.textViewAnekdotsInFavorites);
			titleView.setText(allCategories.getItem(position).name);
			countView.setText(Integer.toString(allCategories.getItem(position).jokeCount));
			TextView countLabel = (TextView)v.findViewById(R.id.textViewAnekdotCountLabel);
			countLabel.setText("цитат" + quoteEnding(allCategories.getItem(position).jokeCount));
			int count = allCategories.getItem(position).favoriteCount;
			countedView.setText(position==0 ? "" : Integer.toString(count));
			ImageView image = (ImageView)v.findViewById(R.id.imageViewFavoritesInCategory);
			image.setImageResource(count == 0 ? android.R.drawable.btn_star_big_off : android.R.drawable.btn_star_big_on);
			return v;
		}	
	}
	
	/**
	 * Lists jokes; allJokes mirrors every add the same way CategoryAdapter does.
	 */
	public class JokeListAdapter <Anekdot> extends ArrayAdapter<Joke> {
		public ArrayAdapter<Joke> allJokes;
	
		LayoutInflater vi;

		public JokeListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId );
			allJokes = new ArrayAdapter<Joke>(context, textViewResourceId);
		}

		@Override
	    public void add (Joke joke){
		    allJokes.add(joke);
			super.add(joke);
		}
		/**
		 * Rows are built from currentJokes at the given position, not from the adapter's own
		 * items, so currentJokes must hold at least as many jokes as the adapter reports.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.readerlistitem, null);
			}
						
			TextView current = (TextView)v.findViewById(R.id.textViewAnekdotText);
			current.setText(currentJokes.get(position).text);
			
			final ImageView image = (ImageView)v.findViewById(R.id.imageViewInFavorites);
			image.setImageResource(currentJokes.get(position).favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
			
			TextView views = (TextView)v.findViewById(R.id.textViewAnekdotViews);
			views.setText(Integer.toString(currentJokes.get(position).viewCount));
			int count = currentJokes.get(position).viewCount; 
			views = (TextView)v.findViewById(R.id.textViewAnekdotViewsLabel);
			views.setText("просмотр" + viewsEnding(count));
			// Jokes never viewed are shown in bold.
			current.setTypeface(count > 0 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

			// The row position goes into the star's tag so the shared click handler can tell which
			// joke was tapped.
			image.setTag(Integer.valueOf(position));
			image.setOnClickListener(new View.OnClickListener() {
				// The tag is used as an index into the selected category's jokes, so the list must
				// show that category in the same order for the right joke to toggle.
				@Override
				public void onClick(final View v) {
					Joke tmpJoke;
					tmpJoke = categoryAdapter.getItem(selectedCategory).jokes.get(((Integer)v.getTag()).intValue());
					toggleFavorite( v,  tmpJoke);
				}
			});
			return v;
		}	
	}
	
	/**
	 * Builds one page per joke up front and keeps them in pageViews; instantiateItem only attaches
	 * an existing page to the ViewPager.
	 */
	public class ReaderPagerAdapter extends PagerAdapter { 
		List <View> pageViews = null; 
		LayoutInflater inflater;

		public ReaderPagerAdapter(){
			inflater = LayoutInflater.from(getApplicationContext());
			pageViews = new ArrayList <View>();
			//в режиме 0 анекдоты берутся из выбранной категории
			if (readerMode == 0)
				currentJokes = ((CategoryAdapter<Category>)categoryList.getAdapter()).allCategories.getItem(selectedCategory).jokes; 
			
			for (int i = 0; i < currentJokes.size(); i++){
				View newView = inflater.inflate(R.layout.readeritem, null);
				TextView textView = (TextView)newView.findViewById(R.id.textViewCurrentAnekdot);
				textView.setText(currentJokes.get(i).text);
				setupPage(newView);
				pageViews.add(newView);
			}	
		}
			
		/**
		 * The page count is the number of pages built, which grows only through addNewPages.
		 */
		@Override
		public int getCount() { 
			return pageViews.size(); 
		} 

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * instantiateItem returns the page itself as its key, so key and view are the same object.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) { 
			return view.equals(object); 
		}
		
		/**
		 * Reapplies setupPage so size, color and alignment changed since construction reach the
		 * page, then resets currentJokes to the selected category's jokes.
		 */
		@Override 
		public Object instantiateItem(View view, int position) { 
			View page = pageViews.get(position);
			setupPage(page);
			((ViewPager) view).addView(page, 0);
			currentJokes = ((CategoryAdapter<Category>)categoryList.getAdapter()).allCategories.getItem(selectedCategory).jokes;
			return page; 
		} 

		/**
		 * Nothing is restored; pages come from currentJokes instead.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		/**
		 * Detaches the page from the pager but keeps it in pageViews for reuse.
		 */
		@Override 
		public void destroyItem(View view, int position, Object object) { 
			((ViewPager) view).removeView((View) object); 
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		//создаёт страницы для анекдотов, добавленных в currentJokes
		public void addNewPages(){
			int i;
			// Starts at the first joke without a page, so calling it again after more jokes are
			// added creates only the missing pages.
			for (i = pageViews.size(); i < currentJokes.size(); i++){
				View newView = inflater.inflate(R.layout.readeritem, null);
				TextView textView = (TextView)newView.findViewById(R.id.textViewCurrentAnekdot);
				textView.setText(currentJokes.get(i).text);
				setupPage(newView);
				pageViews.add(newView);
			}
		}
		/**
		 * Applies the Settings values to a page's text view and attaches the touch handler. A new
		 * TextScaler is created for the page and stored in the static textScaler, starting from
		 * the text size converted to pixels.
		 */
		public void setupPage(View page){
			TextView current = (TextView)page.findViewById(R.id.textViewCurrentAnekdot);
			current.setTextSize(TypedValue.COMPLEX_UNIT_DIP, settings.textSize);
			textScaler = new TextScaler(current, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, settings.textSize,
					current.getResources().getDisplayMetrics())); 
			current.setTextColor(settings.colors.currentBackground());
			current.setGravity(settings.textAlign);
			current.setTypeface(settings.typeface);
			current.setOnTouchListener(new View.OnTouchListener() {
				// scaleOnTouch returns the scaled size; values above 0.01 are kept in
				// settings.textSize so later pages open at that size. The event is always
				// consumed.
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					final float newSize = textScaler.scaleOnTouch(view, event);
					if (newSize > 0.01) settings.textSize=newSize;
					// Fade animations are reloaded on each tap; controlsVisible records which fade
					// ran last.
					if (TextScaler.touchMode == 0) {
						//без масштабирования касание переключает видимость панели управления
						fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.fadein);	
						fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.fadeout);	
							
						if (controlsVisible)
						{
							controlsLayout.startAnimation(fadeOutAnimation); 
							controlsLayout.setVisibility(View.INVISIBLE);							
						} else
						{
							controlsLayout.startAnimation(fadeInAnimation); 
							controlsLayout.setVisibility(View.VISIBLE);							
						}
						controlsVisible ^= true; 
					}
					return true;
				} 	
			});  
		}
	}

	/**
	 * Holds reader appearance. The constructor reads values saved in the "Settings" preferences,
	 * loadPreferences then overrides them from the default preferences, and finalize writes size,
	 * orientation and theme mode back.
	 */
	public class Settings {
		int orientation;
		// последняя записанная ориентация экрана, по ней читалка не считает просмотр после поворота
		int lastOrientation;
		int fontStyle;
		
		boolean fullScreen;
		boolean stayAwake;
		
		Typeface typeface = Typeface.DEFAULT;
		public int textAlign = Gravity.LEFT;
		public float textSize;
		
		 /*
		 *  0 - светлая тема, 1 - тёмная
		 */
		public class ThemeColors {
			
			/**
			 * Index into backgroundColors and the first index of textColors, 0 or 1, flipped by
			 * toggleMode.
			 */
			int mode;

			// цвет по режиму темы
			int[] backgroundColors = {Color.BLACK, Color.WHITE};
			// [режим темы][вариант цвета текста]
			int[][] textColors = new int[2][3];

			/**
			 * Text colors come from app and platform color resources; backgroundColors keeps its
			 * initial values until setBackground changes them.
			 */
			ThemeColors(){
				mode = 0;

				textColors[0][0] = getResources().getColor(R.color.lightGrayColor);
				textColors[0][1] = getResources().getColor(R.color.lightGrayPurpleColor);
				textColors[0][2] = getResources().getColor(R.color.lightPurpleColor);
				textColors[1][0] = getResources().getColor(android.R.color.background_dark);
				textColors[1][1] = getResources().getColor(android.R.color.darker_gray);
				textColors[1][2] = getResources().getColor(android.R.color.tertiary_text_dark);
			}
			
			public void toggleMode(){
				mode = (mode == 0 ? 1 : 0);
			}
				
			public void setBackground(int color, int theme){
				backgroundColors[theme] = color;
			}
			public void setTextColor(int color, int theme, int variant){
				textColors[theme][variant] = color;
			}
			/**
			 * setupPage uses this value as the page's text color.
			 */
			public int currentBackground(){
				return backgroundColors[mode];
		    }
		}
		ThemeColors colors = new ThemeColors();

		/**
		 * Defaults when nothing is saved: text size 18, normal style, sensor orientation, theme
		 * mode 0.
		 */
		Settings(){
			settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
			textSize = settingsPrefs.getFloat("AnekdotTextSize", 18f);
			// defaultFromStyle maps the stored style constant to one of the platform's default
			// typefaces.
			typeface = Typeface.defaultFromStyle(settingsPrefs.getInt("FontStyle", Typeface.NORMAL));
			orientation = settingsPrefs.getInt("ScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			colors.mode = settingsPrefs.getInt("LightMode", 0);
		}

	    /**
	     * When finalize runs it stores size, orientation and theme mode under the keys the
	     * constructor reads.
	     */
	    @Override
	    public void finalize() {

			prefsEditor = settingsPrefs.edit();
			prefsEditor.putFloat("AnekdotTextSize", textSize);
			prefsEditor.putInt("ScreenOrientation", orientation);
			prefsEditor.putInt("LightMode", colors.mode);
			prefsEditor.commit();
	    	
	    }
	    /**
	     * Preference-screen values are stored as strings, so each is parsed with Integer.valueOf
	     * or Float.valueOf, which throw NumberFormatException on non-numeric text. Results are
	     * assigned through the static settings field.
	     */
	    public void loadPreferences(){  
	        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  
	        Float localFloat;
	        int colorScheme;
	        String s;
	        
	        // A size of 0, which is also the default when the key is missing, keeps the size read
	        // in the constructor.
	        if(((localFloat = Float.valueOf(defaultPrefs.getString(prefKeys[0],"0"))) != 0f))
	        	settings.textSize = localFloat;
	       
        	// The stored value is an index into fontFaces, which onCreate fills from the Fonts
        	// asset folder; the default index 6 needs at least seven fonts there.
        	settings.typeface = fontFaces.get (Integer.valueOf(defaultPrefs.getString(prefKeys[1], "6")));
	       	
	        settings.textAlign =  Integer.valueOf(defaultPrefs.getString(prefKeys[2],"3"));  
	        settings.orientation =  Integer.valueOf(defaultPrefs.getString(prefKeys[3],"4"));
	        
	        //цвета фона и текста для каждой темы
	        for(colorScheme = 0; colorScheme < themeNames.length; colorScheme++){
	        	// Keys are built per theme: for the first theme the background key is prefKeys[4]
	        	// followed by "Light", and its text variants append 0, 1 and 2; a color changes
	        	// only when its key exists.
	        	s = prefKeys[4]+themeNames[colorScheme];
	        	if(defaultPrefs.contains(s))
	        		colors.setBackground(Integer.valueOf(defaultPrefs.getString(s,"0")), colorScheme);
	        	for(int i = 0; i < 3; i++)
	        		if(defaultPrefs.contains(s+String.valueOf(i)))
	        			colors.setTextColor(Integer.valueOf(defaultPrefs.getString(s+String.valueOf(i),"0")), colorScheme, i);
	        }
	        	       	 
	       	// Both default to true when the preference was never set.
	       	settings.fullScreen = defaultPrefs.getBoolean(prefKeys[5], true);
	       	settings.stayAwake = defaultPrefs.getBoolean(prefKeys[6], true);
	    }
	}
	
	/**
	 * Persists view counts of loaded categories in the ViewsList file. Constructing it opens the
	 * file and applies the saved counts at once, so it must be created after all categories are
	 * loaded.
	 */
	public class ViewsStore {
		ViewsStore(){
			try {
				viewsFile = new RandomAccessFile(getFilesDir() + "/ViewsList","rw");
				loadViews();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		/*
		 * формат файла: для каждой категории начиная со второй
		 * пары (номер анекдота, число просмотров),
		 * в конце категории Integer.MAX_VALUE
		 */
		void loadViews(){
			int j, jokeIndex;
			try {
				viewsFile.seek(0);
				// j moves to the next category each time a terminator ends the inner loop; reading
				// stops at the end of the file or when categories run out. Each joke index read
				// selects a position in that category, whose viewCount receives the next int.
				for (j = 2; j < categoryAdapter.allCategories.getCount() && viewsFile.getFilePointer() < viewsFile.length(); j++)
					while ((jokeIndex = viewsFile.readInt()) != Integer.MAX_VALUE && viewsFile.getFilePointer() < viewsFile.length())
						categoryAdapter.allCategories.getItem(j).jokes.get(jokeIndex).viewCount = viewsFile.readInt();
      		} catch (IOException e) {
                e.printStackTrace();
            }
		}
		void saveViews(){
			int i, j;
			try {
				viewsFile.seek(0);
				viewsFile.setLength(0);
				// Only jokes with views are written, so a category with counts {0, 3, 0} writes
				// the pair (1, 3) and then the terminator. Every category gets a terminator, even
				// with no views, so categories stay aligned with their positions on load.
				for (i = 2; i < categoryAdapter.allCategories.getCount(); i++){
					Joke tmp;
					for (j = 0; j < categoryAdapter.allCategories.getItem(i).jokes.size(); j++){
						tmp = categoryAdapter.allCategories.getItem(i).jokes.get(j);
						if(tmp.viewCount > 0) {
							viewsFile.writeInt((int) tmp.jokeIndex);
							viewsFile.writeInt(tmp.viewCount);
						}
					}
					viewsFile.writeInt(Integer.MAX_VALUE);
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		/**
		 * When finalize runs it writes current counts and closes the file.
		 */
		@Override
		public void finalize() {
			saveViews();
			try {
				viewsFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the raw resource as a line reader in the static rawStream, rawReader and lineReader
	 * fields, which loadCategories reads and closeRawResource closes. Failures are shown in a
	 * toast with the resource name instead of being thrown.
	 */
	public void openRawResource(int resourceId){
		try {
			rawStream = getResources().openRawResource(resourceId);	//try to open input file
			if (rawStream != null) {									//it is opened?
				rawReader = new InputStreamReader(rawStream);			//open reader
      			lineReader = new BufferedReader (rawReader);				//open buffered reader
			}
		} catch (final Throwable e) {
		    Toast.makeText(getApplicationContext(), "Не удалось открыть файл "
		    	    + getResources().getResourceName(resourceId) + "\n" 
		     		+ "Ошибка: " + e.toString(), Toast.LENGTH_LONG).show(); // show type of exception
		}
	}
	
	/**
	 * Reads every raw file in rawResourceIds in order. A line starting with '<' starts a category
	 * named by the rest of the line, a line starting with '*' turns the text gathered since the
	 * last boundary into a Joke, other non-empty lines are appended with a newline, and empty
	 * lines are skipped. Returns 0 when no category name was read from the first file, otherwise
	 * 1, also after an IOException.
	 */
	public int loadCategories(CategoryAdapter<Category> loadAdapter){
		int fileIndex = 0;						//номер текущего файла в rawResourceIds
		long readPosition;						//позиция в файле после последней прочитанной строки
		long entryPosition = 0;					//позиция в файле на конце предыдущего анекдота или категории
		short classicalFormat;					//1, пока в файле после первой категории не встретилось новой
		
		int anekdotIndex = 0;				//номер анекдота в текущей категории
		// Starts at 1 and is incremented before each category, so the first loaded category gets
		// 2, its adapter position once the random and favorites categories are inserted at 0 and
		// 1.
		short categoryNumber = 1;				//number of current category
		
		
		String line = new String(""); 		//String to storage readed string
		String anekdot;						//String to storage whole anekdot string
		String categoryName = "";			//имя текущей категории
		Category curCategory = new Category();	//category structure to load anekdots in
		try {
			loadAdapter.clear();
			openRawResource(rawResourceIds[0]);
			while(true){
				// Skips to the first category header of the file; text before it is not kept.
				readLoop: 
				while((line = lineReader.readLine())!= null){ //read line from file while it possible 
					// Positions count each line as its length plus 2 for the line terminator; they
					// are only compared as boundaries, never used to seek.
					entryPosition += 2;
					if(line.length()<=0)						
						continue readLoop;
					entryPosition += line.length();
					if(line.charAt(0) == '<'){
						categoryNumber++;				
						anekdotIndex = 0;
						categoryName = line.substring(1);		
						curCategory = new Category(categoryName);
						break readLoop;						
					}				
				}
				if(categoryName.length()==0) return 0;
				anekdot = "";
				readPosition = entryPosition;
				classicalFormat = 1;
				loop: 
				while((line = lineReader.readLine())!= null){ //read line from file while it possible	
					readPosition += 2;
					if(line.length()<=0)						
						continue loop;
					readPosition += line.length();
					if(line.charAt(0) == '*'){		//if line have a * -> new anekdot
						// A joke is created only when the read position has moved past the last
						// boundary, which then moves up to the current line.
						if(entryPosition != readPosition){
							curCategory.jokes.add(new Joke());
							curCategory.jokes.lastElement().text = anekdot;
							curCategory.jokes.lastElement().jokeIndex = anekdotIndex++;
							curCategory.jokes.lastElement().categoryIndex = categoryNumber;
							entryPosition = readPosition;
							anekdot = "";
						}
					}else if (line.charAt(0) == '<'){			//in line < -> new category
						// classicalFormat drops to 0 once a second header appears in the same
						// file.
						if(classicalFormat == 1)
							classicalFormat = 0;
						curCategory.name = categoryName;
						curCategory.jokeCount = anekdotIndex;
						// The finished category is added with jokeCount set to the number of jokes
						// it received.
						loadAdapter.add(curCategory);						
						categoryName = line.substring(1);
						curCategory = new Category(categoryName);
						entryPosition = readPosition;
						anekdot = "";
						categoryNumber++;
						anekdotIndex = 0;
					} else		//simple line
  						anekdot += line+"\n";						
				}			
				// The category in progress is added at the end of every file, also of a file
				// with a single header.
				curCategory.name = categoryName;
				curCategory.jokeCount = anekdotIndex;
				loadAdapter.add(curCategory);
				closeRawResource();
				fileIndex++;
				// After the last file the two synthetic categories are inserted and the stores are
				// created in a fixed order: favorites must exist before rebuildFavorites, and the
				// stores read categories through the static categoryAdapter, so loadAdapter is
				// expected to be that adapter.
				if(fileIndex >= rawResourceIds.length){ //no more files
					if (categoryName.length() > 0){
						curCategory = new Category("СЛУЧАЙНЫЕ");
						curCategory.jokeCount = 0;
						loadAdapter.insert(curCategory, 0);
						curCategory = new Category("ИЗБРАННОЕ");
						loadAdapter.insert(curCategory, 1);
						favorites = new FavoritesStore();
						rebuildFavorites(loadAdapter);
						randomStore = new RandomStore();
						randomStore.loadRandom();
						// New random picks are drawn only when the file held no entries.
						if(randomStore.entries.size() == 0)
							randomStore.pickRandomJokes();
						viewsStore = new ViewsStore();
					}
					return 1;
				}
				openRawResource(rawResourceIds[fileIndex]);	//open next file
				// The boundary carries over from the previous file, so offsets keep growing across
				// files.
				entryPosition = readPosition;
			}
		}
		catch(IOException IOError){
		    Toast.makeText(getApplicationContext(), "Исключение: " + IOError.getMessage(), Toast.LENGTH_LONG).show();
		    return 1;
        }	
	}
	/**
	 * Returns the plural suffix for "цитат": numbers from 5 to 20 take none; otherwise last digit
	 * 1 gives "а", 2 to 4 give "ы", others none. Example: 3 gives "ы", 21 gives "а", 11 gives "".
	 */
	public String quoteEnding(Integer number) {
		String ending;
		int tmpNum = number % 10;
		if (number < 5 || number > 20)
		 if (tmpNum < 5 && tmpNum > 1)
			ending = "ы";
		else ending = tmpNum == 1 ? "а" : "";
		else ending = "";
		return ending;
	}
	/**
	 * Suffix for "просмотр": 5 to 20, or a last digit of 0 or 5 to 9, give "ов"; last digit 1
	 * gives none; 2 to 4 give "а". Example: 1 gives "", 22 gives "а", 11 and 0 give "ов".
	 */
	public String viewsEnding(Integer number) {
		String ending;
		int tmpNum = number % 10;
		if (number > 4 && number < 21 || tmpNum > 4 || tmpNum == 0)
			ending = "ов";
		else ending = tmpNum == 1 ? "" : "а";
		return ending;
	}
	/**
	 * Matches the joke by (jokeIndex, categoryIndex) in category 1, removes it and, when isSet,
	 * appends it at the end, so a joke favorited again moves to the newest end, the same
	 * oldest-first order rebuildFavorites produces. Both counters become the list size.
	 */
	public void updateFavoriteCategory(CategoryAdapter <Category> loadAdapter, Joke localJoke, boolean isSet){
		boolean inside = false;
		Vector <Joke> favoriteJokes;
		Category favoriteCategory;
		favoriteCategory = loadAdapter.getItem(1);
		favoriteJokes = favoriteCategory.jokes;
		for (int i = 0; i < favoriteJokes.size(); i++){
			if (favoriteJokes.get(i).jokeIndex == localJoke.jokeIndex && favoriteJokes.get(i).categoryIndex == localJoke.categoryIndex){
				inside = true;
				favoriteJokes.removeElementAt(i);

				if(isSet){
					favoriteJokes.add(localJoke);
				}
				break;
			}
		}
    	if (!inside && isSet)
    		favoriteJokes.add(localJoke);  
		favoriteCategory.jokeCount = favoriteJokes.size();
		favoriteCategory.favoriteCount = favoriteJokes.size();  
	}

	/**
	 * requestWindowFeature only works before content is set, so the title is removed only at stage
	 * 0. Orientation is applied only when listLoaded is set.
	 */
	public void applyWindowFlags(int stage){
		// Without loaded settings nothing is applied.
		if (settings == null)
			return;
		if (listLoaded)
			setRequestedOrientation(settings.orientation);
		// fullScreen sets FLAG_FULLSCREEN, otherwise FLAG_FORCE_NOT_FULLSCREEN is set; both
		// branches return early when there is no window.
		if (settings.fullScreen){
			//заголовок окна убираем только на первом этапе
			if (stage == 0)
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (getWindow() == null)
				return;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (getWindow() == null)
				return;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Closes the reader chain opened by openRawResource, outer wrapper first; any failure is shown
	 * in a toast.
	 */
	public void closeRawResource(){
		try{
			if(lineReader != null)
    			lineReader.close();
			if(rawReader != null)
    			rawReader.close();
			if(rawStream != null)
      			rawStream.close();
		}catch (final Throwable e) {
		    Toast.makeText(getApplicationContext(), "Не удалось закрыть файл\n" 
		     		+ "Ошибка: " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	//собирает категорию "Избранное" из сохранённых записей, по времени добавления
	public void rebuildFavorites(CategoryAdapter <Category> loadAdapter)
	{
		// Refills category 1 from FavoritesStore: for each loaded category from 2 up, the stored
		// entries point to jokes by index, their timestamps become sortKey, and the list is sorted
		// oldest first. Example: entries stamped 250 and 100 end up as 100 then 250;
		// Collections.sort is stable, so equal stamps keep collection order.
		int i, j;
		Category dstCategory;
		dstCategory = loadAdapter.getItem(1);
		dstCategory.jokes.clear();
		//заполним массив избранного сами
		for(i = 2; i < favorites.categoryFavorites.size(); i++){
			for(j = 0; j < favorites.categoryFavorites.get(i).size(); j++){
				FavoriteEntry entry = favorites.categoryFavorites.get(i).get(j);
				Joke tmpFavoriteJoke = loadAdapter.getItem(i).jokes.get(entry.jokeIndex);
				tmpFavoriteJoke.sortKey = entry.timestamp;
				dstCategory.jokes.add(tmpFavoriteJoke);
			}
		}
	    Comparator <Joke> comparator = new Comparator<Joke>() {
	    	  public int compare(Joke anekdot1, Joke anekdot2) {
		    	if (anekdot1.sortKey > anekdot2.sortKey) return 1; 
		    	if (anekdot1.sortKey < anekdot2.sortKey) return -1;
		    	return 0;
	    	  }
	    	};//по возрастанию
	    Collections.sort(dstCategory.jokes, comparator);
	    dstCategory.jokeCount = dstCategory.jokes.size();
		dstCategory.favoriteCount = dstCategory.jokeCount;		
	}
	

 
	/**
	 * The joke's own category count follows the new flag. The favorites category is updated at
	 * once only when listMode is 0; otherwise favoritesRebuildPending defers it to
	 * mainActivity.onResume.
	 */
	public void toggleFavorite(View v, Joke tmpJoke){
    	// v can be the star image itself, since findViewById matches a view's own id. The star,
    	// the joke's flag, its category count and FavoritesStore are updated in that order.
    	final ImageView image = (ImageView)v.findViewById(R.id.imageViewInFavorites);
		tmpJoke.flipFavorite();
    	if(tmpJoke.favorite){
    		image.setImageResource(android.R.drawable.btn_star_big_on);
    		categoryAdapter.allCategories.getItem(tmpJoke.categoryIndex).favoriteCount++;
    	}
    	else
    	{
    		image.setImageResource(android.R.drawable.btn_star_big_off);
    		categoryAdapter.allCategories.getItem(tmpJoke.categoryIndex).favoriteCount--;
    	}
    	favorites.setFavorite(tmpJoke.categoryIndex, (int) tmpJoke.jokeIndex, tmpJoke.favorite);
    	if(favorites.listMode == 0){
    		updateFavoriteCategory(categoryAdapter, tmpJoke, tmpJoke.favorite);
    		favoritesDirty = true; 
    	}else {
    		// Both flags are set so category 1 is rebuilt later instead of now.
    		favoritesDirty = favoritesRebuildPending = true;
    		if (favorites.listMode == 1)
    			Toast.makeText(getApplicationContext(), "Изменения вступят в силу\nпри выходе из категории \"Избранное\"", Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * All fields below that are static are shared by every activity derived from this class and
	 * outlive any single activity instance.
	 */
	static ProgressDialog progressDialog;
	
	static RelativeLayout controlsLayout;
	static ListView categoryList, jokeList;
	static ViewPager viewPager;
	static ReaderPagerAdapter readerAdapter;
	static JokeListAdapter<Joke> favoritesListAdapter;
	static CategoryAdapter<Category> categoryAdapter;
	 
	Animation fadeInAnimation, fadeOutAnimation;
	
	static boolean controlsVisible = true;
	/**
	 * Set by toggleFavorite when listMode is not 0, marking category 1 as out of date.
	 */
	static boolean favoritesRebuildPending;
	/**
	 * Set by every toggleFavorite call.
	 */
	static boolean favoritesDirty; 
	static boolean listLoaded;
	static boolean settingsLoaded;
	
	static InputStream rawStream;
	static InputStreamReader rawReader;
	static BufferedReader lineReader;
	static RandomAccessFile randomListFile;
	static RandomAccessFile viewsFile;
	
	static int selectedPosition;
	/**
	 * Adapter position of the category the lists and reader show; it indexes categoryAdapter,
	 * where 0 is random and 1 is favorites.
	 */
	static int selectedCategory; 
	static int readerMode; 

	public static String [] fontFileNames;
	public static CharSequence [] fontLabels;
	public static Vector<Typeface> fontFaces;
	
	static int listFileCount = 1;
    /**
     * Raw resources read by loadCategories in order; they must be set before it runs.
     */
    static int[] rawResourceIds;
	
	public static Settings settings;
	public static FavoritesStore favorites;
	public static RandomStore randomStore;	
	public static ViewsStore viewsStore;
	
	public static SharedPreferences settingsPrefs, favoritesPrefs, defaultPrefs; 
	public static final String[] themeNames = new String[] {
		"Light", "Dark"
		};

	public static final String[] prefKeys = new String[] {
		"prefFontSize", "prefFont",
        "prefTextAlign", "prefScreenOrientation",
        "prefViewColor", "prefScreenFullMode", "prefStayAwake" 
	};	
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * The jokes the reader and list adapters display; in readerMode 0 it is the selected
	 * category's own Vector, not a copy.
	 */
	static Vector <Joke> currentJokes;
	
	static TextScaler textScaler;

	  /**
	   * Loads every file in the Fonts asset folder as a Typeface. fontFaces is sized first so
	   * set(i) can fill slot i, and fontLabels holds each index as text, "0", "1" and so on.
	   */
	  @Override
	  public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		try{
			//заполним наши шрифты
			fontFileNames = getAssets().list("Fonts");
			fontFaces = new Vector<Typeface>(); 
			fontFaces.setSize(fontFileNames.length);
			fontLabels = new String [fontFileNames.length];
			for (int i = 0; i < fontFileNames.length; i++){
				Typeface tmpStyle = Typeface.createFromAsset( getResources().getAssets(),
														"Fonts/" + fontFileNames[i]);
				fontFaces.set(i, tmpStyle);
				fontLabels[i] = String.valueOf(i);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	  }
	  
	  @Override
	  protected void onDestroy(){
		  super.onDestroy();
	  }
	  
	  
	  /**
	   * Shows the help layout in a dialog titled with the about string; no buttons are added, so
	   * it closes by being cancelled.
	   */
	  public void showAboutDialog() {

	      LayoutInflater inflater = LayoutInflater.from(this);
	      View alertView = inflater.inflate(R.layout.help, null);

	      AlertDialog.Builder builder = new AlertDialog.Builder(this);

	      builder.setView(alertView);
	      builder.setTitle(getString(R.string.about));
	      
	      builder.show();
	  }	

}
