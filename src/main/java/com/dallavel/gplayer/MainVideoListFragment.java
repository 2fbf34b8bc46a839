/*
 * Shows either a list of media albums (type 1) or the files of one album (type 2), for video or,
 * when isMusic is set, for music. Loading goes through VideoAlbumLoader, which calls back into
 * showLoading, showData, showError and hideLoading; showData also stores each result in the static
 * musicAlbums or videoAlbums lists, which a type 2 instance reads in onActivityCreated instead of
 * loading. A long press opens an ActionMode for delete, rename and share: deletes run on an RxJava
 * io scheduler and update the adapter on the main thread, and renames run on a plain thread that
 * posts row refreshes back. Files on a secondary storage volume need a persisted document tree
 * grant; without one, requestSdCardAccess shows a dialog that opens the tree picker, and
 * onActivityResult persists the chosen tree. EventBus events refresh rows, reload the album list,
 * and are posted after a delete.
 */
package com.dallavel.gplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.ads.AdConfig;
import com.dallavel.gplayer.ads.AdManager;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.dallavel.gplayer.model.PlayingVideoChangedEvent;
import com.dallavel.gplayer.model.FolderUpdateEvent;
import com.dallavel.gplayer.detail.DetailActivity;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.storage.StorageUtils;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.dialog.ViewSlideAnimations;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.jaylin.mvparch.Logger;

/**
 * Implements VideoListView so the loader can drive the spinner, the empty view and the adapter
 * data. It also implements OnRefreshListener so that a swipe starts a reload.
 */
public class MainVideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, VideoListView {
    public static final String TAG = "MainVideoListFragment";
    /**
     * Non-null only while the selection ActionMode is open. A long press does nothing while it is
     * set, and onDestroyActionMode clears it.
     */
    private ActionMode actionMode;

    /**
     * Created again for each view in onViewCreated and detached in onDestroyView. loadData assumes
     * it exists, so loads may only start after onViewCreated.
     */
    private VideoAlbumLoader presenter;

