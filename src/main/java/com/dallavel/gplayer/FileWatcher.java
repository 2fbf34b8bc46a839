/*
 * Wraps Android's FileObserver so that each event on the watched path is logged and then handed,
 * as path first and event second, to at most one listener.
 */
package com.dallavel.gplayer;

import android.os.FileObserver;

import top.jaylin.mvparch.Logger;

public class FileWatcher extends FileObserver {

    private FileEventListener eventListener;

    public FileWatcher(String path) {
        super(path);
    }

    public FileWatcher(String path, int mask) {
        super(path, mask);
    }

    @Override
    public void onEvent(int event, String path) {
        Logger.log("onEvent:"+event+"path:"+path);
        // With no listener set, events are only logged and then dropped.
        if (eventListener != null) {
            eventListener.onEvent(path, event);
        }
    }

    public void setEventListener(FileEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface FileEventListener {
        void onEvent(String path, int event);
    }
}
