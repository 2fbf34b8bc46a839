package com.dallavel.gplayer.comm.download;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;

import com.dallavel.gplayer.comm.R;

public class DownloadDialogHelper {

    /**
     * Shows the download layout in a bottom sheet that closes when the user taps outside it.
     */
    public void showDownloadDialog(Context context, FragmentManager supportFragmentManager) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.dialog_download_fragment);
        dialog.setCanceledOnTouchOutside(true);
        // The sheet's <fragment> joins the given FragmentManager; it leaves with the sheet, else
        // the next sheet's inflation finds a duplicate id.
        dialog.setOnDismissListener(d -> supportFragmentManager.beginTransaction()
                .remove(supportFragmentManager.findFragmentById(R.id.downloadFragment))
                .commitAllowingStateLoss());

        dialog.show();
    }
}
