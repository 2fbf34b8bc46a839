/*
 * Shows a two-tab subtitle dialog built from its arguments. onCreateView reads the video key and
 * folder, loads the saved choice and the on/off state from SettingsHelper, and lists the folder's
 * .srt files by name. The chosen language is saved as soon as it is picked. A tapped file only
 * updates selectedPath; it is saved for videoKey when OK is pressed. onViewClicked switches the
 * tabs by toggling the visibility of the two layouts.
 */
package com.dallavel.gplayer.player;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.dialog.SettingsHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Subtitle choice for one video: the local tab lists the .srt files of the video's folder, the
 * network tab holds the query field and the search language. OK saves the chosen file for the
 * video, which turns subtitles on and tells the player.
 */
public class SubtitleDialogFragment extends AppCompatDialogFragment {
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ARG_VIDEO_KEY = "videoKey";
    private static final String ARG_FOLDER = "folder";

    TextView mLocalSubtitle;
    TextView mDownloadFromNetwork;
    TextView mToggleSubtitle;
    TextView mPathTv;
    TextView mLanguageSelectionTv;
    TextView mSubtitlePathTv;
    TextView mSearchFromTv;
    TextInputEditText mEditTextSubtitle;
    FrameLayout viewSwitcher;
    LinearLayout mLocalSubtitleLayout;
    LinearLayout mDownloadLayout;
    LinearLayout mChooseLayout;
    RecyclerView mFileRCV;
    ImageView mClearTextIv;
    private Unbinder unbinder;
    private String videoKey;
    /**
     * Starts as the saved choice, which may be null, and is replaced when a file row is tapped; OK
     * saves nothing while it is null.
     */
    private String selectedPath;

    /**
     * @param videoKey key the choice is saved under (album path or uri)
     * @param folder   folder whose .srt files are listed; null lists none
     */
    public static SubtitleDialogFragment newInstance(String videoKey, String folder) {
        // The folder may be null, in which case onCreateView lists no files.
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_KEY, videoKey);
        args.putString(ARG_FOLDER, folder);
        SubtitleDialogFragment fragment = new SubtitleDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subtitle, container, false);
        unbinder = ButterKnife.bind(this, view);
        Context ctx = getContext();
        // getArguments() is set only when the fragment is built through newInstance.
        videoKey = getArguments().getString(ARG_VIDEO_KEY);
        String folder = getArguments().getString(ARG_FOLDER);
        mPathTv.setText(folder);
        selectedPath = SettingsHelper.getStringPref(ctx, videoKey);
        mSubtitlePathTv.setText(selectedPath);
        mToggleSubtitle.setText(SettingsHelper.isSubtitleOpen(ctx) ? R.string.subtitle_on : R.string.subtitle_off);

        // Locale.ROOT makes the extension test independent of the device language, so "FILM.SRT"
        // matches as well.
        File[] files = folder == null ? null
                : new File(folder).listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".srt"));
        // listFiles returns null for a missing, unreadable or non-directory folder; an empty array
        // keeps the adapter and the sort working.
        if (files == null) {
            files = new File[0];
        }
        // The sort ignores case, so "b.srt" comes before "C.srt".
        Arrays.sort(files, (x, y) -> x.getName().compareToIgnoreCase(y.getName()));
        mFileRCV.setLayoutManager(new LinearLayoutManager(ctx));
        mFileRCV.setAdapter(new FileAdapter(files));

        String[] languages = getResources().getStringArray(R.array.subtitle_languages);
        // With no saved search language, the first entry of the array is shown.
        mLanguageSelectionTv.setText(SettingsHelper.getSearchLang(ctx, languages[0]));
        mLanguageSelectionTv.setOnClickListener(v -> chooseLanguage(languages));
        mClearTextIv.setOnClickListener(v -> mEditTextSubtitle.setText(""));
        return view;
    }

    private void chooseLanguage(String[] languages) {
        String[] codes = getResources().getStringArray(R.array.subtitle_language_codes);
        // checked is -1 when the shown label is not in the array, and then no row is preselected.
        int checked = Arrays.asList(languages).indexOf(mLanguageSelectionTv.getText().toString());
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(languages, checked, (d, which) -> {
                    // languages and codes are paired by index, so both arrays must list the same
                    // entries in the same order.
                    SettingsHelper.setSearchLang(getContext(), languages[which], codes[which]);
                    mLanguageSelectionTv.setText(languages[which]);
                    d.dismiss();
                })
                .show();
    }

    /**
     * Click ids not listed below are ignored.
     */
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.localSubtitle:
                mLocalSubtitleLayout.setVisibility(View.VISIBLE);
                mDownloadLayout.setVisibility(View.GONE);
                break;
            case R.id.downloadFromNetwork:
                mLocalSubtitleLayout.setVisibility(View.GONE);
                mDownloadLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.toggleSubtitle:
                // The switch flips the stored value and updates the label directly, without
                // reopening the dialog.
                boolean open = !SettingsHelper.isSubtitleOpen(getContext());
                SettingsHelper.setSubtitleOpen(getContext(), open);
                mToggleSubtitle.setText(open ? R.string.subtitle_on : R.string.subtitle_off);
                break;
            case R.id.okBtn:
                // Pressing OK without picking a file keeps the saved choice unchanged.
                if (selectedPath != null) {
                    SettingsHelper.saveSubtitleSelection(getContext(), videoKey, selectedPath, null, null);
                }
                dismiss();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super releases the view references once the view is torn down.
        unbinder.unbind();
    }

    /**
     * Shows a fixed array of files; the list is built once per onCreateView.
     */
    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final File[] files;

        FileAdapter(File[] files) {
            this.files = files;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_file, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            File file = files[position];
            ((TextView) holder.itemView.findViewById(R.id.subtitleFileTv)).setText(file.getName());
            // A tap only records the path and shows it; nothing is saved until OK.
            holder.itemView.setOnClickListener(v -> {
                selectedPath = file.getPath();
                mSubtitlePathTv.setText(selectedPath);
            });
        }

        @Override
        public int getItemCount() {
            return files.length;
        }
    }
}
