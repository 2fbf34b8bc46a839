/*
 * One recent-play row as read from the recent table and passed from the loader to the adapter.
 */
package com.dallavel.gplayer.dashboard;

import java.io.Serializable;

class RecentItem implements Serializable {
    public String filePath;
    public String coverPath;
    public String title;
    public String uri;
    public String mimeType;
    public boolean isMusic;
    public int fromType;
}
