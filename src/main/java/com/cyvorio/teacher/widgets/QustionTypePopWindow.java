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

/**
 * Full-screen popup with two single-choice grids, a state filter and a question type. The choice
 * is reported only when the complete button is tapped.
 */
public class QustionTypePopWindow {
    public interface OnQuestionTypeCollectListener {
        public void onQuestionTypeCollect(String delState, String collect, int selectIndex, String questionType);
    }

    /**
     * These are instance fields, so reusing this object keeps the last type choice when no
     * selectQuestionType is passed.
     */
    private int mSelectIndex = 0;
    private int mTypeIndex = 0;

    public PopupWindow getQuestionTypeCollectPop(final Context context, String questionType, int selectIndex, String selectQuestionType,
                                                 final OnQuestionTypeCollectListener listener, final View.OnClickListener clickListener) {
        View view = View.inflate(context, R.layout.dialog_question_type_collect, null);
        // The order matters: index 0/1/2 maps to the delState and collect values in the commit
        // handler.
        final List<String> mSelectsList = new ArrayList<>();
        mSelectsList.add("全部");
        mSelectsList.add("收藏");
        mSelectsList.add("未出");
        // selectIndex should be 0 to 2; any other value highlights nothing, and a commit sends
        // null delState and collect.
        mSelectIndex = selectIndex;
        final GridView mSelectGridView = (GridView) view.findViewById(R.id.question_gridView_select);
        final SingleTypeAdapter<String> mSelectAdapter = new SingleTypeAdapter<String>(context) {

            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(context, R.layout.dialog_question_type_select_item, null);
                TextView mTypeName = (TextView) view.findViewById(R.id.question_type_item_txt);
                mTypeName.setText(getItem(position));

                if (mSelectIndex == position) {
                    mTypeName.setSelected(true);
                } else {
                    mTypeName.setSelected(false);
                }

                return view;
            }
        };

        mSelectAdapter.setItems(mSelectsList);
        mSelectGridView.setAdapter(mSelectAdapter);
        mSelectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the highlight; nothing is reported until commit.
                mSelectIndex = position;
                mSelectAdapter.notifyDataSetChanged();
            }
        });

        final GridView mTypeGridView = (GridView) view.findViewById(R.id.question_gridView_questiontype);
        // questionType is a comma-separated list of numeric codes, e.g. "1,2,5" gives
        // ["全部","1","2","5"]. Each entry is later parsed as an int, so empty entries are
        // skipped.
        String[] mQuestionType = questionType.split(",");
        final List<String> mTypesList = new ArrayList<>();
        mTypesList.add("全部");
        for (String string : mQuestionType) {
            if (!TextUtils.isEmpty(string)) {
                mTypesList.add(string);
            }
        }
        if (!TextUtils.isEmpty(selectQuestionType)) {
            // indexOf gives -1 when the type is not in the list, so no cell is highlighted.
            mTypeIndex = mTypesList.indexOf(selectQuestionType);
        }

        final SingleTypeAdapter<String> mTypeAdapter = new SingleTypeAdapter<String>(context) {

            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(context, R.layout.dialog_question_type_select_item, null);
                TextView mTypeName = (TextView) view.findViewById(R.id.question_type_item_txt);
                // Position 0 is the "all" label, not a code.
                if (position == 0) {
                    mTypeName.setText(getItem(position));
                } else {
                    int type = Integer.parseInt(getItem(position));
                    mTypeName.setText(QuestionTypes.getTypeName(type));
                }

                if (mTypeIndex == position) {
                    mTypeName.setSelected(true);
                } else {
                    mTypeName.setSelected(false);
                }

                return view;
            }
        };
        mTypeAdapter.setItems(mTypesList);
        mTypeGridView.setAdapter(mTypeAdapter);
        mTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTypeIndex = position;
                mTypeAdapter.notifyDataSetChanged();
            }
        });

        TextView mCommitView = (TextView) view.findViewById(R.id.question_type_select_complete);
        mCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String delState = null;
                String collect = null;
                // 0 sends both values empty, 1 sends collect "1", and 2 sends delState "0".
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

                String mQuestionType;
                // Otherwise the raw code string is sent, not the display name.
                if (mTypeIndex <= 0) {
                    mQuestionType = "";
                } else {
                    mQuestionType = mTypesList.get(mTypeIndex);
                }
                listener.onQuestionTypeCollect(delState, collect, mSelectIndex, mQuestionType);
            }
        });

        // Taps on the empty area go to the caller's listener.
        View empty = view.findViewById(R.id.question_type_empty);
        empty.setOnClickListener(clickListener);

        // -1 is MATCH_PARENT for width and height, and the popup is focusable.
        PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        return popupWindow;
    }
}
