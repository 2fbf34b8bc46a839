/*
 * Shows download records in a list or grid and lets each row be started, paused, renamed, deleted
 * or played. Pages are loaded through a presenter, which calls back into showData, hideLoading and
 * showError. Running tasks live in the static map DownloadHelper.downloadTasks, keyed by download
 * id: starting puts a task there, while pausing and deleting cancel it and take it out, and
 * onDestroy clears the row holders of every task left. The fragment is registered on EventBus only
 * while its view exists, so refresh events can reload the list and ad events can redraw it.
 * Renames run on a plain worker thread that posts back to the UI thread, and deletes run through
 * RxJava on the io scheduler.
 */
package com.dallavel.gplayer.comm.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.appnext.nativeads.NativeAd;
import com.duapps.ad.DuNativeAd;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.ads.model.AppnextNativeAdHolder;
import com.dallavel.gplayer.ads.model.DuNativeAdHolder;
import com.dallavel.gplayer.comm.DownloadHelper;
import com.dallavel.gplayer.comm.LoadMoreScrollHelper;
import com.dallavel.gplayer.comm.R;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.comm.database.DownloadDao;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.liulishuo.okdownload.DownloadTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.jaylin.mvparch.Logger;

/**
 * One object serves as the presenter's view, the adapter's row listener and the swipe-to-refresh
 * listener, so all callbacks land on the same adapter and state.
 */
public class VideoDownloadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DownloadItemListener, DownloadView {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_STATE = "state";
    /**
     * A value of 1 or less gives a vertical list; a larger value gives a grid with that many
     * columns.
     */
    private int columnCount = 1;
    /**
     * Stays -1 when no arguments were given, which picks the dialog layout without swipe refresh.
     * The value 2 marks the completed list: start and pause are hidden, delete asks first, a tap
     * plays the row and every refresh event reloads it.
     */
    private int state = -1;
    /**
     * The ad fields are set by the ad event handlers; being static, the latest ads are shared by
     * every instance of this fragment.
     */
    public static DuNativeAd duNativeAd;
    public static NativeAd appnextAd;

    private DownloadItemListener listener;
    private MyVideoDownloadRecyclerViewAdapter adapter;

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    /**
     * Looked up by hand only for the full layout, so it stays null in the dialog layout (state
     * -1); each use checks it for null first.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in onCreate, before any view exists, so the load in onActivityCreated can use it.
     */
    DownloadListPresenter presenter;
    Unbinder unbinder;
    /**
     * Written on the UI thread by the rename dialog's OK button and read by doRename on its worker
     * thread. It holds the last name typed, for whichever row was renamed last.
     */
    private String newFileName;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoDownloadFragment() {
    }

