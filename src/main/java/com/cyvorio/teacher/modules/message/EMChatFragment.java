/*
 * Shows one conversation and sends text and homework-card messages into it through the chat SDK.
 * Arguments are read in onCreateImpl. The view, adapter, refresh receiver and message listener are
 * set up in onViewCreatedImpl and torn down in onDestroyViewImpl, and while resumed the page tells
 * the chat service which chat is on screen. Every list change goes through refreshList, which
 * rebuilds the adapter from the SDK conversation and scrolls to the newest row. A send adds the
 * message to the conversation first, marked in progress, and the SDK callback later posts a
 * refresh that shows the final state.
 */
package com.cyvorio.teacher.modules.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.message.adapter.MessageAdapter;
import com.cyvorio.teacher.modules.message.connection.ChatService;
import com.cyvorio.teacher.modules.message.connection.MessageListener;
import com.cyvorio.teacher.modules.message.utils.MessageSender;

/**
 * One chat: with a student (messageType 2), a class group (4) or customer service. Argument
 * chatItem (Message2): title is the chat id, body the shown name, sender the avatar. An optional
 * homeworkItem is sent once as a homework card when the chat opens.
 */
public class EMChatFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * System-service name the hosting activity must answer with a ChatService. If that returns
     * null, listener registration and current-chat marking are skipped, and only local refreshes
     * and sends still work.
     */
    private static final String CHAT_SERVICE = "com.cyvorio.wb.student_emchatservice";

    private Message2 contact;
    private HomeworkItem homeworkItem;
    private ChatService chatService;
    private MessageAdapter adapter;

    private ListView listView;
    private EditText inputView;

    /**
     * Refreshes on the broadcast that MessageSender.resend posts when a resend ends, so a retried
     * message's row updates its state.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Live messages from the chat service: only messages of this chat cause a refresh, while
     * onLoaded refreshes unconditionally. Both post the work through HandlerUtils instead of
     * touching the list inside the callback.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(EMMessage message) {
            if (message != null && isThisChat(message)) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }

        @Override
        public void onLoaded() {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        contact = (Message2) getArguments().getSerializable("chatItem");
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        // Chats opened without a conversation id use the chat id (title) in its place.
        if (contact != null && TextUtils.isEmpty(contact.conversationId)) {
            contact.conversationId = contact.title;
        }
        chatService = (ChatService) getActivity().getSystemService(CHAT_SERVICE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_em_chat, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without a chat id there is nothing to load, so the page closes before the widgets and
        // adapter are created. refreshList then returns early because adapter stays null.
        if (contact == null || TextUtils.isEmpty(contact.title)) {
            finish();
            return;
        }
        getUIFragmentHelper().getTitleBarView().setTitle(TextUtils.isEmpty(contact.body) ? "" : contact.body);

        listView = (ListView) view.findViewById(R.id.chat_list);
        inputView = (EditText) view.findViewById(R.id.chat_input);
        Button sendButton = (Button) view.findViewById(R.id.chat_send);
        adapter = new MessageAdapter(getActivity(), this, contact);
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, blank input is ignored, and the box is cleared before the send
                // starts.
                String text = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                inputView.setText("");
                sendText(text);
            }
        });

        IntentFilter filter = new IntentFilter(MessageSender.ACTION_REFRESH_LIST);
        ReceiverUtil.registerReceiver(refreshReceiver, filter);
        // This registration is undone in onDestroyViewImpl, and both calls must use the same
        // listener instance.
        if (chatService != null) {
            chatService.getEventDispatcher().addMessageListener(messageListener);
        }
        // Initial fill from the conversation history.
        refreshList();
        // savedInstanceState is null only on a fresh open, so a re-created page does not send the
        // homework card a second time.
        if (homeworkItem != null && savedInstanceState == null) {
            sendHomework(homeworkItem);
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Marks this chat, by its title, as the one on screen while the page is resumed.
        // onPauseImpl clears it with null.
        if (chatService != null && contact != null) {
            chatService.setCurrentUserId(contact.title);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (chatService != null) {
            chatService.setCurrentUserId(null);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        ReceiverUtil.unregisterReceiver(refreshReceiver);
        if (chatService != null) {
            chatService.getEventDispatcher().removeMessageListener(messageListener);
        }
    }

    /**
     * In a single chat the other side is the sender, and in a group chat it is the message's
     * target, the group id. Either is compared with the chat id in contact.title.
     */
    private boolean isThisChat(EMMessage message) {
        String otherSide = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        return contact.title.equals(otherSide);
    }

    /**
     * Returns without work when the view was never built or the fragment is detached. After
     * rebuilding it selects the last row: with 12 messages it selects index 11, and with none it
     * leaves the list alone.
     */
    private void refreshList() {
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.refresh();
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Builds an outgoing text message: messageType 4 makes it a group chat, anything else
     * one-to-one, addressed to contact.title. It carries the sender's name and photo and the
     * receiver's name and photo as attributes. The text is repeated under txt, which
     * MessageAdapter and ChatMessageHandler read when the body is not plain text. userPhoto is
     * what group rows show as the sender's avatar.
     */
    private EMMessage createMessage(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(contact.messageType == 4 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(contact.title);
        UserItem user = LoginUserHelper.getLoginUser();
        if (user != null) {
            message.setAttribute("userName", TextUtils.isEmpty(user.userName) ? "" : user.userName);
            if (!TextUtils.isEmpty(user.headPhoto)) {
                message.setAttribute("userPhoto", user.headPhoto);
            }
        }
        if (!TextUtils.isEmpty(contact.body)) {
            message.setAttribute("toUserName", contact.body);
        }
        if (!TextUtils.isEmpty(contact.sender)) {
            message.setAttribute("toUserPhoto", contact.sender);
        }
        message.setAttribute("txt", text);
        return message;
    }

    private void sendText(String text) {
        send(createMessage(text));
    }

    /**
     * A homework card: the row opens the homework's submission detail.
     */
    private void sendHomework(HomeworkItem item) {
        String title = TextUtils.isEmpty(item.title) ? "" : item.title;
        // Reuses the text message so the card also has a readable text body. The homeworkID
        // attribute is what makes MessageAdapter draw a homework card and MessageOpener open the
        // detail. Missing ids become empty strings.
        EMMessage message = createMessage(title);
        message.setAttribute("homeworkID", item.homeworkId == null ? "" : item.homeworkId);
        message.setAttribute("classID", item.classId == null ? "" : item.classId);
        message.setAttribute("homeworkTitle", title);
        send(message);
    }

    private void send(EMMessage message) {
        // The message is stored and marked in progress before the network send, so its row appears
        // at once with the progress indicator. The final state shows after onSendEnd refreshes.
        adapter.getConversation().addMessage(message);
        message.status = EMMessage.Status.INPROGRESS;
        refreshList();
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                onSendEnd(true);
            }

            @Override
            public void onError(int code, String error) {
                onSendEnd(false);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Runs posted, and stops if the fragment has lost its activity meanwhile. Failure adds a
     * toast, and either way the list is rebuilt so the row's progress or failure icon reflects the
     * SDK's result.
     */
    private void onSendEnd(final boolean success) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (!success) {
                    ToastUtils.postShortToast(getActivity(), getString(R.string.send_fail));
                }
                refreshList();
            }
        });
    }
}
