/*
 * Holds an audio track identified by its URL and maps that URL to a local .mp3 path in the audio
 * directory, named by HashUtils.hash of the URL. Only url travels through a Parcel, while
 * downloaded is a plain flag that callers set.
 */
package com.cyvorio.teacher.base.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvorio.teacher.base.util.StorageUtils;
import com.solsabex.framework.codec.HashUtils;

import java.io.File;

public class Song implements Parcelable, Cloneable {
    public String url;

    public boolean downloaded = false;

    public Song() {
    }

    /**
     * Reads url back in the order writeToParcel wrote it; downloaded is not in the parcel, so a
     * rebuilt Song starts with false.
     */
    public Song(Parcel in) {
        url = in.readString();
    }

    public File getLocalFile() {
        return new File(StorageUtils.getAudioDir(), HashUtils.hash(url) + ".mp3");
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator CREATOR = new SongCreator();

    @Override
    public boolean equals(Object o) {
        if (o instanceof Song) {
            Song song = (Song) o;
            return song.url.equals(url);
        }
        return super.equals(o);
    }
}
