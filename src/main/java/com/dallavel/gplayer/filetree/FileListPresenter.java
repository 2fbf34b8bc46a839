/*
 * Lists a directory for the file tree: the presenter's background hook passes its parameters to
 * loadFiles, which reads the first one as a path and returns the children with directories first,
 * each group in case-insensitive name order.
 */
package com.dallavel.gplayer.filetree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.jaylin.mvparch.BasePresenter;

public class FileListPresenter extends BasePresenter  {

    public FileListPresenter(FileListView view) {
        super(view);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadFiles(params);
    }

    /**
     * Returns null when params is empty, when the path is not a directory, or when it cannot be
     * listed; a first parameter that is not a String throws ClassCastException.
     */
    protected List<File> loadFiles(Object... params){

        List<File> files = null;

        if (params != null && params.length > 0) {

            String path = (String) params[0];
            File file = new File(path);

            if (file.isDirectory()) {

                // Drops only entries whose names begin with two dots.
                File[] children = file.listFiles((dir, name) -> !name.startsWith(".."));

                // listFiles returns null when the directory cannot be read
                if (children == null) return null;

                Arrays.sort(children, 0, children.length, (f, s) -> {
                    return f.getName().compareToIgnoreCase(s.getName());
                });

                // directories before files, keeping the name order within each group
                Arrays.sort(children, 0, children.length, (f, s) -> {
                    // With directories A and c and file b.mp4, the name pass gives [A, b.mp4, c]
                    // and this stable pass gives [A, c, b.mp4].
                    if (f.isDirectory() && s.isDirectory() || f.isFile() && s.isFile()) {
                        return 0;
                    } else if (f.isDirectory() && s.isFile()) {
                        return -1;
                    } else if (f.isFile() && s.isDirectory()) {
                        return 1;
                    } else {
                        return 0;
                    }
                });

                files = new ArrayList<>(Arrays.asList(children));


            }
        }
        return files;
    }


}
