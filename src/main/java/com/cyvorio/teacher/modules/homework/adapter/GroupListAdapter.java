/*
 * Binds each QuestionGroup to a three-text row, with the layout picked by the type fixed at
 * construction. Rows are recycled through a holder kept in the view's tag, so each bind overwrites
 * the title's line setting and whichever texts its type uses. Types 31 and 11 split label and
 * counts across both texts, 32 shows the counts on the left only, and 33, 9, 34 and 35 combine
 * label and publish time; any other type sets only the title.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.util.EmailValidator;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GroupListAdapter extends ArrayListAdapter<QuestionGroup> {
	
	private int type;//9 关注与精选、11 其他老师、31 名师同款、32 热点知识、33 课堂亮点、34 名校试卷、35 精选好卷
	public GroupListAdapter(Context context,int type) {
		super(context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemHolder holder = null;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.layout_recommend_group_list_item, null);
			holder = new GroupItemHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.leftDesc = (TextView)convertView.findViewById(R.id.left_desc);
			holder.rightDesc = (TextView)convertView.findViewById(R.id.right_desc);
			convertView.setTag(holder);
		} else {
			holder = (GroupItemHolder) convertView.getTag();
		}
		
		QuestionGroup item = getItem(position);
		holder.title.setText(item.title);
		// Every other type is forced back to one line, because a recycled title may still carry
		// the two-line setting.
		if(type == 35 || type == 34){//名校试卷和精选好卷
			holder.title.setLines(2);
			holder.title.setSingleLine(false);
		}else{
			holder.title.setLines(1);
			holder.title.setSingleLine(true);
		}
		switch (type) {
		case 31://名师同款
		case 11://其他老师
			holder.leftDesc.setText(item.label + "  " + item.subLabel);
			holder.rightDesc.setText("共" + item.questionCount + "题  " + EmailValidator.formatCount(item.referenceCount) + "人参考");
			break;
		case 32://热点知识
			holder.leftDesc.setText("共" + item.questionCount + "题  " + EmailValidator.formatCount(item.referenceCount) + "人参考");
			// Case 32 never sets rightDesc back to VISIBLE; since the type is fixed per adapter,
			// every row of this adapter keeps it hidden.
			holder.rightDesc.setVisibility(View.GONE);
			break;
		case 33://课堂亮点
		case 9: //关注与精选
		case 34://名校试卷
		case 35://精选好卷
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			// The four branches cover each combination of an empty label and a positive publish
			// time; for example an empty label with publishTime 0 hides rightDesc and moves the
			// counts text to leftDesc.
			if(TextUtils.isEmpty(item.label) && item.publishTime > 0){
				holder.rightDesc.setVisibility(View.VISIBLE);
				// publishTime counts seconds: multiplying by the long 1000L gives milliseconds in
				// long arithmetic, so 86400 becomes 86400000 before yyyy-MM-dd formatting.
				holder.leftDesc.setText(format.format(item.publishTime * 1000L));
				holder.rightDesc.setText("共" + item.questionCount + "题  " + EmailValidator.formatCount(item.referenceCount) + "人参考");
			}else if(TextUtils.isEmpty(item.label) && item.publishTime <= 0){
				holder.rightDesc.setVisibility(View.GONE);
				holder.leftDesc.setText("共" + item.questionCount + "题  " + EmailValidator.formatCount(item.referenceCount) + "人参考");
			}else if(!TextUtils.isEmpty(item.label) && item.publishTime <= 0){
				holder.rightDesc.setVisibility(View.VISIBLE);
				holder.leftDesc.setText(item.label);
				holder.rightDesc.setText("共" + item.questionCount + "题  " + EmailValidator.formatCount(item.referenceCount) + "人参考");
			} else if(!TextUtils.isEmpty(item.label) && item.publishTime > 0){
				holder.rightDesc.setVisibility(View.VISIBLE);
				holder.leftDesc.setText(item.label + " " +format.format(item.publishTime * 1000L));
				holder.rightDesc.setText("共" + item.questionCount + "题  " + EmailValidator.formatCount(item.referenceCount) + "人参考");
			}
			break;

		default:
			break;
		}
		
		return convertView;
	}
	
	class GroupItemHolder {
		TextView title;
		TextView leftDesc;
		TextView rightDesc;
	}
}
