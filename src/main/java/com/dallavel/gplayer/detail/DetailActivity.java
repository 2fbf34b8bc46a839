/*
 * Shows the list for one album: it reads the index, album name and music flag from the launching
 * intent and passes them, with the constant 2, to MainVideoListFragment.newInstance. The fragment
 * is added to the container only on first creation.
 */
package com.dallavel.gplayer.detail;

import android.os.Bundle;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.MainVideoListFragment;
import com.dallavel.gplayer.R;

public class DetailActivity extends BaseToolbarActivity {
    private String album;
    private int index;
    private boolean music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setupToolbarDefault();
        // Without extras, the fields keep their defaults (album null, index 0, music false), and
        // these values are still passed to the fragment.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            index = extra.getInt("index");
            album = extra.getString("album");
            music = extra.getBoolean("isMusic");
        }
        // A recreated screen gets its list back from the saved state.
        if (savedInstanceState == null) {
            MainVideoListFragment fragment = MainVideoListFragment.newInstance(2, album, index, music);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
