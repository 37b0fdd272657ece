/*
 * Fills a LinearLayout with count numbered TextView cells in rows of five and spaces them evenly
 * across the screen width. Each cell is handed, together with its zero-based index, to a binder
 * that sets its text, tag and style; AnswerSheetView calls this once for each plain section or
 * parent question.
 */
package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;

/**
 * 填充数字方块
 */
public class NumberGridBuilder {
	/**
	 * Cell spacing is derived from the full screen width, not the width of gridLayout. A count of
	 * zero or less leaves the layout untouched.
	 */
	public static void fillNumberGrid(Context context, LinearLayout gridLayout, int count,
			NumberCellBinder binder) {
		if (count > 0) {
			int width = context.getResources().getDisplayMetrics().widthPixels;
			float density = context.getResources().getDisplayMetrics().density;
			int num_height = context.getResources().getDimensionPixelSize(R.dimen.num_text_height);
			int num_width = context.getResources().getDimensionPixelSize(R.dimen.num_text_width);
			int num_margin_v = context.getResources().getDimensionPixelSize(R.dimen.num_text_vertical_gap);
			// The cast applies to density before the multiplication, so a density of 2.75 gives 2
			// * 30 = 60 px per side margin.
			int num_margin_left = (int) density * 30;

			int num_margin_right = (int) density * 30;

			// This is half the gap between cells, applied on both sides of each cell. For a width
			// of 1080, 90 px side margins and 120 px cells, the result is (1080 - 180 - 600) / 10
			// = 30, which gives 60 px between neighbours.
			int num_space = (width - num_margin_left - num_margin_right - 5
					* num_width) / (2 * 5);
			// Existing rows are removed, so calling this again on the same layout replaces the
			// grid instead of appending to it.
			gridLayout.removeAllViews();
			gridLayout.setVisibility(View.VISIBLE);
			// This is ceiling division: a count of 12 gives (12 + 4) / 5 = 3 rows holding 5, 5 and
			// 2 cells.
			int line = count <= 5 ? 1 : (count + 4) / 5;
			for (int i = 0; i < line; i++) {
				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = num_margin_left;
				params.rightMargin = num_margin_right;
				for (int j = 0; j < 5; j++) {
					int idx = i * 5 + j;
					// The last row stops early, so its cells stay packed from the left margin.
					if (idx >= count) {
						break;
					}
					final TextView child = new TextView(context);
					LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
							num_width, num_height);
					childParams
							.setMargins(num_space, num_margin_v, num_space, num_margin_v);
					childParams.gravity = Gravity.CENTER;

					layout.addView(child, childParams);
					child.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.work_detail_number_size));
					child.setGravity(Gravity.CENTER);
					child.setTextColor(context.getResources().getColor(R.color.white));

					// With a null binder, the cells are created but left blank.
					if (binder != null) {
						binder.bind(child, idx);
					}
				}
				gridLayout.addView(layout, params);
			}
		}
	}
	
	public interface NumberCellBinder {
		public void bind(TextView numView, int index);
	}
}
