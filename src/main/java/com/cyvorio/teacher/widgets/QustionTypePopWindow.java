/*
 * Builds a full-screen popup with two grids: a fixed three-way filter (all, collected, not issued)
 * and a list of question types taken from a comma-separated code string. The fields mSelectIndex
 * and mTypeIndex hold the current choice in each grid. The adapters, the item clicks and the
 * confirm button all share these fields, and they persist between calls on the same instance.
 * Confirming turns the indices into filter strings and a type code, then passes them to the
 * caller's listener.
 */
package com.cyvorio.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.ArrayList;
import java.util.List;

public class QustionTypePopWindow {
    public interface OnQuestionTypeCollectListener {
        /**
         * selectIndex is the raw filter-grid index; questionType is the chosen type code, or ""
         * for all types.
         */
        public void onQuestionTypeCollect(String delState, String collect, int selectIndex, String questionType);
    }

    /**
     * Set from the caller's selectIndex on each call; read by the filter grid's getView and by the
     * confirm handler.
     */
    private int mSelectIndex = 0;
    /**
     * Zero means the "全部" entry; it becomes -1 when the requested type is not in the list, and
     * then no cell is highlighted.
     */
    private int mTypeIndex = 0;

    public PopupWindow getQuestionTypeCollectPop(final Context context, String questionType, int selectIndex, String selectQuestionType,
                                                 final OnQuestionTypeCollectListener listener, final View.OnClickListener clickListener) {
        View view = View.inflate(context, R.layout.dialog_question_type_collect, null);
        final List<String> selectsList = new ArrayList<>();
        selectsList.add("全部");
        selectsList.add("收藏");
        selectsList.add("未出");
        // An index outside 0..2 highlights nothing and makes the confirm handler pass null for
        // both delState and collect.
        mSelectIndex = selectIndex;
        final GridView selectGridView = (GridView) view.findViewById(R.id.question_gridView_select);
        final SingleTypeAdapter<String> selectAdapter = new SingleTypeAdapter<String>(context) {

            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new item view is inflated on every call and convertView is ignored, hence the
                // lint suppression.
                View view = View.inflate(context, R.layout.dialog_question_type_select_item, null);
                TextView typeName = (TextView) view.findViewById(R.id.question_type_item_txt);
                typeName.setText(getItem(position));

                if (mSelectIndex == position) {
                    typeName.setSelected(true);
                } else {
                    typeName.setSelected(false);
                }

                return view;
            }
        };

        selectAdapter.setItems(selectsList);
        selectGridView.setAdapter(selectAdapter);
        selectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updating the shared index and then refreshing redraws every cell, so only the
                // clicked one stays selected.
                mSelectIndex = position;
                selectAdapter.notifyDataSetChanged();
            }
        });

        final GridView typeGridView = (GridView) view.findViewById(R.id.question_gridView_questiontype);
        // questionType is a comma-separated list of numeric codes, e.g. "1,2,5" gives
        // ["全部","1","2","5"]. Each entry is later parsed as an int, so empty entries are
        // skipped.
        String[] typeCodes = questionType.split(",");
        final List<String> typesList = new ArrayList<>();
        typesList.add("全部");
        for (String string : typeCodes) {
            if (!TextUtils.isEmpty(string)) {
                typesList.add(string);
            }
        }
        // indexOf needs an exact string match; with list ["全部","1","2","5"], "2" gives 2 and "3"
        // gives -1. An empty selectQuestionType leaves the index from an earlier call.
        if (!TextUtils.isEmpty(selectQuestionType)) {
            mTypeIndex = typesList.indexOf(selectQuestionType);
        }

        final SingleTypeAdapter<String> typeAdapter = new SingleTypeAdapter<String>(context) {

            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(context, R.layout.dialog_question_type_select_item, null);
                TextView typeName = (TextView) view.findViewById(R.id.question_type_item_txt);
                // Position 0 shows the "全部" label as is; other entries are converted from codes to
                // display names.
                if (position == 0) {
                    typeName.setText(getItem(position));
                } else {
                    int type = Integer.parseInt(getItem(position));
                    typeName.setText(QuestionTypes.getTypeName(type));
                }

                if (mTypeIndex == position) {
                    typeName.setSelected(true);
                } else {
                    typeName.setSelected(false);
                }

                return view;
            }
        };
        typeAdapter.setItems(typesList);
        typeGridView.setAdapter(typeAdapter);
        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTypeIndex = position;
                typeAdapter.notifyDataSetChanged();
            }
        });

        TextView commitView = (TextView) view.findViewById(R.id.question_type_select_complete);
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 sends both strings empty, index 1 sends collect "1", and index 2 sends
                // delState "0".
                String delState = null;
                String collect = null;
                if (mSelectIndex == 0) {
                    delState = "";
                    collect = "";
                } else if (mSelectIndex == 1) {// 收藏
                    delState = "";
                    collect = "1";
                } else if (mSelectIndex == 2) {// 未出
                    delState = "0";
                    collect = "";
                }

                String selectedType;
                // The <= 0 test sends "" both for "全部" (0) and for a type that was not found (-1).
                if (mTypeIndex <= 0) {
                    selectedType = "";
                } else {
                    selectedType = typesList.get(mTypeIndex);
                }
                // This handler does not dismiss the popup.
                listener.onQuestionTypeCollect(delState, collect, mSelectIndex, selectedType);
            }
        });

        View empty = view.findViewById(R.id.question_type_empty);
        // Taps on the empty area go to the caller's clickListener.
        empty.setOnClickListener(clickListener);

        // The popup fills the screen and is focusable.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup is returned without being displayed; the caller positions and shows it.
        return popupWindow;
    }
}
