/*
 * Connects the app to the chat SDK and turns its callbacks into calls on this instance's
 * ChatEventDispatcher. init sets up the SDK options, notification text and the message handler
 * once, and registers eventListener. login signs in as the app's logged-in user, or reuses an
 * existing session. After either path, loadAllData loads groups and conversations and attaches the
 * connection, contact and group listeners. logout detaches those three again. Each new message
 * goes first to ChatMessageHandler, split by whether it comes from the conversation set through
 * setCurrentUserId, and then to the dispatcher's message listeners; only init creates that
 * handler.
 */
package com.cyvorio.teacher.modules.message.connection;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.OnMessageNotifyListener;
import com.solsabex.framework.log.Logger;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.bean.PushInfo;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.listener.ItemDispatcher;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.message.utils.ChatMessageHandler;

import java.util.List;

public class ChatServiceImpl implements ChatService {
	/**
	 * Static, so the SDK is set up once per process; messageHandler is only set on the instance
	 * whose init actually ran.
	 */
	private static boolean initialized = false;
	private ChatMessageHandler messageHandler;
	/**
	 * One dispatcher per service instance; UI code adds its listeners here through
	 * getEventDispatcher rather than on the SDK.
	 */
	private ChatEventDispatcher eventDispatcher = new ChatEventDispatcher();

	// 当前用户ID
	private String currentUserId;

	/**
	 * Passed with appKey to setMipushConfig each time loadAllData runs.
	 */
	private final String appId = "YOUR_MIPUSH_APP_ID";
	private final String appKey = "YOUR_MIPUSH_APP_KEY";

