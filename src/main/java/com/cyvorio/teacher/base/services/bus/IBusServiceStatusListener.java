/*
 * Listener told when the bus service connects with a Messenger, disconnects, or delivers a typed
 * action carrying a Song and an Intent.
 */
package com.cyvorio.teacher.base.services.bus;

import android.content.Intent;
import android.os.Messenger;

import com.solsabex.framework.audio.bean.Song;

public interface IBusServiceStatusListener {

    public void onServiceConnected(Messenger msger);

    public void onServiceDisConnected();

    public void onReceiveServiceAction(int type, Song song, Intent data);
}
