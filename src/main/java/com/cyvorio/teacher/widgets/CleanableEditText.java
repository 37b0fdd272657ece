/*
 * Builds a horizontal row from widget_cleanable_edit_text, holding an icon, the input and a clear
 * button. Text, hint, input type, length and focus calls pass through to the inner EditText. A
 * text watcher and a focus listener both call updateClearButton, so the button follows every edit
 * and focus change. Tapping the button empties the field, which hides it again.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;

/**
 * An input field with an optional icon on the left and a clear button that shows while the field
 * has focus and holds text.
 */
public class CleanableEditText extends LinearLayout {

	/**
	 * Keeps a single-line input clean: line breaks typed or pasted into it are removed.
	 */
	public static class CleanTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Walks backwards so that a delete does not shift the characters still to check. Each
			// delete runs this watcher again recursively, and the nested call may remove more
			// characters, so i is clamped to the new length. For a, CR, LF, b: deleting LF at
			// index 2 lets the nested call delete CR, leaving ab, and the loop resumes at index 1.
			for (int i = s.length() - 1; i >= 0; i = Math.min(i, s.length()) - 1) {
				char c = s.charAt(i);
				if (c == '\n' || c == '\r') {
					s.delete(i, i + 1);
				}
			}
		}
	}

	private ImageView leftIcon;
	private EditText editText;
	private TextView clearButton;

	public CleanableEditText(Context context) {
		super(context);
		init(context);
	}

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_cleanable_edit_text, this, true);
		leftIcon = (ImageView) findViewById(R.id.cleanable_left_icon);
		editText = (EditText) findViewById(R.id.cleanable_edit);
		clearButton = (TextView) findViewById(R.id.cleanable_clear);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires the watcher, which then hides this button.
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearButton();
			}
		});
	}

	private void updateClearButton() {
		// Shown only while the field has both focus and text; losing focus hides it even when text
		// remains.
		boolean show = editText.hasFocus() && editText.length() > 0;
		clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public EditText getEditText() {
		return editText;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
		// Puts the cursor after the new text; for null the cursor is left alone.
		if (text != null) {
			editText.setSelection(editText.length());
		}
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setHintTextColor(int color) {
		editText.setHintTextColor(color);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setMaxLength(int maxLength) {
		// Replaces every filter on the field, including any set in the layout.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	public void setLeftIcon(int iconRes) {
		leftIcon.setImageResource(iconRes);
		// Resource id 0 hides the icon.
		leftIcon.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	@Override
	public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
		// Focus requested of the row goes to the inner field, so callers can focus the widget
		// directly.
		return editText.requestFocus(direction, previouslyFocusedRect);
	}
}