    Unbinder unbinder;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.videoListRCV)
    RecyclerView mVideoListRCV;


    @BindView(R.id.floatingActionButton)
    FloatingActionButton mFloatingActionButton;
    @BindView(R.id.emptyView)
    LinearLayout mEmptyView;
    @BindView(R.id.emptyTextView)
    TextView mEmptyTextView;
    @BindView(R.id.tryAgainBtn)
    Button mTryAgainBtn;
    @BindView(R.id.llContainer)
    LinearLayout mLlContainer;

    /**
     * Rebuilt in initViews for every new view. onDestroyView shuts down its threadPool, so an
     * adapter is never reused across views.
     */
    private VideoListAdapter adapter;
    /**
     * Picks audio or video MediaStore URIs, the share MIME type, the static cache that showData
     * fills, and the ad unit and page name.
     */
    private boolean isMusic;
    /**
     * 1 means the album list and 2 means the files of one album. Every branch in this class tests
     * for one of these two values.
     */
    private int type;
    private String album;
    private int index;
    /**
     * Trimmed text from the rename dialog. It is written on the main thread and read by
     * renameItems on the background thread that the dialog starts.
     */
    private String pendingName;
    /**
     * Set true by renameItems and false by deleteSelected. The SD card dialog reads it only to
     * choose between rename and delete analytics names.
     */
    private boolean renaming;
    private boolean itemsDeleted = false;

    /**
     * Puts all four values into the arguments bundle, so a fragment that the system recreates
     * reads the same values back in onCreate.
     */
    public static MainVideoListFragment newInstance(int type, String album, int position, boolean isMusic) {
        MainVideoListFragment f = new MainVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", position);
        bundle.putString("album", album);
        bundle.putBoolean("isMusic", isMusic);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, type stays 0. That value matches neither 1 nor 2, so the
        // type-specific branches below are all skipped.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            index = getArguments().getInt("index");
            album = getArguments().getString("album");
            isMusic = getArguments().getBoolean("isMusic");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_video_list, container, false);
        // The binding is kept so that onDestroyView can release the views bound here.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both come with each view: onDestroyView unregisters and detaches them.
        EventBus.getDefault().register(this);
        presenter = new VideoAlbumLoader(this);
        initViews();
    }


    /**
     * Rebinds every row when the playing item changes, so rows that depend on the current playback
     * state are redrawn.
     */
    @Subscribe
    public void onRefreshItem(PlayingVideoChangedEvent event) {
        if (adapter != null) {
            Logger.d("onRefreshItem");
            adapter.notifyDataSetChanged();
        }
    }


    private void initViews() {

        swipeRefreshLayout.setOnRefreshListener(this);
        mTryAgainBtn.setOnClickListener(v -> loadData(true));
        // Converts 70 dp and 140 dp to pixels for the refresh spinner's start and end offsets. On
        // a density of 3.0 they become 210 and 420 px, and the cast truncates any fraction.
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f
                , getResources().getDisplayMetrics());
        int end = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140f
                , getResources().getDisplayMetrics());
        swipeRefreshLayout.setProgressViewOffset(true, start, end);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorPrimary)
        );

        //linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mVideoListRCV.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(isMusic);
        // Only the file list gets the type 2 display mode and the selected album and index. The
        // album list keeps the adapter's defaults.
        if (type == 2) {
            adapter.setDisplayMode(type);
            adapter.setSelectedAlbum(album, index);
        }
        mVideoListRCV.setAdapter(adapter);

        mVideoListRCV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Item animation is on only while the list is moving and no refresh is shown. For
                // example, a fling during a refresh runs without animation.
                boolean isLoading = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
                if (swipeRefreshLayout != null) {
                    adapter.setAnimateItems(!isLoading && newState != RecyclerView.SCROLL_STATE_IDLE);
                } else {
                    adapter.setAnimateItems(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // scrollY sums every dy since the view was created or since the last button tap.
                // Scrolls of 40, 40 and 30 px give 110, which is over 100, so the button slides in
                // once; a sum of 0 or less slides it out. fabVisible stops the same animation from
                // restarting on every scroll event.
                scrollY += dy;
                int margin = getResources().getDimensionPixelSize(R.dimen.dp75);
                Logger.d("scrollY:" + scrollY);
                if (scrollY > 100 && !fabVisible) {
                    fabVisible = true;
                    ViewSlideAnimations.slideIn(mFloatingActionButton, margin, null);
                } else if (scrollY <= 0 && fabVisible) {
                    fabVisible = false;
                    ViewSlideAnimations.slideOut(mFloatingActionButton, margin, null);
                }
                super.onScrolled(recyclerView, dx, dy);

                // A negative dy means the content moves back toward the top, and the adapter then
                // plays its item animation reversed.
                adapter.setReverseAnimation(dy < 0);
            }
        });


        adapter.setItemClickListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // In the album list a tap opens DetailActivity for that album. In the file list it
                // plays the file at that position.
                if (type == 1) {
                    String albumName = adapter.getAlbumName(position);
                    openDetail(albumName, position);
                    AdAnalytics.logEvent(getContext(), "CLICK_FOLDER", TAG);
                } else {
                    AdAnalytics.logEvent(getContext(), "CLICK_VIDEO", TAG);

                    VideoFileData videoFileData = adapter.getVideoFile(position);
                    if (videoFileData == null) {
                        Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reads the flag from the arguments again, so this call needs arguments to
                    // have been set, as newInstance does.
                    isMusic = getArguments().getBoolean("isMusic");
                    VideoLauncher.playFromAlbum(getContext(),
                            2, videoFileData,
                            isMusic, position);
                }
            }

            @Override
            public void onSelectionChanged(RecyclerView.ViewHolder holder, int position, boolean checked, int selectCount) {
                if (getActivity() == null) {
                    return;
                }
                // The title shows the selected count against all rows. For example, 3 of 12 rows
                // gives "3/12".
                actionMode.setTitle(selectCount + "/" + adapter.getItemCount());
            }
        });

        adapter.setLongClickListener(new VideoListAdapter.LongClickListener() {

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                if (getActivity() == null) {
                    return;
                }

                // Only one selection mode may run at a time, so a long press while one is open is
                // ignored.
                if (actionMode != null) {
                    return;
                }

                String customEvent = type == 1
                        ? "LONG_CLICK_FOLDER"
                        : "LONG_CLICK_DETAIL_ITEM";
                AdAnalytics.logEvent(getContext(), customEvent, TAG);


                // The callback below owns the whole selection session. Every menu action reads the
                // adapter's checked positions, and closing the mode restores normal list
                // behaviour.
                actionMode = getActivity().startActionMode(new ActionMode.Callback() {
                    // Called when the action mode is created; startActionMode() was called
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Inflate a menu resource providing context menu items
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.selection_menu, menu);
                        return true;
                    }

                    // Called each time the action mode is shown. Always called after onCreateActionMode, but
                    // may be called multiple times if the mode is invalidated.
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Rename and share are hidden in the album list, so there only delete can
                        // reach onActionItemClicked from this menu.
                        boolean visible = (type != 1);
                        menu.findItem(R.id.rename).setVisible(visible);
                        menu.findItem(R.id.share).setVisible(visible);
                        return true;
                    }

                    // Called when the user selects a contextual menu item
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // The copy keeps the positions that were selected when the item was
                        // tapped. The dialogs and the background work that run after mode.finish()
                        // therefore act on those positions, even if the adapter's own checked set
                        // changes when selection mode ends.
                        final SparseBooleanArray items = adapter.getCheckedItems().clone();
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.delete:
                                if (items == null
                                        || getContext() == null
                                        || getContext().getContentResolver() == null) {
                                    return true;
                                }
                                if (items.size() == 0) {
                                    Toast.makeText(getContext(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                                // The confirmation text depends on whether whole folders or single
                                // files are being removed.
                                int message = type == 1 ? R.string.folder_delete_msg : R.string.file_delete_msg;
                                new android.support.v7.app.AlertDialog.Builder(getContext())
                                        .setTitle(R.string.delete)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> doDelete(items, mode, dialogInterface, which))
                                        .setNegativeButton(R.string.cancel, (dialogInterface, which) -> doCancel(dialogInterface, which)).show();

                                return true;
                            case R.id.rename:
                                AdAnalytics.logEvent(getContext(), "FOLDER_RENAME", TAG);
                                if (items == null || items.size() <= 0
                                        || getContext() == null
                                        || getContext().getContentResolver() == null) {
                                    return true;
                                }


                                // The dialog layout is inflated here so its edit text can be
                                // filled in before the dialog is built.
                                View view = View.inflate(getContext(), R.layout.input_new_name_dlg, null);
                                TextInputEditText editText = view.findViewById(R.id.editText);

                                if (items.size() == 1) {
                                    //如果只命名了一个文件名,则预先输入这文件名
                                    VideoFileData videoFileData = adapter.getVideoFile(items.keyAt(0));
                                    if (videoFileData!=null && !TextUtils.isEmpty(videoFileData.name)) {
                                        //获取后缀名的位置
                                        int dotIndex = videoFileData.name.lastIndexOf(".");
                                        editText.setText(videoFileData.name);
                                        if (dotIndex != -1) {
                                            //有后缀名时只选中文件名部分
                                            editText.setSelection(0, dotIndex);
                                        }
                                    }
                                }

                                editText.requestFocus();

                                // This is read before the dialog shows. It holds the filled-in
                                // name when one file is selected and the empty field otherwise,
                                // and the OK handler compares the new text against it.
                                String currentInput = editText.getText().toString().trim();
                                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                                        .setTitle(R.string.rename_file)
                                        .setView(view)
                                        .setPositiveButton(R.string.ok, (di, which) -> {
                                            // The name is kept in a field because renameItems
                                            // reads it later on another thread.
                                            pendingName = editText.getText().toString().trim();
                                            //如果没有输入新文件名,提示用户输入文件名 ,不允许输入和当前文件名相同的文件名
                                            if (TextUtils.isEmpty(pendingName)) {
                                                Toast.makeText(getContext(), R.string.input_new_file_name_hint, Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            //只重命名一个文件时,文件名未改变则提示
                                            if (items.size() == 1 && pendingName.equals(currentInput)) {
                                                Toast.makeText(getContext(), R.string.input_new_file_name_hint, Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            di.dismiss();
                                            //然后在后台线程中进行批量更名
                                            try {
                                                // The rename work leaves the main thread, and row
                                                // refreshes and toasts come back through
                                                // runOnUiThread. mode.finish() below runs at once
                                                // and does not wait for the renames.
                                                new Thread(()->{
                                                    renameItems(items);
                                                }).start();
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                            mode.finish();
                                        })
                                        .setNegativeButton(R.string.cancel, (di, which) -> {
                                            di.dismiss();
                                            mode.finish();
                                            AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_CANCEL", TAG);
                                        }
                                        ).create();
                                dialog.show();
                                //一开始就弹出输入法.
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The dialog's soft input mode and this toggle together open the
                                // keyboard as soon as the dialog shows, with focus already on the
                                // edit text.
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                return true;
                            case R.id.share:
                                // Any failure in this branch closes the mode, except a single file
                                // with no data, which leaves the mode open.
                                if (items == null) {
                                    Toast.makeText(getContext(), R.string.share_try_agin, Toast.LENGTH_SHORT).show();
                                    mode.finish();
                                    return true;
                                }

                                if (items.size() == 0) {
                                    Toast.makeText(getContext(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
                                    mode.finish();
                                    return true;
                                }
                                intent = new Intent();
                                // The MIME type follows the list kind, so receivers filter by
                                // audio or by video.
                                String mimeType = isMusic ? "audio/*" : "video/*";
                                intent.setType(mimeType);
                                if (items.size() == 1) {
                                    //Send one video
                                    intent.setAction(Intent.ACTION_SEND);

                                    VideoFileData fileData = adapter.getVideoFile(items.keyAt(0));
                                    if (fileData == null) {
                                        Toast.makeText(getContext(), R.string.share_try_agin, Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    // Each file is shared as a MediaStore content URI built from
                                    // its id. An id of 42 gives the external video (or audio)
                                    // media URI with "/42" added.
                                    Uri uri = Uri.withAppendedPath(isMusic ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            "" + fileData.id);
                                    Logger.d("uir:" + uri);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                } else {
                                    //Send multiple videos
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                                    for (int i = 0; i < items.size(); i++) {
                                        int key = items.keyAt(i);
                                        VideoFileData fileData = adapter.getVideoFile(key);

                                        if (fileData != null) {
                                            Uri uri = Uri.withAppendedPath(isMusic ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                    "" + fileData.id);
                                            uriArrayList.add(uri);
                                        }
                                    }
                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                                }
                                // This lets the receiving app read the content URIs without a
                                // storage permission of its own.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                                AdAnalytics.logEvent(getContext(), "VIDEO_SHARE", TAG);
                                return true;
                            default:
                                return false;
                        }
                    }

                    // Only dismisses the dialog and logs a cancel event named by list type. The
                    // selection mode stays open.
                    private void doCancel(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (type == 1) {
                            AdAnalytics.logEvent(getContext(), "FOLDER_DELETE_CANCEL", TAG);
                        } else {
                            AdAnalytics.logEvent(getContext(), "VIDEO_DELETE_CANCEL", TAG);
                        }
                    }

                    // deleteItems only starts the background work, so the mode closes at once
                    // while the progress dialog is still showing.
                    private void doDelete(SparseBooleanArray items, ActionMode mode, DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        deleteItems(items);
                        mode.finish();
                    }

                    // Called when the user exits the action mode
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // This runs however the mode ends, whether by a menu action, the back key
                        // or the done button. It restores the list and re-enables the swipe
                        // refresh turned off when the mode started.
                        exitSelectionMode();
                        actionMode = null;

                        swipeRefreshLayout.setEnabled(true);
                    }
                });

                // startActionMode may return null. The title starts at one, on the basis that the
                // adapter checks the long-pressed row itself.
                if (actionMode != null) {
                    actionMode.setTitle("1/" + adapter.getItemCount());

                    swipeRefreshLayout.setEnabled(false);
                }

            }

            @Override
            public void onInvalidAlbumIndex(int albumIndex, int fileIndexInAlbum) {
                // Logs both indices in one label. Album 3, file 7 gives "s_3_i_7".
                AdAnalytics.logEvent(getContext(), "getVideoFileDataAt_error", "s_" + albumIndex + "_i_" + fileIndexInAlbum);
            }
        });

        // The banner is added only when both remote config flags are true. It goes first in the
        // container with a 5 dp bottom margin.
        boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean fileBanner = FirebaseRemoteConfig.getInstance().getBoolean("file_banner");

        if (adOpen && fileBanner) {
            AdView itemAdView = new AdView(getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,
                    0,
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5
                            , getContext().getResources().getDisplayMetrics()));

            mLlContainer.addView(itemAdView, 0, layoutParams);
            itemAdView.setId(R.id.itemAdView);
            String adId;
            // The file list uses one ad unit in all cases, and the album list uses one of two
            // units, chosen by isMusic.
            if (this.type != 1) {
                adId = "YOUR_DETAIL_BANNER_AD_UNIT_ID";
            } else {
                adId = this.isMusic ? "YOUR_FOLDER_MUSIC_BANNER_AD_UNIT_ID" : "YOUR_FOLDER_VIDEO_BANNER_AD_UNIT_ID";
            }
            AdManager.loadBanner(itemAdView, adId);
        }
    }

    /**
     * Only album lists reload. This instance posts the same event after its own delete, and since
     * EventBus delivers to a default subscriber on the posting thread, a type 1 list reloads right
     * after it deletes.
     */
    @Subscribe
    public void onUpdateFolder(FolderUpdateEvent event) {
        if (type == 1) {
            loadData(true);
        }
        Logger.d("folder update mType:" + type);
    }

    @SuppressLint("CheckResult")
    private void deleteItems(SparseBooleanArray items) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.deleting));
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        Observable<Object> observable = Observable.create(emitter -> {
            deleteInBackground(items, emitter);
        });

        // deleteSelected runs on the scheduler given to subscribeOn, and onDeleteFinished runs on
        // the main thread. An error is printed, closes the progress dialog and shows a toast.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Object result) -> {
                    onDeleteFinished(progressDialog, result);
                }, throwable -> {
                    throwable.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(progressDialog.getContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Runs deleteSelected on the io thread. Any throwable reaches the error callback in
     * deleteItems instead of escaping the scheduler.
     */
    private void deleteInBackground(SparseBooleanArray items, ObservableEmitter<Object> emitter) {
        try {
            // A single item signals that the whole batch is done. It carries the rows to remove.
            emitter.onNext(deleteSelected(items));
            emitter.onComplete();
        } catch (Throwable throwable) {
            emitter.onError(throwable);
        }

    }

    /**
     * If the fragment is detached, this returns before dismissing the dialog and before touching
     * the adapter.
     */
    private void onDeleteFinished(ProgressDialog progressDialog, Object result) {
        if (isDetached()) {
            return;
        }
        progressDialog.dismiss();

        // The rows leave the adapter's list here, on the main thread, right before the notify.
        for (Object row : (List<?>) result) {
            if (type == 2) {
                adapter.removeVideoFile((VideoFileData) row);
            } else {
                adapter.getAlbums().remove(row);
            }
        }
        adapter.notifyDataSetChanged();

        // The event tells other subscribers, this fragment included, that folder contents changed.
        EventBus.getDefault().post(new FolderUpdateEvent());
        updateEmptyView();
        if (type == 1) {
            AdAnalytics.logEvent(getContext(), "FOLDER_DELETE_SUCCESS", MainVideoListFragment.class.getSimpleName());
        } else {
            AdAnalytics.logEvent(getContext(), "VIDEO_DELETE_SUCCESS", MainVideoListFragment.class.getSimpleName());
        }
    }

    /**
     * Runs on an io thread. It first deletes what is on disk and in MediaStore, then returns the
     * entries to drop from the list without changing the adapter itself. Clearing renaming here
     * makes any SD card dialog this triggers use the delete event names.
     */
    private List<?> deleteSelected(SparseBooleanArray items) {
        renaming = false;
        // findVolumeForPath fills these three slots for paths on a secondary volume, and slot 1 is
        // passed on as the selection for the document delete. The array is reused for every file.
        String[] components = new String[3];
        if (type == 2) {
            // Delete a set of videos from the list
            AdAnalytics.logEvent(getContext(), "VIDEO_DELETE", TAG);
            //先获取选中的视频文件
            for (int i = 0; i < items.size(); i++) {
                int pos = items.keyAt(i);
                VideoFileData fileData = adapter.getVideoFile(pos);
                if (fileData == null) {
                    continue;
                }
                if (StorageUtils.findVolumeForPath(getContext(), fileData.path, components)) {
                    //如果使用SD卡,则需要申请权限
                    Uri uri = StorageUtils.findPersistedUri(getActivity(), components, this::requestSdCardAccess);
                    // A null uri means no persisted grant was found. The permission dialog has
                    // already been requested through the callback. Returning no rows here also
                    // skips the list update, so the adapter keeps every item of this batch, even
                    // ones already deleted.
                    if (uri != null) {
                        String selection = components[1];

                        FileUtil.deleteDocumentRow(getContext(), uri, selection, fileData.path, fileData.id, isMusic);
                    } else {
                        //请求权限被取消,直接返回删除操作
                        return new ArrayList<>();
                    }
                } else {
                    // Files on other storage are deleted directly through java.io.File.
                    deleteFile(fileData);
                }
            }
        } else if (type == 1) {
            AdAnalytics.logEvent(getContext(), "FOLDER_DELETE", TAG);

            // Delete a set of albums from the album list
            for (int i = 0; i < items.size(); i++) {
                int pos = items.keyAt(i);
                // Deleting an album means deleting every file that the adapter lists for that
                // album position.
                List<VideoFileData> fileDataList = adapter.getAlbumFiles(pos);
                for (int j = 0; j < fileDataList.size(); j++) {
                    //删除相应目录下的文件
                    VideoFileData fileData = fileDataList.get(j);
                    if (StorageUtils.findVolumeForPath(getContext(), fileData.path, components)) {
                        //如果使用SD卡,则需要申请权限
                        Uri uri = StorageUtils.findPersistedUri(getActivity(), components, this::requestSdCardAccess);
                        if (uri != null) {
                            String selection = components[1];
                            FileUtil.deleteDocumentRow(getContext(), uri, selection, fileData.path, fileData.id, isMusic);
                        } else {
                            //请求权限被取消,直接返回删除操作
                            return new ArrayList<>();
                        }
                    } else {
                        deleteFile(fileData);
                    }
                }
            }
        }

        // Entries are collected here and removed in onDeleteFinished, on the main thread. Removing
        // inside the position loop would shift the positions still to be read.
        if (type == 2) {
            //then update files list collection
            List<VideoFileData> videoFileDatas = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                int pos = items.keyAt(i);
                // Every selected entry with data is returned, whether or not its file was removed,
                // because deleteFile reports no result.
                VideoFileData fileData = adapter.getVideoFile(pos);

                if (fileData != null) {
                    videoFileDatas.add(fileData);
                }
            }

            itemsDeleted = true;
            return videoFileDatas;

        } else if (type == 1) {
            //then update album list collection
            List<VideoAlbumData> selectedAlbums = new ArrayList<>();
            //先获取目录列表,然后,再调用移除方法移除相关目录
            for (int i = 0; i < items.size(); i++) {
                int pos = items.keyAt(i);
                VideoAlbumData videoAlbumData = adapter.getAlbums().get(pos);
                selectedAlbums.add(videoAlbumData);
            }

            // If the playing video belongs to one of the deleted albums, a single broadcast is
            // sent to stop playback, and break stops any further checks. The action is the package
            // name plus ".STOP_SERVICE", for example "com.dallavel.gplayer.STOP_SERVICE".
            VideoFileData videoFileData = PlaybackController.getInstance(getContext().getApplicationContext()).getCurrentVideo();
            if (videoFileData != null) {
                String playingAlbumName = videoFileData.albumName;
                for (int i = 0; i < selectedAlbums.size(); i++) {
                    VideoAlbumData videoAlbumData = selectedAlbums.get(i);
                    if (videoAlbumData.albumName.equals(playingAlbumName)) {
                        if (getContext() != null) {
                            getContext().sendBroadcast(new Intent(getContext().getPackageName() + ".STOP_SERVICE"));
                        }
                        break;
                    }
                }
            }

            // They are removed by object, not position, for the same reason: the positions in
            // items refer to the list as it was before any removal.
            return selectedAlbums;
        }
        // Any type other than 1 or 2 deletes nothing and removes no rows.
        return new ArrayList<>();
    }

    /**
     * The MediaStore row is removed only after the file itself is deleted. A missing file changes
     * nothing, and a failed delete is only logged.
     */
    private void deleteFile(VideoFileData fileData) {
        File file = new File(fileData.path);
        if (file.exists()) {
            if (file.delete()) {
                int rowNumber = FileUtil.deleteMediaRow(getContext().getContentResolver(), fileData.id, isMusic);
                if (rowNumber > 0) {
                    Logger.d("delete row: " + rowNumber);
                }
            } else {
                Logger.d("delete failed: " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Leaves selection mode in the adapter and rebinds all rows so check marks go away.
     */
    private void exitSelectionMode() {
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
    }


    /**
     * 请求访问SD卡的文档树授权
     */
    private void openDocumentTree() {

        //SAF(Storage Access Framework)
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        //FLAG_GRANT_PERSISTABLE_URI_PERMISSION :
        // Flag indicating that a document selected by the user and at least one URL pointing to a document contained in the tree given by it are persisted across device reboots.
        int takeFlags = Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        // addFlags ORs flags in, so the intent ends up with the persistable, read and write grant
        // flags together.
        intent.addFlags(takeFlags);
        //FLAG_GRANT_READ_URI_PERMISSION : Temporary right to read the contents of the URI
        takeFlags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
        takeFlags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        intent.addFlags(takeFlags);

        // Request code 102 is what onActivityResult checks to recognise the tree picker's answer.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Any other request code is passed to super and otherwise ignored here.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {

                Uri treeUri = resultData.getData();
                Logger.d("RESULT_OK\n");
                Logger.d("uri origin：" + treeUri + "\n");
                // The decoded string is used only for logging. The checks below decode the URI
                // again on their own.
                String uriStr = treeUri == null ? "uri is NULL" : treeUri.toString();
                try {
                    uriStr = URLDecoder.decode(uriStr, "utf-8");
                    Logger.d("uri URLDecoded：" + uriStr + "\n");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                if (treeUri != null) {
                    //获取所有的外部卡列表,然后用当前的授权,与各卡的uuid进行比较,如果uuid匹配,则认为是同一列表
                    List<StorageUtils.StorageVolume> volumes = StorageUtils.getVolumes(getContext());
                    for (int i = 0; i < volumes.size(); i++) {
                        //如果相同uuid存在,那么认为是该volume,
                        StorageUtils.StorageVolume volume = volumes.get(i);
                        Logger.d("volume===>" + volume.toString());
                        //Returns the uuid of this volume.
                        String uuid = volume.getUuid();
                        if (uuid != null && !volume.isPrimary()) {
                            //如果不是主存储器,就检查uri是否与该卡片uuid一致,
                            //如果一致,并且选中的不是SD卡根目录,则提示用户请先选中整个SD卡的uri
                            try {
                                String strUri = URLDecoder.decode(treeUri.toString(), "utf-8");
                                if (strUri.contains(uuid)) {
                                    if (!("content://" + "com.android.externalstorage.documents/tree/" + uuid + ":").equals(strUri)) {
                                        //这个uri用户选中的不是SD卡的根目录
                                        //发起请求提示用户要选择SD卡的根目录作为授权
                                        requestSdCardAccess(volume.getDisplayName());
                                        return;
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // A tree that matches no secondary volume, for example one on primary storage,
                    // is also persisted, with read and write access.
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                    //否则持久化此treeUri的访问权限
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                } else {
                    Logger.d(" uri is null");
                }
            } else {
                Logger.d("RESULT_CANCELED\n");
            }
        }
    }

    /**
     * 提示用户授予SD卡的访问权限
     *
     * @param volumeName 存储卷的名称
     */
    private void requestSdCardAccess(String volumeName) {
        boolean isAlbum = type == 1;
        // The event name follows the type first and then the renaming flag, so in the album list a
        // dialog is always logged as a folder delete.
        AdAnalytics.logEvent(getContext(), isAlbum ? "FOLDER_DELETE_SD_DLG" : (renaming ? "VIDEO_RENAME_SD_DLG"
                : "VIDEO_DELETE_SD_DLG"), volumeName);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showSdCardPermissionDialog(volumeName, isAlbum));
        }
    }

    /**
     * The message includes the volume name, so the user can tell which card to pick in the tree
     * picker.
     */
    private void showSdCardPermissionDialog(String volumeName, boolean isAlbum) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.access_permission)
                .setMessage(getString(R.string.sdcard_permission_msg, volumeName))
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    onSdCardPermissionGranted(isAlbum, volumeName, dialogInterface, i);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    onSdCardPermissionCanceled(isAlbum, volumeName, dialogInterface, i);
                })
                .show();
    }

    /**
     * 授权删除动作,或者重命名动作
     */
    private void onSdCardPermissionGranted(boolean isAlbum, String volumeName, DialogInterface dialogInterface, int i) {
        openDocumentTree();

        String customEvent = isAlbum ? "FOLDER_DELETE_SD_DLG_OK"
                : (renaming ? "VIDEO_RENAME_SD_DLG_OK"
                : "VIDEO_DELETE_SD_DLG_OK") ;
        AdAnalytics.logEvent(getContext(), customEvent, volumeName);
    }

    /**
     * Cancelling only logs an event. The operation that asked for access has already stopped.
     */
    private void onSdCardPermissionCanceled(boolean isAlbum, String volumeName, DialogInterface dialogInterface, int i) {
        String customEvent = isAlbum ? ("FOLDER_DELETE_SD_DLG_CANCEL")
                : (renaming ? "VIDEO_RENAME_SD_DLG_CANCEL" : "VIDEO_DELETE_SD_DLG_CANCEL");
        AdAnalytics.logEvent(getContext(), customEvent, volumeName);
    }

    /**
     * Runs on its own thread for every selected file position. Files on a secondary volume are
     * renamed through their persisted tree URI, and the others through File.renameTo with a
     * MediaStore update. Each success changes the file data in memory and refreshes that row on
     * the UI thread.
     */
    private void renameItems(SparseBooleanArray items) {
        renaming = true;

        for (int i = 0; i < items.size(); i++) {
            int pos = items.keyAt(i);
            VideoFileData fileData = adapter.getVideoFile(pos);
            if (fileData == null)
                continue;
            File fileToRename = new File(fileData.path);
            Logger.d(" canWrite:" + fileToRename.canWrite());
            String[] components = new String[3];
            if (StorageUtils.findVolumeForFile(getContext(), fileToRename, components)) {
                //如果使用SD卡,则需要申请权限
                Uri uri = StorageUtils.findPersistedUri(getActivity(), components, this::requestSdCardAccess);
                //请求权限被取消,直接返回
                if (uri == null) {
                    // With no grant, the whole batch stops here. Files renamed earlier in the loop
                    // keep their new names.
                    return;
                }

                String newName = pendingName;
                // With several files, a 1-based counter keeps the names apart. "trip" becomes
                // "trip(1)", "trip(2)" and so on, in the order of the selected positions.
                if (items.size() > 1) {
                    newName = newName + String.format(Locale.getDefault(), "(%d)", i + 1);
                }

                // The extension from the old path is added only when the name has no dot.
                // "trip(2)" gets it, while "clip.avi(2)" already has a dot and stays as it is.
                int idx = newName.lastIndexOf(".");
                if (idx == -1) {
                    newName += FileUtil.getExtension(fileData.path);
                }


                String selection = components[1];

                boolean result = FileUtil.renameDocumentSelective(getContext(), uri, selection, fileData.path,
                        fileData.id,
                        newName, isMusic);

                if (result) {
                    // The in-memory path and name change only when the document rename succeeded,
                    // and the row is then rebound by position on the UI thread.
                    fileData.path = FileUtil.replaceFileName(fileData.path, newName);
                    fileData.name = newName;

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            refreshItemAt(pos);
                        });
                    }

                    AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_SUCCESS", MainVideoListFragment.class.getSimpleName());
                } else {
                    AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_FAILED", MainVideoListFragment.class.getSimpleName());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            showFileErrorToast(fileToRename);
                        });
                    }
                }
            } else {
                // Here the dot check runs on the typed name before the counter is added. With no
                // dot, the counter comes before the extension: "trip" becomes "trip(2)" followed
                // by the old extension.
                String extensionName = FileUtil.getExtension(fileData.path);
                //仅当没带后缀名的文件名时才加上后缀名
                int idx = pendingName.lastIndexOf(".");
                if (idx != -1) {
                    extensionName = "";
                }


                String newFileName;
                if (items.size() > 1) {
                    newFileName = pendingName + String.format(Locale.getDefault(), "(%d)" + extensionName, i + 1);
                } else {
                    newFileName = pendingName + extensionName;
                }

                String newPath = FileUtil.replaceFileName(fileData.path, newFileName);
                File newFile = new File(newPath);
                // The MediaStore record and the in-memory data change only when the file was
                // renamed and the fragment still has an activity.
                if (fileToRename.renameTo(newFile)) {
                    if (getActivity() != null) {
                        FileUtil.updateMediaRecord(getActivity().getContentResolver(), newPath, fileData.id, newFileName, isMusic);

                        Logger.d("renameTo true: " + newPath);
                        fileData.path = newPath;
                        fileData.name = newFileName;

                        getActivity().runOnUiThread(() -> {
                            //notify for refresh
                            refreshItem(pos);
                        });
                    }
                    AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_SUCCESS", MainVideoListFragment.class.getSimpleName());
                } else {
                    AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_FAILED", MainVideoListFragment.class.getSimpleName());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            showFileError(fileToRename);
                        });
                    }

                    Logger.d("renameTo false: " + newPath);
                }
            }
        }
    }

    /**
     * Used by the secondary volume rename path. It is a no-op if the adapter is gone.
     */
    private void refreshItemAt(int pos) {
        if (adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Used when a document rename fails. The text comes from a string resource followed by the
     * file's current name.
     */
    private void showFileErrorToast(File fileToRename) {
        Toast.makeText(getContext(), getString(R.string.file_for_rename_is_a_directory) + " for " + fileToRename.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used by the java.io.File rename path, and it works the same way as refreshItemAt.
     */
    private void refreshItem(int pos) {
        if (adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Used when File.renameTo fails, with the same text as showFileErrorToast.
     */
    private void showFileError(File file) {
        Toast.makeText(getContext(), getString(R.string.file_for_rename_is_a_directory) + " for " + file.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * These two fields are shared by the scroll listener and the floating button click, which both
     * run on the main thread.
     */
    boolean fabVisible;
    int scrollY;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A file list does not load by itself. It reuses the album lists that an earlier showData
        // cached on VideoAlbumLoader, and it shows the empty view if that cache is missing or
        // empty.
        if (type == 2) {
            if (isMusic) {
                if (VideoAlbumLoader.musicAlbums != null && VideoAlbumLoader.musicAlbums.size() > 0) {
                    adapter.setAlbums(VideoAlbumLoader.musicAlbums);
                } else {
                    updateEmptyView();
                }
            } else if (VideoAlbumLoader.videoAlbums != null && VideoAlbumLoader.videoAlbums.size() > 0) {
                adapter.setAlbums(VideoAlbumLoader.videoAlbums);
            } else {
                updateEmptyView();
            }


            if (getActivity() != null) {
                // A file list shows an up arrow and takes the album name as its title.
                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (ab != null) {
                    ab.setDisplayHomeAsUpEnabled(true);
                    ab.setDisplayUseLogoEnabled(false);
                    ab.setDisplayShowTitleEnabled(true);

                    ab.setTitle(this.album);
                }
            }
        } else {
            // Album lists always start a load here, which brings in the showLoading, showData or
            // showError callbacks.
            loadData(true);
        }
    }

    /**
     * The text depends on both the list type and the media kind. An empty album list also logs
     * NO_FOLDER.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            if (type == 1) {
                AdAnalytics.logEvent(getContext(), "NO_FOLDER", TAG);
                int label = isMusic ? R.string.empty_music_list : R.string.empty_video_list;
                mEmptyTextView.setText(label);
            } else {
                int label = isMusic ? R.string.empty_music_list_in_folder : R.string.empty_video_list_in_folder;
                mEmptyTextView.setText(label);
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * The album's position goes with its name, and the receiving screen uses them as the index and
     * album arguments.
     */
    public void openDetail(String albumName, int position) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        bundle.putString("album", albumName);
        bundle.putBoolean("isMusic", isMusic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The adapter's thread pool is shut down together with the view, since initViews makes a new
     * adapter for the next view. Unregistering here pairs with the registration in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        adapter.threadPool.shutdown();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // The event name ends in FOLDER for album lists and DETAIL for any other type.
        String eventName = "REFRESH_FRAGMENT_LIST_" + (type == 1 ? "FOLDER" : "DETAIL");
        AdAnalytics.logEvent(getContext(), eventName, TAG);
        // A swipe passes false, while the first load, the retry button and folder update events
        // pass true. The flag is interpreted by the presenter.
        loadData(false);
    }

    @Override
    public ContentResolver getContentResolver() {
        // getContext() is null once the fragment is detached, so this may only be called while the
        // fragment is attached.
        return getContext().getContentResolver();
    }

    @Override
    public void showEmpty() {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type == 1
                ? "FOLDER_ITEM_TYPE" : "DETAIL_ITEM_TYPE");
        bundle.putString("IS_MUSIC", isMusic ? "MUSIC" : "VIDEO");
        bundle.putString(AdConfig.messageKey, "Cursor is NULL or size is zero");
        AdAnalytics.logEventBundle(getContext(), "LOAD_DATA_FAILURE", bundle);
    }

    /**
     * The result replaces the static cache only when it is non-empty. An empty result adds
     * nothing, so a cache of 5 albums keeps those 5, which a later type 2 instance will read.
     */
    @Override
    public void showData(List<VideoAlbumData> albumDataList, boolean isLoadFromMediaQuery) {
        if (isMusic) {
            if (VideoAlbumLoader.musicAlbums == null) {
                VideoAlbumLoader.musicAlbums = new ArrayList<>();
            }
            if (albumDataList.size() > 0) {
                VideoAlbumLoader.musicAlbums.clear();
            }

            VideoAlbumLoader.musicAlbums.addAll(albumDataList);
        } else {
            if (VideoAlbumLoader.videoAlbums == null) {
                VideoAlbumLoader.videoAlbums = new ArrayList<>();
            }
            if (albumDataList.size() > 0) {
                VideoAlbumLoader.videoAlbums.clear();
                // The one-time guide is shown only for video lists that loaded at least one album.
                showLongPressGuide();
            }

            VideoAlbumLoader.videoAlbums.addAll(albumDataList);
        }

        PlaybackController playbackController = PlaybackController.getInstance(getActivity().getApplicationContext());
        // Sets favorite mode to its own current value, so PlaybackController applies that mode
        // again against the albums just loaded.
        playbackController.setFavoriteMode(playbackController.isFavoriteMode());

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (type == 2) {
            if (getActivity() != null) {
                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (ab != null) {
                    // The title comes from the albums already in the adapter, because setAlbums
                    // runs only further down. With index 4 and three albums, the app name is shown
                    // instead.
                    if (adapter.getAlbums().size() > index) {
                        album = adapter.getAlbums().get(index).albumName;
                        ab.setTitle(this.album);
                    } else {
                        ab.setTitle(getString(R.string.app_name));
                    }
                }
            }


            // The selection is set again only if the selected album currently has no files, for
            // example when this instance started with an empty cache.
            if (adapter.getSelectedAlbumFileCount() == 0) {
                adapter.setSelectedAlbum(album, index);
            }
        }
        adapter.setAlbums(albumDataList);
        // The empty view is set only for an empty result. For other results, hideLoading has
        // already hidden it.
        if (albumDataList.size() == 0) {
            updateEmptyView();
        }
    }

    private void showLongPressGuide() {
        SharedPreferences preferences = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // The guide shows once for each set of app data, since the flag is written false before
        // the dialog opens.
        if (preferences.getBoolean("longPress", true)) {
            preferences.edit().putBoolean("longPress", false).apply();

            View view = View.inflate(getContext(), R.layout.dialog_long_press_guide_layout, null);

            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext(),
                    R.style.MyGuideDlg)
                    .setView(view).show();
            Button button = view.findViewById(R.id.button);
            button.setOnClickListener((v) -> {
                dismissDialog(dialog, v);
            });
        }
    }

    /**
     * Static so the click handler holds only the dialog and no reference to the fragment.
     */
    private static void dismissDialog(android.support.v7.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void showError(Throwable throwable, boolean isLoadFromMediaQuery) {

        // A failed load always stops the spinner and refreshes the empty view. The retry button
        // inside that view calls loadData(true).
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        throwable.printStackTrace();
        Logger.d("onDataLoadFailed: " + throwable);

        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type == 1
                ? "FOLDER_ITEM_TYPE" : "DETAIL_ITEM_TYPE");
        bundle.putString("IS_MUSIC", isMusic ? "MUSIC" : "VIDEO");
        bundle.putString(AdConfig.messageKey, throwable.getMessage());
        AdAnalytics.logEventBundle(getContext(), "LOAD_DATA_FAILURE", bundle);

        updateEmptyView();
    }

    private void loadData(boolean isReload) {
        // The presenter receives a one-element argument array, holding "MUSIC" when isMusic is
        // set. The presenter decides what the array means.
        presenter.loadData(isReload, new Object[]{isMusic ? "MUSIC" : ""});
    }

    @Override
    public void showLoading() {
        // The checks keep the spinner from being set again when it is already in the wanted state.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A finished load also hides the empty view. showData and showError show it
        // again if needed.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    @OnClick(R.id.floatingActionButton)
    public void onViewClicked() {
        // The jump to the top is instant, with no smooth scroll, so no onScrolled events have to
        // bring the sum back to zero.
        mVideoListRCV.scrollToPosition(0);
        // Restarting the sum at 0 makes the next scroll count from the top. The button slides
        // out below, so it slides in again past 100 px.
        scrollY = 0;
        fabVisible = false;
        int margin = getResources().getDimensionPixelSize(R.dimen.dp75);
        ViewSlideAnimations.slideOut(mFloatingActionButton, margin, null);
    }

    @Override
    protected String getPageName() {
        // The page name covers four cases: album list or file list, each for music or for video.
        return type == 1 ?
                (isMusic ? "p_music" : "p_video") :
                (isMusic ? "p_music_detail" : "p_video_detail");
    }
}
