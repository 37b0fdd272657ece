/*
 * Builds the list row for a received create-class message. getView inflates the row or reuses it,
 * keeps its two text views in a CreateClassHolder, then fills in a timestamp and the message text.
 * The constructor stores the message's index in the conversation and looks the conversation up by
 * id. getView uses both to decide whether to show the time.
 */
package com.cyvorio.teacher.modules.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.cyvorio.teacher.R;

import java.util.Date;

/**
 * Shows a received create-class message. The view is inflated with the inherited context, the one
 * passed to super.
 */
public class CreateClassAdapter extends SingleItemAdapter<EMMessage> {
	private EMConversation conversation;
	/**
	 * Index of this message in the conversation, used only to read the message at position - 1.
	 * getItem uses getView's own position argument instead.
	 */
	private int position;

	public CreateClassAdapter(Context context, BaseAdapter baseAdapter,
			int viewType, String conversationId, BaseSubFragment fragment,
			EMMessage message, int position) {
		super(context, baseAdapter, viewType, message);
		this.position = position;
		conversation = EMChatManager.getInstance()
				.getConversation(conversationId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreateClassHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_message_row_received_createclass, null);
			holder = new CreateClassHolder();
			holder.timestamp = (TextView) convertView
					.findViewById(R.id.timestamp);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_create_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (CreateClassHolder) convertView.getTag();
		}
		// Any exception during binding is printed and then swallowed, for example when the body is
		// not a TextMessageBody. The row is returned with whatever was set before the failure.
		try {
			EMMessage message = getItem(position);
			// The first message always shows its time. Later ones show it only when
			// DateUtils.isCloseEnough rejects the gap to the previous conversation message; for
			// example, index 3 is compared with conversation message 2.
			if (this.position == 0) {
				holder.timestamp.setText(
						DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestamp.setVisibility(View.VISIBLE);
			} else {
				// 两条消息时间离得如果稍长，显示时间
				if (DateUtils.isCloseEnough(message.getMsgTime(),
						conversation.getMessage(
								this.position - 1).getMsgTime())) {
					holder.timestamp.setVisibility(View.GONE);
				} else {
					holder.timestamp.setText(
							DateUtils.getTimestampString(new Date(
									message.getMsgTime())));
					holder.timestamp.setVisibility(View.VISIBLE);
				}
			}
			String content = ((TextMessageBody) message.getBody())
					.getMessage();
			// VISIBLE is set again in the non-empty case because a reused row may have been hidden
			// by an earlier empty message.
			if (TextUtils.isEmpty(content)) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static class CreateClassHolder {
		TextView timestamp;
		TextView content;
	}
}
