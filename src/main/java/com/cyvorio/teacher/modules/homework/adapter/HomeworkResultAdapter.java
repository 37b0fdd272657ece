/*
 * Binds each question of a homework being made to a list row that shows its type name and content,
 * with two check boxes that appear only in edit mode. The check boxes keep no state of their own.
 * Each bind reads the service's delete list, and each click adds to or removes from that list and
 * then calls notifyDataSetChanged, so rows are bound again from it. setHomeworkService must be
 * called before rows are bound or clicked, because selection and opening a question both go
 * through the service and fragment it stores.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.services.MakeHomeworkService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;

import java.util.List;

public class HomeworkResultAdapter extends SingleTypeAdapter<QuestionItem> {

    /**
     * Chooses between the edit layout (check boxes shown, 12dp text inset) and the read layout
     * (check boxes hidden, 18dp inset); getView reads it on every bind.
     */
    private boolean mEditable = false;

    /**
     * Holds the delete selection and the questions grouped by type; it is set through
     * setHomeworkService.
     */
    private MakeHomeworkService mHomeworkService;
    /**
     * Its activity creates the detail fragment, and it performs the navigation to that fragment.
     */
    private BaseUIFragment mFragment;

    public HomeworkResultAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated once and its views are cached in a ViewHolder stored as the tag, so a
        // recycled row skips the findViewById calls.
        if (view == null) {
            view = View.inflate(mContext, R.layout.layout_homework_make_result_item, null);
            holder = new ViewHolder();
            holder.mQuestionTypeTitleView = view.findViewById(R.id.homework_make_result_item_title);
            holder.mQuestionTypeTxt = (TextView) view.findViewById(R.id.homework_make_result_item_type);
            holder.mQuestonContentTxt = (TextView) view.findViewById(R.id.homework_make_result_item_txt);
            holder.mAllSelect = (CheckBox) view.findViewById(R.id.type_all_select);
            holder.mItemSelect = (CheckBox) view.findViewById(R.id.type_item_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final QuestionItem item = getItem(position);

        // Only the first row shows the heading view; every later row hides it, which also resets a
        // recycled row that was once first.
        if(position == 0){
            holder.mQuestionTypeTitleView.setVisibility(View.VISIBLE);
        } else {
            holder.mQuestionTypeTitleView.setVisibility(View.GONE);
        }

        holder.mQuestionTypeTxt.setText(item.getQuestionTypeName());
        EmailValidator.setTextHtml(holder.mQuestonContentTxt, item.mContent);
        if(mEditable){
            holder.mAllSelect.setVisibility(View.VISIBLE);
            holder.mItemSelect.setVisibility(View.VISIBLE);
            holder.mQuestonContentTxt.setPadding(ActivityUtil.dip2px(12),0,0,0);

            holder.mQuestionTypeTxt.setPadding(ActivityUtil.dip2px(12),0,0,0);
        } else {
            holder.mAllSelect.setVisibility(View.GONE);
            holder.mItemSelect.setVisibility(View.GONE);
            holder.mQuestonContentTxt.setPadding(ActivityUtil.dip2px(18),0,0,0);
            holder.mQuestionTypeTxt.setPadding(ActivityUtil.dip2px(18),0,0,0);
        }

        // Both boxes are set from the delete list on every bind, so they show that list rather
        // than the user's last tap.
        holder.mAllSelect.setChecked(isAllCheck(item));
        holder.mItemSelect.setChecked(isCheck(item));
        // The state is captured at bind time because a tap toggles the box before its click
        // listener runs. The click inverts this captured value, and every click ends in a rebind
        // that refreshes it. Example: if two of three questions of a type are marked, the box
        // binds unchecked and a tap adds all three.
        final boolean isAllCheck = holder.mAllSelect.isChecked();
        holder.mAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteQuestionByType(item.mQuestionType, !isAllCheck);
            }
        });

        final boolean isItemCheck = holder.mItemSelect.isChecked();
        holder.mItemSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a service the click does nothing to the delete list.
                if (mHomeworkService != null) {
                    if (!isItemCheck) {
                        mHomeworkService.addDeleteQuestion(item);
                    } else {
                        mHomeworkService.removeDelete(item);
                    }
                    notifyDataSetChanged();
                }
            }
        });


        // Tapping the content opens that question's detail page.
        holder.mQuestonContentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuestionItem(item);
            }
        });
        return view;
    }

    /**
     * Passes the question in a Bundle under the key "question" and has mFragment navigate to a new
     * HomeworkContentInfoFragment, so mFragment must already be set.
     */
    private void openQuestionItem(QuestionItem item){
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("question", item);
        HomeworkContentInfoFragment fragment = (HomeworkContentInfoFragment) Fragment.instantiate(mFragment.getActivity(),
                HomeworkContentInfoFragment.class.getName(), mBundle);
        mFragment.navigateTo(fragment);
    }

    /**
     * Applies one choice to every question of the given type: true adds each one to the delete
     * list and false removes each one. A single notifyDataSetChanged then rebinds all rows so both
     * kinds of box refresh.
     */
    private void deleteQuestionByType(int type, boolean isDelete) {
        if (mHomeworkService != null) {
            List<QuestionItem> deleteQuestions = mHomeworkService.getQuestionByType(type);
            for (QuestionItem item : deleteQuestions) {
                if (isDelete) {
                    mHomeworkService.addDeleteQuestion(item);
                } else {
                    mHomeworkService.removeDelete(item);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Only stores the flag; rows change layout when the list is next rebound.
     */
    public void setEditMode(boolean isEdit) {
        mEditable = isEdit;
    }
    private class ViewHolder {
        public View mQuestionTypeTitleView;
        public TextView mQuestionTypeTxt;
        public TextView mQuestonContentTxt;
        public CheckBox mAllSelect;
        public CheckBox mItemSelect;
    }

    public void setHomeworkService(MakeHomeworkService homeworkService, BaseUIFragment mBaseUIFragment) {
        mHomeworkService = homeworkService;
        mFragment = mBaseUIFragment;
    }

    /**
     * True when every question of the item's type is in the delete list. containsAll depends on
     * QuestionItem equality and returns true for an empty type list.
     */
    private boolean isAllCheck(QuestionItem item) {
        List<QuestionItem> mDeletes = mHomeworkService.getDeleteQuestion();
        List<QuestionItem> items = mHomeworkService.getQuestionByType(item.mQuestionType);
        return mDeletes.containsAll(items);
    }

    /**
     * A single row counts as selected when its question is contained in the delete list.
     */
    private boolean isCheck(QuestionItem item) {
        List<QuestionItem> mDeletes = mHomeworkService.getDeleteQuestion();
        return mDeletes.contains(item);

    }
}
