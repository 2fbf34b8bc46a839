// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig: holds only the members this project calls; it serves the app's R.xml.remote_config defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import stubs.StubContext;

/**
 * Values come only from defaults parsed from an xml resource; unlike Firebase, fetch reaches no
 * server and activateFetched never applies anything.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private volatile Map<String, String> values = new HashMap<>();
    private volatile boolean defaultsLoaded;
    private volatile FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    /** Loads the app's remote_config xml (looked up by name) once a context is known. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        // Unlike Firebase, where defaults appear only after setDefaults, this loads them itself
        // and retries on later calls until a context is known.
        if (!instance.defaultsLoaded) {
            Context context = StubContext.get();
            if (context != null) {
                int id = context.getResources().getIdentifier("remote_config", "xml", context.getPackageName());
                if (id != 0) {
                    instance.setDefaults(id);
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true; Firebase also accepts values such as 1, yes and
        // on.
        return Boolean.parseBoolean(values.get(key));
    }

    public long getLong(String key) {
        String value = values.get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /** Numeric getter, the same as getLong. */
    public long a(String key) {
        return getLong(key);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Replaces the values with the defaults of the given xml resource. */
    public void setDefaults(int xmlResId) {
        Context context = StubContext.get();
        if (context == null) {
            Log.w(TAG, "no context yet, defaults not loaded");
            return;
        }
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        map.put(key, value != null ? value : "");
                    }
                    key = null;
                    value = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read defaults", e);
            return;
        } finally {
            parser.close();
        }
        values = map;
        defaultsLoaded = true;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        FirebaseRemoteConfigSettings current = settings;
        return new FirebaseRemoteConfigInfo(current != null ? current : new FirebaseRemoteConfigSettings.Builder().build());
    }

    /** Nothing is fetched: the returned task has already completed successfully. */
    public Task<Void> fetch(long cacheSeconds) {
        Log.d(TAG, "fetch " + cacheSeconds + ": nothing new");
        return new Task<>();
    }

    /** Nothing was fetched, so nothing changes. */
    public boolean activateFetched() {
        return false;
    }
}
