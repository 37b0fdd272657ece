/*
 * Reloads the stored book, textbook, publisher and required-book ids and names into the question
 * bank fragment's fields when a broadcast arrives, then redraws its textbook header.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvorio.teacher.base.util.PreferenceUtils;

/**
 * A textbook, subject or book change: the stored choice is read again and the header redrawn.
 */
class TextbookChangeReceiver extends BroadcastReceiver {

    private QuestionBankFragment outer;

    TextbookChangeReceiver(QuestionBankFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All eight fields are overwritten with whatever PreferenceUtils returns for each key, so
        // they always mirror storage after any broadcast.
        outer.bookId = PreferenceUtils.getString("bookId");
        outer.bookName = PreferenceUtils.getString("bookName");
        outer.textbookValue = PreferenceUtils.getString("textbookValue");
        outer.textbookName = PreferenceUtils.getString("textbookName");
        outer.publisherValue = PreferenceUtils.getString("publisherValue");
        outer.publisherName = PreferenceUtils.getString("publisherName");
        outer.requirebookValue = PreferenceUtils.getString("requirebookValue");
        outer.requirebookName = PreferenceUtils.getString("requirebookName");
        // The header is redrawn only while the fragment is attached and its views exist; otherwise
        // only the fields change, and a later updateTextbookView call sees the new values.
        if (outer.getActivity() != null && outer.emptyView != null) {
            outer.updateTextbookView();
        }
    }
}
