/*
 * Gets each new chat message from notifyMessage and the onLoaded signal from notifyLoaded.
 */
package com.cyvorio.teacher.modules.message.connection;

import com.easemob.chat.EMMessage;

public interface MessageListener {
    void onMessage(EMMessage message);

    /**
     * 历史记录加载完成回调
     */
    void onLoaded();
}
