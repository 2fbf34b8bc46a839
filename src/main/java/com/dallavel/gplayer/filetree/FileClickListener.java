/*
 * Callbacks for a file being selected or its row view clicked.
 */
package com.dallavel.gplayer.filetree;

import android.view.View;

import java.io.File;

public interface FileClickListener {
     void onFileSelected(File file);

     void onItemClick(View view, File file);

}
