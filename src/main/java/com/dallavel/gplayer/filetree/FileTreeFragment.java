/*
 * Shows the entries of one directory in a scrolling list and lets the user open, rename, delete or
 * share them. The root path and title come from the fragment arguments, and the list is filled by
 * FileListPresenter through the FileListView callbacks. A row tap goes through the adapter to
 * onFileSelected: folders are handed to the host activity, and files are played or offered to
 * other apps. The More button opens a popup menu whose actions run on worker threads and then post
 * their UI updates back to the main thread. Rename and delete both edit the adapter's list in
 * place. Files on a removable volume need a persisted document-tree grant, which is requested
 * through a dialog and the system folder picker.
 */
package com.dallavel.gplayer.filetree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.BaseFragment;
import com.dallavel.gplayer.MainVideoListFragment;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.ads.AdHolder;
import com.dallavel.gplayer.ads.AdManager;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.dialog.ViewSlideAnimations;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.storage.StorageUtils;
import com.dallavel.gplayer.storage.StorageUtils.StorageVolume;
import top.jaylin.mvparch.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileTreeFragment extends BaseFragment implements FileListView, FileClickListener {

    /**
     * This is the simple name of FileTreeActivity, not of this fragment, and it is passed as the
     * label argument of several analytics events.
     */
    private static final String TAG = FileTreeActivity.class.getSimpleName();

    /**
     * Implemented by the host activity and picked up in onAttach. openFileOrDirectory calls it
     * from the worker thread that onFileSelected starts, not from the main thread.
     */
    public interface OnDirectoryOpenListener {
        /**
         * Called when a new folder is selected
         */
        public void onDirectoryOpen(File directory);
    }

    /**
     * Stays null when the host does not implement the interface, and then tapping a folder does
     * nothing.
     */
    OnDirectoryOpenListener directoryListener;

    /**
     * The entry currently being opened by a worker thread. It is cleared when that thread
     * finishes.
     */
    File currentDirectory;
    FileListPresenter presenter;
    private String rootPath;

    /**
     * True while a worker started by onFileSelected is running. It only suppresses a repeat tap on
     * that same entry, so a tap on a different entry starts another thread.
     */
    AtomicBoolean loading = new AtomicBoolean();

    @BindView(R.id.fileTreeRCV)
    RecyclerView mFileTreeRCV;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.floatingActionButton)
    FloatingActionButton mFloatingActionButton;
    @BindView(R.id.llContainer)
    LinearLayout mAdmobBannerContainer;

    private Unbinder unbinder;

    private FileTreeAdapter adapter;

    /**
     * Running sum of vertical scroll deltas, used as an estimate of the distance from the top. The
     * button click resets it to 0.
     */
    private int scrollY;
    /**
     * Whether the scroll-to-top button has been slid in, so that each slide animation starts only
     * once per crossing.
     */
    private boolean fabVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_tree_layout, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Vertical, non-reversed list.
        mFileTreeRCV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new FileTreeAdapter();
        mFileTreeRCV.setAdapter(adapter);
        // The fragment receives row taps and More-button taps through FileClickListener.
        adapter.setListener(this);

        mFileTreeRCV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mSwipeRefreshLayout != null) {
                    boolean isRefreshing = mSwipeRefreshLayout.isRefreshing();
                    // Row entry animations run only while the list is moving and no refresh is
                    // showing. Once the list goes idle they are switched off, so a data reload
                    // does not animate every row.
                    adapter.setAnimationEnabled(!isRefreshing && newState != RecyclerView.SCROLL_STATE_IDLE);
                } else {
                    adapter.setAnimationEnabled(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, scroll deltas of 60 and then 50 give 110, which is above 100, so
                // the button slides in. It slides out only after scrolling back until the sum is 0
                // or less, and values from 1 to 100 change nothing.
                scrollY += dy;
                int slideDistance = getResources().getDimensionPixelSize(R.dimen.dp75);
                Logger.log("scrollY:" + scrollY);
                if (scrollY > 100 && !fabVisible) {
                    fabVisible = true;
                    ViewSlideAnimations.slideIn(mFloatingActionButton, slideDistance, null);
                } else if (scrollY <= 0 && fabVisible) {
                    fabVisible = false;
                    ViewSlideAnimations.slideOut(mFloatingActionButton, slideDistance, null);
                }
                // A negative dy means the finger moved the content down, and onBindViewHolder then
                // makes new rows enter from above.
                adapter.setScrollingUp(dy < 0);
            }
        });

        // The arguments must contain ".root", because loadRootDirectory builds a File from this
        // value on every load.
        rootPath = getArguments().getString(".root");

        // Pull-to-refresh reloads the root directory and never the folder the user was last in.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadRootDirectory());

        // The presenter must exist before the first loadRootDirectory call below.
        presenter = new FileListPresenter(this);

        setupBannerAd();

        loadRootDirectory();
    }

    private void setupBannerAd() {
        // The banner is added only when both remote-config flags are true. Otherwise the container
        // keeps only its layout children.
        boolean isOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean setupBanner = FirebaseRemoteConfig.getInstance().getBoolean("file_banner");
        if (isOpen && setupBanner) {
            AdView adView = new AdView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 5dp bottom margin is converted to pixels, for example 10 px at a density of 2.0.
            params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()));
            // Index 0 places the banner above the other children of the container.
            mAdmobBannerContainer.addView(adView, 0, params);
            adView.setId(R.id.itemAdView);
            AdManager.loadBanner(adView, "ca-app-pub-0000000000000000/0000000000");
        }
    }

    private void loadRootDirectory() {
        File rootDir = new File(rootPath);
        // A missing path, or one that is not a directory, leaves the list as it is, with no
        // spinner and no error.
        if (rootDir.exists() && rootDir.isDirectory()) {  // Open root directory
            presenter.loadData(true, rootPath);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String fileName = getArguments().getString(".fileName");
        // The activity title comes from the ".fileName" argument.
        getActivity().setTitle(fileName);
    }

    @Override
    public void showData(List<File> files, boolean fromCache) {
        // The adapter keeps this list object itself, so the later in-place rename and delete edits
        // change the same list.
        adapter.setFiles(files);
    }

    @Override
    public void showError(Throwable error, boolean rightNow) {
        Logger.log(error);
        // The load error stays visible until the user taps Reload, which reloads the root. The
        // rightNow flag is not used here.
        Snackbar.make(mSwipeRefreshLayout, R.string.load_error, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.reload, this::onReloadClicked)
                .show();
    }

    private void onReloadClicked(View v) {
        loadRootDirectory();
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
    public void onDestroyView() {
        super.onDestroyView();
        // The bound view fields become unusable after this, so callbacks that arrive later must
        // not touch them.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDirectoryOpenListener) {
            directoryListener = (OnDirectoryOpenListener) context;
        }
    }

    @Override
    public void onFileSelected(File file) {
        // A new load starts when nothing is loading or when the tapped entry differs from the one
        // being opened.
        if (!loading.get() || !file.equals(currentDirectory)) {
            loading.set(true);
            currentDirectory = file;
            // The open runs on a plain thread, because permission checks and the MIME lookup touch
            // the file system and a content provider.
            new Thread(() -> loadDirectoryInBackground(file)).start();
        }
    }

    private void loadDirectoryInBackground(File file) {
        openFileOrDirectory(file);

        // For a folder the flag clears only after the listener returns.
        loading.set(false);
        currentDirectory = null;
    }


    private void openFileOrDirectory(File file) {
        // A folder goes to the host. Anything else is treated as a file, including a path that no
        // longer exists.
        if (file.exists() && file.isDirectory()) {  // Open sub-directory
            if (directoryListener != null) {
                directoryListener.onDirectoryOpen(file);
            }
        } else {
            // The denial is shown only when the file is unreadable and setReadable also fails. If
            // the activity is already gone, the method goes on and tries to open the file anyway.
            if (!file.canRead() && !file.setReadable(true) && getActivity() != null) {
                // No read permission
                getActivity().runOnUiThread(this::showPermissionDenied);
                return;
            }


            String fileName = file.getAbsolutePath();

            // One-element out-parameter that findFileUriWithMime fills with the MIME type, or
            // leaves null.
            String mimeTypeStr[] = new String[1];
            Uri uri = FileUtil.findFileUriWithMime(getContext(), fileName, mimeTypeStr);
            Intent intent;
            String mimeType = mimeTypeStr[0];

            if (mimeType != null) {  // Open file with user selected app
                boolean isAudio = mimeType.startsWith("audio");
                // For example, "audio/mpeg" and "video/mp4" both go to the built-in player, with
                // isAudio true only for the first.
                if (mimeType.startsWith("video") || isAudio) {
                    VideoLauncher.playUri(getContext(), 1, uri, fileName, file.getName(), isAudio);
                    return;
                }

                // Other known types are offered to external apps with both the data and the type
                // set.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
            } else {
                // Without a type, the chooser matches apps on the URI alone.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
            }

            // resolveActivity checks that at least one app can handle the intent before the
            // chooser is shown.
            if (intent.resolveActivity(getContext().getPackageManager()) != null && getActivity() != null) {

                final Intent finalIntent = intent;
                getActivity().runOnUiThread(() -> launchChooser(finalIntent));
            } else {
                if (mimeType == null) {
                    mimeType = "";
                }
                // Slashes become underscores, so "application/pdf" logs
                // "OPEN_FILE_INTENT_FAILEDapplication_pdf". A null type logs just the prefix.
                AdAnalytics.logEvent(getContext(), "OPEN_FILE_INTENT_FAILED" + mimeType.replace("/", "_"), TAG);
            }
        }
    }

    /**
     * The OK action only closes the snackbar, because its handler is empty.
     */
    private void showPermissionDenied() {
        // No read permission
        Snackbar.make(mSwipeRefreshLayout, R.string.read_permission_denied, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, FileTreeFragment::onSnackbarAcknowledged)
                .show();
    }

    private static void onSnackbarDismissed(View unused) {
    }

    private static void onSnackbarAcknowledged(View unused) {
    }

    /**
     * Any failure while starting the chooser is logged and reported with the read-permission
     * message.
     */
    private void launchChooser(Intent intent) {
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
        } catch (Throwable e) {
            Logger.log(e);
            Snackbar.make(mSwipeRefreshLayout, R.string.read_permission_denied, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, FileTreeFragment::onSnackbarDismissed)
                    .show();
        }
    }


    /**
     * Runs as the callback that findPersistedUri receives from rename and delete, which both run
     * off the main thread. The dialog is therefore posted to the UI thread. The volume name is
     * also used as the analytics label.
     */
    private void requestSdCardAccess(String message) {
        AdAnalytics.logEvent(getContext(), "External_SD_DLG", message);
        getActivity().runOnUiThread(() -> showSdCardDialog(message));
    }

    /**
     * OK opens the system folder picker. Cancel only logs an event.
     */
    private void showSdCardDialog(String name) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.access_permission)
                .setMessage(getString(R.string.sdcard_permission_msg, name))
                .setPositiveButton(R.string.ok, (di, which) -> onSdCardConfirmed(name, di, which))
                .setNegativeButton(R.string.cancel, (di, which) -> onSdCardCancelled(name, di, which))
                .create().show();
    }

    private void onSdCardCancelled(String name, DialogInterface unused1, int unused2) {
        AdAnalytics.logEvent(getContext(), "External_SD_DLG_CANCEL", name);
    }

    private void onSdCardConfirmed(String name, DialogInterface unused1, int unused2) {
        launchDocumentTreePicker();
        AdAnalytics.logEvent(getContext(), "External_SD_DLG_OK", name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used by launchDocumentTreePicker.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                Logger.log("RESULT_OK" + "\n");
                Logger.log("uri origin：" + treeUri + "\n");

                // The decoded string only feeds the log line. The volume check below decodes the
                // URI again on its own.
                String decodedStr = treeUri == null ? "uri is NULL" : treeUri.toString();
                try {
                    decodedStr = URLDecoder.decode(decodedStr, "utf-8");
                    Logger.log("uri URLDecoded：" + decodedStr + "\n");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The URI is decoded so that "%3A" becomes ":" before it is compared.
                if (treeUri != null) {
                    ArrayList<StorageVolume> volumes = StorageUtils.getVolumes(getContext());
                    for (int i = 0; i < volumes.size(); i++) {
                        StorageVolume storageVolume = volumes.get(i);
                        Logger.log("volume===>" + storageVolume.toString());
                        String volumeId = storageVolume.getUuid();
                        // Only removable volumes that report a UUID are checked, and the primary
                        // volume is skipped.
                        if (volumeId != null && !storageVolume.isPrimary()) {
                            try {
                                String uriStr = URLDecoder.decode(treeUri.toString(), "utf-8");
                                // The pick must be the root of that volume. With UUID "ABCD-1234",
                                // "…/tree/ABCD-1234:" is accepted. "…/tree/ABCD-1234:Movies"
                                // contains the UUID but is not the root, so the dialog is shown
                                // again and nothing is persisted.
                                if (uriStr.contains(volumeId)
                                        && !("content://com.android.externalstorage.documents/tree/" + volumeId + ":").equals(uriStr)) {
                                    requestSdCardAccess(storageVolume.getDisplayName());
                                    return;
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A URI that matches no removable volume reaches this point and is persisted
                    // too.
                    int rwFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                    // Persisting the grant lets findPersistedUri find it again after a restart,
                    // with both read and write access.
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri, rwFlags); // 获取读写权限
                } else {
                    Logger.log(" uri is null");
                }
            } else {
                Logger.log("RESULT_CANCELED" + "\n");
            }

        }
    }


    /**
     * The persistable, read and write flags let onActivityResult call takePersistableUriPermission
     * on the chosen tree.
     */
    private void launchDocumentTreePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Choose a directory using the system's file picker.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 102);
    }


    @Override
    public void onItemClick(View anchor, File file) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        // Popup gravity is set only on Android M and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupMenu.setGravity(Gravity.START);
        }
        popupMenu.inflate(R.menu.filetree_menu);
        popupMenu.setOnMenuItemClickListener(item -> onFileMenuItemSelected(file, anchor, item));
        popupMenu.show();
    }

    /**
     * Only Open returns true. Rename, delete and share fall through to return false.
     */
    private boolean onFileMenuItemSelected(File file, View anchor, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rename:
                // The adapter position was stored as the More button's tag in onBindViewHolder,
                // and the rename writes the new File back at that index.
                int position = (int) anchor.getTag();
                showRenameDialog(file, position);
                break;
            case R.id.delete:
                deleteWithProgress(file);
                break;
            case R.id.open:
                if (file.isDirectory()) {
                    Toast.makeText(getContext(), R.string.is_directory, Toast.LENGTH_SHORT).show();
                } else {
                    // The MIME out-value is thrown away, and any file is passed to the player as
                    // non-audio.
                    Uri uri = FileUtil.findFileUriWithMime(getContext(), file.getAbsolutePath(), new String[1]);
                    VideoLauncher.playUri(getContext(), 1, uri, file.getAbsolutePath(), file.getName(), false);
                }
                return true;
            case R.id.share:
                try {
                    // Sharing runs off the main thread because findFileUri is resolved before the
                    // chooser opens.
                    new Thread(() -> shareInBackground(file)).start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    private void shareInBackground(File file) {
        shareFile(file);
    }

    private void shareFile(File file) {
        Intent shareFileintent = new Intent();
        String filePath = file.getPath();
        // The type comes from the text after the last dot of the whole path. For example,
        // "/x/clip.mp4" gives "mp4" and usually "video/mp4". With no dot, no type is set.
        int lastDotIndex = filePath.lastIndexOf(".");
        if (lastDotIndex != -1) {
            String fileExt = filePath.substring(lastDotIndex + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
            if (!TextUtils.isEmpty(type)) {
                shareFileintent.setType(type);
            }
        }

        shareFileintent.setAction(Intent.ACTION_SEND);
        Uri uri = FileUtil.findFileUri(getContext(), filePath);
        Logger.log("uir:" + uri);
        // Without a content URI there is nothing to attach, so a toast reports the failure
        // instead.
        if (uri != null) {
            shareFileintent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the attached URI.
            shareFileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> startShareChooser(shareFileintent));
            }
            // The share event is logged even when the activity is gone and no chooser was shown.
            AdAnalytics.logEvent(getContext(), "FILE_SHARE", TAG);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showShareFailed);
            }
        }
    }

    private void startShareChooser(Intent shareFileintent) {
        startActivity(Intent.createChooser(shareFileintent, getString(R.string.share)));
    }

    private void showShareFailed() {
        Toast.makeText(getContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Written on the UI thread by onRenameConfirmed and read by renameFile on the worker thread,
     * so it must be set before that thread starts.
     */
    private String newName;

    private void showRenameDialog(File selectedVideo, int position) {
        // The event is logged before the context check, so it is also logged for a rename that
        // never opens.
        AdAnalytics.logEvent(getContext(), "FOLDER_RENAME", TAG);
        if (getContext() == null || getContext().getContentResolver() == null) {
            return;
        }
        View view = View.inflate(getContext(), R.layout.input_new_name_dlg, null);
        final TextInputEditText editText = view.findViewById(R.id.editText);
        String sourceName = selectedVideo.getName();
        // Only the base name is pre-selected. For "movie.mp4" the selection is 0..5, "movie", so
        // typing replaces the name and keeps ".mp4".
        if (!TextUtils.isEmpty(sourceName)) {
            int lastDotIndex = sourceName.lastIndexOf(".");
            editText.setText(sourceName);
            if (lastDotIndex != -1) {
                editText.setSelection(0, lastDotIndex);
            }
        }

        editText.requestFocus();
        // This is the original name trimmed, and onRenameConfirmed uses it to reject an unchanged
        // entry.
        String originName = editText.getText().toString().trim();

        android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.rename_file)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> onRenameConfirmed(editText, originName, selectedVideo, position, dialog, which))
                .setNegativeButton(R.string.cancel, this::onRenameCancelled)
                .create();

        dlg.show();
        // Shows the keyboard right away, so the pre-selected text can be typed over.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void onRenameConfirmed(TextInputEditText editText, String originName, File file, int position, DialogInterface dialog, int unused) {
        newName = editText.getText().toString().trim();
        // An empty or unchanged name starts no rename and only shows the hint toast.
        if (TextUtils.isEmpty(newName) || newName.equals(originName)) {
            Toast.makeText(getContext(), R.string.input_new_file_name_hint, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            try {
                // The rename runs on a worker thread, which reads newName set just above.
                new Thread(() -> renameInBackground(file, position)).start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    private void renameInBackground(File file, int position) {
        renameFile(file, position);
    }

    private void onRenameCancelled(DialogInterface dialog, int unused) {
        dialog.dismiss();
        AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_CANCEL", TAG);
    }

    private void renameFile(File selectedVideo, int position) {
        boolean canWrite = selectedVideo.canWrite();
        Logger.log(" canWrite:" + canWrite);
        String path = selectedVideo.getAbsolutePath();

        // Out-array filled by findVolumeForFile. Its element 1 is passed on to renameDocument.
        String[] volumeInfo = new String[3];
        boolean found = StorageUtils.findVolumeForFile(getContext(), selectedVideo, volumeInfo);
        if (found) { // SD card

            // findPersistedUri is given requestSdCardAccess as its callback. A null result ends
            // the rename with no further message here.
            Uri baseUri = StorageUtils.findPersistedUri(getActivity(), volumeInfo, this::requestSdCardAccess);
            if (baseUri == null) {
                // Already alerted
                return;
            }

            String targetName = newName;
            //  rename new file without extension
            int lastDotIndex = targetName.lastIndexOf(".");
            // A new file name without a dot gets the old extension appended. Folders are renamed
            // exactly as typed.
            if (lastDotIndex == -1 && selectedVideo.isFile()) {
                targetName = targetName + FileUtil.getExtension(path);
            }


            // A result of -1 means no media record was found for the path, and the rename is then
            // reported as failed without being tried.
            long fileId = FileUtil.findFileId(getContext(), selectedVideo.getAbsolutePath());

            boolean isRet = false;
            if (fileId != -1) {
                isRet = FileUtil.renameDocument(getContext(), baseUri, volumeInfo[1], path, fileId, targetName);
            }

            if (isRet) {
                // The list entry is replaced on this worker thread, and the notify for that row is
                // posted to the UI thread.
                adapter.files.set(position, new File(FileUtil.replaceFileName(path, targetName)));

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> refreshItemFromUi(position));
                }
                AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_SUCCESS", MainVideoListFragment.class.getSimpleName());
            } else {
                AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_FAILED", MainVideoListFragment.class.getSimpleName());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showRenameError(selectedVideo));
                }
            }

        } else { // primary
            // On primary storage, any dot in the new name drops the old extension. Renaming
            // "a.mp4" to "b" gives "b" plus the old extension, while "b.mkv" and "my.clip" are
            // used exactly as typed.
            String ext = FileUtil.getExtension(path);
            // The block only scopes lastDotIndex.
            {
                int lastDotIndex = newName.lastIndexOf(".");
                if (lastDotIndex != -1) {
                    ext = "";
                }
            }
            String newNameStr = newName + ext; //  filename with extension
            String newPath = FileUtil.replaceFileName(path, newNameStr);
            File newFile = new File(newPath);
            // A plain File.renameTo. Its false result covers every failure cause alike.
            boolean isRet = selectedVideo.renameTo(newFile);
            if (isRet) {
                if (getActivity() != null) {
                    // selectedVideo still holds the old path, so the media record is found under
                    // its old path and then updated to the new path and name.
                    long fileId = FileUtil.findFileId(getContext(), selectedVideo.getAbsolutePath());
                    if (fileId != -1) {
                        FileUtil.updateMediaRecordName(getActivity().getContentResolver(), newPath, fileId, newNameStr);
                    }
                    Logger.log("renameTo true: " + newPath);


                    // The list and the row are updated only while the activity is attached. The
                    // success event is logged in either case.
                    adapter.files.set(position, newFile);
                    getActivity().runOnUiThread(() -> refreshItem(position));
                }
                AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_SUCCESS", MainVideoListFragment.class.getSimpleName());
            } else {
                AdAnalytics.logEvent(getContext(), "VIDEO_RENAME_FAILED", MainVideoListFragment.class.getSimpleName());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showRenameErrorToast(selectedVideo));
                }
                Logger.log("renameTo false: " + newPath);
            }
        }
    }

    /**
     * The null check covers a rename that finishes before the adapter exists.
     */
    private void refreshItemFromUi(int newPosition) {
        if (adapter != null) {
            adapter.notifyItemChanged(newPosition);
        }
    }


    private void showRenameErrorToast(File selectedVideo) {
        Toast.makeText(getContext(), getString(R.string.rename_failed) + " for " + selectedVideo.getName(), Toast.LENGTH_SHORT).show();
    }

    private void refreshItem(int newPosition) {
        if (adapter != null) {
            adapter.notifyItemChanged(newPosition);
        }
    }

    private void showRenameError(File selectedVideo) {
        Toast.makeText(getContext(), getString(R.string.rename_failed) + " for " + selectedVideo.getName(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Touching outside closes the progress dialog but does not stop the delete.
     */
    @SuppressLint("CheckResult")
    private void deleteWithProgress(File file) {
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.deleting));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The work runs on the io scheduler and the result is delivered on the main thread. The
        // emitted Boolean decides whether the row is removed.
        Observable.create(emitter -> performDelete(file, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(removed -> onDeleteSuccess(dialog, file, (Boolean) removed), e -> onDeleteError(dialog, e));
    }

    /**
     * Emits exactly one value and then completes. Any Throwable, including one from analytics or
     * storage lookups, goes to onError instead.
     */
    private void performDelete(File file, ObservableEmitter<Object> emitter) {
        try {
            emitter.onNext(deleteFileTree(file));
            emitter.onComplete();
        } catch (Throwable e) {
            Logger.log(e.toString());
            emitter.onError(e);
        }
    }

    private void onDeleteSuccess(ProgressDialog dialog, File file, boolean removed) {
        // A detached fragment skips all UI work, including dismissing the dialog.
        if (isDetached()) {
            return;
        }
        dialog.dismiss();
        // The row leaves the backing list here, on the main thread, unless the SD branch returned
        // early.
        if (removed) {
            adapter.removeFile(file);
        }
        // The whole list is redrawn even when nothing was removed.
        adapter.notifyDataSetChanged();
        AdAnalytics.logEvent(getContext(), "FILE_DELETE_SUCCESS", MainVideoListFragment.class.getSimpleName());
    }

    /**
     * A failed delete only closes the dialog and logs the error. The row stays and the user sees
     * no message.
     */
    private static void onDeleteError(ProgressDialog dialog, Throwable e) {
        dialog.dismiss();
        Logger.log(e.toString());
    }

    private boolean deleteFileTree(File selectedVideo) {
        String[] volumeInfo = new String[3];
        // Runs on the io thread, so the SD access dialog this may trigger is posted through
        // requestSdCardAccess.
        AdAnalytics.logEvent(getContext(), "VIDEO_DELETE", TAG);
        String path = selectedVideo.getAbsolutePath();
        boolean isSdCard = StorageUtils.findVolumeForPath(getContext(), path, volumeInfo);

        if (isSdCard) { // SD card

            // A null grant returns false, so onDeleteSuccess keeps the row while the access dialog
            // asks for a folder pick.
            Uri baseUri = StorageUtils.findPersistedUri(getActivity(), volumeInfo, this::requestSdCardAccess);
            if (baseUri == null) {
                // Already alerted
                return false;
            }

            // The result of the document delete is not checked. The method reports true for
            // removable storage as well.
            FileUtil.deleteDocument(getContext(), baseUri, volumeInfo[1], path, true);
        } else {
            // Primary-storage items are removed recursively through java.io.File.
            deleteLocalFile(selectedVideo);
        }

        // If the current video is the deleted file or a direct child of the folder, playback is
        // stopped with a "<package>.STOP_SERVICE" broadcast. Children are listed after the delete,
        // so only those of a folder that is still there are found. Deeper descendants are not
        // checked.
        VideoFileData videoFileData = PlaybackController.getInstance(getContext().getApplicationContext()).getCurrentVideo();
        if (videoFileData != null) {
            String videoPath = videoFileData.path;
            File matchedFile = selectedVideo;

            if (selectedVideo.isDirectory()) {
                // listFiles returns null for a path that is no longer a directory or cannot be
                // read, and the loop is then skipped.
                File[] files = selectedVideo.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getAbsolutePath().equals(videoPath)) {
                            matchedFile = file;
                        }
                    }
                }
            }

            if (matchedFile.getAbsolutePath().equals(videoPath)) {
                if (getContext() != null) {
                    // The action string is the app's package name followed by ".STOP_SERVICE".
                    getContext().sendBroadcast(new Intent(getContext().getPackageName() + ".STOP_SERVICE"));
                }
            }
        }

        // The row is removed from the backing list in onDeleteSuccess, on the main thread.
        return true;
    }


    private void deleteLocalFile(File selectedVideo) {
        // A missing file is a no-op. A folder's entries go first, each the same way. The media
        // store row is removed only after a successful delete.
        if (selectedVideo.exists()) {
            // listFiles is null for a plain file, so only folders recurse.
            File[] children = selectedVideo.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteLocalFile(child);
                }
            }
            boolean deleted = selectedVideo.delete();
            if (deleted) {
                // The media record is matched by absolute path. The number of removed rows is
                // logged only when at least one was removed.
                int deleteRow = FileUtil.deleteFileRow(getContext().getContentResolver(), selectedVideo.getAbsolutePath());
                if (deleteRow > 0) {
                    Logger.log("delete row: " + deleteRow);
                }
            } else {
                Logger.log("delete failed: " + selectedVideo.getAbsolutePath());
            }
        }
    }

    // Scrolls back to the top and hides the button
    @OnClick(R.id.floatingActionButton)
    public void onViewClicked() {
        // Jumping to the top resets the scroll sum, so the next scroll starts counting from 0.
        mFileTreeRCV.scrollToPosition(0);
        scrollY = 0;
        int slideDistance = getResources().getDimensionPixelSize(R.dimen.dp75);
        ViewSlideAnimations.slideOut(mFloatingActionButton, slideDistance, null);
    }

    @Override
    protected String getPageName() {
        // Page name reported through BaseFragment.
        return "p_tree";
    }

    /**
     * Two view types: type 2 for PlaceholderFile entries, which become ad rows, and type 1 for
     * every other File.
     */
    static class FileTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * setFiles replaces this with the caller's list. Rename and delete then change that shared
         * list in place.
         */
        List<File> files = new ArrayList<File>();
        FileClickListener listener;

        private final boolean adOpenEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        /**
         * Set from the scroll listener on every scroll event and read at bind time.
         */
        private boolean scrollingUp;
        private boolean animationEnabled;


        public FileTreeAdapter() {
        }

        public void setScrollingUp(boolean up) {
            scrollingUp = up;
        }

        public void setAnimationEnabled(boolean enabled) {
            animationEnabled = enabled;
        }

        public void setFiles(List<File> files) {
            // Stores the list reference rather than a copy, and redraws every row.
            this.files = files;

            notifyDataSetChanged();
        }

        public void setListener(FileClickListener fileClickListener) {
            listener = fileClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            if (files.get(position) instanceof PlaceholderFile) {
                return 2;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_structure, parent, false);
                return new FileTreeHolder(itemView);
            } else {
                // Every view type other than 1 gets an ad holder.
                return AdManager.createAdHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // New rows fade from 0.3 alpha and slide 200 px into place over 600 ms, from above
            // when scrolling up and from below otherwise.
            if (animationEnabled) {
                holder.itemView.setAlpha(0.3f);
                if (scrollingUp) {
                    holder.itemView.setTranslationY(-200);
                    holder.itemView.animate().alpha(1.0f).translationY(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    holder.itemView.setTranslationY(200);
                    holder.itemView.animate().alpha(1.0f).translationY(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
                }
            }
            if (holder instanceof FileTreeHolder) {
                File file = getFile(position);
                if (file != null) {
                    FileTreeHolder fileTreeHolder = (FileTreeHolder) holder;
                    // update the item view
                    fileTreeHolder.mVideoFileNameTv.setText(file.getName());
                    // A folder shows its direct entry count, for example 12 entries as "12 " plus
                    // the localized word. An unreadable folder gives a null list and shows 0.
                    if (file.isDirectory()) {
                        String[] subFiles = file.list();

                        String fileString = fileTreeHolder.mFileCountTv.getResources().getString(R.string.file);
                        int subFileCount = subFiles != null ? subFiles.length : 0;
                        String count = (subFileCount) + " " + fileString;
                        fileTreeHolder.mFileCountTv.setText(count);
                    } else {
                        String formatedSize = FileUtil.formatFileSize(file.length());
                        fileTreeHolder.mFileCountTv.setText(formatedSize);
                    }
                    long lastModified = file.lastModified();

                    // The pattern's newline splits the date and the time onto two lines.
                    fileTreeHolder.mLastModifiedTimeTv.setText(FileUtil.formatDateWithPattern(lastModified, "yyyy/MM/dd\nHH:mm"));
                    fileTreeHolder.mIconFile.setImageResource(file.isDirectory() ? R.drawable.ic_folder_f : R.drawable.file);
                    // Each bind attaches fresh listeners that capture this row's File, so recycled
                    // views never keep the old entry.
                    fileTreeHolder.itemView.setOnClickListener(v -> onItemClicked(file, v));
                    // onFileMenuItemSelected reads this tag to know which list index a rename
                    // replaces.
                    fileTreeHolder.mMore.setTag(position);
                    fileTreeHolder.mMore.setOnClickListener(v -> onMoreClicked(file, v));
                }
            } else if (holder instanceof AdHolder) {
                // Every bind of an ad row requests a new banner.
                AdManager.loadBanner(((AdHolder) holder).adView, "ca-app-pub-0000000000000000/0000000000");
            }
        }

        private void onItemClicked(File file, View v) {
            if (listener != null) {
                listener.onFileSelected(file);
            }
        }

        private void onMoreClicked(File file, View anchor) {
            if (listener != null) {
                listener.onItemClick(anchor, file);
            }
        }

        public File getFile(int position) {
            // A null list gives null, while an out-of-range position throws.
            return files != null ? files.get(position) : null;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return files != null ? files.size() : 0;
        }

        public void removeFile(File file) {
            // Removes the first entry that equals the File. The loop stops right after, so the
            // shrinking list is not indexed again.
            for (int i = 0, length = files.size(); i < length; i++) {
                File item = files.get(i);
                if (item.equals(file)) {
                    files.remove(file);
                    break;
                }
            }
        }
    }

}
