/*
 * Tests the subtitle dialog and the display of cues during playback. film() writes a folder of
 * subtitle files next to a 10 s video. Each test either picks a file in the dialog or saves a
 * choice through SettingsHelper before launching the player. The clock is then moved so the single
 * 2–4 s cue can be checked inside and outside its window. The dialog's fields are read directly,
 * and shownCue counts a hidden cue view as no cue.
 */
package com.dallavel.gplayer.player;

import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.dialog.VideoLauncher;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SubtitleTest extends PlayerTestBase {
    /**
     * Set by film() to a.srt, the only file with a cue.
     */
    private File srt;

    /** A 10 s film whose folder holds a.srt (one cue, 2 s to 4 s), B.SRT and a text file. */
    private VideoFileData film() throws Exception {
        VideoFileData v = video("Films", "film.mp4", 10000);
        File folder = new File(v.path).getParentFile();
        // video() only builds the path, so the folder has to be created here.
        folder.mkdirs();
        srt = new File(folder, "a.srt");
        Files.write(srt.toPath(), "1\n00:00:02,000 --> 00:00:04,000\nHello\n\n".getBytes("UTF-8"));
        // B.SRT is empty and has an upper-case extension. notes.txt is not a subtitle. Together
        // they test how the dialog filters the folder.
        Files.write(new File(folder, "B.SRT").toPath(), new byte[0]);
        Files.write(new File(folder, "notes.txt").toPath(), new byte[0]);
        albums(v);
        return v;
    }

    private static SubtitleDialogFragment openDialog(VideoPlayerActivity p) {
        click(p, R.id.subtitleBtn);
        // The dialog is found by its fragment tag, "subtitle".
        return (SubtitleDialogFragment) p.getSupportFragmentManager().findFragmentByTag("subtitle");
    }

    private static void tap(SubtitleDialogFragment d, int id) {
        d.getView().findViewById(id).performClick();
        idle(10);
    }

    private static String shownCue(VideoPlayerActivity p) {
        TextView cue = p.findViewById(R.id.subtitleTv);
        // Counts a cue view that is not VISIBLE as null, whatever text it holds.
        return cue.getVisibility() == View.VISIBLE ? cue.getText().toString() : null;
    }

    @Test
    public void aLocalFileChosenInTheDialogShowsItsCue() throws Exception {
        VideoFileData v = film();
        VideoPlayerActivity p = playAlbum(v, 0);
        SubtitleDialogFragment d = openDialog(p);
        assertEquals(srt.getParent(), d.mPathTv.getText().toString());
        // Two of the folder's three files are listed: both .srt files, whatever their case, and
        // not notes.txt. The video file itself is never created.
        assertEquals(2, d.mFileRCV.getAdapter().getItemCount());

        // Row 0 is a.srt.
        d.mFileRCV.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(srt.getPath(), d.mSubtitlePathTv.getText().toString());
        tap(d, R.id.okBtn);
        // The chosen file is stored under the video's path as the key.
        assertEquals(srt.getPath(), SettingsHelper.getStringPref(app, v.path));
        assertTrue(SettingsHelper.isSubtitleOpen(app));
        assertNull(p.getSupportFragmentManager().findFragmentByTag("subtitle"));
        // 2500 ms falls inside the cue's 2000–4000 ms window.
        idle(2500);
        assertEquals("Hello", shownCue(p));
    }

    @Test
    public void aCueShowsOnlyInsideItsTime() throws Exception {
        VideoFileData v = film();
        // The choice is saved before launch, so the player has to pick it up when it starts.
        SettingsHelper.saveSubtitleSelection(app, v.path, srt.getPath(), null, null);
        VideoPlayerActivity p = playAlbum(v, 0);
        idle(1000);
        assertNull(shownCue(p));
        idle(1500);
        assertEquals("Hello", shownCue(p));
        // The clock now reads 4500, past the cue's 4000 ms end.
        idle(2000);
        assertNull(shownCue(p));
    }

    @Test
    public void theToggleTurnsSubtitlesOffAndOnAndCancelCloses() throws Exception {
        VideoFileData v = film();
        SettingsHelper.saveSubtitleSelection(app, v.path, srt.getPath(), null, null);
        VideoPlayerActivity p = playAlbum(v, 0);
        // 2300 ms is inside the cue window, so the only thing that can hide the cue is the toggle.
        idle(2300);
        SubtitleDialogFragment d = openDialog(p);
        tap(d, R.id.toggleSubtitle);
        assertFalse(SettingsHelper.isSubtitleOpen(app));
        assertEquals(app.getString(R.string.subtitle_off), d.mToggleSubtitle.getText().toString());
        // At about 2600 ms the cue would still be due, so its absence comes from the toggle.
        idle(300);
        assertNull(shownCue(p));

        tap(d, R.id.toggleSubtitle);
        assertTrue(SettingsHelper.isSubtitleOpen(app));
        // Still before 4000 ms, so turning subtitles back on shows the cue again.
        idle(300);
        assertEquals("Hello", shownCue(p));
        tap(d, R.id.cancelBtn);
        assertNull(p.getSupportFragmentManager().findFragmentByTag("subtitle"));
    }

    @Test
    public void theNetworkTabKeepsTheQueryFieldAndTheLanguage() throws Exception {
        VideoFileData v = film();
        Uri uri = Uri.fromFile(new File(v.path));
        // A Uri launch still lists the folder of the given file path.
        VideoPlayerActivity p = launch(() -> VideoLauncher.playUri(app, 1, uri, v.path, "Film", false));
        SubtitleDialogFragment d = openDialog(p);
        assertEquals(srt.getParent(), d.mPathTv.getText().toString());

        tap(d, R.id.downloadFromNetwork);
        assertEquals(View.VISIBLE, d.mDownloadLayout.getVisibility());
        assertEquals(View.GONE, d.mLocalSubtitleLayout.getVisibility());
        d.mEditTextSubtitle.setText("film");
        // The clear icon empties the query field.
        d.mClearTextIv.performClick();
        assertEquals("", d.mEditTextSubtitle.getText().toString());
        d.mLanguageSelectionTv.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Names and codes are parallel arrays; picking item 1 stores both entries at index 1.
        String[] names = app.getResources().getStringArray(R.array.subtitle_languages);
        String[] codes = app.getResources().getStringArray(R.array.subtitle_language_codes);
        // The null passed is the fallback value for when nothing is stored.
        assertEquals(names[1], SettingsHelper.getSearchLang(app, null));
        assertEquals(codes[1], SettingsHelper.getSearchLangCode(app, null));
        assertEquals(names[1], d.mLanguageSelectionTv.getText().toString());
        tap(d, R.id.localSubtitle);
        assertEquals(View.VISIBLE, d.mLocalSubtitleLayout.getVisibility());
    }

    @Test
    public void aMissingSubtitleFileLeavesPlaybackGoing() throws Exception {
        VideoFileData v = film();
        // Points at a file that does not exist.
        SettingsHelper.saveSubtitleSelection(app, v.path, srt.getPath() + ".gone", null, null);
        VideoPlayerActivity p = playAlbum(v, 0);
        idle(2500);
        assertEquals(1, playLevel(p));
        // The position keeps advancing after the failed subtitle load.
        assertTrue(shownPosition(p) >= 2500);
        assertNull(shownCue(p));
    }
}
