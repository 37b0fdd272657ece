package com.cyvorio.teacher.modules.base;

import android.content.Context;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

/**
 * A paged list of questions: the first page is set with setItems, later pages are appended with
 * addItems.
 */
public abstract class QuestionAdapter extends SingleTypeAdapter<QuestionItem> {

	public QuestionAdapter(Context context) {
		super(context);
	}
}
