/*
 * Binds one chat-list row for a message in a conversation. It inflates the self-train item layout
 * or reuses a recycled one, then fills the title, two text lines and a month-day rank date from
 * the message's string attributes. A timestamp is shown or hidden by comparing the message time
 * with the previous message in the conversation. Tapping the row hands the message to
 * MessageOpener with the owning fragment. The conversation is looked up once at construction, and
 * the stored position drives the timestamp decision.
 */
package com.cyvorio.teacher.modules.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.message.utils.MessageOpener;

import java.util.Date;

public class SelfTrainMessageAdapter extends SingleItemAdapter<EMMessage> {
    private BaseUIFragment fragment;
    /**
     * Found once in the constructor and may be null. A null conversation makes every row after the
     * first show its time.
     */
    private EMConversation conversation;
    // Position of this message within the conversation
    private int position;

    public SelfTrainMessageAdapter(Context context, BaseAdapter baseAdapter,
                                   int viewType, Message2 bean, BaseUIFragment fragment, final EMMessage message,int position) {
        super(context, baseAdapter, viewType, message);
        this.fragment = fragment;
        this.position=position;
        // The conversation is found through bean.conversationId, not through the message passed
        // in.
        conversation = EMChatManager.getInstance().getConversation(
                bean.conversationId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no recycled view. The ViewHolder kept in the tag
        // saves repeated findViewById calls on later binds.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.layout_chatlist_item_self_train, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.message_title);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.massage_content);
            viewHolder.dateView = (TextView) convertView
                    .findViewById(R.id.rank_date);
            viewHolder.descView = (TextView) convertView
                    .findViewById(R.id.desc_info);
            viewHolder.containerView = convertView
                    .findViewById(R.id.chatlist_item_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Uses the position argument of getView, while the timestamp check below uses the field
        // set in the constructor.
        final EMMessage message = getItem(position);
        String title = message.getStringAttribute("title", "");
        viewHolder.titleView.setText(title);
        String content = message.getStringAttribute("txt", "");
        viewHolder.contentView.setText(content);
        content = message.getStringAttribute("txt2", "");
        viewHolder.descView.setText(content);
        // The default "0" is shorter than 8 characters, so a missing rankDate leaves the date
        // empty.
        String date = message.getStringAttribute("rankDate", "0");
        // A rankDate shorter than 8 characters shows nothing. Characters 4-5 and 6-7 are joined
        // with a dash, so "12345678" shows "56-78".
        viewHolder.dateView.setText(date.length() >= 8 ? date.substring(4, 6) + "-"
                + date.substring(6, 8) : "");

        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);
        // 设置显示时间
        if (this.position == 0) {
            timestamp.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            if (conversation != null&&DateUtils.isCloseEnough(message.getMsgTime(),
                    conversation.getMessage(this.position - 1).getMsgTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(TimeUtils.formatTime(new Date(message
                        .getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set again on every bind, so a recycled row opens the message it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new MessageOpener(fragment).open(message);
            }
        });

        return convertView;
    }

    /**
     * Holds the views found when the row was inflated; it is stored as the row's tag.
     */
    private class ViewHolder {
        public View containerView;
        public TextView titleView;
        public TextView contentView;
        public TextView descView;
        public TextView dateView;
    }
}
