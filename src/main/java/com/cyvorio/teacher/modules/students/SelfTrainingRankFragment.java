/*
 * Shows a class's self-training ranking list and lets the teacher reward one student from a row.
 * The mode is fixed in onCreateImpl from the class type. Diamond mode (classType 1) loads word
 * ranks without a date and grants a diamond by POST; otherwise ranks for rankDate are loaded and a
 * student is praised by GET. Request code 1 loads the list and code 2 rewards a student. onProcess
 * builds both requests, the onGet callbacks change rankItems in place and redraw through
 * updateRankList, and onFail turns reward errors into dialogs or toasts. rankItems,
 * selectedStudentId and the single dialog field are the state these callbacks share.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ReceiverUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentRankResult;
import com.cyvorio.teacher.base.bean.DiamondGiveResult;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.students.wordpackage.GymWordPackageListFragment;
import com.cyvorio.teacher.widgets.DefaultImageOptions;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;
import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a HeaderScrollListener, so an outer header scroller can be attached to the inner
 * rank list through setOuterScroller.
 */
public class SelfTrainingRankFragment extends BaseUIFragment<FragmentWidgetAccessor> implements HeaderScrollListener {
    /**
     * Holds the items from the last successful code 1 load and stays null until then. Code 2
     * results change these entries in place rather than reloading the list.
     */
    private List<StudentRankResult.StudentRankItem> rankItems;
    private InnerListView rankListView;
    private RankAdapter rankAdapter;
    /**
     * Taken from the class_ID argument, or from classInfo when the fragment is embedded in the
     * class pager.
     */
    private String classId;
    /**
     * Only the non-diamond URLs use it. It comes from the rank_Date argument, or from
     * getYesterdayDate in the yyyyMMdd form when embedded.
     */
    private String rankDate;
    /**
     * Set by rewardStudent just before a code 2 request. The praise branch of onGet needs it
     * because the praise result carries no student id.
     */
    private String selectedStudentId;
    /**
     * Embedded mode suppresses title changes, slide and animation, and replaces the empty state
     * view with a placeholder row.
     */
    private boolean isOpenFromClassPager;
    private ClassInfoItem classInfo;
    private boolean isDiamondMode;//页面是否是英语单词礼包班级
    /**
     * Only one dialog is kept. Each show method dismisses the previous one first, and
     * onDestroyImpl dismisses whatever is still showing.
     */
    private Dialog dialog;
    /*负责响应的刷新列表*/
    private BroadcastReceiver classGroupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyvorio.teacher_classgroupchange".equals(action))
                loadData(1, 1);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Arguments are required: a fragment created without a Bundle fails on this line.
        isOpenFromClassPager = getArguments().getBoolean("isOpenFromClassPager", false);
        classInfo = getArguments().getParcelable("class");
        // A standalone page can be swiped away, while an embedded page gets no transition
        // animation.
        if (!isOpenFromClassPager) {
            setSlideable(true);
        } else {
            setAnimationType(AnimType.ANIM_NONE);
        }

        // A null classInfo or any other class type leaves the normal praise mode in force.
        if (classInfo != null && classInfo.classType == 1) {//1：英语单词礼包班级
            isDiamondMode = true;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_rank_self_training, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        /**注册通知**/
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_classgroupchange");
        // Registration here is paired with the unregister call in onDestroyImpl, so the two must
        // stay in matching lifecycle steps.
        ReceiverUtil.registerReceiver(classGroupChangeReceiver, filter);

        // The blank title is a placeholder until onGet or onFail sets the real title.
        if (!isOpenFromClassPager)
            getUIFragmentHelper().getTitleBarView().setTitle(" ");

        classId = getArguments().getString("class_ID");
        rankDate = getArguments().getString("rank_Date");
        // Embedded mode overrides both arguments, so classInfo must not be null here. Calendar
        // rolls the date over month and year ends, so on the first of a month the date is the last
        // day of the previous month.
        if (isOpenFromClassPager) {
            classId = classInfo.classId;
            rankDate = getYesterdayDate();
        }
        rankListView = (InnerListView) view.findViewById(R.id.self_training_ranklist);
        // If setOuterScroller has not run yet, the null scroller and zero offset are passed here.
        // A later call then reattaches through setOuterScroller.
        rankListView.attachOuterScroller(scroller, scrollOffset);

        rankAdapter = new RankAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);

