/*
 * Keeps three lists of listeners: login callbacks, message listeners and connection listeners.
 * Each notify call passes the event to every entry of one list, in the order they were added. Each
 * list is created on its first add, so a notify before any add does nothing. Adding an equal
 * listener twice leaves one entry because every add checks contains first. None of the methods
 * synchronize on the lists.
 */
package com.cyvorio.teacher.modules.message.connection;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天事件分发器，负责将回调分发给相应的侦听器
 *
 */
public class ChatEventDispatcher {

    /**
     * Stays null until the first addCallback, which is why each method checks for null before use.
     */
    private List<EmptyCallBack> callbacks;
    private List<MessageListener> messageListeners;
    private List<EMConnectionListener> connectionListeners;

    public void addCallback(EmptyCallBack callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<EmptyCallBack>();
        }

        // contains compares with equals, so for callbacks that do not override it a second add of
        // the same object is ignored.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(EmptyCallBack callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void notifyLoginSuccess() {
        if (callbacks != null) {
            // The size is read again on every pass, so a callback added during dispatch is also
            // called in the same loop.
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onSuccess();
            }
        }
    }

    /**
     * The code and text pass through unchanged; ChatServiceImpl.login sends -1005 with an empty
     * string when the login user has no id or name.
     */
    public void notifyLoginError(int errcode, String err) {
        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onError(errcode, err);
            }
        }
    }

    /**
     * 添加消息到达侦听器
     *
     * @param listener
     */
    public void addMessageListener(MessageListener listener) {
        if (messageListeners == null) {
            messageListeners = new ArrayList<MessageListener>();
        }

        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    /**
     * 移除消息到达侦听器
     *
     * @param listener
     */
    public void removeMessageListener(MessageListener listener) {
        if (messageListeners != null) {
            messageListeners.remove(listener);
        }
    }

    /**
     * 回调消息到达事件
     *
     * @param message
     */
    public void notifyMessage(EMMessage message) {
        if (messageListeners != null) {
            for (int i = 0; i < messageListeners.size(); i++) {
                // Every listener receives the same EMMessage object, so a change one listener
                // makes to it is seen by the next.
                messageListeners.get(i).onMessage(message);
            }
        }
    }

    /**
     * 聊天记录加载完成回调
     */
    public void notifyLoaded() {
        if (messageListeners != null) {
            for (int i = 0; i < messageListeners.size(); i++) {
                messageListeners.get(i).onLoaded();
            }
        }
    }

    /**
     * 添加连接状态变化侦听器
     *
     * @param listener
     */
    public void addConnectionListener(EMConnectionListener listener) {
        if (connectionListeners == null) {
            connectionListeners = new ArrayList<EMConnectionListener>();
        }

        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /**
     * 移除连接状态变化侦听器
     *
     * @param listener
     */
    public void removeConnectionListener(EMConnectionListener listener) {
        if (connectionListeners != null) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * 回调连接建立事件
     */
    public void notifyConnected() {
        if (connectionListeners != null) {
            for (int i = 0; i < connectionListeners.size(); i++) {
                connectionListeners.get(i).onConnected();
            }
        }
    }

    /**
     * 回调连接断开事件
     */
    public void notifyDisconnected(int errorcode) {
        if (connectionListeners != null) {
            for (int i = 0; i < connectionListeners.size(); i++) {
                // The code comes from the SDK through ChatServiceImpl's connectionListener.
                connectionListeners.get(i).onDisconnected(errorcode);
            }
        }
    }
}
