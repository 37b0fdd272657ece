/*
 * Shows one question's student answers as swipeable pages and uploads the teacher's grading for
 * each one. The answers come from one of three places: the arguments, four virtual answers for a
 * first-time guide, or a network request that also caches each item in the answer table.
 * resetCorrectButtons builds one page per entry of the shared answer list, so a pager position and
 * a list index refer to the same answer. A score goes to CorrectionService, and correctionCallback
 * then records the answer as corrected, refreshes the summary page and moves to the next page.
 * When the last page is reached, it finishes the correction instead.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.database.dao.AnswerItemDao;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionService;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionServiceImpl;
import com.cyvorio.teacher.modules.homework.correct2.ListEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程： 1：初始化 2：加载答案 3：显示答案
 * 
 */
public class AnswerCorrectFragment extends BaseCorrectFragment
{
	private ViewPager answerPager;
	/**
	 * Replaced with a new adapter on every resetCorrectButtons call. Every lookup indexes it with
	 * the pager's current item, which relies on the pages being built in answer-list order.
	 */
	private SimpleStatePagerAdaper<BaseCorrectPageFragment> pagerAdapter;
	/**
	 * Looked up from the activity in onViewCreatedImpl, so any use before the view exists,
	 * including onDestroyImpl, needs that step to have run.
	 */
	private CorrectionService correctService;

