/*
 * Builds the chat row for a homework-link message and wires up its actions. getView fills the
 * description and title from the "txt" and "homeworkTitle" attributes and decides whether to show
 * the time by comparing with the previous conversation message. It picks the avatar, shows read or
 * delivered marks for sent one-to-one messages, acks unread received text or location messages,
 * and maps the send status to the progress bar and warning icon. Tapping the warning icon offers a
 * resend through MessageSender, and tapping the container opens the message through MessageOpener.
 * resend sends again directly, and onSendResult refreshes the list once the SDK reports back.
 */
package com.cyvorio.teacher.modules.message.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.util.DateUtils;
import com.solsabex.framework.app.adapter.SingleItemAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.message.utils.MessageOpener;
import com.cyvorio.teacher.modules.message.utils.MessageSender;

import java.util.Date;

public class HomeworkLinkAdapter extends SingleItemAdapter<EMMessage> {
	private Message2 contact;
	/**
	 * Index of the message in the conversation, used only to compare times with the message at
	 * position - 1. getItem uses getView's own argument instead.
	 */
	private int position;
	private BaseUIFragment fragment;
	private EMConversation conversation;

	public HomeworkLinkAdapter(Context context, BaseAdapter baseAdapter,
			int viewType, Message2 contact, BaseUIFragment fragment,
			EMMessage message, int position) {
		super(context, baseAdapter, viewType, message);
		this.contact = contact;
		this.position = position;
		this.fragment = fragment;
		// contact.title is used both as the conversation id and as the resend target in the
		// confirm dialog. getView checks conversation for null before comparing times.
		conversation = EMChatManager.getInstance().getConversation(
				contact.title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HomeworkLinkHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_message_homework_link, null);
			holder = new HomeworkLinkHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			// holder.avatar没有监听
			holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.chatlist_item_homework_time);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.chatlist_item_homework_title);
			holder.container = convertView
					.findViewById(R.id.chatlist_item_container);
			holder.homeworkLayout = convertView
					.findViewById(R.id.chatlist_item_homework_layout);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_sending); // 加载进度条
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.msg_status); // 感叹号
			convertView.setTag(holder);
		} else {
			holder = (HomeworkLinkHolder) convertView.getTag();
		}

		// When getItem returns null, all binding is skipped and the bare row view is returned.
		final EMMessage message = getItem(position);
		if (message != null) {
			ChatType type = message.getChatType();
			// 通过拓展属性拿内容
			String description = message.getStringAttribute("txt", "");
			// If txt or homeworkTitle is empty, the view is cleared so a reused view does not keep
			// its earlier text.
			if (!TextUtils.isEmpty(description))
				holder.timeView.setText(description);
			else
				holder.timeView.setText("");
			String homeworkTitle = message.getStringAttribute("homeworkTitle", "");
			if (!TextUtils.isEmpty(homeworkTitle))
				holder.titleView.setText(homeworkTitle);
			else
				holder.titleView.setText("");

			// 判断消息发送时间
			TextView timestamp = (TextView) convertView
					.findViewById(R.id.timestamp);
			// Position 0 always shows the time. Otherwise the time is hidden only when the
			// previous conversation message is close enough in time; it stays shown when
			// conversation is null.
			if (this.position == 0) {
				timestamp.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				// 两条消息时间离得如果稍长，显示时间
				if (conversation != null
						&& DateUtils.isCloseEnough(message.getMsgTime(),
								conversation.getMessage(this.position - 1)
										.getMsgTime())) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(TimeUtils.formatTime(new Date(message.getMsgTime())));
					timestamp.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * 重新发消息
			 */
			if (message.direct == EMMessage.Direct.SEND) {
				// Only sent messages get this resend handler. The status switch below makes the
				// icon visible only on FAIL.
				holder.statusIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						DialogHelper2
								.createConfirmDialog(context,
										context.getString(R.string.resend),
										"确定", "取消",
										context.getString(R.string.confirm_resend),
										new DialogHelper2.DialogButtonListener() {

											@Override
											public void onButtonClick(Dialog dialog,
													int which) {
												// Only which == 0 resends to contact.title and
												// broadcasts the refresh-list action. The dialog is
												// dismissed for either button.
												if (which == 0) {
													MessageSender.resend(
															contact.title,
															message);
													ReceiverUtil.sendBroadcast(new Intent(
															"com.cyvorio.student.message_refreshlist"));
												}
												dialog.dismiss();
											}
										}).show();

					}
				});
			}

			//用户头像
			if (message.direct == EMMessage.Direct.SEND) {
				// A sent message shows the logged-in user's head photo, or an empty URL when no
				// user is logged in. Every avatar here is drawn with RoundedBitmapDisplayer(84).
				ImageLoader.getInstance().displayImage(
						LoginUserHelper.getLoginUser() == null ? "":LoginUserHelper.getLoginUser().headPhoto,
						holder.avatar, R.drawable.default_img,
						new com.cyvorio.base.image.ImageOptions(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(84)));
			} else {
				// For received group messages the sender's photo comes from the "userPhoto"
				// attribute. For one-to-one chats contact.sender is passed as the image source.
				ImageLoader.getInstance()
						.displayImage(type == ChatType.GroupChat ? message
								.getStringAttribute("userPhoto", "")
								: contact.sender,
								holder.avatar, R.drawable.default_img,
								new com.cyvorio.base.image.ImageOptions(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(84)));
			}

			/* ---------不同的消息，执行不同的操作---------- */
			if (message.direct == EMMessage.Direct.SEND
					&& type != ChatType.GroupChat) {
				// The ack and delivered views are looked up on every bind, and findViewById
				// returns null when the layout lacks the id, hence the checks. An acked message
				// shows only the ack mark; otherwise the delivered mark follows isDelivered.
				holder.ackView = (TextView) convertView.findViewById(R.id.tv_ack);
				holder.deliveredView = (TextView) convertView
						.findViewById(R.id.tv_delivered);
				if (holder.ackView != null) {
					if (message.isAcked) {
						if (holder.deliveredView != null) {
							holder.deliveredView.setVisibility(View.INVISIBLE);
						}
						holder.ackView.setVisibility(View.VISIBLE);
					} else {
						holder.ackView.setVisibility(View.INVISIBLE);
						if (holder.deliveredView != null) {
							if (message.isDelivered) {
								holder.deliveredView.setVisibility(View.VISIBLE);
							} else {
								holder.deliveredView
										.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			} else if (message.getType() == Type.TXT || message.getType() == Type.LOCATION) {
				// 如果消息是接收的，而且没有同意，发送谁某个监听(已读回执)
				if (!message.isAcked && type != ChatType.GroupChat
						&& !message.getBooleanAttribute("is_voice_call", false)) {
					try {
						EMChatManager.getInstance().ackMessageRead(
								message.getFrom(), message.getMsgId());
						message.isAcked = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (message.direct == EMMessage.Direct.SEND) {
				// SUCCESS hides both indicators, FAIL shows only the warning icon, and INPROGRESS
				// shows only the progress bar. Any other status starts a send from this row
				// through resend.
				switch (message.status) {
				case SUCCESS:
					holder.progressBar.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progressBar.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				default:
					resend(message, holder);
					break;
				}
			}

			holder.container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					MessageOpener opener = new MessageOpener(fragment);
					opener.open(message);
				}
			});
		}
		return convertView;
	}

	/**
	 * Shows the progress bar immediately, then sends through EMChatManager. Success and error both
	 * end in onSendResult, and progress updates are ignored.
	 */
	public void resend(final EMMessage message, final HomeworkLinkHolder holder) {
		holder.statusIcon.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
				onSendResult(message, holder);
			}

			public void onError(int code, String error) {
				onSendResult(message, holder);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	private void onSendResult(final EMMessage message,
			final HomeworkLinkHolder holder) {
		// The result is handled in a Runnable passed to HandlerUtils.post. Only FAIL shows a
		// toast, while notifyDataSetChanged runs for every result so getView rebinds and its
		// status switch sets the indicators.
		HandlerUtils.post(new Runnable() {

			@Override
			public void run() {
				if (message.status == EMMessage.Status.SUCCESS) {

				} else if (message.status == EMMessage.Status.FAIL) {
					ToastUtils.postShortToast(context, context
							.getString(R.string.send_fail)
							+ context.getString(R.string.connect_failuer_toast));
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Most views are found once at inflation and kept in the row's tag. ackView and deliveredView
	 * are assigned during binding instead.
	 */
	private class HomeworkLinkHolder {
		public ImageView avatar;
		public TextView userId;
		public TextView timeView;
		public TextView titleView;
		public View container;
		public View homeworkLayout;
		ProgressBar progressBar;
		ImageView statusIcon;
		TextView ackView;
		TextView deliveredView;
	}
}
