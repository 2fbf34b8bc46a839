/*
 * A Parcelable group of media files under one album name, built by VideoAlbumLoader. The name and
 * then the typed list are written and read in the same order; changing one side without the other
 * breaks unparceling.
 */
package com.dallavel.gplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoAlbumData implements Parcelable {
    public String albumName;
    public List<VideoFileData> videoFiles;

    protected VideoAlbumData() {
    }

    protected VideoAlbumData(Parcel in) {
        albumName = in.readString();
        // If videoFiles was null when written, writeTypedList records that and
        // createTypedArrayList reads it back as null.
        videoFiles = in.createTypedArrayList(VideoFileData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumName);
        dest.writeTypedList(videoFiles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoAlbumData> CREATOR = new Creator<VideoAlbumData>() {
        @Override
        public VideoAlbumData createFromParcel(Parcel in) {
            return new VideoAlbumData(in);
        }

        @Override
        public VideoAlbumData[] newArray(int size) {
            return new VideoAlbumData[size];
        }
    };
}
