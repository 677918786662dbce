/*
 * Settings screen that loads the preference layout and registers this activity as the change
 * listener for each listed preference. Every accepted change is written straight into the shared
 * baseActivity.settings object, so other screens see the new value without reading storage. Each
 * key looked up in onCreate must exist in R.xml.settings, because the result is cast and used
 * without a null check. Two extra entries open links from string resources through one shared
 * click listener.
 */
package com.lansavan.wisdomoftheday;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.lansavan.businessquotes.R;

public class settingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Reused by both setup loops; afterwards it holds only the last list preference handled.
     */
    ListPreference currentListPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceScreen prefsScreen = this.getPreferenceScreen();

        int i;

        // The first four keys are list preferences for size, font, alignment and orientation,
        // matching slots 0 to 3 in onPreferenceChange.
        for(i = 0; i < 4; i++) {
            currentListPreference = (ListPreference)prefsScreen.findPreference(baseActivity.prefKeys[i]);
            // The font list is filled at run time; its values must be index strings, since
            // onPreferenceChange parses them into a position in fontFaces.
            if (i == 1) {
                currentListPreference.setEntries(baseActivity.fontFileNames);
                currentListPreference.setEntryValues(baseActivity.fontLabels);
            }
            currentListPreference.setOnPreferenceChangeListener(this);
        }
        /*Show and prepare theme preferences*/
        String themeKey;
        for(i = 0; i < baseActivity.themeNames.length; i++) {
            // Each theme has its own background key, built as prefKeys[4] plus the theme name.
            themeKey = baseActivity.prefKeys[4] + baseActivity.themeNames[i];
            currentListPreference = (ListPreference)prefsScreen.findPreference(themeKey);
            currentListPreference.setOnPreferenceChangeListener(this);
        }
        ((CheckBoxPreference)prefsScreen.findPreference(baseActivity.prefKeys[5])).setOnPreferenceChangeListener(this);
        ((CheckBoxPreference)prefsScreen.findPreference(baseActivity.prefKeys[6])).setOnPreferenceChangeListener(this);

        //Set Listeners to More apps & Rate preferences
        Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener(){
            // Returns true only for the more-apps and rate entries, after starting a view intent
            // for the matching link.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                if (key.equals(getString(R.string.prefMore))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_link))));
                    return true;
                } else {
                    if (key.equals(getString(R.string.prefRate))) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_app_link))));
                        return true;
                    }
                }
                return false;
            }
        };
        Preference morePref = this.findPreference(this.getResources().getString(R.string.prefMore));
        morePref.setOnPreferenceClickListener(prefClickListener);

        Preference ratePref = this.findPreference(this.getResources().getString(R.string.prefRate));
        ratePref.setOnPreferenceClickListener(prefClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        String pref_key = preference.getKey();
        /*Size preference change*/
        if(pref_key.equals(baseActivity.prefKeys[0])){
            // List values arrive as strings; for example "1.5" becomes a textSize of 1.5.
            String newStrScale = (String) o;
            // A value of "0" is still saved, but it leaves the current textSize unchanged.
            if(!newStrScale.equals("0")){
                baseActivity.settings.textSize = Float.valueOf(newStrScale);
            }
            return true;
        }
        /*New font face preference*/
        if(pref_key.equals(baseActivity.prefKeys[1])){
            int newPos = Integer.valueOf((String)o);
            baseActivity.settings.typeface = baseActivity.fontFaces.elementAt(newPos);
            return true;
        }
        /*Alignment preference changed*/
        if(pref_key.equals(baseActivity.prefKeys[2])){
            String newStrAlignment = (String) o;
            baseActivity.settings.textAlign = Integer.valueOf(newStrAlignment);
            return true;
        }
        /*Screen orientation preference changed*/
        if(pref_key.equals(baseActivity.prefKeys[3])){
            String newStrOrientation = (String) o;
            baseActivity.settings.orientation = Integer.valueOf(newStrOrientation);
            return true;
        }
        /*Theme settings changed*/
        if(pref_key.contains(baseActivity.prefKeys[4])){
            for(int i = 0; i < baseActivity.themeNames.length;i++){
                String theme_key = baseActivity.prefKeys[4] + baseActivity.themeNames[i];
                if(pref_key.equals(theme_key)) {
                    baseActivity.settings.colors.setBackground(Integer.valueOf((String) o), i);
                    return true;
                }
                // For each theme, the three text color slots 0 to 2 are checked after its
                // background key.
                for(int j = 0; j < 3; j++)
                    if(pref_key.equals(theme_key + String.valueOf(j))) {
                        baseActivity.settings.colors.setTextColor(Integer.valueOf((String) o), i, j);
                        return true;
                    }
            }
            // Any other key with the theme prefix is still accepted and saved, but settings are
            // left unchanged.
            return true;
        }
        if(pref_key.contains(baseActivity.prefKeys[5])){
            // Check box values arrive as Boolean, not as strings like the list values above.
            baseActivity.settings.fullScreen = (Boolean)o;
            return true;
        }
        if(pref_key.contains(baseActivity.prefKeys[6])){
            baseActivity.settings.stayAwake = (Boolean)o;
            return true;
        }
        // Unknown keys are rejected, so their new value is not stored.
        return false;
    }
}
