/*
 * Lets a teacher attach comment labels to one composition answer, choosing from a teacher list and
 * a student list shown in two FlowLayouts. The answer's already saved labels appear preselected
 * and cannot be toggled. Four loader ids drive the network work: 1 fetches the label lists, 2 adds
 * a label, 3 deletes one and 4 submits the answer's labels. Each onProcess branch has a matching
 * onGet branch. The lists are cached in CompositionDataService, and the mode field records which
 * list a pending add or delete targets. On a successful submit, saveLabels writes the new
 * selections to the service, notifies listeners and closes the screen.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AddLabelResult;
import com.cyvorio.teacher.base.bean.CompositionLabel;
import com.cyvorio.teacher.base.bean.LabelListResult;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.homework.services.CompositionDataService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CompositionLabelLibraryFragment extends BaseUIFragment implements View.OnClickListener{
	protected QuestionItem questionItem;
	protected HomeworkItem homeworkItem;
	/**
	 * Required; onCreateImpl closes the screen when it is missing from the arguments.
	 */
	protected AnswerItem answerItem;
	private FlowLayout teacherLabelFlow;
	private FlowLayout studentLabelFlow;
	private View submitButton;
	private TextView teacherCountText;
	private TextView studentCountText;
	private View teacherTab;
	private View studentTab;
	private CompositionDataService compositionService;

	private LabelListResult labelData;
	/**
	 * Shared by the add-label input dialog and the delete menu, so opening either one dismisses
	 * the other.
	 */
	Dialog inputDialog;
	/**
	 * 0 for the teacher list and 1 for the student list. It is set when a dialog opens and read by
	 * addLabel and removeSelectedLabel when the response arrives, so opening another dialog first
	 * changes which list gets updated.
	 */
	private int mode = 0;
	/**
	 * Replaced by the service's lists in loadLabels.
	 */
	private List teacherLabels = new ArrayList();
	private List studentLabels = new ArrayList();
	/**
	 * Labels picked on this screen that are not yet saved for the answer; toggleLabel keeps saved
	 * labels out of these lists.
	 */
	private List selectedTeacherLabels = new ArrayList();
	private List selectedStudentLabels = new ArrayList();
	/**
	 * Label targeted by the pending delete (loader 3), removed from the lists once the server
	 * confirms.
	 */
	private CompositionLabel selectedLabel = new CompositionLabel();
	
	@Override
	public BaseResult onProcess(int id, int type,
			Object... params) {
		BaseResult result = null;
		//添加标签
		if(id == 2){
			// params[0] is the list flag as text and params[1] is the label text.
			String url = ApiUrls.getAddLabelUrl(LoginUserHelper.getToken(), (String)params[0], (String) params[1]);
			ApiRequest request = new ApiRequest();
			AddLabelResult addResult = (AddLabelResult) request.get(url, new AddLabelResult());
			result = addResult;
			// The entered text is copied onto the result so that addLabel can build the new label
			// from it.
			addResult.labelText = (String) params[1];
		}
		//获取标签
		else if(id == 1){
			String url = ApiUrls.getLabelsUrl(LoginUserHelper.getToken());
			ApiRequest request = new ApiRequest();
			LabelListResult labelList = (LabelListResult) request.get(url, new LabelListResult(), 0L);
			result = labelList;
		}
		//删除标签
		else if(id == 3){
			// params[0] is the id of the label to delete.
			String url = ApiUrls.getDeleteLabelUrl(LoginUserHelper.getToken(), (String) params[0], null);
			result = new BaseResult();
			ApiRequest request = new ApiRequest();
			result = request.get(url, result);
		}
		//确认批阅
		else if(id == 4){
			// params[0] is the full list of label ids built by submitSelected.
			String url = ApiUrls.getSubmitLabelsUrl(LoginUserHelper.getToken(), answerItem.answerId, questionItem.homeworkQuestionId, (List) params[0]);
			result = new BaseResult();
			ApiRequest request = new ApiRequest();
			result = request.get(url, result);
		}
		return result;		
	}
	
	@Override
	public void onGet(int id, int type,
			BaseResult result) {
		super.onGet(id, type, result);
		hideLoading();
		if(id == 1){
			// Only an available result is cached and displayed; any other result leaves the lists
			// untouched.
			if (result.isAvailable()) {
				labelData = (LabelListResult) result;
				// Cached in the service so later opens skip the network (see onViewCreatedImpl).
				compositionService.setStudentLabels(labelData.studentLabels);
				compositionService.setTeacherLabels(labelData.teacherLabels);
				loadLabels();
			}
		}else if(id == 2){
			if(result.isAvailable()){
				addLabel((AddLabelResult) result);
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
			}
		}else if(id == 3){
			if(result.isAvailable()){
				removeSelectedLabel();
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
			}
		}else if(id == 4){
			if(result.isAvailable()){
				// saveLabels also closes the screen, so the toast is the last visible feedback
				// here.
				saveLabels();
				Toast.makeText(getActivity(),"操作成功",Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
			}
		}	
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		compositionService = (CompositionDataService) getActivity().getSystemService("com.cyvorio.teacher_compositionservice");
		questionItem = (QuestionItem) this.getArguments().getSerializable("questionItem");
		homeworkItem = (HomeworkItem) this.getArguments().getSerializable("homeworkItem");
		answerItem = (AnswerItem) this.getArguments().getSerializable("answerItem");
		// The rest of the screen reads answerItem.answerId, so it cannot continue without an
		// answer.
		if(answerItem == null){
			ToastUtils.showToast(getActivity(), "数据异常");
			finish();
		}
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		teacherLabelFlow = (FlowLayout) view.findViewById(R.id.composition_teacher_label);
		studentLabelFlow = (FlowLayout) view.findViewById(R.id.composition_student_label);
		submitButton = view.findViewById(R.id.composition_submit);
		submitButton.setOnClickListener(this);
		teacherCountText = (TextView) view.findViewById(R.id.right_cout_text);
		studentCountText = (TextView) view.findViewById(R.id.wrong_count_text);
		teacherTab = view.findViewById(R.id.composition_teacher_tab);
		studentTab = view.findViewById(R.id.composition_student_tab);
		teacherTab.setOnClickListener(this);
		studentTab.setOnClickListener(this);
		// Fetches from the server when either cached list is null or empty; otherwise it reuses
		// the cache. The counts are shown in both cases.
		if(compositionService.getStudentLabels() == null||compositionService.getStudentLabels().size() == 0 || compositionService.getTeacherLabels() == null || compositionService.getTeacherLabels().size() == 0){
			loadData(1, 1);
		}else {
			loadLabels();
		}
		updateCounts();
	}
	
	@Override
	public void onMenuItemClick(ShareMenuItem dialogItem) {
		super.onMenuItemClick(dialogItem);
		finish();
	}
	
	@Override
	public List getMenuItems() {
		List items = new ArrayList();
		// A single back-arrow item; choosing it closes the pane through onMenuItemClick.
		items.add(new ShareMenuItem(0, R.drawable.pic_composition_back_arrow, ""));
		return items;
	}
	
	@Override
	public void onPreAction(int id, int type) {
		super.onPreAction(id, type);
		// Loader 1 shows the empty view; every other loader shows the no-network view while it
		// runs.
		if(id==1){
			getEmptyView().showEmpty();
		}else{
			getEmptyView().showNoNetwork();
		}
	}
	
	@Override
	public void onFail(int id, int type, BaseResult result) {
		super.onFail(id, type, result);
		hideLoading();
		// A failed loader 1 only hides the loading indicator; the other loaders also show a
		// failure toast.
		if(id == 2){
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
		}else if(id == 3){
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
		}else if(id == 4){
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("作文评语");
		View rootView = View.inflate(getActivity(), R.layout.layout_composition_labels, null);
		hideLoading();	
		return rootView;
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.composition_teacher_tab:
			showInputDialog(0);
			break;
		case R.id.composition_student_tab:
			showInputDialog(1);
			break;
		case R.id.composition_submit:
			submitSelected();
			break;
		}
	}
	
	/**
	 * Dismisses any open dialog and records the target list in mode. A non-empty confirmed entry
	 * starts loader 2 with the flag as text; for example, flag 1 and "good" call loadData(2, 1,
	 * "1", "good"). An empty entry only shows a toast.
	 */
	private void showInputDialog(final int flag){
		if(inputDialog != null){
			if(inputDialog.isShowing()){
				inputDialog.dismiss();
			}
		}
		mode = flag;
		inputDialog = DialogHelper2.createInputDialog(getActivity(), "输入标签", "确定", "取消", "", new InputOrSelectLabelCallback() {
			
			@Override
			public void onInputOrSelectCancelled() {
				
			}
			
			@Override
			public void onInputOrSelectConfirmed(String text) {
				if(!TextUtils.isEmpty(text)){
					loadData(2, 1, flag+"",text);
				}else{
					Toast.makeText(getActivity(), "输入标签不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		inputDialog.show();
	}
	
	private void toggleLabel(int mode,View label){
		// The view's tag is the label's index in the list for that mode. A saved label is ignored;
		// any other label is toggled in or out of the selection, its view state follows, and the
		// counts are refreshed.
		int index = (Integer) (label.getTag());
		if(mode == 1){
			CompositionLabel item = (CompositionLabel) studentLabels.get(index);
			// A label saved for this answer is shown selected and is already counted and
			// submitted, so a tap leaves it as it is.
			if(isSavedLabel(compositionService.getAnswerStudentLabels(answerItem.answerId), item)){
				return;
			}
			if(selectedStudentLabels.contains(item)){
				selectedStudentLabels.remove(item);
				label.setSelected(false);
			}else{
				selectedStudentLabels.add(item);
				label.setSelected(true);
			}
		}else{
			CompositionLabel item = (CompositionLabel) teacherLabels.get(index);
			if(isSavedLabel(compositionService.getAnswerTeacherLabels(answerItem.answerId), item)){
				return;
			}
			if(selectedTeacherLabels.contains(item)){
				selectedTeacherLabels.remove(item);
				label.setSelected(false);
			}else{
				selectedTeacherLabels.add(item);
				label.setSelected(true);
			}
		}
		updateCounts();
	}
	
	/**
	 * Matches by id, as refreshLabelViews does when it pre-selects the saved labels.
	 */
	private boolean isSavedLabel(List<CompositionLabel> saved, CompositionLabel item){
		if(saved != null){
			for(CompositionLabel label : saved){
				if(label.id.equals(item.id)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Builds the label from the add response and puts it into the local list and the service list
	 * chosen by mode, then redraws both lists.
	 */
	private void addLabel(AddLabelResult item){
		CompositionLabel label = new CompositionLabel();
		label.id = item.labelId;
		label.text = item.labelText;
		if(mode==1){
			label.type = 1;
			studentLabels.add(label);
			compositionService.addStudentLabel(label);
		}else{
			label.type = 0;
			teacherLabels.add(label);
			compositionService.addTeacherLabel(label);
		}
		refreshLabelViews();
	}
	
	/**
	 * Remembers the label so that removeSelectedLabel can drop it once loader 3 succeeds.
	 */
	private void pickLabel(int mode,int index){
		CompositionLabel item = null;
		if(mode == 0){
			item = (CompositionLabel) teacherLabels.get(index);
		}else{
			item = (CompositionLabel) studentLabels.get(index);
		}
		selectedLabel = item;
		loadData(3, 1, item.id);
	}
	
	/**
	 * Position 0 (delete) starts the deletion; position 1 (cancel) does nothing.
	 */
	private void showLabelMenu(final int flag,View label){
		if(inputDialog != null){
			if(inputDialog.isShowing()){
				inputDialog.dismiss();
			}
		}
		mode = flag;
		final int index = (Integer) (label.getTag());
		List items = new ArrayList();
		items.add(new DialogItem("删除", ""));
		items.add(new DialogItem("取消", ""));
		inputDialog = DialogHelper2.createListDialog(getActivity(), "删除评语", items, new SelectMenuCallback() {
			
			@Override
			public void onSelectMenuItem(int position, DialogItem itemData) {
				if(position==0){
					pickLabel(flag, index);
				}
			}
		});
		inputDialog.show();
	}
	
	private void loadLabels(){
		studentLabels = compositionService.getStudentLabels();
		teacherLabels = compositionService.getTeacherLabels();
		refreshLabelViews();
	}
	
	/**
	 * For each list, this collects the indices of catalog labels whose id matches a saved label
	 * for this answer and passes them as preselected along with the label texts. For example,
	 * catalog [A, B, C] with saved [C] gives selected indices [2]. A tap toggles a label and a
	 * long press opens the delete menu.
	 */
	private void refreshLabelViews(){
		if(teacherLabels != null){
			List<CompositionLabel> answers = compositionService.getAnswerTeacherLabels(answerItem.answerId);
			List<Integer> selectedLabel = new ArrayList<Integer>();
			for(int i=0;i<teacherLabels.size();i++){
				CompositionLabel s = (CompositionLabel) teacherLabels.get(i);
				// With no saved teacher labels nothing is preselected, but the second loop still
				// lists every label's text.
				if(answers == null)continue;
				for(CompositionLabel label:answers){
					if(label.id.equals(s.id)){
						selectedLabel.add(i);
						break;
					}
				}
			}
			List labelStrs = new ArrayList();
			for(CompositionLabel label :(List<CompositionLabel>) teacherLabels){
				labelStrs.add(label.text);
			}
			ColorStateList statelist = getActivity().getResources().getColorStateList(R.color.color_composition_label_teacher);
			teacherLabelFlow.showLabels(getActivity(), labelStrs,13,statelist, R.drawable.bg_composition_label_item, selectedLabel, new FlowLayout.OnItemClickListener() {
				
				@Override
				public void onItemClicked(int position, View v) {
					toggleLabel(0, v);
				}
			}, new FlowLayout.OnItemLongClickListener() {
				
				@Override
				public void onLongClicked(int position, View v) {
					showLabelMenu(0, v);
				}
			});
		}
		
		if(studentLabels!= null){
			List<CompositionLabel> stusLabels = compositionService.getAnswerStudentLabels(answerItem.answerId);
			List<Integer> selectedLabel = new ArrayList<Integer>();
			List labelStrs = new ArrayList();
			for(int i=0;i<studentLabels.size();i++){
				CompositionLabel s = (CompositionLabel) studentLabels.get(i);
				if(stusLabels != null){
					for(CompositionLabel label :stusLabels){
						if(label.id.equals(s.id)){
							selectedLabel.add(i);
							break;
						}
					}
				}
				labelStrs.add(s.text);
			}
			ColorStateList statelist = getActivity().getResources().getColorStateList(R.color.color_composition_label_student);
			studentLabelFlow.showLabels(getActivity(), labelStrs, 13,statelist, R.drawable.bg_composition_label_student_item, selectedLabel, new FlowLayout.OnItemClickListener() {
				
				@Override
				public void onItemClicked(int position, View v) {
					toggleLabel(1, v);
				}
			},new FlowLayout.OnItemLongClickListener() {
				
				@Override
				public void onLongClicked(int position, View v) {
					showLabelMenu(1, v);
				}
			});
		}
	}
	
	/**
	 * Uses mode to pick the list and removes the label from both the list and the pending
	 * selection, so it cannot be submitted after deletion.
	 */
	private void removeSelectedLabel(){
		if(mode == 0){
			teacherLabels.remove(selectedLabel);
			selectedTeacherLabels.remove(selectedLabel);
		}else{
			studentLabels.remove(selectedLabel);
			selectedStudentLabels.remove(selectedLabel);
		}
		refreshLabelViews();
		updateCounts();
	}
	
	/**
	 * Each count is the saved labels plus the pending selections; for example, 2 saved teacher
	 * labels and 1 selected show "3".
	 */
	private void updateCounts(){
		int tCount = (compositionService.getAnswerTeacherLabels(answerItem.answerId) != null ? compositionService.getAnswerTeacherLabels(answerItem.answerId).size() : 0);
		tCount += selectedTeacherLabels.size();
		teacherCountText.setText(""+tCount);
		
		int sCount = (compositionService.getAnswerStudentLabels(answerItem.answerId) !=null ? compositionService.getAnswerStudentLabels(answerItem.answerId).size() : 0);
		sCount += selectedStudentLabels.size();
		studentCountText.setText(""+sCount);
	}
	
	/**
	 * Requires at least one new selection. The ids are then sent in this order: selected teacher,
	 * selected student, saved teacher, saved student. Because the request carries the saved ids
	 * too, it sends the full set for the answer.
	 */
	private void submitSelected(){
		if(selectedTeacherLabels.size()==0&&selectedStudentLabels.size()==0){
			Toast.makeText(getActivity(), "请选择评语", 0).show();
		}else{
			List<String> labels = new ArrayList<String>();
			for(CompositionLabel label :(List<CompositionLabel>) selectedTeacherLabels){
				labels.add(label.id);
			}
			for(CompositionLabel label:(List<CompositionLabel>) selectedStudentLabels){
				labels.add(label.id);
			}
			List<CompositionLabel> lastTeacher = compositionService.getAnswerTeacherLabels(answerItem.answerId);
			if(lastTeacher !=null){
				for(CompositionLabel label:lastTeacher){
					labels.add(label.id);
				}
			}
			List<CompositionLabel> lastStudent = compositionService.getAnswerStudentLabels(answerItem.answerId);
			if(lastStudent!= null){
				for(CompositionLabel label:lastStudent){
					labels.add(label.id);
				}
			}
			if(labels.size()>0){
				loadData(4, 1, labels);
			}
		}
	}
	
	/**
	 * The service is updated before notifyChanged, so listeners registered on the label notifier
	 * read the new lists; finish then closes the screen.
	 */
	private void saveLabels(){
		compositionService.addAnswerStudentLabels(answerItem.answerId, selectedStudentLabels);
		compositionService.addAnswerTeacherLabels(answerItem.answerId,selectedTeacherLabels);
		updateCounts();
		compositionService.getLabelNotifier().notifyChanged();
		finish();
	}
	
}
