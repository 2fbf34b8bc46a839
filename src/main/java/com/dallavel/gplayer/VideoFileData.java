/*
 * Carries one media file's fields between components as a Parcelable. The Parcel constructor
 * rebuilds an object by reading the fields back one by one, and CREATOR passes through to that
 * constructor when a Parcel is unmarshalled.
 */
package com.dallavel.gplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media file as read from MediaStore by VideoAlbumLoader. No equals/hashCode: lists remove
 * entries by identity.
 */
public class VideoFileData implements Parcelable {
    /**
     * VideoPlayerActivity compares this with the stored pause_video_id to decide whether a saved
     * position belongs to this file.
     */
    public long id;
    public String path;
    public String name;
    public String albumName;
    /**
     * DATE_MODIFIED in seconds, as text.
     */
    public String modifiedDate;
    public String mimeType;
    /**
     * Milliseconds.
     */
    public long duration;
    /**
     * Bytes.
     */
    public long size;
    /**
     * MediaStore thumbnail path, or "" when there is none.
     */
    public String thumbnail;

    public VideoFileData() {
    }

    /**
     * The read order must match writeToParcel.
     */
    protected VideoFileData(Parcel in) {
        // Longs and strings are interleaved, so reading one field out of turn shifts every later
        // field and mixes up their types.
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        albumName = in.readString();
        modifiedDate = in.readString();
        mimeType = in.readString();
        duration = in.readLong();
        size = in.readLong();
        thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read in the Parcel constructor at the same
        // position.
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(albumName);
        dest.writeString(modifiedDate);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(thumbnail);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unmarshals a VideoFileData, so the name
     * must stay.
     */
    public static final Creator<VideoFileData> CREATOR = new Creator<VideoFileData>() {
        @Override
        public VideoFileData createFromParcel(Parcel in) {
            return new VideoFileData(in);
        }

        @Override
        public VideoFileData[] newArray(int size) {
            return new VideoFileData[size];
        }
    };

    @Override
    public String toString() {
        return "VideoFileData{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", albumName='" + albumName + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
