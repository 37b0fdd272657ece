/*
 * Click handler bound to one textbook item. It makes that item the fragment's current book,
 * persists its id and name, and opens the book's chapters.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;

import com.cyvorio.teacher.base.bean.TextbookItem;
import com.cyvorio.teacher.base.util.PreferenceUtils;

/**
 * A textbook chip: it becomes the current book and its chapters open.
 */
class TextbookClickListener implements View.OnClickListener {

    private QuestionBankFragment outer;
    private TextbookItem item;

    TextbookClickListener(QuestionBankFragment outer, TextbookItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        outer.bookId = item.id;
        outer.bookName = item.name;
        // These are the same preference keys that TextbookChangeReceiver reads back.
        PreferenceUtils.putString("bookId", item.id);
        PreferenceUtils.putString("bookName", item.name);
        outer.openTextbooks();
    }
}