	/**
	 * Kept so that a second uploadVoice call dismisses the dialog already on screen before it
	 * builds a new one.
	 */
	private Dialog completeDialog;
	/**
	 * Fired from updateState once the uncorrected list exists and is empty.
	 */
	public interface CorrectFinishListener{
		void onAllCorrected();
	}
	private CorrectFinishListener finishListener;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
			{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int arg0)
		{
			// On the summary page the lists are refreshed before it shows, and the top bar is
			// hidden. Answer pages bring the bar back. Any other page type, such as the
			// original-question page, leaves both as they are, while showQuestion runs for every
			// page.
			BaseCorrectPageFragment correctPageFragment = pagerAdapter.getItem(answerPager.getCurrentItem());
			if (correctPageFragment instanceof CorrectSummaryFragment){
				refreshSummary();
				setTopBarVisibility(View.GONE);
				setSummaryHidden(false);
			}else if (correctPageFragment instanceof MultiPictureAnswerItemFragment){
				setSummaryHidden(true);
				setTopBarVisibility(View.VISIBLE);
			}
			showQuestion(arg0);
		}
			};

			@Override
			public void onCreateImpl(Bundle savedInstanceState){
				super.onCreateImpl(savedInstanceState);
				setSlideable(false);
			}

			@Override
			public View createContentView(Bundle savedInstanceState){
				// Runs before onViewCreatedImpl, so showIndex must already hold the question
				// number shown in the title.
				getUIFragmentHelper().getTitleBar().setTitle("第" + showIndex + "题批改");
				getUIFragmentHelper().getTitleBar().setBackBtnDrawable(R.drawable.answer_correct_single_close);
				return View.inflate(getActivity(), R.layout.layout_answer_correct, null);
			}

			@Override
			public void onViewCreatedImpl(View contentView, Bundle savedInstanceState){
				super.onViewCreatedImpl(contentView, savedInstanceState);
				answerPager = (ViewPager) contentView.findViewById(R.id.answer_correct_pager);
				// Keeps one neighbouring page on each side alive, so the answer pages next to the
				// current one are already built when the teacher swipes.
				answerPager.setOffscreenPageLimit(1);
				pagerAdapter = new SimpleStatePagerAdaper<BaseCorrectPageFragment>(getChildFragmentManager());
				answerPager.setOnPageChangeListener(pageChangeListener);
				correctService = (CorrectionService) getActivity().getSystemService("com.knownbox.wb.teacher_collect_ctrl");
				// Three start paths. Supplied answers are paged after a 200 ms delay. A needed
				// guide uses virtual answers. Otherwise a loading view is shown and the default
				// load starts, and its id-0 request is handled in onProcess and onGet.
				if (answers != null){
					HandlerUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadAnswers();
						}
					}, 200);
				}else if (needShowGuide()){
					loadOverview();
				}else{
					getUIFragmentHelper().getLoadingView().showLoading();
					HandlerUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadDefaultData(1);
						}
					}, 200);
				}
				// The right-hand title button opens the original question for whichever answer is
				// current when it is tapped, sliding up from the bottom.
				getUIFragmentHelper().getTitleBar().setRightText("原题", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("answers", answers);
						bundle.putSerializable("answerItem", getCurrentAnswer());
						CorrectOriginalQuestionFrament frament = (CorrectOriginalQuestionFrament)
								CorrectOriginalQuestionFrament.newFragment(getActivity(), CorrectOriginalQuestionFrament.class, bundle, BaseUIFragment.AnimType.BOTTOM_TO_TOP);
						navigateTo(frament);
					}
				});
			}

			@Override
			public void loadOverview() {
				super.loadOverview();
				// Builds a HomeworkAnswers for the real homework and question ids, but fills it
				// with four virtual answers. These pass through the same loadAnswers path as real
				// data.
				answers = new HomeworkAnswers(homeworkItem.homeworkId, questionItem.questionId);
				answers.setItems(createVirtualAnswers(4));
				loadAnswers();
				//显示滑动提醒
				setGuideClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new detector is made on each guide tap and lives only as long as the
						// swipe dialog that feeds it touches.
						GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								return false;
							}

							@Override
							public void onShowPress(MotionEvent e) {

							}

							@Override
							public boolean onScroll(MotionEvent e1, MotionEvent e2,
													float distanceX, float distanceY) {
								return false;
							}

							@Override
							public void onLongPress(MotionEvent e) {

							}

							@Override
							public boolean onFling(MotionEvent e1, MotionEvent e2,
												   float velocityX, float velocityY) {
								// Only the horizontal travel counts, in either direction. A fling
								// from x=100 to x=80 gives -20, which passes because |-20| > 8. It
								// jumps to the last page and shows the completion dialog, whose
								// button clears the virtual-homework preference.
								int distance = (int) (e2.getX() - e1.getX());
								if (Math.abs(distance) > 8) {
									if (answerPager != null) {
										answerPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
										VirtualAnswerDialog.getInstance(getActivity()).showCorrectCompletion(getActivity(), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PreferenceUtils.putBoolean("prefs_virtual_homework", false);
												uploadVoice();
											}
										});
									}
								}
								// The fling is reported as consumed whether or not it was long
								// enough.
								return true;
							}

							@Override
							public boolean onDown(MotionEvent e) {
								// A touch-down only starts the gesture; the fling decides whether
								// the guide completes.
								return true;
							}
						});
						// Every touch on the swipe dialog is handed to the detector, which is how
						// a fling on the dialog drives the pager underneath.
						VirtualAnswerDialog.getInstance(getActivity()).showSwapDialog(getActivity(), new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return gestureDetector.onTouchEvent(event);
							}
						});
					}
				});
			}

			@Override
			public HomeworkInfo getCurrentAnswer() {
				// Returns null until the view and the answer list both exist. Otherwise the pager
				// position is used directly as the answer-list index.
				if (answerList == null || answerPager == null) {
					return null;
				}
				return answerList.get(answerPager.getCurrentItem());
			}

			@Override
			public List<UserAccount> getVoiceRecords() {
				// On a page that is not an answer page the cast throws, and the catch turns that
				// into a logged null result.
				try {
					MultiPictureAnswerItemFragment answerItemFragment =
							(MultiPictureAnswerItemFragment) pagerAdapter.getItem(answerPager.getCurrentItem());
					if (answerItemFragment != null){
						return answerItemFragment.getRecorders();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onDestroyViewImpl()
			{
				super.onDestroyViewImpl();
			}

			@Override
			public void onDestroyImpl() {
				super.onDestroyImpl();
				// Clears the correction service's tasks when the fragment itself is destroyed, not
				// when only its view is.
				correctService.clearTasks();
			}

			/**
			 * Shows the guide-completion dialog. Its button logs an event and dismisses it.
			 */
			private void uploadVoice() {
				if (completeDialog != null && completeDialog.isShowing()) {
					completeDialog.dismiss();
				}
				completeDialog = DialogHelper2.createMessageDialog(getActivity(),
						R.drawable.icon_virtual_success,
						"批改作业体验完成",
						"批改作业环节已体验完成\n快去探索更多内容吧",
						"",
						"完成",
						new DialogHelper2.DialogButtonListener() {
							@Override
							public void onButtonClick(Dialog buttonView, int buttonId) {
								EventLogger.logEvent("b_virtual_homework_test_complete", null);
								completeDialog.dismiss();
							}
						});
				// Any dismissal, whether by the button or otherwise, finishes the fragment.
				completeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				completeDialog.show();
			}
			/**
			 * The position field picks the page type: 1 gives the original-question page, 2 the
			 * summary page, and anything else an answer page. A null or empty list leaves the
			 * current pager and adapter untouched.
			 */
			protected void resetCorrectButtons(){
				List<HomeworkInfo> answerInfos = getAnswerList();
				if (answerInfos != null && !answerInfos.isEmpty()){
					pagerAdapter = new SimpleStatePagerAdaper<BaseCorrectPageFragment>(getChildFragmentManager());
					List<BaseCorrectPageFragment> fragments = new ArrayList<BaseCorrectPageFragment>();
					for (int i = 0; i < answerInfos.size(); i++){
						// Final so that the page-loaded listener below can compare this exact
						// object with the current answer.
						final HomeworkInfo answerItem = answerInfos.get(i);
						if (answerItem.position == 1){
							Bundle bundle = new Bundle();
							bundle.putSerializable("answers", answers);
							bundle.putSerializable("answerItem", answerItem);
							CorrectOriginalQuestionFrament frament = (CorrectOriginalQuestionFrament)
									CorrectOriginalQuestionFrament.newFragment(getActivity(), CorrectOriginalQuestionFrament.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
							fragments.add(frament);
						}else if (answerItem.position == 2){
							Bundle bundle = new Bundle();
							bundle.putSerializable("answers", answers);
							bundle.putSerializable("homeworkItem", homeworkItem);
							bundle.putSerializable("questionItem", questionItem);
							bundle.putSerializable("answerItem", answerItem);
							// The summary page receives questionItems, index and showIndex from
							// this fragment's arguments, so the arguments must be present when
							// pages are built.
							bundle.putSerializable("questionItems", getArguments().getSerializable("questionItems"));
							bundle.putSerializable("index", getArguments().getInt("index"));
							bundle.putSerializable("showIndex", getArguments().getInt("showIndex"));
							CorrectSummaryFragment frament = (CorrectSummaryFragment)
									CorrectSummaryFragment.newFragment(getActivity(), CorrectSummaryFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
							// Taps on an answer in the summary are routed to showAnswer. That
							// either scrolls here or opens another instance of this fragment.
							frament.setAnswerClickListener(new CorrectSummaryFragment.OnAnswerClickListener() {
								@Override
								public void onAnswerClick(int showIndex, HomeworkInfo answerItem, boolean corrected) {
									AnswerCorrectFragment.this.showAnswer(showIndex, answerItem, corrected);
								}
							});
							fragments.add(frament);
						}else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("homeworkItem", homeworkItem);
							bundle.putSerializable("questionItem", questionItem);
							bundle.putSerializable("answerItem", answerItem);
							MultiPictureAnswerItemFragment frament = (MultiPictureAnswerItemFragment)
									MultiPictureAnswerItemFragment.newFragment(getActivity(), MultiPictureAnswerItemFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
							fragments.add(frament);
							// A grading change on an answer page reaches onCorrectChanged, which
							// may show that page's guide.
							frament.setCorrectListener(new CorrectCallback() {
								@Override
								public void onAction() {
									onCorrectChanged();
								}
							});
							frament.setSubPageListener(new SinglePictureAnswerItemFragment.OnPageLoadedListener() {
								@Override
								public void onPageLoaded(int index) {
									// This runs for every answer page once it loads, and acts only
									// when the loaded page is the one currently selected.
									if (answerItem == getCurrentAnswer() && answerItem.isValidState()){
										showUploadFailedDialog();
									}
								}
							});
						}
					}
					pagerAdapter.setItems(fragments);
					answerPager.setAdapter(pagerAdapter);
					// Restores the remembered student position. showQuestion is called directly
					// rather than left to the page-change listener.
					answerPager.setCurrentItem(studentIndex);
					showQuestion(studentIndex);
				}
			}
			@Override
			public void onNextQuestion(){
				// Smooth-scrolls to the last page. The pager must already be built, because
				// pagerAdapter is read without a null check.
				if (answerPager != null){
					answerPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
				}
			}
			/**
			 * Matches answers by classId equality and falls back to 0 when nothing matches. For
			 * example, a three-answer list with no match opens the first page.
			 */
			private int indexOfAnswer(HomeworkInfo answerItem){
				List<HomeworkInfo> answerInfos = getAnswerList();
				for (int i = 0; i < answerInfos.size(); i++){
					if (answerInfos.get(i).classId.equals(answerItem.classId)){
						return i;
					}
				}
				return 0;
			}
			@Override
			public void showAnswer(int showIndex, HomeworkInfo answerItem, boolean corrected){
				// When the requested corrected state equals this fragment's own, it just scrolls
				// to that answer. Otherwise it opens a fresh AnswerCorrectFragment with corrected
				// set to true, passing the clicked showIndex as studentIndex.
				if (corrected == this.corrected){
					studentIndex = indexOfAnswer(answerItem);
					answerPager.setCurrentItem(studentIndex, true);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("homeworkItem", homeworkItem);
					bundle.putSerializable("questionItem", questionItem);
					bundle.putSerializable("studentIndex", showIndex);
					bundle.putSerializable("answers", answers);
					bundle.putInt("count", count);
					bundle.putInt("showIndex", this.showIndex);
					bundle.putBoolean("hasOriginal", false);
					bundle.putBoolean("corrected", true);
					Fragment fragment = Fragment.instantiate(getActivity(),
							AnswerCorrectFragment.class.getName(), bundle);
					navigateTo((AnswerCorrectFragment) fragment);
				}
			}

			/**
			 * Acts only on an answer page. It re-uploads the current answer's status and
			 * creatorName with the page's correction files. Loading is shown on prepare, an
			 * upload-failed toast appears on update, and loading is hidden on finish.
			 */
			private void showUploadFailedDialog() {
				BaseCorrectPageFragment pageFragment = pagerAdapter.getItem(answerPager.getCurrentItem());
				if (pageFragment instanceof MultiPictureAnswerItemFragment) {
					correctService.uploadCorrection(pageFragment.getAnswerItem(), getCurrentAnswer().status,
							getCurrentAnswer().creatorName, ((MultiPictureAnswerItemFragment) pageFragment).getCorrectFiles(), new ListEventListener() {
								@Override
								public void onPrepare(List<CorrectionServiceImpl.CorrectionItem> items) {
									//上传之前弹加载框
									getUIFragmentHelper().getLoadingView().showLoading();
								}

								@Override
								public void onUpdate(List<CorrectionServiceImpl.CorrectionItem> items) {
									// The toast and hideLoading are posted through HandlerUtils
									// rather than run inside the listener callback.
									HandlerUtils.post(new Runnable() {
										@Override
										public void run() {
											ToastUtils.postShortToast(getActivity(), "批改上传失败");
											hideLoading();
										}
									});
								}

								@Override
								public void onFinish(List<CorrectionServiceImpl.CorrectionItem> items) {
									HandlerUtils.post(new Runnable() {
										@Override
										public void run() {
											hideLoading();
										}
									});
								}
							});
				}
			}

			/**
			 * Needs answers and answers.items to be non-null. Each item is stamped with updateTime
			 * "type_picture" and copied into a new list, which becomes the answer list before the
			 * pages are rebuilt.
			 */
			private void loadAnswers(){
				List<HomeworkInfo> list = new ArrayList<>();
				for (int i = 0; i < answers.items.size(); i++){
					HomeworkInfo info = answers.items.get(i);
					info.updateTime = "type_picture";
					list.add(info);
				}
				setAnswerList(list);
				resetCorrectButtons();
			}
			@Override
			public void setScore(String score, String percent){
				super.setScore(score, percent);
				try {
					MultiPictureAnswerItemFragment answerItemFragment =
							(MultiPictureAnswerItemFragment) pagerAdapter.getItem(answerPager.getCurrentItem());
					if (answerItemFragment != null) {
						correctService.uploadCorrection(answerItemFragment.getAnswerItem(), score,
								percent, answerItemFragment.getCorrectFiles(), correctionCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPreAction(final int id, final int loadType) {
				super.onPreAction(id, loadType);
				getUIFragmentHelper().getLoadingView().showLoading();
			}

			@Override
			public void onGet(int id, int loadType, BaseResult baseResult) {
				super.onGet(id, loadType, baseResult);
				switch (id) {
					case 0:
						// The local variable shadows the field, so it is assigned through this
						// before the pages are built from it.
						HomeworkAnswers answers = (HomeworkAnswers) baseResult;
						this.answers = answers;
						loadAnswers();
						break;
				}
			}
			@Override
			public void onFail(int id, int loadType, BaseResult baseResult){
				super.onFail(id, loadType, baseResult);
			}
			@Override
			public void onError(Throwable throwable){
				super.onError(throwable);
				throwable.printStackTrace();
			}
			@Override
			public BaseResult onProcess(int id, int loadType, Object... params) {

				// For id 0 it builds the URL from the login token, question id, homework id and
				// question type, then fetches. Each returned item is stamped "type_picture" and
				// written to the answer table under its itemId. The result is returned even when
				// it is empty, and the method returns null when the homework or question is
				// missing.
				switch (id) {
					case 0:
						if (homeworkItem != null
								&& questionItem != null) {
							String url = ApiUrls.getCorrectQuestionUrl(LoginUserHelper.getToken(),
									questionItem.questionId, homeworkItem.homeworkId, questionItem.questionType);
							HomeworkAnswers answers = new ApiRequest<HomeworkAnswers>()
									.get(url, new HomeworkAnswers(homeworkItem.homeworkId, questionItem.questionId), -1);
							if (answers != null && answers.items != null && !answers.items.isEmpty()) {
								AnswerItemDao dao = DataBaseManager.getInstance()
										.getTable(AnswerItemDao.class);
								for (int i = 0; i < answers.items.size(); i++) {
									HomeworkInfo item = answers.items.get(i);
									item.updateTime = "type_picture";
									dao.insertOrUpdate(item.itemId, item);
								}
							}
							return answers;
						}

						break;
				}
				return null;
			}

			/**
			 * The contains check makes repeat calls for the same answer a no-op. Otherwise the
			 * answer moves from the uncorrected list to the corrected list, and the count follows
			 * the new list size.
			 */
			private void recordCorrected(){
				if (!correctedList.contains(getCurrentAnswer())){
					correctedList.add(getCurrentAnswer());
					uncorrectedList.remove(getCurrentAnswer());
					uncorrectedCount = uncorrectedList.size();
				}
			}
			private void refreshSummary(){
				try {
					// The page is looked up from the adapter's last index. The catch turns any
					// lookup or cast failure into a logged no-op.
					BaseCorrectPageFragment correctPageFragment = pagerAdapter.getItem(pagerAdapter.getCount() - 1);
					if (correctPageFragment instanceof CorrectSummaryFragment){
						((CorrectSummaryFragment)correctPageFragment).refreshLists(correctedList, uncorrectedList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	/**
	 * Shared upload callback for setScore. The completed grade is written back onto the current
	 * answer, which the next answer and the summary then reflect.
	 */
	private ListEventListener correctionCallback = new ListEventListener() {
		@Override
		public void onPrepare(List<CorrectionServiceImpl.CorrectionItem> items) {
			getUIFragmentHelper().getLoadingView().showLoading();
		}

		@Override
		public void onUpdate(List<CorrectionServiceImpl.CorrectionItem> items) {
			// Only hides loading. Unlike the listener in showUploadFailedDialog, it shows no
			// failure toast.
			hideLoading();
		}

		@Override
		public void onFinish(List<CorrectionServiceImpl.CorrectionItem> items) {
			HandlerUtils.post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
					// Copies the percent into creatorName and correctType into status, the same
					// two fields that showUploadFailedDialog sends when it re-uploads.
					getCurrentAnswer().creatorName = percent;
					getCurrentAnswer().status = correctType;
					recordCorrected();
					updateHalfRightIcon(getCurrentAnswer().creatorName);
					refreshSummary();
					// With five pages, finishing on page 2 moves to page 3. Finishing on page 4,
					// the last, shows the done toast and calls finishCorrect for that answer
					// instead.
					if (answerPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
						answerPager.setCurrentItem(answerPager.getCurrentItem() + 1);
					}else {
						ToastUtils.postShortToast(getActivity(), "批改完成");
						finishCorrect(getCurrentAnswer());
					}
				}
			});
		}
	};

	@Override
	public void onVoiceReady(UserAccount recorder) {
		super.onVoiceReady(recorder);
		try {
			BaseCorrectPageFragment answerItemFragment =
					pagerAdapter.getItem(answerPager.getCurrentItem());
			if (answerItemFragment != null && answerItemFragment instanceof MultiPictureAnswerItemFragment) {
				((MultiPictureAnswerItemFragment) answerItemFragment).addRecorder(recorder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isHomeworkSubmitted(){
		// Delegates to the current answer's isValidState, so it needs the pager and the answer
		// list to exist.
		return getCurrentAnswer().isValidState();
	}

	@Override
	public void onCorrectChanged() {
		super.onCorrectChanged();
		BaseCorrectPageFragment pageFragment = pagerAdapter.getItem(answerPager.getCurrentItem());
		if (pageFragment != null && pageFragment instanceof MultiPictureAnswerItemFragment) {
			((MultiPictureAnswerItemFragment) pageFragment).showGuideIfNeeded();
		}
	}

	public void setFinishListener(CorrectFinishListener finishListener){
		this.finishListener = finishListener;
	}
	@Override
	public void updateState() {
		super.updateState();
		if (uncorrectedList != null && uncorrectedList.size() == 0 && finishListener != null){
			finishListener.onAllCorrected();
		}
	}
}
