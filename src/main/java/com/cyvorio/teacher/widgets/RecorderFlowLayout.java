/*
 * Shows a row of recording items, one child view per entry of the recorders list, and plays them
 * through a bound PlayerBus. Tapping an item calls playRecorder, which stores that item's icon as
 * this view's tag before playing. The player's status callbacks read the tag and pass the event
 * and icon to messageHandler. It updates the playing flag and the icons and, on event 7, moves on
 * through playNext. Child order must match list order, because removal and autoplay look views up
 * by list index.
 */
package com.cyvorio.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.service.player.PlayerBus;
import com.cyvorio.teacher.base.services.audio.listener.PlayStatusChangeListener;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class RecorderFlowLayout extends FlowLayout {

    /**
     * Kept in step with the child views, so entry i is shown by child i.
     */
    private List<UserAccount> recorders = new ArrayList<UserAccount>();

    private PlayerBus audioController;

    private boolean playing = false;
    /**
     * Index in recorders of the item last started; used to spot a tap on the playing item and to
     * find the next one.
     */
    private int playingIndex;
    private boolean deleteVisible = true;

    private RecorderChangedListener recorderChangedListener;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int event = msg.what;
            ImageView tipView = (ImageView) msg.obj;
            // Events -1, 3, 5 and 6 clear the playing flag and restore every icon. Event 4 sets
            // the flag, restores the icons and animates the icon in msg.obj. Event 7 plays the
            // next item or, at the end, stops like the first group; other events are ignored.
            switch (event) {
                case -1:
                case 3:
                case 5:
                case 6:
                    playing = false;
                    resetItemIcons();
                    break;
                case 4:
                    playing = true;
                    resetItemIcons();
                    tipView.setImageResource(R.anim.bg_record_playing_anim);
                    ((AnimationDrawable) tipView.getDrawable()).start();
                    break;
                case 7:
                    if (!playNext()) {
                        playing = false;
                        resetItemIcons();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    PlayStatusChangeListener playbackListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(AudioStatus status, int event) {
            // The tag is set by playRecorder, so it is null before anything has been played and no
            // message is sent.
            ImageView tipView = (ImageView) getTag();
            if (tipView != null) {
                Message msg = new Message();
                msg.what = event;
                msg.obj = tipView;
                messageHandler.sendMessage(msg);
            }
        }
    };

    public RecorderFlowLayout(Context context) {
        super(context, null);
    }

    public RecorderFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RecorderFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void bindAudioController(PlayerBus controller) {
        this.audioController = controller;
        // Pair with unbindAudioController, which removes this listener again; the controller
        // reference is kept after unbinding.
        this.audioController.getListenerRegistry().addListener(playbackListener);
    }

    public void unbindAudioController() {
        if (audioController != null) {
            audioController.getListenerRegistry().removeListener(playbackListener);
        }
    }

    /**
     * 设置“删除”图标是否可见
     */
    public void setDeleteViewVisible(boolean visible) {
        deleteVisible = visible;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 根据UserAccount生成一个item
     */
    private void addRecorderView(final UserAccount recorder) {
        View view = View.inflate(getContext(), R.layout.layout_voice_item, null);
        View layout = view.findViewById(R.id.layout_voice_item);
        TextView lengthView = (TextView) view.findViewById(R.id.tv_voice_item_length);
        lengthView.setText(String.valueOf(recorder.start) + "\"");

        final ImageView deleteView = (ImageView) view.findViewById(R.id.dv_voice_item_delete);
        final ImageView tipView = (ImageView) view.findViewById(R.id.iv_voice_item_tip);
        // 最大长度为屏幕的1/2
        int maxLen = getContext().getResources().getDisplayMetrics().widthPixels / 2;
        // 一共按照50个单位进行变化
        int units = (int) (maxLen * recorder.start / 50F);
        int padding = (int) (getContext().getResources().getDisplayMetrics().density * 60F);
        layout.getLayoutParams().width = units + padding;
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecorder(recorder, tipView);
            }
        });
        // deleteVisible is read only here, so setDeleteViewVisible affects items created
        // afterwards, not ones already shown.
        if (deleteVisible) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecorder(recorder);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ActivityUtil.dip2px(37.0F));
        params.topMargin = params.bottomMargin = ActivityUtil.dip2px(5.0F);
        addView(view, params);
    }

    /**
     * 设置录音列表
     */
    public void setRecorders(List<UserAccount> recorders) {
        // A null list is ignored and the old items stay. Otherwise the given list is used as is,
        // so later adds and removals change the caller's list too; playing and playingIndex are
        // not reset.
        if (recorders != null) {
            this.recorders = recorders;
            removeAllViews();
            for (UserAccount item : recorders) {
                addRecorderView(item);
            }
        }
    }

    /**
     * 删除某条录音
     */
    private void removeRecorder(UserAccount userAccount) {
        if (recorders != null && recorders.contains(userAccount)) {
            int index = recorders.indexOf(userAccount);
            removeViewAt(index);
            recorders.remove(userAccount);
            // Keeps playingIndex on the same item: with playingIndex 3, removing index 1 leaves it
            // at 2. Removing the playing item leaves it on the entry that moved into its place.
            if (index < playingIndex) {
                playingIndex--;
            }

            if (recorderChangedListener != null) {
                recorderChangedListener.onRecordersChanged();
            }
        }
    }

    /**
     * 添加录音
     */
    public void addRecorder(UserAccount userAccount) {
        if (recorders != null) {
            recorders.add(userAccount);
            addRecorderView(userAccount);

            if (recorderChangedListener != null) {
                recorderChangedListener.onRecordersChanged();
            }
        }
    }

    /**
     * 获得录音列表
     */
    public List<UserAccount> getRecorders() {
        if (recorders == null) {
            recorders = new ArrayList<UserAccount>();
        }
        return recorders;
    }

    /**
     * 播放下一条
     */
    private boolean playNext() {
        // With three items, playingIndex 1 plays index 2, while index 2 returns false and ends the
        // chain.
        if (playingIndex >= recorders.size() - 1) {
            return false;
        } else {
            UserAccount ua = recorders.get(playingIndex + 1);
            playRecorder(ua, (ImageView) getChildAt(playingIndex + 1)
                    .findViewById(R.id.iv_voice_item_tip));
            return true;
        }
    }

    /**
     * 播放某条录音
     */
    private void playRecorder(UserAccount userAccount, ImageView iconView) {
        // A non-empty code is played as an online source; otherwise name is used as the path.
        boolean online = !TextUtils.isEmpty(userAccount.code);
        String url = !TextUtils.isEmpty(userAccount.code) ? userAccount.code : userAccount.name;
        int position = recorders.indexOf(userAccount);
        // A tap on the item already playing calls pause; any other tap starts that item.
        if (playing && position == playingIndex) {
            try {
                audioController.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AudioStatus status = new AudioStatus(online, url, null);
            playingIndex = position;
            // The tag must be set before play so the status callbacks find this item's icon.
            setTag(iconView);
            try {
                // Controller exceptions are printed and swallowed, so a failed play still leaves
                // playingIndex and the tag changed.
                audioController.play(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置图标
     */
    private void resetItemIcons() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            if (item != null) {
                ImageView iconView = (ImageView) item.findViewById(R.id.iv_voice_item_tip);
                if (iconView != null) {
                    // Replaces any running animation on every item with the static icon.
                    iconView.setImageResource(R.drawable.bt_recorder_item_voice);
                }
            }
        }
    }

    public void setOnRecorderChangedListener(RecorderChangedListener recorderChangedListener) {
        this.recorderChangedListener = recorderChangedListener;
    }

    public interface RecorderChangedListener {
        void onRecordersChanged();
    }
}
