/*
 * Shows music from VideoAlbumLoader, queried with "MUSIC", as a swipe-refreshable list whose
 * behaviour depends on the type argument. In type 1 a tap opens DetailActivity with the loaded
 * albums and the tapped index. Otherwise a tap opens VideoPlayerActivity with the tapped file,
 * after the adapter's albums are copied into PlaybackController's shared playlist. The presenter
 * is made in onCreate, views are bound in onCreateView, set up and first loaded in
 * onActivityCreated, and released in onDestroyView. Loader results come back through showData,
 * showError and the loading callbacks.
 */
package com.dallavel.gplayer.music;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoAlbumData;
import com.dallavel.gplayer.VideoAlbumLoader;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.VideoListAdapter;
import com.dallavel.gplayer.VideoListView;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.detail.DetailActivity;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.player.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, VideoListView {

    @BindView(R.id.musicListRCV)
    RecyclerView mMusicListRCV;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.emptyTextView)
    TextView mEmptyTextView;

    @BindView(R.id.tryAgainBtn)
    Button mTryAgainBtn;

    @BindView(R.id.emptyView)
    LinearLayout mEmptyView;

    private VideoListAdapter adapter;

    /**
     * 1代表文件夹，2代表选定专辑
     */
    private int type;

    /**
     * album and index come from the arguments and are passed to the adapter only in type 2.
     */
    private String album;
    private int index;

    /**
     * Holds the last loaded result; in type 2 it starts as the list passed in the arguments, and
     * showData overwrites it.
     */
    private ArrayList<VideoAlbumData> dataSets;

    VideoAlbumLoader presenter;

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments type stays 0, which takes the player branch on tap and the in-folder
        // message when the list is empty.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            index = getArguments().getInt("index");
            album = getArguments().getString("album");
            if (type == 2) {
                dataSets = getArguments().getParcelableArrayList("dataSets");
            }
        }

        presenter = new VideoAlbumLoader(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_music_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        mMusicListRCV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new VideoListAdapter(true);
        mMusicListRCV.setAdapter(adapter);
        adapter.setItemClickListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int pos) {
                // For a tap at position 3, DetailActivity receives the whole dataSets list, index
                // 3 and the album name at position 3.
                if (type == 1) {

                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("dataSets", dataSets);
                    args.putInt("index", pos);
                    args.putString("album", adapter.getAlbumName(pos));
                    args.putBoolean("isMusic", true);
                    intent.putExtras(args);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                    VideoFileData videoData = adapter.getVideoFile(pos);

                    // The adapter may return no file for the position; the user is then asked to
                    // try again and the player is not opened.
                    if (videoData == null) {
                        Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Keys are prefixed with the package name, so the receiver must read them with
                    // exactly these strings.
                    intent.putExtra(getContext().getPackageName() + "isMusic", true);
                    intent.putExtra(getContext().getPackageName() + ".videoData", videoData);
                    intent.putExtra(getContext().getPackageName() + ".positionInAlbum", pos);

                    // Fills the shared playlist before the player starts.
                    copyToPlayer();

                    startActivity(intent);
                }
            }

            @Override
            public void onSelectionChanged(RecyclerView.ViewHolder holder, int pos, boolean selected, int selectedCount) {

            }
        });

        // Only type 2 switches the adapter's display mode and selects the album passed in.
        if (type == 2) {
            adapter.setDisplayMode(type);
            adapter.setSelectedAlbum(album, index);
        }

        loadData(true);
    }

    /**
     * Creates the static playlist on first use, then replaces its contents with the adapter's
     * albums, so it holds only the list now shown.
     */
    private void copyToPlayer() {
        if (PlaybackController.playList == null) {
            PlaybackController.playList = new ArrayList<>();
        }
        PlaybackController.playList.clear();
        PlaybackController.playList.addAll(adapter.getAlbums());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The unbinder nulls the bound view fields, so none of them may be used after this.
        presenter.detachView();
        unbinder.unbind();
    }

    private void showEmptyState() {

        // Type 1 also logs a NO_FOLDER event tagged with this class's simple name.
        if (type == 1) {
            AdAnalytics.logEvent(getContext(), "NO_FOLDER", getClass().getSimpleName());
            mEmptyTextView.setText(R.string.empty_music_list);
        } else {
            mEmptyTextView.setText(R.string.empty_music_list_in_folder);
        }
        mEmptyView.setVisibility(View.VISIBLE);
        // Setting the listener again on each empty state replaces the earlier one, so one tap
        // triggers one reload.
        mTryAgainBtn.setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View v) {
        loadData(true);
    }

    private void loadData(boolean refresh) {
        presenter.loadData(refresh, "MUSIC");
    }

    @Override
    public ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    @Override
    public void showData(List<VideoAlbumData> data, boolean refresh) {

        // dataSets is created on the first result, then cleared and refilled, and it stays the
        // same list object.
        if (dataSets == null) {
            dataSets = new ArrayList<>();
        }
        dataSets.clear();
        dataSets.addAll(data);

        // A refresh with no items shows the empty state and leaves the adapter's previous albums
        // in place. A non-refresh result appends to the adapter's list and ignores empty data.
        if (refresh) {
            if (data == null || data.size() == 0) {
                showEmptyState();
            } else {
                adapter.setAlbums(data);
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            if (data != null && data.size() > 0) {
                adapter.getAlbums().addAll(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showError(Throwable e, boolean refresh) {
        // Any load failure, refresh or not, is shown as the empty state with a retry button.
        showEmptyState();
    }

    @Override
    public void showLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void onRefresh() {
        loadData(true);
    }
}
