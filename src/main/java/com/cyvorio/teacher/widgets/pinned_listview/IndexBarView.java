/*
 * Draws one label per section of a pinyin-indexed list, each in an equal slot down its height.
 * setData keeps the name and position of each section start that lies inside the items. A touch or
 * drag selects the slot's position in the PinnedHeaderListView and shows its label in the preview;
 * any other action hides the preview.
 */
package com.cyvorio.teacher.widgets.pinned_listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.teacher.base.bean.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside a pinyin-indexed list: one letter per section; touching a letter moves the
 * list to that section and shows the letter in the list's preview.
 */
public class IndexBarView extends View {

	private static final int TEXT_COLOR = 0xff666666;

	private PinnedHeaderListView listView;
	private final List<String> letters = new ArrayList<String>();
	private final List<Integer> positions = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexBarView(Context context) {
		super(context);
		init();
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(TEXT_COLOR);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(PinnedHeaderListView listView, List<PinyinIndexModel> items,
						ArrayList<Integer> sections) {
		this.listView = listView;
		letters.clear();
		positions.clear();
		if (items != null && sections != null) {
			// Positions outside the items are dropped, so letters and positions keep the same
			// length and stay in step.
			for (int position : sections) {
				if (position >= 0 && position < items.size()) {
					letters.add(items.get(position).getName());
					positions.add(position);
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		float slot = (float) getHeight() / letters.size();
		float x = getWidth() / 2f;
		for (int i = 0; i < letters.size(); i++) {
			// The ascent and descent term centres the text vertically in its slot instead of
			// resting it on the baseline.
			float y = slot * i + slot / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(letters.get(i), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.isEmpty() || listView == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The finger's share of the height picks the slot: on a 260 px bar with 26
				// letters, y = 105 gives index 10. The clamp keeps drags past either end on the
				// first or last letter.
				int index = (int) (event.getY() / getHeight() * letters.size());
				index = Math.max(0, Math.min(letters.size() - 1, index));
				listView.setSelection(positions.get(index));
				listView.showPreview(letters.get(index));
				return true;
			default:
				listView.showPreview(null);
				return true;
		}
	}
}
