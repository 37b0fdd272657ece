/*
 * Song identified by name alone: equals, hashCode and the parcel all use only name. The cache file
 * is the hash of name plus ".mp3" under AudioStorage's cache directory.
 */
package com.solsabex.framework.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.audio.AudioStorage;
import com.solsabex.framework.codec.HashUtils;

import java.io.File;

/**
 * 歌曲实体
 */
public class Song implements Parcelable, Cloneable {

    public String name;

    /**
     * The base class reports not downloaded; subclasses such as HzSong override this.
     */
    public boolean isDownloaded() {
        return false;
    }

    public File getCacheFile() {
        return new File(AudioStorage.getCacheDir(), HashUtils.hash(name) + ".mp3");
    }

    public Song() {
    }

    public Song(Parcel source) {
        name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Song) {
            Song song = (Song) o;
            // Two songs with null names are equal. A non-Song argument falls back to identity
            // equality.
            return song.name == null ? name == null : song.name.equals(name);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator CREATOR = new SongCreator();

}
