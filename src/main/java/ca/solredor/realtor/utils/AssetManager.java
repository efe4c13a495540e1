package ca.solredor.realtor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces read from the app's assets, each file loaded once and then shared by path, e.g.
 * "raw/roboto_light.ttf".
 */
public class AssetManager {

    private static final String TAG = "AssetManager";

    private static final Map<String, Typeface> mTypefaces = new HashMap<>();

    /**
     * Returns null when the file can't be read, which leaves a TextView on its default typeface.
     */
    public static Typeface getTypeface(Context context, String path) {
        synchronized (mTypefaces) {
            Typeface typeface = mTypefaces.get(path);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
                    mTypefaces.put(path, typeface);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Could not load typeface " + path, e);
                }
            }
            return typeface;
        }
    }
}