	@Override
	public boolean init() {
		if (!initialized) {
			EMChat.getInstance().init(BaseApp.getAppContext());
			EMChat.getInstance().setDebugMode(true);
			// With auto login off, a session is only started by the explicit call in login().
			EMChat.getInstance().setAutoLogin(false);
			// get easemob IM Option
			EMChatOptions eMChatOptions = EMChatManager.getInstance().getChatOptions();
			// don't accept contact invitations automatically
			eMChatOptions.setAcceptInvitationAlways(false);
			eMChatOptions.setUseRoster(false);
			// 设置消息接收通知方式
			eMChatOptions.setNotifyBySoundAndVibrate(true);
			eMChatOptions.setNoticeBySound(true);
			eMChatOptions.setNoticedByVibrate(true);
			eMChatOptions.setUseSpeaker(true);
			// 设置自动回执
			eMChatOptions.setRequireAck(true);
			eMChatOptions.setRequireDeliveryAck(true);

			eMChatOptions.setNotifyText(new OnMessageNotifyListener() {

				@Override
				public String onNewMessageNotify(EMMessage message) {
					if (message == null) {
						return null;
					}
					// The notification reads as the sender's userName attribute plus a fixed
					// suffix, e.g. userName "A" gives "A发来一条消息"; a message without the attribute
					// shows the suffix alone.
					return message.getStringAttribute("userName", "") + "发来一条消息";
				}

				@Override
				public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
					return null;
				}

				@Override
				public String onSetNotificationTitle(EMMessage message) {
					return null;
				}

				@Override
				public int onSetSmallIcon(EMMessage message) {
					return 0;
				}

			});
			messageHandler = new ChatMessageHandler();
			messageHandler.init(BaseApp.getAppContext());

			// Runs only inside the once-per-process block, so the eventListener of a later
			// instance is never registered.
			registerEventListener();
			// Set only after every step above succeeds; if one throws, the flag stays false and
			// the next init repeats the setup.
			initialized = true;
		}
		// Returns true whether this call did the setup or found it already done.
		return true;
	}

	@Override
	public void login() {
		// An existing SDK session skips sign-in and only reloads data and reattaches listeners; no
		// notifyLoginSuccess is sent on this path.
		if (EMChat.getInstance().isLoggedIn()) {
			loadAllData();
		} else {
			LoginService service = (LoginService) BaseApp.getAppContext()
					.getSystemService("com.knownbox.wb.teacher_login_service");
			// If the login service is absent or no app user is logged in, login returns without
			// calling any dispatcher callback.
			if (service != null && service.isLoggedIn()) {
				UserItem userItem = service.getLoginUser();
				// An empty id or login name is reported as error -1005 with an empty message, and
				// the SDK is not called.
				if (TextUtils.isEmpty(userItem.userId) || TextUtils.isEmpty(userItem.loginName)) {
					getEventDispatcher().notifyLoginError(-1005, "");
					return;
				}
				EMChatManager.getInstance().login(userItem.userId, userItem.loginName, new EMCallBack() {

					@Override
					public void onSuccess() {
						// 加载所有会话到内存
						getEventDispatcher().notifyLoginSuccess();
						loadAllData();
					}

					@Override
					public void onError(int code, String message) {
						getEventDispatcher().notifyLoginError(code, message);
					}

					@Override
					public void onProgress(int progress, String status) {

					}
				});
			}
		}
	}

	/**
	 * Both login paths call this. The first exception is printed and swallowed, so any steps after
	 * it are skipped with no error reported to the dispatcher.
	 */
	private void loadAllData() {
		try {
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
			// 设置连接监听
			EMChatManager.getInstance().addConnectionListener(connectionListener);
			// 设置推送相关信息
			EMChatManager.getInstance().setMipushConfig(appId, appKey);
			EMContactManager.getInstance().setContactListener(contactListener);
			EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
			EMChat.getInstance().setAppInited();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		// The logout callback does nothing; the listeners below are removed right after the call
		// returns, without waiting for it to finish.
		EMChatManager.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
		// Removes the three listeners that loadAllData attached; eventListener, registered in
		// init, stays registered.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		EMContactManager.getInstance().removeContactListener();
		EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
	}

	@Override
	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	/**
	 * 当前用户ID
	 */
	public String getCurrentUserId() {
		return this.currentUserId;
	}

	@Override
	public ChatEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	/**
	 * 注册推送消息回调
	 */
	private void registerEventListener() {
		// Only these four event types are delivered to eventListener.
		EMNotifierEvent.Event[] events = new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck,
				EMNotifierEvent.Event.EventNewCMDMessage, };
		EMChatManager.getInstance().registerEventListener(eventListener, events);
	}

	private EMEventListener eventListener = new EMEventListener() {

		@Override
		public void onEvent(EMNotifierEvent event) {
			// The data of every delivered event is cast to EMMessage before the switch.
			EMMessage message = (EMMessage) event.getData();

			switch (event.getEvent()) {
			case EventNewMessage: {
				// Routed to messageHandler first, then to the registered MessageListeners.
				ChatServiceImpl.this.dispatchMessage(message);

				ChatServiceImpl.this.getEventDispatcher().notifyMessage(message);
			}
				break;
			case EventDeliveryAck:
			case EventReadAck: {
				if (message != null) {
					// Sets the flag on the message object that came with the acknowledgement
					// event.
					message.isAcked = true;
				}
			}
				break;
			case EventNewCMDMessage: {
				if (message != null) {
					// A command message becomes a PushInfo that carries its classID and type
					// attributes (empty when absent) and a count of "1". It is handed to the app's
					// push ItemDispatcher service.
					PushInfo item = new PushInfo();
					item.classId = message.getStringAttribute("classID", "");
					item.msgType = message.getStringAttribute("type", "");
					item.pushNum = "1";
					((ItemDispatcher) BaseApp.getAppContext().getSystemService("com.knownbox.wb_push")).dispatch(item);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	private EMContactListener contactListener = new EMContactListener() {
		@Override
		public void onContactAdded(List<String> usernames) {

		}

		@Override
		public void onContactDeleted(List<String> usernames) {

		}

		@Override
		public void onContactInvited(String username, String reason) {

		}

		@Override
		public void onContactAgreed(String username) {

		}

		@Override
		public void onContactRefused(String username) {

		}
	};

	/**
	 * Passes SDK connection changes to the dispatcher's connection listeners; disconnects are also
	 * logged.
	 */
	private EMConnectionListener connectionListener = new EMConnectionListener() {

		@Override
		public void onDisconnected(int errorCode) {
			Logger.debug("chatdev", "onDisconnected");
			ChatServiceImpl.this.getEventDispatcher().notifyDisconnected(errorCode);
		}

		@Override
		public void onConnected() {
			ChatServiceImpl.this.getEventDispatcher().notifyConnected();
		}
	};

	private GroupChangeListener groupChangeListener = new GroupChangeListener() {

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {

		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {

		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {

		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {

		}
	};

	// Messages from the conversation with the current user are handled apart from the others
	private void dispatchMessage(EMMessage message) {
		// Example: a group message sent to group G gives otherSide G, and a single-chat message
		// from user U gives U. Only an equal current user id leads to onCurrentChatMessage; a null
		// current id always takes the other-chat branch.
		EMMessage.ChatType type = message.getChatType();
		String otherSide = null;

		if (type == EMMessage.ChatType.GroupChat || type == EMMessage.ChatType.ChatRoom) {
			otherSide = message.getTo();
		} else {
			otherSide = message.getFrom();
		}

		if (!otherSide.equals(getCurrentUserId())) {
			messageHandler.onOtherChatMessage(message);
		} else {
			messageHandler.onCurrentChatMessage(message);
		}
	}

}
