/*
 * Builds a chat row whose text and photo come from the message's extension attributes. getView
 * inflates or reuses the row, sets the "txt" text and the avatar, and shows or hides the time by
 * comparing with the previous message in the conversation found by contact.title. The whole row
 * opens the message through MessageOpener. The constructor's position is the message's index in
 * that conversation and drives only the timestamp check.
 */
package com.cyvorio.teacher.modules.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.message.utils.MessageOpener;

import java.util.Date;

public class TellClassmateAdapter extends SingleItemAdapter<EMMessage> {
	private EMConversation conversation;
	private Message2 contact;
	private int position;
	private BaseUIFragment fragment;

	public TellClassmateAdapter(Context context, BaseAdapter baseAdapter,
			int viewType, Message2 contact, BaseUIFragment fragment,EMMessage message, int position) {
		super(context, baseAdapter, viewType, message);
		this.fragment = fragment;
		this.contact = contact;
		this.position = position;

		conversation = EMChatManager.getInstance().getConversation(
				contact.title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_chatlist_item_tell_classmate, null);

			holder = new ChatItemHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.chatlist_item_content);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ChatItemHolder) convertView.getTag();
		}

		final EMMessage message = getItem(position);
		// Both attributes default to an empty string, so a message without them shows no text and
		// parses an empty URI.
		String txt = message.getStringAttribute("txt", "");
		String url = message.getStringAttribute("userPhoto", "");

		holder.content.setText(txt);
		// The avatar first gets the "userPhoto" URI. ImageLoader is then asked to display
		// contact.sender, with profile_icon_default as the placeholder.
		holder.avatar.setImageURI(Uri.parse(url));
		ImageLoader.getInstance().displayImage(contact.sender, holder.avatar,
				R.drawable.profile_icon_default, new ImageOptions());

		// 判断消息发送时间
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		// The first message always shows its time. For index n, the message at n - 1 in the
		// conversation is compared, and the time stays visible when the conversation is null or
		// the two are not close enough.
		if (this.position == 0) {
			timestamp.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if (conversation!=null&&DateUtils.isCloseEnough(message.getMsgTime(),
					conversation.getMessage(this.position - 1).getMsgTime())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			}
		}

		// The listener is set on every bind, so a reused row opens the message it currently shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openMessage(message);
			}
		});

		return convertView;
	}

	private class ChatItemHolder {
		public TextView content;
		public ImageView avatar;
	}

	/**
	 * A new MessageOpener is built for each tap, using the fragment passed to the constructor.
	 */
	private void openMessage(EMMessage message) {
		MessageOpener opener = new MessageOpener(fragment);
		opener.open(message);
	}
}
