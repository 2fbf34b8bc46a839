package com.dallavel.gplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player options kept in the "Pref" file. Values are read on every call, so one long-lived
 * instance always sees the latest setting.
 */
public class PlayerPreferences {
    private static final String KEY_BACKGROUND_PLAY = "key_background_play";
    private final Context context;

    public PlayerPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    public boolean isBackgroundPlayEnabled() {
        return prefs().getBoolean(KEY_BACKGROUND_PLAY, false);
    }

    public void setBackgroundPlayEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_BACKGROUND_PLAY, enabled).apply();
    }
}
