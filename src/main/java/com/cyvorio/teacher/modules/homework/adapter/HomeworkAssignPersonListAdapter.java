/*
 * Lists questions that can be marked in two separate ways. In edit mode a checkbox toggles
 * membership in a local selection list, and onEditChanged later strips that list from the shown
 * items. Outside edit mode an icon adds or removes the question in the homework repository, whose
 * list also decides the icon. Tapping the text opens a detail fragment through the fragment given
 * to setHomeworkService, so that call must come before any text tap, and every toggle ends in
 * notifyDataSetChanged so rows are rebound from the current lists.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.services.MakeHomeworkService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAssignPersonListAdapter extends SingleTypeAdapter<QuestionItem> {

	private class ViewHolder {
		
		//题文
		public TextView mQuestonContentTxt;
		
		//选中
		public CheckBox mItemSelect;
		
		//外部生成标识
		public ImageView mSet;

		//作业中选中
		public ImageView mCheck;
	}
	
	public interface OnEditQuestionSelectListener {
		public void onEditQuestionSelect(QuestionItem item);
	}
	
	private OnEditQuestionSelectListener mOnEditQuestionSelectListener;
	
	private boolean mEditable = false;
	
	/**
	 * Edit-mode selection; contains and remove on this list depend on QuestionItem.equals.
	 */
	private List<QuestionItem> mSelectQuestions = new ArrayList<QuestionItem>();
	
	/**
	 * Group name stamped onto a question when it is opened, unless setGroupName replaces this
	 * default.
	 */
	private String mGroupName = "我的收藏";
	
	private HomeworkRepository mHomeworkService;
	
	private BaseUIFragment mFragment;
	
	public HomeworkAssignPersonListAdapter(Context context) {
		super(context);
		// Looked up by name from the application context and cast; every check and toggle against
		// the homework selection below goes through it.
		mHomeworkService = (HomeworkRepository) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
	}

	@Override
	public View getView(int position, View contentView, ViewGroup android) {
		
		ViewHolder viewHolder;
		if (contentView == null) {
			contentView = View.inflate(mContext, R.layout.layout_assign_person_list_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mQuestonContentTxt = (TextView) contentView.findViewById(R.id.homework_make_result_item_txt);
			viewHolder.mItemSelect = (CheckBox) contentView.findViewById(R.id.type_item_select);
			viewHolder.mSet = (ImageView)contentView.findViewById(R.id.question_item_out_icon);
			viewHolder.mCheck = (ImageView) contentView.findViewById(R.id.question_item_select);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		final QuestionItem item = getItem(position);
		EmailValidator.setTextHtml(viewHolder.mQuestonContentTxt, item.mContent);
		if (item.mIsOut) {
			viewHolder.mSet.setImageResource(R.drawable.bg_homework_question_seted);
			viewHolder.mSet.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mSet.setImageResource(R.drawable.bg_homework_question_unset);
			viewHolder.mSet.setVisibility(View.GONE);
		}
		
		// Edit mode shows the checkbox, hides the select icon and uses 12dp text padding; normal
		// mode reverses this and uses 18dp.
		if (mEditable == true) {
			viewHolder.mItemSelect.setVisibility(View.VISIBLE);
			viewHolder.mQuestonContentTxt.setPadding(ActivityUtil.dip2px(12), 0, 0, 0);
			viewHolder.mCheck.setVisibility(View.GONE);
		} else {
			viewHolder.mItemSelect.setVisibility(View.GONE);
			viewHolder.mQuestonContentTxt.setPadding(ActivityUtil.dip2px(18), 0, 0, 0);
			viewHolder.mCheck.setVisibility(View.VISIBLE);
		}
		
		viewHolder.mItemSelect.setChecked(isCheck(item));
		
		// The checked state is captured at bind time. The click handler adds the item when the row
		// was unchecked and removes it when it was checked, and the refresh that follows rebinds
		// the row with the new state.
		final boolean isItemCheck = viewHolder.mItemSelect.isChecked();
		
		viewHolder.mItemSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isItemCheck == false) {
					mSelectQuestions.add(item);
				} else {
					mSelectQuestions.remove(item);
				}
				
				// The listener runs after the selection list has changed, so it sees the updated
				// selection.
				if (mOnEditQuestionSelectListener != null) {
					mOnEditQuestionSelectListener.onEditQuestionSelect(item);
				}
				
				notifyDataSetChanged();
			}
		});
		
		// Also captured at bind time; the icon's click passes its negation, so a selected question
		// is removed and an unselected one is added.
		final boolean isCheck = isQuestionCheck(item);
		if (isCheck == true) {
			viewHolder.mCheck.setImageResource(R.drawable.bt_homework_question_select);
		} else {
			viewHolder.mCheck.setImageResource(R.drawable.bg_homework_question_unselect);
		}
		viewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onQustionCheck(!isCheck, item);
			}
		});
		
		viewHolder.mQuestonContentTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestionItem(item);
			}
		});
		
		return contentView;
	}

	/**
	 * 获取已选中的题列表
	 * @return
	 */
	public List<QuestionItem> getSelectQuestions() {
		return mSelectQuestions;
	}
	
	/**
	 * 设置收藏组名
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}
	
	/**
	 * 选定(取消)题
	 * @param isCheck
	 */
	private void onQustionCheck(boolean isCheck, QuestionItem item) {
		if (isCheck == true) {
			// Adds the question under its section id or removes it; the refresh then redraws every
			// icon from the repository list.
			mHomeworkService.addQuestionWithId(item.mSectionId, item);
		} else {
			mHomeworkService.removeQuestion(item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 判断当前题是否是选中状态
	 * @param item
	 * @return
	 */
	private boolean isQuestionCheck(QuestionItem item) {
		// Linear scan of the repository's question list using equals; an empty list yields false.
		boolean isContain = false;
		
		List<QuestionItem> items = mHomeworkService.getQuestions();
		for(QuestionItem questionItem : items) {
			if (questionItem.equals(item)) {
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}
	
	/**
	 * 打开题详情
	 * @param item
	 */
	private void openQuestionItem(QuestionItem item) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("question", item);
		// Marks the question as collected and sets the current group name on it before navigating.
		item.mIsCollect = true;
		item.mGroupName = mGroupName;

		// mFragment is set only by setHomeworkService. Its activity is used to instantiate the
		// detail fragment, which receives the question under the key "question".
		HomeworkContentInfoFragment contentInfoFragment = (HomeworkContentInfoFragment) Fragment.instantiate(
				mFragment.getActivity(), HomeworkContentInfoFragment.class.getName(),
				mBundle);
		mFragment.navigateTo(contentInfoFragment);
	}

	public void switchEditMode() {
		mEditable = !mEditable;
		notifyDataSetChanged();
	}
	
	public boolean isEditable() {
		return mEditable;
	}
	
	/**
	 * Stores the fragment that openQuestionItem navigates from.
	 */
	public void setHomeworkService(MakeHomeworkService service, BaseUIFragment fragment) {
		mFragment = fragment;
	}
	
	private boolean isCheck(QuestionItem item) {
		return mSelectQuestions.contains(item);
	}
	
	public void onEditChanged() {
		// With an empty selection nothing happens. Otherwise every selected question is removed in
		// place from the list returned by getItems, and the rows are refreshed.
		if (mSelectQuestions.size() > 0) {
			List<QuestionItem> items = getItems();
			items.removeAll(mSelectQuestions);
			notifyDataSetChanged();
		}
	}
	
	public void setOnEditQuestionSelectListener(OnEditQuestionSelectListener listener) {
		mOnEditQuestionSelectListener = listener;
	}
}
