/*
 * Drives one MediaPlayer through an int state machine; every transition goes through setState,
 * which stores the code and passes it, with the current audio, to each PlayStatusChangeListener.
 * play tears down any earlier player and builds a new one. Its callbacks act only while it is
 * still the one in the player field, and it is prepared asynchronously. pause, resume, seekTo and
 * refreshProgress check the state before touching the player. State and progress listeners share
 * one ListenerRegistry list and are told apart by instanceof.
 */
package com.solsabex.framework.service.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.service.audio.listener.ProgressListener;
import com.cyvorio.teacher.base.services.audio.listener.PlayStatusChangeListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio at a time and tells the registered listeners of every state change and, when
 * asked, of the progress. Registered as the "player_bus" service.
 */
public class PlayerBus {

    private static final String TAG = "PlayerBus";

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_COMPLETED = 7;

    /**
     * Null before the first play and after stop, an error or play(null); every command checks it
     * first.
     */
    private MediaPlayer player;

    private AudioStatus current;

    private int state = STATE_IDLE;

    private ListenerRegistry listenerRegistry = new ListenerRegistry();

    public ListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    /**
     * Stops what is playing and starts the given audio: its local file when that exists,
     * otherwise its url.
     */
    public void play(AudioStatus audio) {
        if (player != null) {
            releasePlayer();
            // STOPPED is reported before current is replaced, so listeners receive it with the old
            // audio.
            setState(STATE_STOPPED);
        }
        current = audio;
        // play(null) therefore just stops: current becomes null and no new player is made.
        if (audio == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // releasePlayer clears the field before releasing, so callbacks from a player
                // already replaced or stopped fail this check and change nothing.
                if (p == player) {
                    p.start();
                    setState(STATE_PLAYING);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    setState(STATE_COMPLETED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // After an error the player is gone, so pause, resume and seekTo do nothing until
                // play runs again. Returning true marks the error as handled, which keeps
                // MediaPlayer from also calling the completion listener.
                if (p == player) {
                    releasePlayer();
                    setState(STATE_ERROR);
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != player) {
                    return false;
                }
                // Buffering notices only switch between PLAYING and BUFFERING, so a paused player
                // stays PAUSED whatever arrives.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_PLAYING) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == STATE_BUFFERING) {
                    setState(STATE_PLAYING);
                }
                return false;
            }
        });
        try {
            mp.setDataSource(getSource(audio));
            // PREPARING is reported only once setDataSource has succeeded; a bad source skips it
            // and goes straight to ERROR.
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play " + audio.getUrl(), e);
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (player != null && (state == STATE_PLAYING || state == STATE_BUFFERING)) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (player != null && state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void stop() {
        if (player != null) {
            releasePlayer();
            setState(STATE_STOPPED);
        }
    }

    public void seekTo(long position) {
        // Seeking happens only after preparation. The position is cut to int, so 2147483648 ms
        // would become -2147483648.
        if (player != null && isStarted()) {
            player.seekTo((int) position);
        }
    }

    /**
     * Reports the position and length of the audio in hand to the progress listeners.
     */
    public void refreshProgress() {
        if (player != null && isStarted()) {
            long position = player.getCurrentPosition();
            long total = player.getDuration();
            // A listener that implements both interfaces gets the progress here as well as every
            // state change.
            for (Object listener : listenerRegistry.listeners) {
                if (listener instanceof ProgressListener) {
                    ((ProgressListener) listener).onProgress(position, total);
                }
            }
        }
    }

    private boolean isStarted() {
        // COMPLETED counts as started, so seeking or reading progress after the end still reaches
        // the player.
        return state == STATE_PLAYING || state == STATE_BUFFERING || state == STATE_PAUSED
                || state == STATE_COMPLETED;
    }

    private String getSource(AudioStatus audio) {
        String localPath = audio.getLocalPath();
        // The local file wins only when its path is non-empty and the file exists; otherwise the
        // url is used.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return localPath;
        }
        return audio.getUrl();
    }

    private void releasePlayer() {
        // The field is cleared first, so any callback still arriving from this player is ignored
        // by the p == player checks.
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.reset();
                mp.release();
            } catch (Exception e) {
                Log.e(TAG, "release", e);
            }
        }
    }

    private void setState(int newState) {
        // The state is stored before notifying, so a listener that calls pause or resume from its
        // callback sees the new state.
        state = newState;
        for (Object listener : listenerRegistry.listeners) {
            if (listener instanceof PlayStatusChangeListener) {
                ((PlayStatusChangeListener) listener).onStatusChange(current, newState);
            }
        }
    }

    /**
     * Holds the state listeners (PlayStatusChangeListener) and progress listeners
     * (ProgressListener); a listener added twice is kept once.
     */
    public static class ListenerRegistry {

        private List<Object> listeners = new CopyOnWriteArrayList<Object>();

        public void addListener(Object listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(Object listener) {
            listeners.remove(listener);
        }
    }
}
