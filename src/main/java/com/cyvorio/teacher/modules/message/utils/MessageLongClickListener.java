/*
 * On a long press of a chat message, shows an options dialog built from the given menu items. Item
 * id 0 copies the message text to the clipboard, and id 1 removes the message from the adapter's
 * conversation and refreshes the list. Any choice then closes the dialog.
 */
package com.cyvorio.teacher.modules.message.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.message.adapter.MessageAdapter;

import java.util.List;

public class MessageLongClickListener implements View.OnLongClickListener {
    private Context context;
    private MessageAdapter adapter;
    private EMMessage message;
    private List<ShareMenuItem> menuItems;
    private Dialog dialog = null;

    public MessageLongClickListener(Context context, MessageAdapter adapter, EMMessage message, List<ShareMenuItem> menuItems) {
        this.context = context;
        this.adapter = adapter;
        this.message = message;
        this.menuItems = menuItems;
    }

    @Override
    public boolean onLongClick(View view) {

        dialog = DialogHelper2.createListDialog(context, "选项", menuItems, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Switches on each item's id, not its position, so the order of menuItems does not
                // matter; ids other than 0 and 1 only close the dialog.
                switch (menuItems.get(index).id) {
                    case 0:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The body is cast to TextMessageBody, so id 0 belongs only in menus built
                        // for text messages.
                        clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
                        break;
                    case 1:
                        adapter.getConversation().removeMessage(message.getMsgId());
                        // Refreshing after the removal makes the list drop the deleted row.
                        adapter.refresh();
                        break;
                    default:
                        break;
                }

                // dialog is assigned before show is called, so it is set by the time an item can
                // be clicked.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Returning true consumes the long press, so the view's normal click does not also fire.
        return true;
    }
}
