/*
 * Rebuilds Song objects through Song's Parcel constructor and makes empty Song arrays of a given
 * size, for the Parcelable framework.
 */
package com.cyvorio.teacher.base.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

class SongCreator implements Parcelable.Creator<Song> {

    @Override
    public Song createFromParcel(Parcel source) {
        return new Song(source);
    }

    @Override
    public Song[] newArray(int size) {
        return new Song[size];
    }
}
