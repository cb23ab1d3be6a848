package com.appyet.entity.mediastore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or a folder of the device's media store, as the local-media screens list them.
 */
public class MediaStoreItem implements Parcelable {

    public String bucketId;
    // Title of the file, or name of the folder
    public String name;
    // Absolute path of the file (of one file of the folder)
    public String path;
    // Length in milliseconds
    public int duration;
    // 0 = full-width header, 1 = item
    public int viewType;
    // "Local.Video", "Local.Audio" or "Local.Image"
    public String moduleType;
    // Artwork URI
    public String thumbnail;
    // Number of files of a folder
    public int count;

    public MediaStoreItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same place in both.
     */
    public MediaStoreItem(Parcel in) {
        bucketId = in.readString();
        name = in.readString();
        path = in.readString();
        duration = in.readInt();
        viewType = in.readInt();
        moduleType = in.readString();
        thumbnail = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeInt(viewType);
        dest.writeString(moduleType);
        dest.writeString(thumbnail);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this exact name to rebuild items from a Parcel.
     */
    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };
}
