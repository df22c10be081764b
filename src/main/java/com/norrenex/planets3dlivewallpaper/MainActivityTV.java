/*
 * Shows a TV launcher screen with three menu rows that open the screensaver preview, the system
 * screensaver settings, or the preference screen. onCreate sets the theme before super.onCreate
 * and inflates the TV layout, then hides the action bar. It then writes default, migrated and
 * TV-marker preferences and stores the bonus-planet value before it builds the list. Row position
 * is the only thing linking a list item, its icon in the adapter and the handler the click
 * listener calls, so all three must keep the same order.
 */
package com.norrenex.planets3dlivewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.norrenex.lib_ui_base.MainActivitySupport;
import com.norrenex.lib_ui_base.common.ListUtility;
import com.norrenex.planets3dlivewallpaper.common.BonusPlanetsHelper;
import com.norrenex.planets3dlivewallpaper.common.WpConst;
import com.norrenex.planets3dlivewallpaper.daydream.DaydreamPreview;
import com.norrenex.planets3dlivewallpaper.prefs.LiveWallpaperPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTV extends AppCompatActivity
{
    /**
     * Created in onCreate just before SaveAllPlanetsUnlockedState uses it; calling that method
     * earlier would throw NullPointerException.
     */
    private BonusPlanetsHelper m_BonusPlanetsHelper;


    private void CreateListMenu()
    {
        // The id must exist in activity_main_tv, which onCreate inflates before calling this
        // method, or findViewById returns null and setAdapter throws.
        ListView listView = (ListView) findViewById(R.id.mylist);

        List<Model> list = new ArrayList<Model>();
        // Insertion order sets the positions: preview is 0, screensaver settings 1, preferences 2,
        // matching both the click switch below and the icon switch in getView.
        list.add(get(getResources().getString(R.string.btn_btnPreview)));
        list.add(get(getResources().getString(R.string.btn_btnSetScreensaver)));
        list.add(get(getResources().getString(R.string.btn_btnSettings)));

        final StableArrayAdapter adapter = new StableArrayAdapter(this,
            R.layout.rowlayout, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Dispatch is by row position only, so reordering the list above without changing
                // these cases would open the wrong screen.
                switch (position)
                {
                    case 0:
                        onStartButton();
                        break;
                    case 1:
                        onSetWallpaperButton();
                        break;
                    case 2:
                        onSettingsButton();
                        break;
                    // A fourth row added to the list would do nothing on click until it gets a
                    // case here.
                    default:
                        break;
                }

            }

        });

        // Called only after the adapter is attached, so the list already holds its three rows when
        // the helper runs.
        ListUtility.setListViewHeightBasedOnChildren(listView);
    }

    private void SaveAllPlanetsUnlockedState()
    {
        // Stores the long value 100 under "PLANET_IDX_NIBIRU" on every launch, the same write
        // BonusPlanetsHelper.purchaseComplete makes.
        m_BonusPlanetsHelper.SetPlanetTime("PLANET_IDX_NIBIRU", 100);
    }

    private Model get(String s) {

        return new Model(s);
    }


    private void initDefaultValues()
    {
        // WpConst defaults are applied before migratePrefs, and both run before the marker below
        // is written.
        WpConst.setDefaultPrefsMobile(this);
        WpConst.migratePrefs(this);

        SharedPreferences pref = getSharedPreferences(WpConst.PREFERENCE_FILE,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // apply() writes to disk in the background, but the new value is visible at once to
        // readers of the same preferences file in this process.
        editor.putInt("key_sstore_planets_is_tv", 100);

        editor.apply();
    }

    private boolean intentAvailable(Intent intent)
    {
        // Flags 0 with queryIntentActivities lists every activity that resolves the intent; a
        // non-empty result lets startActivity run without ActivityNotFoundException.
        return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }


    private void onSetWallpaperButton()
    {
        // If the explicit component does not resolve, or something in this block throws, the
        // general settings screen opens instead.
        try
        {
            // Open the Android TV daydream settings if the device has them.
            Intent intentAndroidTvDaydream = new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.android.tv.settings",
                            "com.android.tv.settings.device.display.daydream.DaydreamActivity");

            if (intentAvailable(intentAndroidTvDaydream))
            {
                startActivity(intentAndroidTvDaydream);
                return;
            }
            throw new android.content.ActivityNotFoundException();
        }
        catch (Exception e)
        {
            // Fall back to the system settings.
            try
            {
                // A failure here is swallowed as well, so the button never crashes the activity.
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
            catch (Exception e1)
            {
            }
        }
    }


    private void onSettingsButton()
    {
        // MainActivitySupport receives this activity and the preference activity class, and opens
        // the settings screen from them.
        MainActivitySupport.onSettingsButton(this, LiveWallpaperPreferenceActivity.class);
    }



    private void onStartButton()
    {
        try
        {
            // Explicit intent to DaydreamPreview in this app; any launch exception is swallowed
            // and the menu stays on screen.
            startActivity(new Intent(this, DaydreamPreview.class));
        }
        catch (Exception e)
        {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(R.style.Theme_TVLiveWallpaper);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);

        // Hide the action bar.
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme provides no action bar.
        if (actionBar != null)
        {
            actionBar.hide();
        }

        // Preferences are seeded before the helper is created and before the list is built.
        initDefaultValues();

        // Bonus planets helper
        m_BonusPlanetsHelper = new BonusPlanetsHelper(this);
        // Save all planets unlocked state
        SaveAllPlanetsUnlockedState();

        CreateListMenu();
    }


    /**
     * Adapter for the menu rows that keeps its own reference to the model list for names and
     * reports two view types by row parity.
     */
    private class StableArrayAdapter extends ArrayAdapter<Model>
    {

        private final Context context;
        /**
         * The same list passed to the base ArrayAdapter, so getView and the base class see the
         * same items.
         */
        private final List<Model> values;

        /**
         * Caches the row's label and icon so findViewById runs once per inflated row, not on every
         * bind.
         */
        public class ViewHolder {
            public TextView label;
            public ImageView icon;
        }


        public StableArrayAdapter(Context context, int resource, List<Model> objects)
        {
            super(context, resource, objects);
            this.context = context;
            this.values = objects;
        }


        @Override
        public int getItemViewType(int position)
        {
            // Even rows give 0 and odd rows 1: rows 0 and 2 share type 0 and row 1 gets type 1, so
            // a recycled convertView always comes from a row of the same parity. Results must stay
            // below getViewTypeCount.
            return position % 2;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A non-null convertView was inflated by an earlier call, so it already carries a
            // ViewHolder tag.
            View rowView = convertView;

            if (rowView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToParent false takes layout params from the ListView without adding the
                // row; the ListView adds the returned row itself.
                rowView = inflater.inflate(R.layout.rowlayout, parent, false);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.label = (TextView) rowView.findViewById(R.id.label);
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);

                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            // The holder is refreshed on every call, because a recycled row still shows the text
            // of the item it last displayed.
            holder.label.setText(values.get(position).getName());

            // Icons follow the same position order as the click handler: 0 preview, 1 screensaver
            // settings, 2 preferences.
            switch (position)
            {
                case 0:
                    holder.icon.setImageResource(R.drawable.picto_walp_dc);
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.picto_web_dc);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.picto_sett_dc);
                    break;
                // Any other position keeps whatever icon a recycled row last held.
                default:
                    break;
            }


            return rowView;
        }


    }


}
