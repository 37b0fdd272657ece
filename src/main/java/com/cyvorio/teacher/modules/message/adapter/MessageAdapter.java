/*
 * Turns the SDK conversation of one chat into list rows, choosing a row adapter per message.
 * refresh copies every message of the conversation into the item list. buildAdapter then picks the
 * card type: it checks homeworkID first, then rankDate, then the type attribute, and falls back to
 * a sent or received text row. The text row is drawn here; the other row adapters receive the same
 * contact, fragment, message and list position.
 */
package com.cyvorio.teacher.modules.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.modules.base.MultiTypeAdapter;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.message.utils.MessageLongClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of one conversation, oldest first. Each message gets the row adapter of its kind: a
 * homework card (homeworkID attribute), a daily practice card (rankDate), a classmate notice or a
 * class-created notice (type attribute), otherwise plain text.
 */
public class MessageAdapter extends MultiTypeAdapter {

    /**
     * Values of the message's type attribute that select the classmate-notice and class-created
     * rows.
     */
    public static final String TYPE_TELL_CLASSMATE = "tellClassmate";
    public static final String TYPE_CREATE_CLASS = "createClass";

    /**
     * View type ids, one per row layout. VIEW_TYPE_COUNT must stay one above the largest id
     * because getViewTypeCount reports it.
     */
    private static final int VIEW_TEXT_SEND = 0;
    private static final int VIEW_TEXT_RECEIVED = 1;
    private static final int VIEW_HOMEWORK = 2;
    private static final int VIEW_SELF_TRAIN = 3;
    private static final int VIEW_TELL_CLASSMATE = 4;
    private static final int VIEW_CREATE_CLASS = 5;
    private static final int VIEW_TYPE_COUNT = 6;

    private Message2 contact;
    private BaseUIFragment fragment;
    private EMConversation conversation;

    public MessageAdapter(Context context, BaseUIFragment fragment, Message2 contact) {
        super(context);
        this.fragment = fragment;
        this.contact = contact;
        // Asks the SDK for a group conversation when messageType is 4, and for a single chat
        // otherwise.
        conversation = EMChatManager.getInstance().getConversation(contact.title, contact.messageType == 4);
    }

    public EMConversation getConversation() {
        return conversation;
    }

    /**
     * Reads the conversation again and rebuilds the rows.
     */
    public void refresh() {
        // Indexes 0 to getMsgCount()-1 are copied in order, so a message's list position equals
        // its conversation index. TextItemAdapter relies on this to find the previous message.
        List<Object> items = new ArrayList<Object>();
        int count = conversation.getMsgCount();
        for (int i = 0; i < count; i++) {
            items.add(conversation.getMessage(i));
        }
        clear();
        setItems(items);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public SingleItemAdapter<?> buildAdapter(Object item) {
        // Anything that is not an EMMessage gets no row adapter (null).
        if (!(item instanceof EMMessage)) {
            return null;
        }
        EMMessage message = (EMMessage) item;
        // Position in the freshly built item list. For a text row it is used to look up the
        // previous message's time.
        int position = getItems().indexOf(item);
        String type = message.getStringAttribute("type", "");
        // Order decides ties: a message with both homeworkID and rankDate becomes a homework card,
        // and the type attribute counts only when neither is set.
        if (!TextUtils.isEmpty(message.getStringAttribute("homeworkID", ""))) {
            return new HomeworkLinkAdapter(mContext, this, VIEW_HOMEWORK, contact, fragment, message, position);
        }
        if (!TextUtils.isEmpty(message.getStringAttribute("rankDate", ""))) {
            return new SelfTrainMessageAdapter(mContext, this, VIEW_SELF_TRAIN, contact, fragment, message, position);
        }
        if (TYPE_TELL_CLASSMATE.equals(type)) {
            return new TellClassmateAdapter(mContext, this, VIEW_TELL_CLASSMATE, contact, fragment, message, position);
        }
        if (TYPE_CREATE_CLASS.equals(type)) {
            return new CreateClassAdapter(mContext, this, VIEW_CREATE_CLASS, contact.title, fragment, message, position);
        }
        // Plain text splits by direction into two view types, so sent and received layouts are
        // never recycled into each other.
        return new TextItemAdapter(mContext, this, message.direct == EMMessage.Direct.SEND
                ? VIEW_TEXT_SEND : VIEW_TEXT_RECEIVED, message, position);
    }

    /**
     * A text message, sent (right, own avatar, send state) or received (left, sender's avatar).
     * A long press offers copy and delete.
     */
    private class TextItemAdapter extends SingleItemAdapter<EMMessage> {
        /**
         * Conversation index of this message, taken when the adapter was built. The getView
         * argument pos is only used to fetch the item.
         */
        private int position;

        TextItemAdapter(Context context, BaseAdapter adapter, int type, EMMessage message, int position) {
            super(context, adapter, type, message);
            this.position = position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(pos);
            boolean send = viewType == VIEW_TEXT_SEND;
            // A recycled row of the same view type already has the right layout, so only a new row
            // is inflated.
            if (convertView == null) {
                convertView = View.inflate(context, send ? R.layout.layout_message_row_sent_text
                        : R.layout.layout_message_row_received_text, null);
            }
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
            TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            ImageView statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);

            // A time label shows on the first message, and wherever the SDK's
            // DateUtils.isCloseEnough judges this message too far from the previous one. Messages
            // close together share the earlier label.
            if (position == 0 || !DateUtils.isCloseEnough(message.getMsgTime(),
                    conversation.getMessage(position - 1).getMsgTime())) {
                timestamp.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                timestamp.setVisibility(View.GONE);
            }
            // Non-text bodies fall back to the txt attribute that EMChatFragment.createMessage
            // sets, or to empty.
            String text = message.getBody() instanceof TextMessageBody
                    ? ((TextMessageBody) message.getBody()).getMessage() : message.getStringAttribute("txt", "");
            content.setText(text);

            // Avatar source: own rows use the logged-in user's photo, or empty when nobody is
            // logged in. Group rows use the sender's userPhoto attribute, and single-chat rows use
            // the contact's photo kept in contact.sender.
            String photo;
            if (send) {
                photo = LoginUserHelper.getLoginUser() == null ? "" : LoginUserHelper.getLoginUser().headPhoto;
            } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                photo = message.getStringAttribute("userPhoto", "");
            } else {
                photo = contact.sender;
            }
            ImageLoader.getInstance().displayImage(photo, avatar, R.drawable.default_img, new ImageOptions());

            // Only sent rows show send state: progress while INPROGRESS, the status icon on FAIL,
            // and neither once sent. Received rows always hide both.
            if (send) {
                progressBar.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
                statusIcon.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            }

            // Menu ids 0 and 1 are the choices handed to MessageLongClickListener. A new list and
            // listener are made on each bind, so every row acts on its own message.
            List<ShareMenuItem> menuItems = new ArrayList<ShareMenuItem>();
            menuItems.add(new ShareMenuItem(0, "复制"));
            menuItems.add(new ShareMenuItem(1, "删除"));
            content.setOnLongClickListener(new MessageLongClickListener(context, MessageAdapter.this,
                    message, menuItems));
            return convertView;
        }
    }
}
