/*
 * Mutable holder that pairs a Uri with an int type and an int array of tracks. The constructor
 * stores the array reference without copying it.
 */
package com.dallavel.gplayer.model;

import android.net.Uri;

public class MediaSource {
    public Uri uri;
    public int type;
    public int[] tracks;
    public MediaSource(Uri uri,int type,int[] track){
        this.uri=uri;
        this.type=type;
        this.tracks=track;
    }
}
