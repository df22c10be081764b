/*
 * Builds the wallpaper's settings screens from XML preference resources, all bound to the shared
 * preference file WpConst.PREFERENCE_FILE. The root fragment picks a TV or mobile layout, prepares
 * the stored defaults and migration, and wires scheme buttons that push a SubSettingsFragment for
 * a given XML resource onto the back stack. One SubSettingsFragment class serves every sub screen:
 * each handler is attached only when its key is present in the inflated resource. Those handlers
 * cover nested sub screens, the lock-screen image picker, the orbital-side switches that keep at
 * least one side on, and the planet switches that are enabled and retitled.
 */
package com.norrenex.planets3dlivewallpaper.prefs;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.norrenex.lib_ui_base.common.FileUtil;
import com.norrenex.planets3dlivewallpaper.R;
import com.norrenex.planets3dlivewallpaper.common.WpConst;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Set as a side effect of the TV check in onCreatePreferences.
     */
    private boolean m_bIsTVMode = false;
    private int m_PreferencesId = R.xml.preferences;

    /**
     * Any failure while querying the UI mode service is logged and treated as not TV.
     */
    private boolean checkTVMode() {
        try {
            UiModeManager uiManager = (UiModeManager) requireContext().getSystemService(Context.UI_MODE_SERVICE);
            if (uiManager != null && uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Error:", "checkTVMode() FAIL");
        }
        return false;
    }

    private void createPreferencesMobile(String rootKey) {
        setupPreferences(requireContext(), rootKey);
    }

    private void createPreferencesTV(String rootKey) {
        // The TV theme is applied to the hosting activity before the TV preference XML is
        // inflated.
        requireActivity().setTheme(R.style.Theme_TVLiveWallpaper);
        WpConst.setDefaultPrefsMobile(requireContext());
        WpConst.migratePrefs(requireContext());
        // The file name must be set before inflating, so the preferences read and write the shared
        // file and not the default one.
        getPreferenceManager().setSharedPreferencesName(WpConst.PREFERENCE_FILE);
        setPreferencesFromResource(R.xml.preferencestv, rootKey);
    }

    private void openSubScreen(int subPreferencesResId) {
        // Replacing the container and adding to the back stack lets Back return to the screen that
        // opened the sub screen.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, SubSettingsFragment.newInstance(subPreferencesResId))
                .addToBackStack(null)
                .commit();
    }

    private void setupSubSettingsListeners() {

        // Every button below follows the same pattern: a key that is absent from the loaded XML is
        // skipped, and a click opens its own scheme resource.
        Preference lockscreenSchemeBtn = findPreference(getString(R.string.key_sstore_lockscreen_pref_scheme));
        if (lockscreenSchemeBtn != null) {
            lockscreenSchemeBtn.setOnPreferenceClickListener(preference -> {
                openSubScreen(R.xml.lockscreen_scheme_settings);
                return true;
            });
        }

        Preference graphicsSchemeBtn = findPreference(getString(R.string.key_sstore_graphics_pref_scheme));
        if (graphicsSchemeBtn != null) {
            graphicsSchemeBtn.setOnPreferenceClickListener(preference -> {
                openSubScreen(R.xml.graphics_scheme_settings);
                return true;
            });
        }

        Preference colorCorrectionSchemeBtn = findPreference(getString(R.string.key_color_correction_list_scheme));
        if (colorCorrectionSchemeBtn != null) {
            colorCorrectionSchemeBtn.setOnPreferenceClickListener(preference -> {
                openSubScreen(R.xml.color_correction_scheme_settings);
                return true;
            });
        }

        Preference orbitalViewSchemeBtn = findPreference(getString(R.string.key_sstore_orbital_view_scheme));
        if (orbitalViewSchemeBtn != null) {
            orbitalViewSchemeBtn.setOnPreferenceClickListener(preference -> {
                openSubScreen(R.xml.orbital_view_scheme_settings);
                return true;
            });
        }

        Preference interactionsSchemeBtn = findPreference(getString(R.string.key_interactions_list_scheme));
        if (interactionsSchemeBtn != null) {
            interactionsSchemeBtn.setOnPreferenceClickListener(preference -> {
                openSubScreen(R.xml.interactions_scheme_settings);
                return true;
            });
        }

        Preference selectPlanetsSchemeBtn = findPreference(getString(R.string.key_planet_list_scheme));
        if (selectPlanetsSchemeBtn != null) {
            selectPlanetsSchemeBtn.setOnPreferenceClickListener(preference -> {
                openSubScreen(R.xml.planet_list_scheme_settings);
                return true;
            });
        }
    }

    /**
     * A protected hook that subclasses may override to load another root XML; setupPreferences
     * calls it before inflating.
     */
    protected void initPreferencesId() {
        m_PreferencesId = R.xml.preferences;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The assignment stores the TV check result in the field and also picks the branch.
        if (m_bIsTVMode = checkTVMode()) {
            createPreferencesTV(rootKey);
        } else {
            createPreferencesMobile(rootKey);
        }

        // Runs after inflation so every preference in the loaded tree loses its reserved icon
        // space.
        SubSettingsFragment.traversePreferences(getPreferenceScreen());

        setupListeners();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView list = getListView();
        // Uses the shared static helper so root and sub screens get the same divider.
        SubSettingsFragment.setupRecyclerView(requireContext(), list);
    }

    protected void setupListeners() {
        setupSubSettingsListeners();
    }

    protected void setupPreferences(Context context, String rootKey) {
        initPreferencesId();
        // The default values and migration run before the file name is set and the XML is
        // inflated, the same order as in the TV path.
        WpConst.setDefaultPrefsMobile(context);
        WpConst.migratePrefs(context);
        getPreferenceManager().setSharedPreferencesName(WpConst.PREFERENCE_FILE);
        setPreferencesFromResource(m_PreferencesId, rootKey);
    }

    /**
     * newInstance puts the XML resource id in the arguments, and onCreatePreferences reads it back
     * to inflate that resource.
     */
    public static class SubSettingsFragment extends PreferenceFragmentCompat {
        private static final String ARG_RES_ID = "res_id";

        /**
         * Shared with the lock-screen switch, which opens the picker through this listener when no
         * image is stored yet.
         */
        protected Preference.OnPreferenceClickListener m_oclPickWallpaperListener;
        protected Preference.OnPreferenceChangeListener m_oclSwitchListener;

        /**
         * Registered at construction, as an ActivityResultLauncher must be set up before the
         * fragment is created; a result without data or without a URI is ignored.
         */
        private final ActivityResultLauncher<Intent> pickImageLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            Intent data = result.getData();
                            if (data != null) {
                                Uri imageUri = data.getData();
                                if (imageUri != null) {
                                    handleSelectedWallpaper(imageUri);
                                }
                            }
                        });

        private Uri copyWallpaperImage(Uri srcUri, Context context) {
            try {
                // Any exception is printed and turned into null, and the caller then leaves the
                // stored preferences untouched.
                return FileUtil.from(context, "Planets3dWlpImage.png", srcUri);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs for every sub screen; on screens without these keys, each call finds nothing and
         * returns.
         */
        private void enableAllPlanetsSwitchersActivation() {
            enablePlanetSwitchActivation("key_allow_draw_mercury_scheme", R.string.planet_mercury_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_venus_scheme", R.string.planet_venus_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_earth_scheme", R.string.planet_earth_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_moon_scheme", R.string.planet_moon_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_mars_scheme", R.string.planet_mars_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_jupiter_scheme", R.string.planet_jupiter_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_saturn_scheme", R.string.planet_saturn_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_uranus_scheme", R.string.planet_uranus_switch_unlocked_begin);
            enablePlanetSwitchActivation("key_allow_draw_neptune_scheme", R.string.planet_neptune_switch_unlocked_begin);
        }

        private void enablePlanetSwitchActivation(CharSequence preferenceName, int title) {
            Preference planetSwitch = findPreference(preferenceName);
            if (planetSwitch != null) {
                planetSwitch.setEnabled(true);
                String planetSwitchTitle = getResources().getString(title);
                // Strips a single parenthesis from one end: a leading '(' or ')' is removed, and
                // only if there is none does a trailing one go. A title with a bracket at both
                // ends therefore keeps its trailing one. Empty titles are set as they are.
                if (planetSwitchTitle.length() > 0) {
                    if (planetSwitchTitle.charAt(0) == '(' || planetSwitchTitle.charAt(0) == ')') {
                        planetSwitchTitle = planetSwitchTitle.substring(1);
                    } else if (planetSwitchTitle.charAt(planetSwitchTitle.length() - 1) == '(' || planetSwitchTitle.charAt(planetSwitchTitle.length() - 1) == ')') {
                        planetSwitchTitle = planetSwitchTitle.substring(0, planetSwitchTitle.length() - 1);
                    }
                }
                planetSwitch.setTitle(planetSwitchTitle);
            }
        }

        /**
         * Order matters: the pick listener must exist before setPickListeners stores it on the
         * button. The orbital listener must likewise be built before it is attached to the
         * switches.
         */
        private void initListeners() {
            Context context = requireContext();
            initSubSettingsListeners();
            initPickListeners();
            setPickListeners();
            setupLockScreenSwitch(context);
            initOrbitalModeSwitch();
            setupOrbitalModeSwitch();
        }

        private void initOrbitalModeSwitch() {
            // Refuses to turn off the last enabled orbital view side
            m_oclSwitchListener = (Preference preference, Object newValue) -> {
                // Turning a side on is always allowed; only a switch-off needs the count.
                boolean bChecked = (boolean) newValue;
                if (bChecked != false) return true;
                SwitchPreference leftSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_left_scheme");
                SwitchPreference rightSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_right_scheme");
                SwitchPreference topSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_top_scheme");
                SwitchPreference bottomSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_bottom_scheme");
                int iCheckedCount = 0;
                if (leftSwitcher != null && leftSwitcher.isChecked()) iCheckedCount++;
                if (rightSwitcher != null && rightSwitcher.isChecked()) iCheckedCount++;
                if (topSwitcher != null && topSwitcher.isChecked()) iCheckedCount++;
                if (bottomSwitcher != null && bottomSwitcher.isChecked()) iCheckedCount++;
                // The change listener runs before the new state is applied, so the side being
                // turned off is still counted. With only left on, switching left off gives a count
                // of 1, and false rejects the change.
                return iCheckedCount != 1;
            };
        }

        private void initPickListeners() {
            m_oclPickWallpaperListener = preference -> {
                // Asks for any openable local image with a read grant that can be made
                // persistable; the chooser wraps the intent.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    pickImageLauncher.launch(Intent.createChooser(intent, getString(R.string.lockscreen_pick_scheme_title)));
                } catch (ActivityNotFoundException e) {
                    // With no app able to handle the request, a short toast is shown instead; the
                    // click is still reported as handled.
                    Toast.makeText(getContext(), R.string.no_file_manager, Toast.LENGTH_SHORT).show();
                }
                return true;
            };
        }

        private void initSubSettingsListeners() {
            Preference nightSideSchemeOpenBtn = findPreference(getString(R.string.key_sstore_night_side_pref_scheme));
            if (nightSideSchemeOpenBtn != null) {
                nightSideSchemeOpenBtn.setOnPreferenceClickListener(preference -> {
                    openSubScreen(R.xml.night_side_scheme_settings);
                    return true;
                });
            }
        }

        /**
         * The resource id travels in the arguments so the fragment can be recreated with the same
         * screen.
         */
        public static SubSettingsFragment newInstance(int resId) {
            SubSettingsFragment fragment = new SubSettingsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_RES_ID, resId);
            fragment.setArguments(args);
            return fragment;
        }

        private void openSubScreen(int subPreferencesResId) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, SubSettingsFragment.newInstance(subPreferencesResId))
                    .addToBackStack(null)
                    .commit();
        }

        private void setPickListeners() {
            // The image button's click opens the picker, and that preference's stored value is
            // rewritten with the copied image URI once an image is handled.
            Preference pickLsWpButton = findPreference("key_sstore_lockscreen_image_scheme");
            if (pickLsWpButton != null) {
                pickLsWpButton.setOnPreferenceClickListener(m_oclPickWallpaperListener);
            }
        }

        private void setupOrbitalModeSwitch() {
            // The same listener object is attached to all four sides, so each switch-off is
            // checked against the current state of the others.
            SwitchPreference leftSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_left_scheme");
            if (leftSwitcher != null) {
                leftSwitcher.setOnPreferenceChangeListener(m_oclSwitchListener);
            }
            SwitchPreference rightSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_right_scheme");
            if (rightSwitcher != null) {
                rightSwitcher.setOnPreferenceChangeListener(m_oclSwitchListener);
            }
            SwitchPreference topSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_top_scheme");
            if (topSwitcher != null) {
                topSwitcher.setOnPreferenceChangeListener(m_oclSwitchListener);
            }
            SwitchPreference bottomSwitcher = (SwitchPreference) findPreference("key_sstore_orbital_view_bottom_scheme");
            if (bottomSwitcher != null) {
                bottomSwitcher.setOnPreferenceChangeListener(m_oclSwitchListener);
            }
        }

        public static void setupRecyclerView(Context context, RecyclerView list) {
            // Each call adds one more vertical divider decoration to the given list.
            list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        private void takeUriPermission(Uri uri) {
            try {
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                // Keeps read access to the picked URI past this session; failures are printed and
                // the copy still goes ahead.
                requireContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void traversePreferences(Preference preference) {
            if (preference != null) {
                // Recurses depth-first through groups; a null root does nothing.
                preference.setIconSpaceReserved(false);
                if (preference instanceof PreferenceGroup) {
                    PreferenceGroup group = (PreferenceGroup) preference;
                    for (int i = 0; i < group.getPreferenceCount(); i++) {
                        traversePreferences(group.getPreference(i));
                    }
                }
            }
        }

        public void handleSelectedWallpaper(Uri uri) {
            takeUriPermission(uri);
            Context context = requireContext();
            Uri copiedWallpaper = copyWallpaperImage(uri, context);
            if (copiedWallpaper != null) {
                SharedPreferences sp = context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                // The copied file's URI replaces the "0" sentinel, and a changed flag is set;
                // apply writes in the background.
                ed.putString("key_sstore_lockscreen_image_scheme", copiedWallpaper.toString());
                ed.putBoolean("key_sstore_lockscreen_changed_scheme", true);
                ed.apply();

                Preference useLsWpSwitch = findPreference("key_sstore_use_lockscreen_scheme");
                // setChecked does not run the switch's change listener, so the picker is not
                // opened a second time.
                if (useLsWpSwitch != null) {
                    ((SwitchPreference) useLsWpSwitch).setChecked(true);
                }
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The id comes from the arguments set by newInstance.
            int resId = getArguments().getInt(ARG_RES_ID);
            getPreferenceManager().setSharedPreferencesName(WpConst.PREFERENCE_FILE);
            setPreferencesFromResource(resId, rootKey);

            traversePreferences(getPreferenceScreen());

            // Listeners are wired after inflation because each one looks up its preference by key.
            initListeners();

            // Runs last, so the enabled state and the trimmed titles override what the XML
            // declared.
            enableAllPlanetsSwitchersActivation();
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            RecyclerView list = getListView();
            setupRecyclerView(requireContext(), list);
        }

        protected void setupLockScreenSwitch(Context context) {
            SwitchPreference useLockScreenImageSwitch = (SwitchPreference) findPreference("key_sstore_use_lockscreen_scheme");
            if (useLockScreenImageSwitch != null) {
                // Turning the switch on opens the picker only when no image is stored; the change
                // is accepted either way, even if the picker is then dismissed.
                useLockScreenImageSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                    boolean checked = (boolean) newValue;
                    if (checked) {
                        SharedPreferences sharedPrefs = context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
                        // "0", stored or the default, means no image has been picked yet.
                        if ("0".equals(sharedPrefs.getString("key_sstore_lockscreen_image_scheme", "0"))) {
                            m_oclPickWallpaperListener.onPreferenceClick(preference);
                        }
                    }
                    return true;
                });
            }
        }
    }
}
