/*
 * Callback for a seed row: a tap on its menu view, or on the whole row.
 */
package com.dallavel.gplayer.online;

import android.view.View;

import com.dallavel.gplayer.online.seeds.SeedRegistry;

public interface SeedListener {
    void onMenuClick(View view, SeedRegistry.Seed seed);
    void onItemClick(SeedRegistry.Seed seed);
}
