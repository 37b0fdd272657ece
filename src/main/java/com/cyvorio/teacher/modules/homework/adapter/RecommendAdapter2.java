/*
 * Builds a sectioned recommendation page by adding one small child adapter per entry of a
 * QuestionListInfo group list: a RecommendGroupAdapter for recommend groups, or a SyncGroupAdapter
 * tagged 36 for section groups and 37 for assist groups. Each child adapter yields a single card
 * that hosts its own GridView or ListView with a fresh inner item adapter. Taps on inner items and
 * on a card's more button may log an event through trackClick and then navigate the owning
 * BaseUIFragment to a detail fragment, passing identifiers in a Bundle, some read from
 * PreferenceUtils. setData fills the merge and must run before anything is shown.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.adapter.MergeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.QuestionListInfo;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.homework.RecommendMoreListFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignShowChaptersFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignShowSectionsFragment;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;

public class RecommendAdapter2 extends MergeAdapter{
	
	/**
	 * Cards are inflated with its getActivity() and every click calls its navigateTo, so binding
	 * and clicks assume the fragment is attached.
	 */
	private BaseUIFragment fragment;

	public RecommendAdapter2(BaseUIFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Nine view types are declared and getItemViewType reports 8 for every position, which stays
	 * inside the 0 to 8 range that count requires; all cards therefore share one recycling pool.
	 */
	@Override
	public int getViewTypeCount() {
		return 9;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 8;
	}
	
	/**
	 * After clear, each entry is tested in a fixed order, recommend before section before assist,
	 * so an entry carrying several groups yields only the first. An entry with all three null adds
	 * no adapter, and a null groupList throws. Notifying once after the loop redraws the list a
	 * single time.
	 */
	public void setData(QuestionListInfo questionListInfo) {
		clear();
		for(int i = 0; i < questionListInfo.groupList.size(); i++) {
			QuestionListInfo.GroupEntry questionGroup = questionListInfo.groupList.get(i);
			if(questionGroup.recommendGroup != null) {
				addAdapter(i, new RecommendGroupAdapter(questionGroup.recommendGroup));
			} else if (questionGroup.sectionGroup != null) {
				addAdapter(i, new SyncGroupAdapter(questionGroup.sectionGroup, null, 36));
			} else if (questionGroup.assistGroup != null) {
				addAdapter(i, new SyncGroupAdapter(null, questionGroup.assistGroup, 37));
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * isMore picks the event family: true logs a b_more_ event for a more button, false a
	 * b_recommend_ event for an item tap. Only the codes 9, 11 and 31 to 35 are logged; any other
	 * type, including 36 and 37, logs nothing.
	 */
	private void trackClick(int type,boolean isMore){
		if(isMore){
			switch (type) {
			case 9://关注与精选
				EventLogger.logEvent("b_more_care_select", null);
				break;
			case 31://名师同款
				EventLogger.logEvent("b_more_famous_teacher", null);
				break;
			case 11://其他老师
				EventLogger.logEvent("b_more_other_teacher", null);
				break;
			case 32://热点知识
				EventLogger.logEvent("b_more_hot_knowledge", null);
				break;
			case 33://课堂亮点
				EventLogger.logEvent("b_more_high_light", null);
				break;
			case 34://名校试卷
				EventLogger.logEvent("b_more_famous_school", null);
				break;
			case 35://精选好卷
				EventLogger.logEvent("b_more_fine_paper", null);
				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case 9://关注与精选
				EventLogger.logEvent("b_recommend_care_select", null);
				break;
			case 31://名师同款
				EventLogger.logEvent("b_recommend_famous_teacher", null);
				break;
			case 11://其他老师
				EventLogger.logEvent("b_recommend_other_teacher", null);
				break;
			case 32://热点知识
				EventLogger.logEvent("b_recommend_hot_knowledge", null);
				break;
			case 33://课堂亮点
				EventLogger.logEvent("b_recommend_high_light", null);
				break;
			case 34://名校试卷
				EventLogger.logEvent("b_recommend_famous_school", null);
				break;
			case 35://精选好卷
				EventLogger.logEvent("b_recommend_fine_paper", null);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Presents one recommend group as a single card, so getCount is 1 and getItem ignores the
	 * position and returns the group.
	 */
	class RecommendGroupAdapter extends BaseAdapter {
		
		/**
		 * The constructor replaces this initial object, so a null argument leaves the field null
		 * and getView then fails on groupName.
		 */
		private QuestionListInfo.RecommendGroup group = new QuestionListInfo.RecommendGroup();
		
		public RecommendGroupAdapter(QuestionListInfo.RecommendGroup group) {
			this.group = group;
		}

		/**
		 * Puts back the grid spacing and padding captured when the card was inflated. Types 34 and
		 * 35 overwrite them with 15.0F values, so without this a card recycled into a type 31 or
		 * 33 group would keep that spacing. Only holders built by this adapter have gridPadding
		 * filled.
		 */
		private void restoreGridSpacing(RecommendViewHolder holder) {
			holder.gridView.setHorizontalSpacing(holder.gridHSpacing);
			holder.gridView.setVerticalSpacing(holder.gridVSpacing);
			holder.gridView.setPadding(holder.gridPadding[0], holder.gridPadding[1], holder.gridPadding[2], holder.gridPadding[3]);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return group;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder viewHolder = null;
			if(convertView == null) {
				convertView = View.inflate(fragment.getActivity(), R.layout.layout_recommend_item, null);
				viewHolder = new RecommendViewHolder();
				viewHolder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.title_layout);
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon_title);
				viewHolder.title = (TextView)convertView.findViewById(R.id.title);
				viewHolder.moreButton = convertView.findViewById(R.id.more_active);
				viewHolder.dividerLine = convertView.findViewById(R.id.divider_line);
				viewHolder.gridView = (GridView)convertView.findViewById(R.id.common_gridview);
				// Captured once at inflation, before any type branch changes them, so
				// restoreGridSpacing returns to the layout's own values.
				viewHolder.gridHSpacing = viewHolder.gridView.getHorizontalSpacing();
				viewHolder.gridVSpacing = viewHolder.gridView.getVerticalSpacing();
				viewHolder.gridPadding = new int[] {viewHolder.gridView.getPaddingLeft(), viewHolder.gridView.getPaddingTop(),
						viewHolder.gridView.getPaddingRight(), viewHolder.gridView.getPaddingBottom()};
				viewHolder.listView = (ListView)convertView.findViewById(R.id.common_listview);
				viewHolder.emptyView = (RelativeLayout)convertView.findViewById(R.id.empty_view);
				viewHolder.emptyDesc = (TextView)convertView.findViewById(R.id.empty_desc);
				viewHolder.emptyLayout = (LinearLayout)convertView.findViewById(R.id.empty_view1);
				viewHolder.emptyButton = (TextView)convertView.findViewById(R.id.empty_button1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RecommendViewHolder) convertView.getTag();
			}
			// These views are reset on each bind because a recycled card may still show the state
			// of another group.
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.moreButton.setVisibility(View.VISIBLE);
			viewHolder.emptyLayout.setVisibility(View.GONE);
			final QuestionListInfo.RecommendGroup recommendGroup = (QuestionListInfo.RecommendGroup)getItem(position);
			viewHolder.title.setText(recommendGroup.groupName);
			viewHolder.emptyView.setVisibility(View.GONE);
			// groupType is a String parsed again for each comparison, and a non-numeric value
			// throws NumberFormatException. Types 31, 33, 34 and 35 use the grid and 11, 32 and 9
			// the list; for example 33 gives a two-column grid with the layout's spacing, 34 a
			// three-column grid with 15.0F spacing and padding.
			if(Integer.parseInt(recommendGroup.groupType) == 31) {//名师同款
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.listView.setVisibility(View.GONE);
				viewHolder.dividerLine.setVisibility(View.VISIBLE);
				// A new inner adapter holding the group's items is created on every bind.
				FamousTeacherAdapter adapter = new FamousTeacherAdapter(fragment.getActivity());
				viewHolder.gridView.setNumColumns(3);
				restoreGridSpacing(viewHolder);
				viewHolder.gridView.setAdapter(adapter);
				viewHolder.icon.setImageResource(R.drawable.icon_famousteacher);
				adapter.setItems(recommendGroup.groupItems);
			} else if(Integer.parseInt(recommendGroup.groupType) == 11) {//其他老师
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.listView.setVisibility(View.VISIBLE);
				viewHolder.dividerLine.setVisibility(View.GONE);
				OtherTeacherHomeworkAdapter adapter = new OtherTeacherHomeworkAdapter(fragment.getActivity());
				adapter.setItems(recommendGroup.groupItems);
				viewHolder.listView.setAdapter(adapter);
				viewHolder.icon.setImageResource(R.drawable.icon_otherteacher);
			} else if(Integer.parseInt(recommendGroup.groupType) == 32) {//热点知识
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.listView.setVisibility(View.VISIBLE);
				viewHolder.dividerLine.setVisibility(View.GONE);
				HotKnowledgeAdapter2 adapter = new HotKnowledgeAdapter2(fragment.getActivity());
				adapter.setItems(recommendGroup.groupItems);
				viewHolder.listView.setAdapter(adapter);
				viewHolder.icon.setImageResource(R.drawable.icon_hotknowledge);
			} else if(Integer.parseInt(recommendGroup.groupType) == 33) {//课堂亮点
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.listView.setVisibility(View.GONE);
				viewHolder.dividerLine.setVisibility(View.VISIBLE);
				HighlightAdapter adapter = new HighlightAdapter(fragment.getActivity());
				viewHolder.gridView.setNumColumns(2);
				restoreGridSpacing(viewHolder);
				viewHolder.gridView.setAdapter(adapter);
				viewHolder.icon.setImageResource(R.drawable.icon_highlight);
				adapter.setItems(recommendGroup.groupItems);
			} else if(Integer.parseInt(recommendGroup.groupType) == 9) {//关注与精选
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.listView.setVisibility(View.VISIBLE);
				viewHolder.dividerLine.setVisibility(View.GONE);
				HotKnowledgeAdapter adapter5 = new HotKnowledgeAdapter(fragment.getActivity());
				viewHolder.listView.setAdapter(adapter5);
				viewHolder.icon.setImageResource(R.drawable.icon_caretopic);
				adapter5.setItems(recommendGroup.groupItems);
			} else if(Integer.parseInt(recommendGroup.groupType) == 34) {//名校试卷
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.listView.setVisibility(View.GONE);
				viewHolder.dividerLine.setVisibility(View.VISIBLE);
				TestPaperAdapter adapter = new TestPaperAdapter(fragment.getActivity());
				viewHolder.gridView.setNumColumns(3);
				// The same 15.0F value goes through ActivityUtil.dip2px for both gaps and all four
				// paddings; restoreGridSpacing undoes this for the other grid types.
				viewHolder.gridView.setHorizontalSpacing(ActivityUtil.dip2px(15.0F));
				viewHolder.gridView.setVerticalSpacing(ActivityUtil.dip2px(15.0F));
				viewHolder.gridView.setPadding(ActivityUtil.dip2px(15.0F), ActivityUtil.dip2px(15.0F), 
						ActivityUtil.dip2px(15.0F), ActivityUtil.dip2px(15.0F));
				viewHolder.gridView.setAdapter(adapter);
				viewHolder.icon.setImageResource(R.drawable.icon_famouschool);
				adapter.setItems(recommendGroup.groupItems);
			} else if(Integer.parseInt(recommendGroup.groupType) == 35) {//精选好卷
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.listView.setVisibility(View.GONE);
				viewHolder.dividerLine.setVisibility(View.VISIBLE);
				TestPaperAdapter adapter = new TestPaperAdapter(fragment.getActivity());
				viewHolder.gridView.setNumColumns(3);
				viewHolder.gridView.setHorizontalSpacing(ActivityUtil.dip2px(15.0F));
				viewHolder.gridView.setVerticalSpacing(ActivityUtil.dip2px(15.0F));
				viewHolder.gridView.setPadding(ActivityUtil.dip2px(15.0F), ActivityUtil.dip2px(15.0F), 
						ActivityUtil.dip2px(15.0F), ActivityUtil.dip2px(15.0F));
				viewHolder.gridView.setAdapter(adapter);
				viewHolder.icon.setImageResource(R.drawable.icon_finepaper);
				adapter.setItems(recommendGroup.groupItems);
			}
			
			// One listener serves both the list and the grid, reading the tapped item from
			// whichever adapter raised the event, so every inner adapter must be an
			// ArrayListAdapter of QuestionGroup or the casts throw ClassCastException. The event
			// is logged with the item's own groupType, then the item travels as the serializable
			// groupItem argument to PackageWebListFragment.
			AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					QuestionGroup info = (QuestionGroup) ((ArrayListAdapter)parent.getAdapter()).getItem(position);
					trackClick(info.groupType,false);
					Bundle args = new Bundle();
					args.putSerializable("groupItem", info);
					PackageWebListFragment fragment1 = (PackageWebListFragment) PackageWebListFragment.newFragment(fragment.getActivity(), PackageWebListFragment.class, args);
					fragment.navigateTo(fragment1);
				}
			};
			// Both views get the listener whichever one is visible; the one set to GONE receives
			// no taps.
			viewHolder.listView.setOnItemClickListener(clickListener);
			viewHolder.gridView.setOnItemClickListener(clickListener);
			// recommendGroup is final, so the click uses the group bound at this bind; it logs the
			// more event and opens RecommendMoreListFragment with the type, the group name and the
			// publisherValue and requirebookValue preferences as teachingId and jiaocaiId.
			viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int type = Integer.parseInt(recommendGroup.groupType);
					trackClick(type,true);
					Bundle args = new Bundle();
					args.putInt("grouptype", type);
					args.putString("groupName", recommendGroup.groupName);
					args.putString("teachingId", PreferenceUtils.getString("publisherValue"));
					args.putString("jiaocaiId", PreferenceUtils.getString("requirebookValue"));
					RecommendMoreListFragment fragment2 = (RecommendMoreListFragment) RecommendMoreListFragment.newFragment(fragment.getActivity(), RecommendMoreListFragment.class, args);
					fragment.navigateTo(fragment2);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Presents either the section group (type 36) or the assist group (type 37) as one card;
	 * setData always passes exactly one non-null group matching the type.
	 */
	class SyncGroupAdapter extends BaseAdapter {
		
		/**
		 * Both initial objects are replaced by the constructor, so the group not used for this
		 * type ends up null.
		 */
		private QuestionListInfo.QuestionGroupDetail sectionGroup = new QuestionListInfo.QuestionGroupDetail();
		
		private QuestionListInfo.AssistGroup assistGroup = new QuestionListInfo.AssistGroup();
		
		private int type;//36 章节、37 教辅
		
		public SyncGroupAdapter(QuestionListInfo.QuestionGroupDetail sectionGroup, QuestionListInfo.AssistGroup assistGroup, int type) {
			this.sectionGroup = sectionGroup;
			this.assistGroup = assistGroup;
			this.type = type;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// Any type other than 36 or 37 yields null.
			if(type == 36) {
				return sectionGroup;
			} else if(type == 37) {
				return assistGroup;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder viewHolder = null;
			if(convertView == null) {
				convertView = View.inflate(fragment.getActivity(), R.layout.layout_teaching_syncsection_item, null);
				viewHolder = new RecommendViewHolder();
				viewHolder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.title_layout);
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon_title);
				viewHolder.title = (TextView)convertView.findViewById(R.id.title);
				viewHolder.dividerLine = convertView.findViewById(R.id.divider_line);
				viewHolder.listView = (ListView)convertView.findViewById(R.id.common_listview);
				viewHolder.emptyView = (RelativeLayout)convertView.findViewById(R.id.empty_view);
				viewHolder.emptyDesc = (TextView)convertView.findViewById(R.id.empty_desc);
				viewHolder.emptyLayout = (LinearLayout)convertView.findViewById(R.id.empty_view1);
				viewHolder.emptyButton = (TextView)convertView.findViewById(R.id.empty_button1);
				viewHolder.gridView = (GridView)convertView.findViewById(R.id.common_gridview);
				viewHolder.moreButton = convertView.findViewById(R.id.more_active);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RecommendViewHolder) convertView.getTag();
			}
			// The more button, grid and divider are hidden on every bind and this card never uses
			// them, so its holder's grid spacing fields stay unset.
			viewHolder.moreButton.setVisibility(View.GONE);
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.dividerLine.setVisibility(View.GONE);
			if(type == 36) {
				final QuestionListInfo.QuestionGroupDetail group = (QuestionListInfo.QuestionGroupDetail) getItem(position);
				viewHolder.title.setText("章节");
				viewHolder.icon.setImageResource(R.drawable.icon_section);
				// A single section carrying a flag is shown as a state, not content: isEmpty shows
				// the empty message under the title, noTextbook hides the title and shows
				// emptyLayout, whose button opens AssignSelectPublisherFragment. Any other list,
				// including an empty one or several sections, takes the list branch; a null
				// sections list throws.
				if(group.sections.size() == 1 && group.sections.get(0).isEmpty) {//空
					viewHolder.titleLayout.setVisibility(View.VISIBLE);
					viewHolder.emptyView.setVisibility(View.VISIBLE);
					viewHolder.emptyDesc.setText("该教材暂无同步内容，努力建设中");
					viewHolder.listView.setVisibility(View.GONE);
					viewHolder.emptyLayout.setVisibility(View.GONE);
				} else if(group.sections.size() == 1 && group.sections.get(0).noTextbook) {//需选择教材
					viewHolder.titleLayout.setVisibility(View.GONE);
					viewHolder.emptyView.setVisibility(View.GONE);
					viewHolder.emptyLayout.setVisibility(View.VISIBLE);
					viewHolder.emptyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putBoolean("is_force_setting", false);
							AssignSelectPublisherFragment fragment1 = (AssignSelectPublisherFragment) AssignSelectPublisherFragment.newFragment(fragment.getActivity(), AssignSelectPublisherFragment.class, args);
							fragment.navigateTo(fragment1);
						}
					});
					viewHolder.listView.setVisibility(View.GONE);
				} else {
					viewHolder.emptyLayout.setVisibility(View.GONE);
					viewHolder.titleLayout.setVisibility(View.VISIBLE);
					viewHolder.emptyView.setVisibility(View.GONE);
					viewHolder.listView.setVisibility(View.VISIBLE);
					SectionListAdapter adapter = new SectionListAdapter(fragment.getActivity());
					adapter.setItems(group.sections);
					viewHolder.listView.setAdapter(adapter);
					viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Arguments carry the tapped section's id, name and question count, a
							// SectionInfo wrapping this group's whole sections list, type 8 and
							// the textbookValue preference as teachingassistId.
							SectionInfo.SectionItem item = ((SectionListAdapter)parent.getAdapter()).getItem(position);
							EventLogger.logEvent("b_open_chapter_sync", null);
							SectionInfo sectionInfo = new SectionInfo();
							sectionInfo.sections = group.sections;
							Bundle args = new Bundle();
							args.putString("section_id", item.sectionId);
							args.putString("section_name", item.sectionName);
							args.putSerializable("section_info", sectionInfo);
							args.putString("title", item.sectionName);
							args.putInt("question_count", item.questionCount);
							args.putInt("type", 8);
							args.putSerializable("current_section", item);
							args.putString("teachingassistId", PreferenceUtils.getString("textbookValue"));
							// Fragment.instantiate creates the fragment by class name with args
							// attached, instead of the newFragment helper used elsewhere in this
							// adapter.
							AssignShowSectionsFragment fragment1 = (AssignShowSectionsFragment) Fragment.instantiate(fragment.getActivity(), 
									AssignShowSectionsFragment.class.getName(), args);
							fragment.navigateTo(fragment1);
						}
					});
				}
			} else if(type == 37) {
				// Unlike type 36, the title always shows and emptyLayout is always hidden; only a
				// single isEmpty textbook switches to the empty message.
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.emptyLayout.setVisibility(View.GONE);
				final QuestionListInfo.AssistGroup group = (QuestionListInfo.AssistGroup) getItem(position);
				viewHolder.title.setText("教辅");
				viewHolder.icon.setImageResource(R.drawable.icon_teachingassist);
				if(group.textbooks.size() == 1 && group.textbooks.get(0).isEmpty) {//空
					viewHolder.emptyView.setVisibility(View.VISIBLE);
					viewHolder.emptyDesc.setText("该教材暂无教辅，努力建设中");
					viewHolder.listView.setVisibility(View.GONE);
				} else {
					viewHolder.emptyView.setVisibility(View.GONE);
					viewHolder.listView.setVisibility(View.VISIBLE);
					TextbookListAdapter adapter = new TextbookListAdapter(fragment.getActivity());
					adapter.setItems(group.textbooks);
					viewHolder.listView.setAdapter(adapter);
					viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped textbook's id and name go along with the publisherName
							// and requirebookName preferences to AssignShowChaptersFragment.
							QuestionListInfo.Textbook textbook = ((TextbookListAdapter)parent.getAdapter()).getItem(position);
							Bundle args = new Bundle();
							args.putString("textbookid", textbook.textbookId);
							args.putString("textbookname", textbook.textbookName);
							args.putString("publishername", PreferenceUtils.getString("publisherName"));
							args.putString("requirebookname", PreferenceUtils.getString("requirebookName"));
							AssignShowChaptersFragment fragment1 = (AssignShowChaptersFragment) Fragment.instantiate(fragment.getActivity(), AssignShowChaptersFragment.class.getName(), args);
							fragment.navigateTo(fragment1);
						}
					});
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Shared by both card adapters; the grid spacing and padding fields are filled only by
	 * RecommendGroupAdapter.
	 */
	class RecommendViewHolder {
		ImageView icon;
		TextView title;
		View moreButton;
		View dividerLine;
		GridView gridView;
		int gridHSpacing;
		int gridVSpacing;
		int[] gridPadding;
		ListView listView;
		RelativeLayout emptyView;
		RelativeLayout titleLayout;
		TextView emptyDesc;
		LinearLayout emptyLayout;
		TextView emptyButton;
	}
}
