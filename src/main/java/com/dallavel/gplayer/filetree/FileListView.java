/*
 * View contract whose data is the file list loadFiles returns.
 */
package com.dallavel.gplayer.filetree;

import java.io.File;
import java.util.List;

import top.jaylin.mvparch.BaseView;

interface FileListView extends BaseView<List<File>> {
}
