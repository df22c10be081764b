package com.norrenex.planets3dlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.norrenex.lib_ui_base.MainActivitySupport;
import com.norrenex.lib_ui_base.common.ListUtility;
import com.norrenex.planets3dlivewallpaper.common.BonusPlanetsHelper;
import com.norrenex.planets3dlivewallpaper.common.WpConst;
import com.norrenex.planets3dlivewallpaper.gllivewallpaper.MainWallpaperService;
import com.norrenex.planets3dlivewallpaper.prefs.LiveWallpaperPreferenceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import u12b.ueduec.bi;

public class MainActivity extends AppCompatActivity{
    private boolean m_bShowLikeButton = true;
    private Configuration m_newConfig; 
    private BonusPlanetsHelper m_BonusPlanetsHelper;
    private boolean m_bIsRussian = false;
    private boolean m_bPanoPresent = true;

    /**
     * Row order here must match the position switches in onItemClick and iconsGooglePlay; hiding
     * the like row shifts every later position down by one.
     */
    private void CreateListMenu() {
        ListView list = (ListView) findViewById(R.id.mylist);

        List<Model> phoneModels = new ArrayList<Model>();
        if (m_bShowLikeButton){
            phoneModels.add(get(getResources().getString(R.string.btn_btnRateApp)));
        }
        phoneModels.add(get(getResources().getString(R.string.btn_btnSetWallpaper)));
        phoneModels.add(get(getResources().getString(R.string.btn_btnSettings)));
        phoneModels.add(get(getResources().getString(R.string.btn_btnHelp)));
        phoneModels.add(get(getResources().getString(R.string.btn_btnWebsite)));
        phoneModels.add(get(getResources().getString(R.string.btn_btnMoreWallpapers)));

        StableArrayAdapter listAdapter = new StableArrayAdapter(this,R.layout.rowlayout, phoneModels);

        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                if (m_bShowLikeButton){
                    if (position == 0) {
                        onLikeButton();
                    } else if (position == 1) {
                        onSetWallpaperButton();
                    } else if (position == 2) {
                        onSettingsButton();
                    } else if (position == 3) {
                        onHelpButton();
                    } else if (position == 4) {
                        onWebsiteButton();
                    } else if (position == 5) {
                        onMoreButton();
                    }
                } else {
                    if (position == 0) {
                        onSetWallpaperButton();
                    } else if (position == 1) {
                        onSettingsButton();
                    } else if (position == 2) {
                        onHelpButton();
                    } else if (position == 3) {
                        onWebsiteButton();
                    } else if (position == 4) {
                        onMoreButton();
                    }
                }
            }
        });
        ListUtility.setListViewHeightBasedOnChildren(list);
    }

    private class StableArrayAdapter extends ArrayAdapter<Model> {
        private final Context context;
        private final List<Model> values;

        public StableArrayAdapter(Context context, int resource, List<Model> objects) {
            super(context, resource, objects);
            this.context = context;
            this.values = objects;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView label;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Even and odd rows report separate view types, so a recycled row is only ever reused at a
         * position of the same parity.
         */
        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.rowlayout, parent, false);

                TextView label = (TextView)
                        rowView.findViewById(R.id.label);
                ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.label = label;
                viewHolder.icon = icon;

                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.label.setText(values.get(position).getName());

            iconsGooglePlay(position, holder);
            return rowView;
        }

        private void onSetImageResource(ViewHolder holder, int res) {
            try {
                holder.icon.setImageResource(res);
            } catch (Exception e) {
                Log.e("Error:", "onSetImageResource() FAIL: ");
                e.printStackTrace();
            }
        }

        protected void iconsGooglePlay(final int position, ViewHolder holder) {
            // Only the explicit night yes and no modes set an icon; an undefined mode leaves a
            // recycled row showing whatever icon it had before.
            int currentNightMode = m_newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (m_bShowLikeButton){
                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            if (position == 0) {
                                onSetImageResource(holder, R.drawable.picto_like_l);
                            } else if (position == 1) {
                                onSetImageResource(holder, R.drawable.picto_walp_l);
                            } else if (position == 2) {
                                onSetImageResource(holder, R.drawable.picto_sett_l);
                            } else if (position == 3) {
                                onSetImageResource(holder, R.drawable.picto_help_l);
                            } else if (position == 4) {
                                onSetImageResource(holder, R.drawable.picto_web_l);
                            } else if (position == 5) {
                                onSetImageResource(holder, R.drawable.picto_more_l);
                            }
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            if (position == 0) {
                                onSetImageResource(holder, R.drawable.picto_like_dc);
                            } else if (position == 1) {
                                onSetImageResource(holder, R.drawable.picto_walp_dc);
                            } else if (position == 2) {
                                onSetImageResource(holder, R.drawable.picto_sett_dc);
                            } else if (position == 3) {
                                onSetImageResource(holder, R.drawable.picto_help_dc);
                            } else if (position == 4) {
                                onSetImageResource(holder, R.drawable.picto_web_dc);
                            } else if (position == 5) {
                                onSetImageResource(holder, R.drawable.picto_more_dc);
                            }
                            break;
                    }
                }else{
                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            if (position == 0) {
                                onSetImageResource(holder, R.drawable.picto_walp_l);
                            } else if (position == 1) {
                                onSetImageResource(holder, R.drawable.picto_sett_l);
                            } else if (position == 2) {
                                onSetImageResource(holder, R.drawable.picto_help_l);
                            } else if (position == 3) {
                                onSetImageResource(holder, R.drawable.picto_web_l);
                            } else if (position == 4) {
                                onSetImageResource(holder, R.drawable.picto_more_l);
                            }
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            if (position == 0) {
                                onSetImageResource(holder, R.drawable.picto_walp_dc);
                            } else if (position == 1) {
                                onSetImageResource(holder, R.drawable.picto_sett_dc);
                            } else if (position == 2) {
                                onSetImageResource(holder, R.drawable.picto_help_dc);
                            } else if (position == 3) {
                                onSetImageResource(holder, R.drawable.picto_web_dc);
                            } else if (position == 4) {
                                onSetImageResource(holder, R.drawable.picto_more_dc);
                            }
                            break;
                    }
                }
        }
    }

    private Model get(String s) {
        return new Model(s);
    }

    private void checkBadLanguages(){
        if (Locale.getDefault().getLanguage().contains("ru") && Locale.getDefault().getCountry().contains("RU")){
            m_bIsRussian = true;
        }
    }

    private void onLikeButton() {
        MainActivitySupport.onLikeButtonGoogle(this);
    }

    private void onSetWallpaperButton() {
        MainActivitySupport.onSetWallpaperButton(this, this, MainWallpaperService.class, R.string.no_wallpaper_picker);
    }

    private void onSettingsButton() {
        MainActivitySupport.onSettingsButton(this, LiveWallpaperPreferenceActivity.class);
    }

    private void onHelpButton() {
        ShowHelpWindow(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private void onWebsiteButton() {
        MainActivitySupport.onWebsiteButton(this);
    }

    private void onMoreButton(){
        MainActivitySupport.onMoreButton(this);
    }

    private void initDefaultValues() {
        WpConst.setDefaultPrefsMobile(this);
        WpConst.migratePrefs(this);
        SharedPreferences sharedPreferences = getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key_sstore_planets_is_tv", 0);
        editor.apply();
    }

    private void initSplashScreen() {
        if(!m_bPanoPresent){
        } else{
            RelativeLayout splashScreen = (RelativeLayout) findViewById(R.id.imageSplash);
            if (splashScreen != null){
                ImageView imageLand = (ImageView) findViewById(R.id.imageView);

                imageLand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSetWallpaperButton();
                    }
                });

                switch (m_newConfig.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        splashScreen.setVisibility(View.GONE);
                        break;
                }
                SetSplashAnimation();
            }
        }
    }

    private void SetSplashAnimation() {
        if (!m_bPanoPresent){
            return;
        }
        SetPlanetImageScale();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final ImageView imageMars = (ImageView) findViewById(R.id.imageMars);

        Drawable dr;
        dr = ResourcesCompat.getDrawable(getResources(), R.drawable.mars_planet, null);
        int heightPlanet = dr.getIntrinsicHeight();
        int widthPlanet = dr.getIntrinsicWidth();

        dr = ResourcesCompat.getDrawable(getResources(), R.drawable.mars_pano, null);
        int width = dr.getIntrinsicWidth();

        // The planet is scaled by the same factor that fits the panorama width to the screen. For
        // example, a 1080 px screen and a 2160 px panorama give 0.5.
        float scalePlanet = (float) metrics.widthPixels / (float) width;

        // Shift is defined for a 1440 px wide screen and scaled to the actual width
        int shiftPixels = (int) (200 * (metrics.widthPixels / (float) 1440));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (widthPlanet  * scalePlanet),//width
                (int) (heightPlanet * scalePlanet));//height
        layoutParams.setMargins(shiftPixels, 0, 0, 0);
        imageMars.setLayoutParams(layoutParams);

        TranslateAnimation animate = new TranslateAnimation(
                0,
                shiftPixels,
                0,
                0);
        animate.setInterpolator(new LinearInterpolator());
        animate.setRepeatCount(0);
        // After the 15 s slide the end listener moves the margin to 400 px scaled; fill keeps the
        // view from jumping back before that layout is applied.
        animate.setFillEnabled(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int shiftPixels = (int) (400 * (metrics.widthPixels / (float) 1440));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        imageMars.getMeasuredWidth(),
                        imageMars.getMeasuredHeight());
                layoutParams.setMargins(shiftPixels, 0, 0, 0);
                imageMars.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animate.setDuration(15000);
        imageMars.startAnimation(animate);
    }

    private void SetMainLayout() {
        // If activity_main cannot be inflated, the layout without the panorama is used, and
        // m_bPanoPresent turns off all splash handling.
        try {
            setContentView(R.layout.activity_main);
            m_bPanoPresent = true;
        } catch (Exception e) {
            setContentView(R.layout.activity_main_no_pano);
            m_bPanoPresent = false;
        }
    }

    private void SetPlanetImageScale(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageView imageMars = (ImageView) findViewById(R.id.imageMars);

        Drawable dr;
        dr = ResourcesCompat.getDrawable(getResources(), R.drawable.mars_planet, null);
        int heightPlanet = dr.getIntrinsicHeight();
        int widthPlanet = dr.getIntrinsicWidth();

        dr = ResourcesCompat.getDrawable(getResources(), R.drawable.mars_pano, null);
        int width = dr.getIntrinsicWidth();

        float scalePlanet = (float) metrics.widthPixels / (float) width;

        imageMars.getLayoutParams().height = (int)(heightPlanet * scalePlanet);
        imageMars.getLayoutParams().width = (int)(widthPlanet * scalePlanet);
    }

    public void ShowHelpWindow (View view) {
        try {
            // Build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.help_window, null);

            builder.setView(dialogView)
                    .setCancelable(true);
            final AlertDialog dialog = builder.create();

            dialogView.findViewById(R.id.ButtonClose).setOnClickListener(v -> dialog.dismiss());

            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int deviceWidth = metrics.widthPixels;
                // For example, a 1080 px screen gives a 108 px reduction and a 972 px wide dialog.
                int padding = (int) (deviceWidth * 0.1); // 10% padding
                window.setLayout(deviceWidth - padding, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();

        } catch (Exception e) {
            Log.e("DialogError", "Failed to show help dialog", e);
        }
    }

    private void FullFreeMemory(){
        (new Thread(() -> {
            try {
                System.runFinalization();
                Runtime.getRuntime().gc();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        })).start();
    }

    // Save Unlock-state for ALL Planet
    private void SaveAllPlanetsUnlockedState() {
        // The value 100 is written under the key PLANET_IDX_NIBIRU on every launch.
        long unlock = 100;
        m_BonusPlanetsHelper.SetPlanetTime( "PLANET_IDX_NIBIRU", unlock );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored before the splash is redrawn because iconsGooglePlay and initSplashScreen read
        // m_newConfig for the night mode and orientation.
        m_newConfig = newConfig;
        RelativeLayout splashScreen = (RelativeLayout) findViewById(R.id.imageSplash);

        if (splashScreen != null) {
            MainActivitySupport.onConfigurationChanged_RelativeLayout(newConfig, splashScreen);
            SetSplashAnimation();
        }

       super.onConfigurationChanged(newConfig);
    } //public void onConfigurationChanged(Configuration newConfig)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate.
        bi.b(this);
        super.onCreate(savedInstanceState);
        FullFreeMemory();
        SetMainLayout();
        initDefaultValues();
        // Must come after initDefaultValues so that the preferences it writes already exist.
        m_BonusPlanetsHelper = new BonusPlanetsHelper(this);
        SaveAllPlanetsUnlockedState();
        // Must be set before initSplashScreen and CreateListMenu, which dereference m_newConfig.
        m_newConfig = getResources().getConfiguration();
        checkBadLanguages();
        initSplashScreen();
        CreateListMenu();
    }
}
