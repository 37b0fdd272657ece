/*
 * Shows a teacher the composition answers to one homework question, one answer per page in a
 * ViewPager, with the current answer's label counts underneath. onViewCreatedImpl wires the views
 * and the two services, then starts loader 1. onProcess fetches the answers on that loader, and
 * onGet stores them, builds one MultiPictureAnswerItemFragment per answer in bindPages and
 * refreshes the counts. Per-answer student and teacher labels are kept in CompositionDataService,
 * keyed by answer id. bindPages seeds that store, and answerListener recomputes the counts
 * whenever the service's label notifier reports a change.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PictureAnswerBean;
import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;
import com.cyvorio.teacher.modules.homework.services.AnswerListener;
import com.cyvorio.teacher.modules.homework.services.CollectService;
import com.cyvorio.teacher.modules.homework.services.CompositionDataService;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.widgets.StudentIndicatorView;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

public class CompositionCorrectFragment extends BaseCorrectFragment implements
		View.OnClickListener {
	
	/**
	 * Holds one page per answer in answer-list order, so a pager index is also an index into
	 * answerItems.
	 */
	private SimpleStatePagerAdaper pagerAdapter;
	private ViewPager viewPager;
	private TextView rightCountText;
	private TextView wrongCountText;
	/**
	 * Shown only while the current answer has no labels; labelPanel takes its place once any exist
	 * (see updateCounts).
	 */
	ImageView labelButton;
	private CompositionDataService compositionService;
	/**
	 * Last result of loader 1; openSummary refuses to open while this is null.
	 */
	HomeworkAnswers correctResult;
	
	/**
	 * Builds the pages from the stored answer items and returns without touching the pager when
	 * there are none.
	 */
	protected void bindPages(){
		List<AnswerItem> answerItems = getAnswerItems();
		if(answerItems == null || answerItems.isEmpty()){
			return;
		}
		List pages = new ArrayList();
		for(int i=0;i<answerItems.size();i++){
			AnswerItem item = answerItems.get(i);
			Bundle b = new Bundle();
			// The flag is set on each item before it goes into that page's arguments.
			item.inCorrectMode = true ;
			b.putSerializable("homeworkItem", this.homeworkItem);
			b.putSerializable("questionItem", this.questionItem);
			b.putSerializable("answerItem", item);
			MultiPictureAnswerItemFragment f = (MultiPictureAnswerItemFragment) Fragment.instantiate(getActivity(), MultiPictureAnswerItemFragment.class.getName(), b);
			f.attach(getActivity(), this);
			pages.add(f);
			// Tapping a page's body opens the summary screen.
			f.setOnPageBodyClickedListener(new OnPageBodyClickedListener() {
				
				@Override
				public void onClick() {
					openSummary();
				}
			});
			// Seeds the shared store with the labels that came with each answer, keyed by
			// answerId, so updateCounts and the label screens can read them back.
			compositionService.setAnswerStudentLabels(item.answerId,item.studentLabels);
			compositionService.setAnswerTeacherLabels(item.answerId, item.teacherLabels);
		}
		pagerAdapter.setItems(pages);
		viewPager.setAdapter(pagerAdapter);
		// Starts on the first answer and keeps the student indicator on the same index.
		viewPager.setCurrentItem(0);
		studentIndicator.setCurrentItem(0);
	}
	
	@Override
	public void onPictureAnswerChanged(PictureAnswerBean picture){
		super.onPictureAnswerChanged(picture);
		// Forwards the picture only to the page now on screen.
		MultiPictureAnswerItemFragment currentItem = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
		if(currentItem != null){
			currentItem.updatePicture(picture);
		}
	}
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Looks up the service registered under this name; scoreCurrentItem depends on it.
		collectService = (CollectService) getActivity().getSystemService("com.knownbox.wb.teacher_collect_ctrl");
		setSubmitEnabled(false);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		pagerAdapter = new SimpleStatePagerAdaper(getChildFragmentManager());
		// Page changes refresh the indicator, the score text and the label counts.
		viewPager.setOnPageChangeListener(pageChangeListener);
		rightCountText = (TextView) view.findViewById(R.id.right_cout_text);
		wrongCountText = (TextView) view.findViewById(R.id.wrong_count_text);
		labelButton = (ImageView) view.findViewById(R.id.composition_label);
		labelButton.setOnClickListener(this);
		labelPanel = view.findViewById(R.id.label_panel);
		labelPanel.setOnClickListener(this);
		ImageView label_by_student = (ImageView) view.findViewById(R.id.label_button_right);
		label_by_student.setOnClickListener(this);
		// Must be fetched before loadData, because bindPages and updateCounts both read labels
		// from this service.
		compositionService = (CompositionDataService) getActivity().getSystemService("com.cyvorio.teacher_compositionservice");
		// Registered here and removed in onDestroyImpl; keep the two calls paired so the listener
		// does not outlive the fragment.
		compositionService.getLabelNotifier().addListener(answerListener);
		// Starts loader 1, which is handled by the case 1 branches of onProcess and onGet.
		loadData(1, 1);
	}
	
	@Override
	public View createCorrectView(Bundle savedInstanceState) {
		getTitleBar().setTitle("作业详情");
		View rootView = View.inflate(getActivity(), R.layout.layout_composition_correct, null);
		return rootView;
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		compositionService.getLabelNotifier().removeListener(answerListener);
	}
	
	@Override
	public AnswerItem currentAnswer(){
		// Maps the pager position to the answer at the same index; returns null only before any
		// answers have been stored.
		return answerItems == null ? null : (AnswerItem) answerItems.get(viewPager.getCurrentItem());
	}
	
	
	@Override
	public List currentAnswerList() {
		MultiPictureAnswerItemFragment currentItem = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
		return currentItem != null ? currentItem.getAnswerList() : null;
	}

	@Override
	public void onClick(View v) {
		// The icon opens the label library, the right-hand button opens the correction panel, and
		// the count panel opens the student-label screen.
		switch(v.getId()){
		case R.id.composition_label:
			openLabelLibrary();
			break;
		case R.id.label_button_right:
			openCorrectPanel();
			break;
		case R.id.label_panel:
			openStudentLabel();
			break;
		}
	}
	
	/**
	 * Passes the question, the homework and the current answer to the label library; does nothing
	 * when there is no current answer.
	 */
	private void openLabelLibrary(){
		if(currentAnswer() !=null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("questionItem", questionItem);
			bundle.putSerializable("homeworkItem", homeworkItem);
			bundle.putSerializable("answerItem", currentAnswer());
			navigateTo((CompositionLabelLibraryFragment) Fragment.instantiate(getActivity(), CompositionLabelLibraryFragment.class.getName(), bundle));
		}
	}
	
	private void openStudentLabel(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("questionItem", questionItem);
		bundle.putSerializable("homeworkItem", homeworkItem);
		if(currentAnswer() != null){
			bundle.putSerializable("answerItem", currentAnswer());
			navigateTo((CompositionStudentLabelFragment) Fragment.instantiate(getActivity(), CompositionStudentLabelFragment.class.getName(), bundle));
		}
	}

	@Override
	public void onIndicatorSelected(int index,StudentIndicatorView v) {
		super.onIndicatorSelected(index,v);
		viewPager.setCurrentItem(index);
	}

	@Override
	public boolean isAllAnswered() {
		// Only the answer on the current page is checked, not every answer.
		return currentAnswer().isAnswered();
	}

	@Override
	public void openSummary() {
		super.openSummary();
		if(correctResult == null){
			Toast.makeText(getActivity(), "数据获取失败", 1).show();
		}else{
			Bundle bundle = new Bundle();
			bundle.putSerializable("answers", correctResult);
			AnswerQuestionSummaryFragment fragment = (AnswerQuestionSummaryFragment) Fragment.instantiate(getActivity(), AnswerQuestionSummaryFragment.class.getName(), bundle);
			fragment.setSummaryCaller(new AnswerQuestionSummaryFragment.AnswerSummaryCaller() {
				// After the error toast, openSummary runs again, which navigates to a fresh
				// summary built from the same correctResult.
				public void onSererError(){
					Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
					openSummary();
				}
			});
			navigateTo(fragment);
		}
	}
	
	private CollectService collectService;
	View labelPanel;
	AnswerListener answerListener = new AnswerListener() {
		
		public void onReset() {
		}
		
		// Finds the answer by id, stores the new score and shows the change on that answer's
		// indicator. A negative old score means unscored, so the change shown is 0. For example,
		// old 80 and new 90 shows "10", while old -1 and new 90 shows "0". The loop stops at the
		// first match.
		public void onScoreChanged(String id, int score) {
			for(int i=0;i<answerItems.size();i++){
				AnswerItem answer = (AnswerItem) answerItems.get(i);
				if(answer.answerId.equals(id)){
					int dx = 0;
					if(answer.score>=0){
						dx = score - answer.score;
					}
					answer.score = score;
					scoreIndicator.setTextState(""+dx, i);
					return;
				}
			}
		}
		
		@Override
		public void onDataChanged(List positiveItems, List negativeItems) {
			updateCounts();
		}
		
		public void onFinished() {
		}
	};
	
	
	/**
	 * Needs a current answer. If either label list for it is non-empty, the panel replaces the
	 * button and shows teacher-label and student-label counts, with 0 for a null list. For
	 * example, 2 teacher labels and a null student list give "2" and "0".
	 */
	final void updateCounts() {
		AnswerItem item = currentAnswer();
		if((compositionService.getAnswerStudentLabels(item.answerId)!=null&&compositionService.getAnswerStudentLabels(item.answerId).size()>0)||(compositionService.getAnswerTeacherLabels(item.answerId)!= null&&compositionService.getAnswerTeacherLabels(item.answerId).size()>0)){
			labelPanel.setVisibility(View.VISIBLE);
			labelButton.setVisibility(View.GONE);
			if (compositionService.getAnswerTeacherLabels(item.answerId) != null) {
				rightCountText.setText("" + compositionService.getAnswerTeacherLabels(item.answerId).size());
			} else{
				rightCountText.setText("0");
			}
			if(compositionService.getAnswerStudentLabels(item.answerId)!=null){
				wrongCountText.setText("" + compositionService.getAnswerStudentLabels(item.answerId).size());
			}else{
				wrongCountText.setText("0");
			}
		}else{
			labelButton.setVisibility(View.VISIBLE);
			labelPanel.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Adds the current page's question and answer content to the collection through
	 * collectService, then reports success or failure in a toast.
	 */
	final void scoreCurrentItem(){
		MultiPictureAnswerItemFragment ans = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
		if(ans != null){
			collectService.addCollection(ans.getQuestionContent(), currentAnswer().questionId, ans.getAnswerContent(), new UICallback<String>() {

				@Override
				public void onSuccess(String t) {
					Toast.makeText(getActivity(), "成功加入收藏", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFail(String err) {
					Toast.makeText(getActivity(), "加入收藏失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@Override
	public BaseResult onProcess(int loaderId, int loaderType, Object... params) {
		BaseResult result = null;
		switch(loaderId){
		case 1 :{
			if(homeworkItem !=null && questionItem !=null){
				String apiUrl = ApiUrls.getCompositionAnswersUrl(LoginUserHelper.getToken(), questionItem.questionId, homeworkItem.homeworkId, questionItem.questionType);
				ApiRequest netWorker = new ApiRequest();
				// Prefilled with the homework id, the question id and the composition type; the
				// request fills it from the response.
				HomeworkAnswers apiResult = new HomeworkAnswers(homeworkItem.homeworkId, questionItem.questionId, "type_composition");
				result = (HomeworkAnswers) netWorker.get(apiUrl, apiResult, -1L);
			}
			break;
		}
		}
		return result;
	}
	
	@Override
	public void onGet(int loaderId, int loaderType, BaseResult result) {
		super.onGet(loaderId, loaderType, result);
		hideLoading();
		switch(loaderId){
		case 1:{
			// An empty or missing answer list shows an error and skips binding. Otherwise the
			// order matters: bindPages reads the stored items and seeds the labels that
			// updateCounts then reads.
			correctResult = (HomeworkAnswers) result;
			if(correctResult.answers == null || correctResult.answers.isEmpty()){
				getEmptyView().showError("暂无数据");
				return;
			}else{
				setAnswerItems(correctResult.answers);
				bindPages();
				updateCounts();
			}
		}
		}
	}
	
	@Override
	public void onPreAction(int loaderId, int loaderType) {
		super.onPreAction(loaderId, loaderType);
		// Clears the view to its empty state before the request runs.
		getEmptyView().showEmpty();
	}
	
	@Override
	public void onFail(int loaderId, int loaderType, BaseResult result) {
		super.onFail(loaderId, loaderType, result);
		hideLoading();
		if(loaderId == 1){
			getEmptyView().showEmpty(R.drawable.icon_empty_big, "获取数据失败");
		}
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			SimpleStatePagerAdaper.onPageSelected(viewPager);
			studentIndicator.setCurrentItem(index);
			if(currentAnswer() != null){
				if(currentAnswer().comment != null && !currentAnswer().comment.isEmpty()){
					scoreIndicator.setTextState("已阅", index);
				}else if(currentAnswer().score >= 0){
					scoreIndicator.setTextState(""+currentAnswer().score, index);
				}
				else{
					scoreIndicator.setTextState("", index);
				}
			}
			updateCounts();
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
}
