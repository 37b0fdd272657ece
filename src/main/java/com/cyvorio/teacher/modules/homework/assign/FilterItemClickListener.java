/*
 * Applies a row chosen in one of the three header filter popups. It writes the choice to the outer
 * fragment's filter fields and label, closes the popup and reloads the list. The items list is
 * what the popup shows, so position indexes it directly.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.List;

/**
 * Filter 0 is the question type, 1 the collect state, 2 the difficulty. A choice reloads the
 * group from its first page.
 */
class FilterItemClickListener implements AdapterView.OnItemClickListener {

    private AssignWebListFragment outer;
    private int filterType;
    private List items;

    FilterItemClickListener(AssignWebListFragment outer, int filterType, List items) {
        this.outer = outer;
        this.filterType = filterType;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = String.valueOf(items.get(position));
        if (filterType == 0) {
            // Row 0 clears the type filter: the key becomes "-1", the name becomes null, and the
            // label shows the row's own text.
            if (position == 0) {
                outer.selectedTypeKey = "-1";
                outer.selectedTypeName = null;
                outer.typeText.setText(item);
            } else {
                outer.selectedTypeKey = item;
                outer.selectedTypeName = item;
                // A digits-only item such as "3" is displayed through
                // QuestionTypes.getTypeName(3); other text is displayed as is. In both cases the
                // key and the name keep the raw item.
                outer.typeText.setText(TextUtils.isDigitsOnly(item) ? QuestionTypes.getTypeName(Integer.parseInt(item)) : item);
            }
        } else if (filterType == 1) {
            outer.collectFilterIndex = position;
            // Both the index and the key follow the row number, so row 2 sets collectFilterIndex
            // to 2 and the key to "2".
            outer.filterCollectKey = String.valueOf(position);
            outer.collectText.setText(item);
        } else if (filterType == 2) {
            outer.difficultyFilterIndex = position;
            // Both branches produce the row number as text: row 0 gives "0" and row 3 gives "3".
            outer.filterDifficultyKey = position == 0 ? "0" : String.valueOf(position);
            outer.difficultyText.setText(item);
        }
        if (outer.filterPopup != null) {
            outer.filterPopup.dismiss();
        }
        // The new keys are already stored on outer; the argument array carries only the group id
        // and outer.unfilteredKey.
        outer.loadData(1, AssignWebListFragment.loadRefresh, new Object[]{outer.questionGroup.groupId, outer.unfilteredKey});
    }
}
