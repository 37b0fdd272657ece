/*
 * Lists the questions of one group with multi-select. The selection is kept in the selected list,
 * checked by item equality, and each bind reads it again, so recycled rows show the right state.
 * Check taps update the selection and notify the QuestionChangeListener. refresh drops the
 * selected rows. A row tap opens HomeworkContentInfoFragment through the host, which setCallbacks
 * must supply first.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one personal group, each with a check box. A tap on the row opens the
 * question in the host fragment.
 */
public class QuestionListAdapter extends ArrayListAdapter<QuestionItem> {

    /**
     * Shown unchanged on every row.
     */
    private String groupName;
    /**
     * Passed to the opened question as "sectionId".
     */
    private String groupId;
    private BaseUIFragment host;
    private QuestionChangeListener changeListener;
    /**
     * Kept in tap order; getSelected returns this live list, so callers that change it change the
     * selection.
     */
    private List<QuestionItem> selected = new ArrayList<QuestionItem>();

    public QuestionListAdapter(Context context) {
        super(context);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The first argument is not used.
     */
    public void setCallbacks(Object unused, BaseUIFragment host) {
        this.host = host;
    }

    public void setChangeListener(QuestionChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Added items go to the end, and their numbers continue from position + 1.
     */
    public void appendItems(List<QuestionItem> items) {
        addItems(items);
    }

    public List<QuestionItem> getSelected() {
        return selected;
    }

    /**
     * After a move or delete the selected questions have left the group: their rows go and the
     * selection is cleared.
     */
    public void refresh() {
        if (getItems() != null) {
            // removeAll matches by equals, so every row equal to a selected item is removed.
            getItems().removeAll(selected);
        }
        selected.clear();
        // The rows redraw and are numbered again from 1.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_item_group_question, null);
        }
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.hw_group_question_check);
        TextView index = (TextView) convertView.findViewById(R.id.hw_group_question_index);
        TextView content = (TextView) convertView.findViewById(R.id.hw_group_question_content);
        TextView group = (TextView) convertView.findViewById(R.id.hw_group_question_group);
        final QuestionItem item = getItem(position);
        // For example, position 0 shows "1.".
        index.setText((position + 1) + ".");
        // content is preferred; questionContent is used when content is null or empty.
        String text = TextUtils.isEmpty(item.content) ? item.questionContent : item.content;
        // HTML is reduced to plain text and trimmed; for example, "<p>2+3=?</p>" shows as "2+3=?".
        content.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text).toString().trim());
        group.setText(groupName == null ? "" : groupName);
        // Any checked-change listener is cleared first, so restoring the state on a recycled row
        // triggers no callback.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selected.contains(item));
        // A click listener runs only on a user tap, and by then isChecked already holds the new
        // state.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check.isChecked()) {
                    // The contains check keeps an item from being added twice.
                    if (!selected.contains(item)) {
                        selected.add(item);
                    }
                } else {
                    selected.remove(item);
                }
                if (changeListener != null) {
                    // position is the one captured when the row was bound.
                    changeListener.onQuestionChanged(item, position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestion(item, position);
            }
        });
        return convertView;
    }

    private void openQuestion(QuestionItem item, int position) {
        // Does nothing when there is no host or the host is no longer attached to an activity.
        if (host == null || host.getActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("question", item);
        args.putString("sectionId", groupId);
        // The row's position in this adapter, counted from 0.
        args.putInt("index", position);
        host.navigateTo((HomeworkContentInfoFragment) Fragment.instantiate(host.getActivity(),
                HomeworkContentInfoFragment.class.getName(), args));
    }
}