    /**
     * The values go into the arguments Bundle so they survive the framework rebuilding the
     * fragment through the empty constructor.
     */
    public static VideoDownloadFragment newInstance(int columnCount, int state) {
        VideoDownloadFragment fragment = new VideoDownloadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt(ARG_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults remain: one column and state -1.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            state = getArguments().getInt(ARG_STATE);
        }

        presenter = new DownloadListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A state of -1 means the compact dialog layout; any other state gets the layout with
        // pull-to-refresh.
        View view = state != -1 ?
                inflater.inflate(R.layout.fragment_videodownload_list, container, false) :
                inflater.inflate(R.layout.fragment_videodownload_dlg_list, container, false);
        if (state != -1) {
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        }

        // Binding runs after inflation and fills mRecyclerView from R.id.list, so both layouts
        // must contain that id or binding throws.
        unbinder = ButterKnife.bind(this, view);

        // Set the adapter
        Context context = view.getContext();

        if (columnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        // The adapter starts empty; the first load in onActivityCreated fills it through showData.
        adapter = new MyVideoDownloadRecyclerViewAdapter(new ArrayList<>(), this);
        mRecyclerView.setAdapter(adapter);

        // Returning false declines every drag event that reaches the list.
        mRecyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return false;
            }
        });

        // Scrolling near the end asks loadMore for the next page, while onNoMoreData only shows a
        // toast.
        mRecyclerView.addOnScrollListener(LoadMoreScrollHelper.create(10, new LoadMoreScrollHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.log("onLoadMore");
                VideoDownloadFragment.this.loadMore();
            }

            @Override
            public void onNoMoreData() {
                Logger.log("scrollToBottom");
                Toast.makeText(VideoDownloadFragment.this.getContext(), VideoDownloadFragment.this.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            }
        }));

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        }
        // Paired with onDestroyView, so a rebuilt view subscribes again.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * The current item count goes to the presenter as the third argument of a non-refresh load;
     * with 20 rows shown it calls loadData(false, state, 20). An empty adapter makes a full
     * refresh instead and shows the spinner when the layout has one.
     */
    private void loadMore() {
        int size = adapter.getItemCount();
        if (presenter != null) {
            if (size > 0) {
                presenter.loadData(false, state, size);
            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                presenter.loadData(true, state);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first refresh runs here, once the host activity exists, and fills the still-empty
        // adapter.
        presenter.loadData(true, state);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void showData(List<DownloadInfo> data, boolean isRefresh) {
        if (data != null && data.size() > 0) {
            if (isRefresh) {
                adapter.replaceItems(data);
            } else {
                adapter.appendItems(data);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDataEmpty() {
    }

    @Override
    public void showError(Throwable throwable, boolean isRefresh) {
        if (!isRefresh) {
            Logger.log("more:" + throwable);
        } else {
            Logger.log(throwable);
        }
    }

    @Override
    public void hideLoading() {
        // Stops the spinner only if it exists and is spinning, so the dialog layout skips this.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the thread that posted the event. The
     * completed list (state 2) reloads on every event, and the other lists reload only when
     * fromBrowser is set. An event made with the empty constructor therefore reloads the completed
     * list alone.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(DownloadRefreshEvent refreshEvent) {

        Logger.log("onEvent:" + state);
        if (state == 2) {
            Logger.log("update reload downloaded");
            presenter.loadData(true, state);
        } else {
            if (refreshEvent.fromBrowser) {
                Logger.log("update reload from browser");
                presenter.loadData(true, state);
            }
        }
    }

    /**
     * The row's own state decides the action. A downloading row with a task in the map is paused,
     * and one without a task is started again. A paused row is started. In the completed list, a
     * row with a save path goes to the player listener, and one without shows an error toast.
     */
    @Override
    public void onItemAction(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        AdAnalytics.logEvent(getContext(), state == 2 ? "CLICK_DOWNLOAD_COMPLETE_ITEM" : "CLICK_DOWNLOAD_ITEM", "");
        // 1: downloading
        if (holder.item.state == 1) {
            DownloadTask task = DownloadHelper.downloadTasks.get(holder.item.downloadId);
            if (task != null) {
                AdAnalytics.logEvent(getContext(), "CLICK_ITEM_PAUSE_DOWNLOAD", "");
                pauseTask(holder, task);
            } else {
                AdAnalytics.logEvent(getContext(), "RESUME_DOWNLOAD", "");
                startDownload(holder);
            }
        // 0: paused
        } else if (holder.item.state == 0) {
            startDownload(holder);
        } else if (state == 2) {
            String path = holder.item.videoSavePath;
            if (path == null) {
                Toast.makeText(getContext(), R.string.parse_file_path_error, Toast.LENGTH_SHORT).show();
                return;
            }
            DownloadHelper.playerListener.onStartVideoPlayer(holder.item);
        }
    }

    /**
     * Cancels the task and removes it from the shared map, so the next tap on the row takes the
     * start path. The size label is set to the downloaded bytes over the total, each formatted as
     * a file size, and then the whole list is redrawn.
     */
    private void pauseTask(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder, DownloadTask task) {
        task.cancel();
        DownloadHelper.downloadTasks.remove(holder.item.downloadId);
        String sizeText = Formatter.formatFileSize(holder.mSizeTv.getContext(), holder.item.videoSizeOffset)
                + "/" + Formatter.formatFileSize(holder.mSizeTv.getContext(), holder.item.videoSize);
        holder.mSizeTv.setText(sizeText);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMenuClick(View view, final MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        AdAnalytics.logEvent(getContext(), "OPEN_ITEM_MENU_DOWNLOAD", "");
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.download);
        // The completed list hides start and pause, since those rows have nothing left to
        // download.
        if (state == 2) {
            popupMenu.getMenu().findItem(R.id.start).setVisible(false);
            popupMenu.getMenu().findItem(R.id.pause).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            // Start does nothing while the row already has a task in the map, so no second task is
            // made for the same download.
            if (id == R.id.start) {
                DownloadTask task = DownloadHelper.downloadTasks.get(holder.item.downloadId);
                if (task == null) {
                    AdAnalytics.logEvent(getContext(), "MENU_START_DOWNLOAD", "");
                    startDownload(holder);
                }
                return true;
            }
            if (id == R.id.pause) {
                AdAnalytics.logEvent(getContext(), "MENU_PAUSE_DOWNLOAD", "");
                // Pause only acts when a task is running; a row with no task is left as it is.
                DownloadTask task = DownloadHelper.downloadTasks.get(holder.item.downloadId);
                if (task != null) {
                    pauseTask(holder, task);
                }
                return true;
            }
            if (id == R.id.delete) {
                AdAnalytics.logEvent(getContext(), "DELETE_DOWNLOAD", "");
                // Only completed downloads ask for confirmation; the others are removed at once.
                // In both cases the database row is deleted and a running task stopped; the file
                // stays.
                if (state == 2) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.delete)
                            .setMessage(R.string.file_delete_msg)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                                AdAnalytics.logEvent(getContext(), "DELETE_SAVED_DOWNLOAD_FILE", "");
                                deleteFromDatabase(holder.item);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                dialog.dismiss();
                                AdAnalytics.logEvent(getContext(), "CANCEL_DOWNLOAD_DELETE", "");
                            }).show();
                } else {
                    deleteFromDatabase(holder.item);
                }
                return true;
            }
            // Rename opens the same dialog that startDownload opens when a file name is already
            // taken.
            if (id == R.id.rename) {
                showRenameDialog(holder);
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Fills in the current name and selects only the part before the last dot, so typing replaces
     * the base name and keeps the extension. For "clip.mp4" the selection covers "clip"; a name
     * with no dot is filled in with nothing selected.
     */
    private void showRenameDialog(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        AdAnalytics.logEvent(getContext(), "RENAME_DOWNLOAD", "");
        View dialogView = View.inflate(getContext(), R.layout.input_new_name_dlg, null);
        final TextInputEditText editText = dialogView.findViewById(R.id.editText);
        if (!TextUtils.isEmpty(holder.item.name)) {
            int lastDotIndex = holder.item.name.lastIndexOf(".");
            editText.setText(holder.item.name);
            if (lastDotIndex != -1) {
                editText.setSelection(0, lastDotIndex);
            }
        }

        editText.requestFocus();

        // Read after the field is filled in, so it equals the trimmed current name, or is empty
        // when the row had none.
        final String originFileName = editText.getText().toString().trim();
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.rename_file)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // An empty name, or one equal to the original, only shows the hint. A new name
                    // is stored in newFileName and the database update runs on a new thread, off
                    // the UI thread.
                    newFileName = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(newFileName)) {
                        Toast.makeText(getContext(), R.string.input_new_file_name_hint,
                                Toast.LENGTH_SHORT).show();
                    } else if (newFileName.equals(originFileName)) {
                        Toast.makeText(getContext(), R.string.input_new_file_name_hint,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        try {
                            new Thread(() -> runRename(holder)).start();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    AdAnalytics.logEvent(getContext(), "DOWNLOAD_RENAME_CANCEL", "");
                }).create();

        alertDialog.show();
        alertDialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Toggles the soft keyboard so the focused field can be typed into at once.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void runRename(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        doRename(holder);
    }

    /**
     * Adds the old extension only when the new name has no dot. "holiday" for "clip.mp4" becomes
     * "holiday" plus what FileUtil.getExtension returns for "clip.mp4", while "holiday.mkv" is
     * kept as typed. The in-memory item takes the new name before the write, and only the NAME
     * column in the database is updated, not a file on disk.
     */
    private void doRename(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        if (holder.item == null) {
            return;
        }

        String extension = FileUtil.getExtension(holder.item.name);
        String postfix = newFileName.lastIndexOf(".") != -1 ? "" : extension;
        String fileName = newFileName + postfix;
        holder.item.name = fileName;
        // Read once: the fragment may detach while this thread runs.
        final Activity activity = getActivity();
        if (activity != null) {
            int result = DownloadDao.updateDownloadColumn(activity, "NAME"
                    , holder.item.downloadId, fileName);
            // A positive count of changed rows counts as success. UI work goes through
            // runOnUiThread because this method runs on the rename thread.
            if (result > 0) {
                activity.runOnUiThread(() -> notifyItemChanged(holder));
                AdAnalytics.logEvent(activity, "DOWNLOAD_RENAME_SUCCESS", "");
            } else {
                AdAnalytics.logEvent(activity, "DOWNLOAD_RENAME_FAILED", "");
                activity.runOnUiThread(() -> showRenameFailed(holder));
                Logger.log("renameTo false: " + holder.item.name);
            }
        }
    }

    /**
     * The position is looked up from the holder's view at the moment the call runs, not stored
     * earlier.
     */
    private void notifyItemChanged(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        if (adapter != null && mRecyclerView != null) {
            int adapterPosition = mRecyclerView.getChildAdapterPosition(holder.itemView);
            adapter.notifyItemChanged(adapterPosition);
        }
    }

    private void showRenameFailed(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        Toast.makeText(getContext(), getString(R.string.rename_failed) + " for " + holder.item.name, Toast.LENGTH_SHORT).show();
    }

    /**
     * A running task of the row is cancelled and leaves the shared map first. A delete that
     * matches no row ends as an IllegalStateException, so the failure toast normally
     * comes from the error handler. The results are handled on the main thread, where the adapter
     * and toasts are touched.
     */
    @SuppressLint("CheckResult")
    private void deleteFromDatabase(DownloadInfo info) {
        DownloadTask task = DownloadHelper.downloadTasks.remove(info.downloadId);
        if (task != null) {
            task.cancel();
        }
        Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(VideoDownloadFragment.this.getContext());
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // Removes the row of the download table whose _id equals the item's downloadId.
                int rows = database.delete("download", "_id=?", new String[]{String.valueOf(info.downloadId)});
                if (rows > 0) {
                    emitter.onNext(rows);
                } else {
                    emitter.onError(new IllegalStateException("delete failed"));
                }
                database.close();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> {
                    if (rows > 0) {
                        // Removes the row from the adapter only after the database delete
                        // succeeded, so the list and the table agree.
                        adapter.removeItem(info);
                        Toast.makeText(VideoDownloadFragment.this.getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VideoDownloadFragment.this.getContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    Logger.log(throwable);
                    Toast.makeText(VideoDownloadFragment.this.getContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Returns at once if the row already has a task. A row with a save path keeps the last path
     * segment of that path as its file name, so the task targets the same file again. A row
     * without a save path uses its name, and if a file of that name already exists in the first
     * external downloads directory, the user is asked to rename it and nothing is downloaded.
     */
    private void startDownload(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder holder) {
        DownloadTask queuedTask = DownloadHelper.downloadTasks.get(holder.item.downloadId);
        if (queuedTask != null) {
            Logger.log("download:task in queue");
            return;
        }

        // Index 0 is the app's primary external files directory for downloads, and all downloads
        // are written there.
        File[] storage = getContext().getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
        String name;

        if (!TextUtils.isEmpty(holder.item.videoSavePath)) {
            name = Uri.parse(holder.item.videoSavePath).getLastPathSegment();
        } else {
            name = holder.item.name;
            //name exists already in default download path
            File f = new File(storage[0], name);

            //for check file exists
            if (f.exists()) {
                new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.ic_error_black_24dp)
                        .setTitle(R.string.download_warning_title)
                        .setMessage(R.string.download_file_name_exists)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            showRenameDialog(holder);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
                return;
            }
        }

        // Progress callbacks come at most once every 300 ms, which limits how often the list
        // redraws.
        DownloadTask task = new DownloadTask.Builder(holder.item.videoUrl, storage[0].getAbsolutePath(), name)
                .setMinIntervalMillisCallbackProcess(300)
                .build();

        // The listener keeps the holder for progress updates. On completion the row leaves this
        // list; other changes redraw the whole list when an adapter exists.
        task.enqueue(new DownloadTaskListener(holder, new DownloadTaskListener.DownloadCallback() {
            @Override
            public void onDownloadCompleted(DownloadInfo downloadInfo) {
                if (adapter != null) {
                    adapter.removeItem(downloadInfo);
                }
            }

            @Override
            public void onDownloadChanged() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }));
        // Added after enqueue. Later taps, menu actions and onDestroy find the task through this
        // map entry.
        DownloadHelper.downloadTasks.put(holder.item.downloadId, task);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the list from the start, the same call as the first load.
        presenter.loadData(true, state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DuNativeAdHolder holder) {
        // Only the ad for this slot is kept. The field is static, so every instance of this
        // fragment shares it; the redraw lets the adapter show it.
        if (holder.slotId == 161326) {
            duNativeAd = holder.nativeAd;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppnextNativeAdHolder holder) {
        // Matches the placement by that literal string; the handler is otherwise the same as the
        // Du ad handler.
        if (holder.placementId.equals("APPNEXT_DOWNLOAD_PLACEMENT_ID")) {
            appnextAd = holder.nativeAd;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Downloads keep running after the fragment is destroyed; only each listener's holder is
        // cleared, so later callbacks no longer touch this fragment's rows. The cast relies on
        // each task having been enqueued with a DownloadTaskListener, as startDownload does.
        for (long key : DownloadHelper.downloadTasks.keySet()) {
            DownloadTask task = DownloadHelper.downloadTasks.get(key);
            if (task != null) {
                DownloadTaskListener listener = (DownloadTaskListener) task.getListener();
                listener.viewHolder = null;
            }
        }
    }
}
