/*
 * Static helpers for a main screen: they toggle views on orientation change and answer button taps
 * by launching store pages, a website, a settings activity or the live-wallpaper picker. Each
 * launcher tries an intent and, if starting it throws, tries a fallback intent. If the fallback
 * also fails, it logs an error or shows a toast. The class keeps no state; every call takes the
 * activity or context it needs.
 */
package com.norrenex.lib_ui_base;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivitySupport {

    /// CONSTS
    private static final String m_sWebsiteName = "https://www.sample-site.example/";
    /**
     * The market scheme opens the developer page in a store app; the web URL below is the fallback
     * when nothing handles that scheme.
     */
    private static final String m_sDevIdURI = "market://dev?id=DEVELOPER_ID";
    private static final String m_sDevIdWebURL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";

    /// SUPPORT
    public static void onConfigurationChanged_RelativeLayout(Configuration newConfig, RelativeLayout relativeLayoutAdv) {
        // Only landscape and portrait change visibility; any other orientation value, such as
        // undefined, leaves the layout as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            relativeLayoutAdv.setVisibility(View.GONE);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            relativeLayoutAdv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the layout helper above: hidden in landscape, shown in portrait, otherwise
     * unchanged.
     */
    public static void onConfigurationChanged_SplashImage(Configuration newConfig, ImageView splash_image) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splash_image.setVisibility(View.GONE);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            splash_image.setVisibility(View.VISIBLE);
        }
    }


    /// BUTTONS LISTENERS
    public static void onLikeButtonGoogle(AppCompatActivity activity) {
        Uri uriLike = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
        Intent intentLike = new Intent(Intent.ACTION_VIEW, uriLike);
        // Opens the store page as a separate document task that is not kept in the back stack.
        intentLike.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(intentLike);
        } catch (Exception e1) {
            // Reached when no activity handles the market URI; this retry opens the same listing
            // as a web page, and a second failure is only logged.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
            } catch (Exception e2) {
                Log.e("Error:", "onLikeButton() FAIL");
            }
        }
    }

    /**
     * Uses exactly the same store intents and fallbacks as onLikeButtonGoogle.
     */
    public static void onLikeButtonHuawei(AppCompatActivity activity) {
        onLikeButtonGoogle(activity);
    }

    public static void onLikeButtonRuStore(AppCompatActivity activity) {
        try {
            // The first attempt opens the catalog web page for this package; the fallback is the
            // same web store listing used by the other like buttons.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru/catalog/app/" + activity.getApplicationContext().getPackageName())));
        } catch (Exception e1) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
            } catch (Exception e2) {
                Log.e("Error:", "onLikeButton() FAIL");
            }
        }
    }

    public static void onMoreButton(AppCompatActivity activity) {
        Uri uriMore = Uri.parse(m_sDevIdURI);
        Intent intentMore = new Intent(Intent.ACTION_VIEW, uriMore);
        // Same task flags as the like button.
        intentMore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(intentMore);
        } catch (Exception e1) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_sDevIdWebURL)));
            } catch (Exception e2) {
                Log.e("Error:", "onMoreButton() FAIL");
            }
        }
    }

    public static void onSetWallpaperButton(AppCompatActivity activity, Context context, Class<?> service_class, int toast_ID) {
        // Posting to the main looper makes this method return at once. The intent is started later
        // on the main thread, and exceptions are handled inside the lambda, so the caller never
        // sees them.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                Intent setWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // Names the wallpaper service through a component built from context and
                // service_class, so the system preview opens on that service directly.
                setWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, service_class));
                activity.startActivity(setWallpaperIntent);
            } catch (Exception e1) {
                try {
                    // Falls back to the generic live-wallpaper chooser if the direct preview
                    // cannot start.
                    activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                } catch (Exception e2) {
                    // The toast appears only when both the direct preview and the chooser fail.
                    showToastMessage(context, toast_ID);
                }
            }
        });
    }

    public static void onSettingsButton(AppCompatActivity activity, Class<?> activity_class) {
        // Explicit intent to activity_class with no fallback; a failure is only logged.
        Intent settingsIntent = new Intent(activity.getApplicationContext(), activity_class);
        try {
            activity.startActivity(settingsIntent);
        } catch (Exception e1) {
            Log.e("Error:", "onSettingsButton() FAIL");
        }
    }

    public static void onWebsiteButton(AppCompatActivity activity) {
        Uri uriWebs = Uri.parse(m_sWebsiteName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriWebs);
        try {
            activity.startActivity(intent);
        } catch (Exception e1) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_sWebsiteName)));
            } catch (Exception e2) {
                Log.e("Error:", "onWebsiteButton() FAIL");
            }
        }
    }


    /// TOAST
    public static void showToastMessage(Context context, int ID_message) {
        // ID_message is a string resource id that makeText resolves through context.
        Toast toast = Toast.makeText(context, ID_message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }
}