        // The first load of the list is posted to start 200 ms after view creation instead of
        // running inline.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(1, 1);
            }
        }, 200);

        // The view event is logged only in normal mode; diamond mode logs nothing when the page
        // opens.
        if (!isDiamondMode)
            EventLogger.logEvent("action_look_selftrain_rank", null);
    }

    /**
     * Last offset given by setOuterScroller, kept so the list can be attached once the view
     * exists.
     */
    protected int scrollOffset;

    /**
     * Last outer scroller given by setOuterScroller; it stays null until that call.
     */
    protected OuterScroller scroller;

    @Override
    public void setOuterScroller(OuterScroller scroller, int offset) {
        // The inner list is only reconfigured when the scroller or the offset actually changes.
        // Before the view exists getListView returns null, and the values are then applied
        // in onViewCreatedImpl.
        if (scroller != this.scroller || offset != scrollOffset) {
            this.scroller = scroller;
            scrollOffset = offset;
            if (getListView() != null)
                getListView().attachOuterScroller(this.scroller, scrollOffset);
        }
    }

    /**
     * Returns null until onViewCreatedImpl has run, which is why setOuterScroller checks it.
     */
    public HeaderScrollView getListView() {
        return rankListView;
    }

    @Override
    public void onPreAction(int requestCode, int resultType) {
        // Only the list load shows the loading view. A reward request (code 2) leaves the visible
        // list in place.
        if (1 == requestCode) {
            getUIFragmentHelper().getLoadingStateView().showLoading();
        }
    }

    @Override
    public DataRequest getCacheRequest(int action, int resultType, Object... objects) {
        // Builds the same URL and result type as code 1 in onProcess. The boolean passed to
        // StudentRankResult always matches isDiamondMode, so cached and fresh results are parsed
        // the same way.
        if (1 == action) {
            String url = null;
            if (isDiamondMode) {
                url = ApiUrls.getDailyClassWordRanksUrl(LoginUserHelper.getToken(), classId);
                return new DataRequest(url, new StudentRankResult(true));
            } else {
                url = ApiUrls.getDailyClassRanksUrl(LoginUserHelper.getToken(), classId, rankDate);
                return new DataRequest(url, new StudentRankResult(false));
            }
        } else {
            return super.getCacheRequest(action, resultType, objects);
        }
    }

    /**
     * objects[0] for action 2 is the student id passed by rewardStudent. Actions other than 1 and 2
     * return null.
     */
    @Override
    public BaseResult onProcess(int action, int resultType, Object... objects) {
        super.onProcess(action, resultType, objects);
        BaseResult result = null;
        // Both branches fetch with the same result type. Only the URL differs: the diamond URL has
        // no rank date.
        if (action == 1) {
            if (isDiamondMode) {
                String url = ApiUrls.getDailyClassWordRanksUrl(LoginUserHelper.getToken(), classId);
                result = new ApiRequest<StudentRankResult>().get(url, new StudentRankResult(true), -1);
            } else {
                String url = ApiUrls.getDailyClassRanksUrl(LoginUserHelper.getToken(), classId, rankDate);
                result = new ApiRequest<StudentRankResult>().get(url, new StudentRankResult(false), -1);
            }
        } else if (action == 2) {
            if (isDiamondMode) {
                String url = ApiUrls.getGrantDiamondUrl(LoginUserHelper.getToken());
                // Request body for the diamond grant, e.g.
                // {"to_student":"<id>","class_id":"<classId>"}. A JSONException is only printed,
                // and the body is sent with whatever fields were added.
                JSONObject object = new JSONObject();
                try {
                    object.put("to_student", (String) objects[0]);
                    object.put("class_id", classId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = object.toString();
                result = new ApiRequest<DiamondGiveResult>().post(url, params, new DiamondGiveResult());
            } else {
                // A praise is a GET with class, date and student id all in the URL, parsed into a
                // plain BaseResult.
                String url = ApiUrls.getPraiseStudentUrl(LoginUserHelper.getToken(), classId, rankDate, (String) objects[0]); // 传递LoginUserHelper.getToken()
                result = new ApiRequest<BaseResult>().get(url, new BaseResult(), -1);
            }
        }
        return result;
    }

    @Override
    public void onGet(int action, int resultType, BaseResult result) {
        // Handles code 1 exactly like the overload below. Only the overload with extra objects
        // handles code 2.
        super.onGet(action, resultType, result);
        if (1 == action) {
            // An unavailable result changes nothing, so the list keeps its previous items.
            if (result.isAvailable()) {
                // Standalone pages use the server title when it is non-empty and otherwise a fixed
                // default title. Embedded pages never touch the title bar.
                if (!isOpenFromClassPager)
                    if (!TextUtils.isEmpty(((StudentRankResult) result).title))
                        getUIFragmentHelper().getTitleBarView().setTitle(((StudentRankResult) result).title);
                    else
                        getUIFragmentHelper().getTitleBarView().setTitle("自主练习排行榜");
                rankItems = ((StudentRankResult) result).items;
                updateRankList();
            }
        }
    }

    @Override
    public void onGet(int action, int resultType, BaseResult result, Object... objects) {
        super.onGet(action, resultType, result, objects);
        if (1 == action) {
            if (result.isAvailable()) {
                if (!isOpenFromClassPager)
                    if (!TextUtils.isEmpty(((StudentRankResult) result).title))
                        getUIFragmentHelper().getTitleBarView().setTitle(((StudentRankResult) result).title);
                    else
                        getUIFragmentHelper().getTitleBarView().setTitle("自主练习排行榜");
                rankItems = ((StudentRankResult) result).items;
                updateRankList();
            }
        } else if (2 == action) {
            if (isDiamondMode) {
                DiamondGiveResult diamondGiveResult = (DiamondGiveResult) result;
                // Finds the row by the student id returned by the server, marks it as rewarded and
                // stops at the first match. If no row matches, the list is still redrawn
                // unchanged.
                for (int i = 0; i < rankItems.size(); i++) {
                    if (rankItems.get(i).studentId.equals(diamondGiveResult.studentId)) {
                        rankItems.get(i).gainedDiamond = true;
                        break;
                    }
                }
                updateRankList();

                //当天第一次发放钻石时弹出奖励说明
                if (diamondGiveResult.remainCount.equals(String.valueOf(Integer.parseInt(diamondGiveResult.totalCount) - 1)))
                    showRewardDialog(diamondGiveResult.totalCount);
                else
                    ToastUtils.postShortToast(getActivity(), "成功发放1颗钻石\n该班级还能发送" + diamondGiveResult.remainCount + "颗钻石");
            } else {
                // The praise result carries no student id, so the row is found through
                // selectedStudentId, which rewardStudent stored before starting action 2.
                for (int i = 0; i < rankItems.size(); i++) {
                    if (rankItems.get(i).studentId.equals(selectedStudentId)) {
                        rankItems.get(i).praised = true;
                        // praisedCount is a numeric string incremented locally, e.g. "3" becomes
                        // "4", so the row updates without a reload.
                        rankItems.get(i).praisedCount = String.valueOf(Integer.parseInt(rankItems.get(i).praisedCount) + 1);
                        break;
                    }
                }
                updateRankList();
                ToastUtils.postShortToast(getActivity(), "点赞成功");
            }
        }
    }

    /**
     * levelPraiseNum is the totalCount string from the grant result, placed in the dialog text as
     * the daily number of grants.
     */
    private void showRewardDialog(String levelPraiseNum) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The listener dismisses through the field rather than its dialog parameter. Both point to
        // this dialog unless another show method has replaced it in the meantime.
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.ic_newer_guid, "奖励钻石成功", "每个班级每天能给学生免费发"
                + levelPraiseNum + "次钻石,\n每次1钻石，同一学生一天可得一个钻石", "", "我知道了", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int index) {

                SelfTrainingRankFragment.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateRankList() {
        // A null or empty list is handled by mode. Embedded pages show one placeholder row inside
        // the list, and standalone pages show the fragment's empty state view.
        if (rankItems != null && rankItems.size() > 0) {
            rankAdapter.setItems(rankItems);
        } else {
            if (isOpenFromClassPager) {
                //用一个占位项显示空列表
                List<StudentRankResult.StudentRankItem> list = new ArrayList<StudentRankResult.StudentRankItem>();
                StudentRankResult.StudentRankItem item = new StudentRankResult.StudentRankItem();
                // unusedFlag makes RankAdapter draw the empty layout instead of a student row.
                item.unusedFlag = true;
                list.add(item);
                rankAdapter.setItems(list);
            } else {
                getUIFragmentHelper().getEmptyStateView().showEmpty("自主练习暂无排行榜");
            }
        }
    }

    @Override
    public void onFail(int action, int resultType, BaseResult result, Object... objects) {
        // A failed list load goes to the base handling, and a standalone page falls back to the
        // default title.
        if (action == 1) {
            super.onFail(action, resultType, result, objects);
            if (!isOpenFromClassPager)
                getUIFragmentHelper().getTitleBarView().setTitle("自主练习排行榜");
        } else if (action == 2) {
            if (isDiamondMode) {
                // In diamond mode a failed grant restores the content view, then chooses a
                // response by error code on a posted runnable. Code 37009 opens the daily-limit
                // dialog, 37007 opens the task dialog, 37010 shows an already-sent toast, and any
                // other code shows a generic retry toast.
                showContent();
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getErrorCode().equals("37009"))
                            showDiamondsDoneDialog();
                        else if (result.getErrorCode().equals("37007"))
                            showNewTaskDialog();
                        else if(result.getErrorCode().equals("37010")) {
                            ToastUtils.postShortToast(getActivity(), "已经给TA发过钻石了");
                        }else
                            ToastUtils.postShortToast(getActivity(), "网络请求失败，请重试");
                    }
                });
            } else {
                // A failed praise uses the base failure handling only.
                super.onFail(action, resultType, result, objects);
            }
        }
    }

    private void showNewTaskDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_message, "", "完成新手任务1~4\n即可给学生奖励钻石", "领取任务", "确定", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int index) {
                // Index 1 (the first button label) opens a web page using the URL stored in
                // preferences under new_task_url. Every index then dismisses the dialog.
                if (index == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", PreferenceUtils.getString("new_task_url"));
                    ActivityWebViewFragment activityWebViewFragment = (ActivityWebViewFragment) ActivityWebViewFragment.newFragment(getActivity(), ActivityWebViewFragment.class, bundle);
                    navigateTo(activityWebViewFragment);
                }

                SelfTrainingRankFragment.this.dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showDiamondsDoneDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The limit of ten in this text is fixed; it is not read from the server result.
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_message, "今日钻石已发完", "每位老师每天可以给每个班\n最多发放10颗钻石\n明天再来吧", "", "我知道了", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int index) {

                SelfTrainingRankFragment.this.dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each row is either a placeholder (unusedFlag) or a student row. The student row's layout and
     * button depend on isDiamondMode.
     */
    class RankAdapter extends ArrayListAdapter<StudentRankResult.StudentRankItem> {
        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holders are created only for new views and reused through the view tag, so every
            // bind must reset each visibility it changes.
            RankItemViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new RankItemViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_self_training_rank_item, null);
                viewHolder.rankItemLayout = (RelativeLayout) convertView.findViewById(R.id.self_training_rank_item);
                viewHolder.emptyView = convertView.findViewById(R.id.rank_empty);
                viewHolder.rankingText = (TextView) convertView.findViewById(R.id.ranking);
                viewHolder.rankImage = (ImageView) convertView.findViewById(R.id.rank_img);
                viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.student_head_photo);
                viewHolder.rankLevelText = (TextView) convertView.findViewById(R.id.rank_level);
                viewHolder.studentNameText = (TextView) convertView.findViewById(R.id.student_name);
                viewHolder.thumbsUpText = (TextView) convertView.findViewById(R.id.thumbs_up);
                viewHolder.thumbsLayout = (RelativeLayout) convertView.findViewById(R.id.thumbs_layout);
                viewHolder.integralCountText = (TextView) convertView.findViewById(R.id.integral_count);
                viewHolder.pkCountText = (TextView) convertView.findViewById(R.id.pk_count);
                viewHolder.doQuestionCountText = (TextView) convertView.findViewById(R.id.doquestion_count);
                viewHolder.emptyImage = (ImageView) convertView.findViewById(R.id.rank_empty_img);
                viewHolder.emptyText = (TextView) convertView.findViewById(R.id.rank_empty_txt);
                viewHolder.inviteStudentButton = (TextView) convertView.findViewById(R.id.invite_student_btn);
                viewHolder.addStudentButton = (TextView) convertView.findViewById(R.id.add_student_btn);
                viewHolder.dividerLine = convertView.findViewById(R.id.divider_line_buttom);
                viewHolder.data1Layout = convertView.findViewById(R.id.data1_desc_layout);
                viewHolder.data2Layout = convertView.findViewById(R.id.data2_desc_layout);

                // The diamond-only views are looked up only in diamond mode. isDiamondMode is
                // fixed in onCreateImpl, so a recycled view always has the views its mode needs.
                if (isDiamondMode) {
                    viewHolder.levelLayout = convertView.findViewById(R.id.level_layout);
                    viewHolder.knowWellCountText = (TextView) convertView.findViewById(R.id.knowwell_count);
                    viewHolder.yesterdayLearnCountText = (TextView) convertView.findViewById(R.id.yesterdaylearn_count);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RankItemViewHolder) convertView.getTag();
            }
            final StudentRankResult.StudentRankItem item = getItem(position);
            // Reset on every bind because views are recycled. Only the last real row turns the
            // divider back on.
            viewHolder.dividerLine.setVisibility(View.GONE);
            if (item.unusedFlag) {
                viewHolder.rankItemLayout.setVisibility(View.GONE);
                viewHolder.emptyView.setVisibility(View.VISIBLE);
                viewHolder.emptyImage.setVisibility(View.VISIBLE);
                viewHolder.emptyText.setVisibility(View.VISIBLE);
                viewHolder.inviteStudentButton.setVisibility(View.GONE);
                viewHolder.addStudentButton.setVisibility(View.GONE);

                if (isDiamondMode) {
                    viewHolder.emptyText.setText("暂无学生");
                }
            } else {
                if (position == getCount() - 1)
                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                viewHolder.rankItemLayout.setVisibility(View.VISIBLE);
                viewHolder.emptyView.setVisibility(View.GONE);
                // Ranks "1", "2" and "3" are compared as strings and shown as medal images; any
                // other rank is shown as text.
                if ("1".equals(item.rank)) {
                    viewHolder.rankingText.setVisibility(View.GONE);
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rank_first));
                } else if ("2".equals(item.rank)) {
                    viewHolder.rankingText.setVisibility(View.GONE);
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rank_second));
                } else if ("3".equals(item.rank)) {
                    viewHolder.rankingText.setVisibility(View.GONE);
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rank_third));
                } else {
                    viewHolder.rankingText.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setVisibility(View.GONE);
                    viewHolder.rankingText.setText(item.rank);
                }
                ImageLoader.getInstance().displayImage(item.headPhoto, viewHolder.headPhoto, R.drawable.default_img, new DefaultImageOptions());
                viewHolder.studentNameText.setText(item.userName);

                if (isDiamondMode) {
                    viewHolder.levelLayout.setVisibility(View.GONE);
                    viewHolder.data1Layout.setVisibility(View.GONE);
                    viewHolder.data2Layout.setVisibility(View.VISIBLE);

                    viewHolder.knowWellCountText.setText(item.hasMaster);
                    viewHolder.yesterdayLearnCountText.setText(item.yesterdayLearn);
                    // The icons around the text are cleared so the diamond labels show as plain
                    // text.
                    viewHolder.thumbsUpText.setCompoundDrawables(null, null, null, null);
                    if (item.gainedDiamond) {
                        viewHolder.thumbsUpText.setText("已发放");
                        viewHolder.thumbsLayout.setEnabled(false);
                    } else {
                        viewHolder.thumbsUpText.setText("发钻石");
                        viewHolder.thumbsLayout.setEnabled(true);
                    }

                    // In diamond mode, tapping the row opens the word package list for this
                    // student, passing class_id and student_id.
                    viewHolder.rankItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("class_id", classId);
                            bundle.putString("student_id", item.studentId);
                            GymWordPackageListFragment fragment = (GymWordPackageListFragment) GymWordPackageListFragment.newFragment(getActivity(), GymWordPackageListFragment.class, bundle);
                            navigateTo(fragment);
                        }
                    });
                    viewHolder.thumbsLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.rankLevelText.setText(item.level);
                    viewHolder.data1Layout.setVisibility(View.VISIBLE);
                    viewHolder.data2Layout.setVisibility(View.GONE);
                    viewHolder.integralCountText.setText(item.score);
                    viewHolder.doQuestionCountText.setText(item.totalQuestionNum + "题");
                    viewHolder.pkCountText.setText(item.pkHurdleNum + "次");

                    // A count of "0" shows the generic praise label instead of the number.
                    if (item.praisedCount.equals("0"))
                        viewHolder.thumbsUpText.setText("赞");
                    else
                        viewHolder.thumbsUpText.setText(item.praisedCount);
                    // A praised row disables its button. praised is set only after a successful
                    // praise result in onGet.
                    if (item.praised) {
                        viewHolder.thumbsLayout.setEnabled(false);
                    } else {
                        viewHolder.thumbsLayout.setEnabled(true);
                    }
                }

                // Set again on every bind so the listener always holds the item currently bound to
                // this recycled view.
                viewHolder.thumbsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isDiamondMode) {
                            if (!item.gainedDiamond) {
                                EventLogger.logEvent("b_class_englishword_give_diamond", null);
                                rewardStudent(item);
                            } else {
                                ToastUtils.postShortToast(getActivity(), "已经给这个学生发过钻石");
                                // Redraws the rows so the button reflects the item's gainedDiamond
                                // flag.
                                notifyDataSetChanged();
                            }
                        } else {
                            if (!item.praised) {
                                EventLogger.logEvent("b_rank_thumbs_up_student", null);
                                EventLogger.logEvent("b_class_give_praise", null);
                                rewardStudent(item);
                            } else {
                                ToastUtils.postShortToast(getActivity(), "已经给这个学生点赞");
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * The id is stored before the request starts so onGet can find the row. It is also passed
         * to loadData, and onProcess reads it as objects[0] for code 2.
         */
        private void rewardStudent(StudentRankResult.StudentRankItem item) {
            selectedStudentId = item.studentId;
            loadData(2, 2, item.studentId);
        }
    }

    /**
     * Uses the device's current time and default locale. For example, if the device clock is on
     * the 5th of a month, the result is that month's 4th, formatted as yyyyMMdd.
     */
    public String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void onError(Throwable e) {
        // Any Throwable thrown by the base error handling is caught and printed, so it does not go
        // further.
        try {
            super.onError(e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onDestroyImpl() {
        // The receiver is unregistered and any open dialog dismissed, so neither outlives the
        // fragment.
        super.onDestroyImpl();
        /**注销注册通知**/
        ReceiverUtil.unregisterReceiver(classGroupChangeReceiver);

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Caches a row's views for reuse. levelLayout, knowWellCountText and yesterdayLearnCountText
     * are only looked up in diamond mode and stay null otherwise.
     */
    class RankItemViewHolder {
        public ImageView headPhoto;
        public TextView rankLevelText;
        public TextView studentNameText;
        public TextView thumbsUpText;
        public RelativeLayout thumbsLayout;
        public RelativeLayout rankItemLayout;
        public TextView integralCountText;
        public TextView doQuestionCountText;
        public TextView pkCountText;
        public View emptyView;
        public View dividerLine;
        public ImageView emptyImage;
        public TextView emptyText;
        public TextView inviteStudentButton;
        public TextView addStudentButton;
        public TextView rankingText;
        public ImageView rankImage;

        public View data1Layout;
        public View data2Layout;

        public View levelLayout;

        public TextView knowWellCountText;
        public TextView yesterdayLearnCountText;

    }

}
