/*
 * A media file's path, its date added in seconds and a video flag, passed back to the caller as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order (string, long, int); the
 * boolean travels as 1 or 0. Equality is the Object default, so a bean only equals itself.
 */
package com.valdalor.imagepickers.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked image or video file. */
public class MediaDataBean implements Parcelable {
    private final String mediaPath;
    private final long dateAdded;
    private final boolean video;

    public MediaDataBean(String mediaPath, long dateAdded, boolean video) {
        this.mediaPath = mediaPath;
        this.dateAdded = dateAdded;
        this.video = video;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeLong(dateAdded);
        dest.writeInt(video ? 1 : 0);
    }

    public static final Creator<MediaDataBean> CREATOR = new Creator<MediaDataBean>() {
        @Override
        public MediaDataBean createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote; any int other than 1 reads back as not
            // video.
            return new MediaDataBean(in.readString(), in.readLong(), in.readInt() == 1);
        }

        @Override
        public MediaDataBean[] newArray(int size) {
            return new MediaDataBean[size];
        }
    };
}
