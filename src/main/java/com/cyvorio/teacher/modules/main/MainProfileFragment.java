/*
 * Shows the logged-in teacher's profile tab. The header (name, subject, school, avatar) is drawn
 * from a locally stored user record, and a set of server-driven entry rows is drawn from a second
 * "ext" request. On view creation the profile request runs (unless virtual-token mode is on). When
 * it succeeds, the user record is saved to SyncTable, the login service is notified, the header is
 * redrawn, and the ext request is chained. Both the profile request's failure and the tab becoming
 * visible also load the ext data, and showProfileData turns that data into row visibility and
 * text. A login listener, a user-info broadcast and avatar taps also feed into this flow, and one
 * shared click listener routes each row to its screen.
 */
package com.cyvorio.teacher.modules.main;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ProfileData;
import com.cyvorio.teacher.base.bean.ProfileResult;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.dao.SyncTable;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.debugs.DebugFragment;
import com.cyvorio.teacher.modules.login.service.LoginCallback;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.modules.message.EMChatFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.ProfileRecommendFragment;
import com.cyvorio.teacher.modules.profile.SearchQuestionFragment;
import com.cyvorio.teacher.modules.profile.SettingsFragment;
import com.cyvorio.teacher.modules.profile.UserAuthNotyetFragment;
import com.cyvorio.teacher.modules.profile.UserInfoEditFragment;
import com.cyvorio.teacher.widgets.CountdownController;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

/**
 * Profile tab fragment built on BaseUIFragment, whose ...Impl lifecycle hooks and
 * loadData/onProcess/onGet task callbacks drive everything below.
 */
public class MainProfileFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * View references stay null until bindViews runs in onViewCreatedImpl, which is why
     * refreshUserInfo null-checks each one.
     */
    private ImageView iconView;
    private TextView nameView;
    private TextView subjectView;
    private TextView schoolView;
    /**
     * Current user record: seeded from LoginUserHelper, replaced by the server result in onGet and
     * by the broadcast receiver, and partly overwritten and saved by showProfileData.
     */
    private UserItem userInfo;
    private View invitationLayout;
    private View activityLayout;
    private View rewardLayout;
    private View recommendTeacherLayout;
    private View authLayout;
    private View debugLayout;
    private View searchQuestionLayout;
    private View helpLayout;
    private TextView authStatusView;
    private TextView activityTitleView;
    private TextView invitationTitleView;
    private TextView rewardTitleView;
    private TextView searchTitleView;
    private TextView recommendTeacherTitle;
    private TextView activityDescView;
    private TextView invitationDescView;
    private TextView rewardDescView;
    private TextView recommendTeacherDesc;
    private TextView authTitleView;
    private View userLevelLayout;
    private TextView levelView;
    private LinearLayout otherItemLayout;

    /**
     * State for the hidden debug toggle in onIconTapped: the countdown is the time window for the
     * next tap, and debugTapCount is the number of taps in the current run.
     */
    private CountdownController tapCountdown;
    private int debugTapCount;

    /**
     * Holds only the last ext result from the network (set in onGet); cached results shown by
     * onGetCache are not stored here, so click handlers see null until a network fetch succeeds.
     */
    private ProfileData profileData;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(false);
        this.setTitleBarVisible(false);
        this.userInfo = LoginUserHelper.getLoginUser();
        // The login service is looked up through the framework by its string key and kept in a
        // field so onGet and onDestroyImpl can use it.
        loginService = (LoginService) getService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent; BaseUIFragment receives the returned view.
        return View.inflate(getActivity(), R.layout.layout_main_profile, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The user-info receiver registered here is unregistered in onDestroyImpl, so the two
        // calls must stay paired.
        super.onViewCreatedImpl(view, savedInstanceState);
        bindViews(view);
        IntentFilter filter = new IntentFilter("com.cyvorio.teacher_userinfochange");
        ReceiverUtil.registerReceiver(userInfoChangeReceiver, filter);
        // In virtual-token mode the profile request is skipped, so ext data arrives only through
        // onVisibilityChanged, and showProfileData then hides the server rows anyway.
        if (!VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            loadData(profileTaskId, 2, new Object[0]);
        }
    }

    /**
     * The casts must match the widget types in layout_main_profile, or a ClassCastException is
     * thrown here.
     */
    private void bindViews(View view) {
        nameView = ((TextView) view.findViewById(R.id.profile_name));
        subjectView = ((TextView) view.findViewById(R.id.profile_subject));
        schoolView = ((TextView) view.findViewById(R.id.profile_school));
        iconView = ((ImageView) view.findViewById(R.id.profile_icon));
        invitationLayout = view.findViewById(R.id.profile_invitation_layout);
        activityLayout = view.findViewById(R.id.profile_activity_layout);
        rewardLayout = view.findViewById(R.id.profile_reward_layout);
        authLayout = view.findViewById(R.id.profile_auth_layout);
        debugLayout = view.findViewById(R.id.profile_debug_layout);
        searchQuestionLayout = view.findViewById(R.id.profile_searchque_layout);
        helpLayout = view.findViewById(R.id.profile_help_layout);
        recommendTeacherLayout = view.findViewById(R.id.profile_recommendteacher_layout);
        authStatusView = ((TextView) view.findViewById(R.id.profile_auth_status));
        activityTitleView = ((TextView) view.findViewById(R.id.profile_activity_title));
        invitationTitleView = ((TextView) view.findViewById(R.id.profile_invitation_title));
        rewardTitleView = ((TextView) view.findViewById(R.id.profile_reward_title));
        searchTitleView = (TextView) view.findViewById(R.id.search_question_title);
        recommendTeacherTitle = (TextView) view.findViewById(R.id.profile_recommendteacher_title);
        activityDescView = ((TextView) view.findViewById(R.id.profile_activity_desc));
        invitationDescView = ((TextView) view.findViewById(R.id.profile_invitation_desc));
        rewardDescView = ((TextView) view.findViewById(R.id.profile_reward_desc));
        recommendTeacherDesc = (TextView) view.findViewById(R.id.profile_recommendteacher_desc);
        authTitleView = ((TextView) view.findViewById(R.id.profile_auth_title));
        userLevelLayout = view.findViewById(R.id.profile_user_level_layout);
        levelView = ((TextView) view.findViewById(R.id.profile_level));
        otherItemLayout = (LinearLayout) view.findViewById(R.id.other_item_layout);

        // The dynamic item list starts hidden and is shown only when showProfileData finds at
        // least one other item.
        otherItemLayout.setVisibility(View.GONE);
        // The views now exist, so the header is drawn immediately from the cached user record.
        refreshUserInfo();
        // Every clickable row shares clickListener, which switches on the view id, so a row wired
        // here also needs a matching case there.
        view.findViewById(R.id.profile_settings_layout).setOnClickListener(this.clickListener);
        view.findViewById(R.id.profile_edit).setOnClickListener(this.clickListener);
        helpLayout.setOnClickListener(this.clickListener);
        authLayout.setOnClickListener(this.clickListener);
        iconView.setOnClickListener(this.clickListener);
        debugLayout.setOnClickListener(this.clickListener);
        rewardLayout.setOnClickListener(this.clickListener);
        activityLayout.setOnClickListener(this.clickListener);
        invitationLayout.setOnClickListener(this.clickListener);
        searchQuestionLayout.setOnClickListener(this.clickListener);
        recommendTeacherLayout.setOnClickListener(this.clickListener);
    }

    /**
     * Does nothing when userInfo is null, so the header keeps whatever text it had.
     */
    private void refreshUserInfo() {
        if (userInfo != null) {
            if (nameView != null) nameView.setText(userInfo.userName);
            if (subjectView != null) {
                // An empty subjectCode falls back to the stored subject name. Otherwise the code
                // must be numeric: "3" becomes QuestionTypes.getSubjectName(3), and a non-numeric
                // code makes parseInt throw NumberFormatException.
                if (TextUtils.isEmpty(userInfo.subjectCode)) {
                    subjectView.setText(userInfo.subjectName);
                } else {
                    subjectView.setText(QuestionTypes.getSubjectName(Integer.parseInt(userInfo.subjectCode)));
                }
            }
            if (schoolView != null) schoolView.setText(userInfo.schoolName);
            if (iconView != null) {
                // Passes the avatar URL with profile_icon_default as the fallback drawable
                // resource.
                ImageLoader.getInstance().displayImage(userInfo.headPhotoUrl, iconView, R.drawable.profile_icon_default,
                        new DefaultImageOptions());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showProfileData(final ProfileData profileData) {
        // Virtual-token mode hides all six server-driven rows and returns; the level row, the help
        // row and the other-items list are left as they were.
        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            activityLayout.setVisibility(View.GONE);
            invitationLayout.setVisibility(View.GONE);
            rewardLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            searchQuestionLayout.setVisibility(View.GONE);
            recommendTeacherLayout.setVisibility(View.GONE);
            return;
        }
        // A null result (the ext fetch failed) hides five rows but leaves the auth row and the
        // level row in their previous state.
        if (profileData == null) {
            activityLayout.setVisibility(View.GONE);
            invitationLayout.setVisibility(View.GONE);
            rewardLayout.setVisibility(View.GONE);
            searchQuestionLayout.setVisibility(View.GONE);
            recommendTeacherLayout.setVisibility(View.GONE);

        } else {
            if (TextUtils.isEmpty(profileData.level)) {
                userLevelLayout.setVisibility(View.GONE);
            } else {
                userLevelLayout.setVisibility(View.VISIBLE);
                levelView.setText(profileData.level);
            }
            if (authLayout != null) {
                // The auth row appears only when authState is not 1 and a title exists. States 2,
                // 3 and 0 each get their own label, and any other value keeps the label's previous
                // text. For example, authState 3 with title "T" shows the row with the in-progress
                // label, while authState 1 hides it.
                if (profileData.authState != 1 && !TextUtils.isEmpty(profileData.authTitle)) {
                    authLayout.setVisibility(View.VISIBLE);
                    if (profileData.authState == 2) {
                        authStatusView.setText("重新认证");
                    } else if (profileData.authState == 3) {
                        authStatusView.setText("进行中");
                    } else if (profileData.authState == 0) {
                        authStatusView.setText("未认证");
                    }
                    // The auth state, avatar URL and teacher type are copied into the user record
                    // and saved through SyncTable, but only in this branch; when the row is
                    // hidden, these stored fields are not updated.
                    userInfo.authenticationStatus = String.valueOf(profileData.authState);
                    userInfo.avatarUrl = profileData.avatarUrl;
                    userInfo.teacherType = profileData.teacherType;
                    DataBaseManager.getInstance().getTable(SyncTable.class).updateItem(userInfo);
                    if (!TextUtils.isEmpty(profileData.authTitle)) {
                        authTitleView.setText(profileData.authTitle);
                    }
                } else {
                    authLayout.setVisibility(View.GONE);
                }
            }
            final ProfileData.ProfileItem activityItem = profileData.activityItem;
            final ProfileData.ProfileItem invitationItem = profileData.invitationItem;
            final ProfileData.ProfileItem rewardItem = profileData.rewardItem;
            final ProfileData.ProfileItem searchQuestionItem = profileData.searchQuestionItem;
            final ProfileData.ProfileItem recommendTeacherItem = profileData.recommendTeacherItem;
            // The activity row needs an item with a non-empty url, because a tap opens that url in
            // a web page.
            if (activityItem != null && !TextUtils.isEmpty(activityItem.url)) {
                activityLayout.setVisibility(View.VISIBLE);
                activityTitleView.setText(activityItem.title);
                activityDescView.setText(activityItem.desc);
                // The badge background is applied only when a description exists.
                if (!TextUtils.isEmpty(activityItem.desc)) {
                    activityDescView.setBackgroundResource(R.drawable.bg_activity_desc);
                }
            } else {
                activityLayout.setVisibility(View.GONE);
            }

            if (invitationItem != null && !TextUtils.isEmpty(invitationItem.url)) {
                invitationLayout.setVisibility(View.VISIBLE);
                invitationTitleView.setText(invitationItem.title);
                invitationDescView.setText(invitationItem.desc);
            } else {
                invitationLayout.setVisibility(View.GONE);
            }
            // The recommend row needs only a non-null item, since a tap opens a native fragment
            // rather than a url.
            if (recommendTeacherItem == null) {
                recommendTeacherLayout.setVisibility(View.GONE);
            } else {
                recommendTeacherLayout.setVisibility(View.VISIBLE);
                recommendTeacherTitle.setText(recommendTeacherItem.title);
                recommendTeacherDesc.setText(recommendTeacherItem.desc);
            }

            // The search entry shows only for item type 4; any other type, or a missing item,
            // hides it.
            if (searchQuestionItem != null && searchQuestionItem.type == 4) {
                searchQuestionLayout.setVisibility(View.VISIBLE);
                searchTitleView.setText(searchQuestionItem.title);
            } else {
                searchQuestionLayout.setVisibility(View.GONE);
            }

            if (rewardItem != null && !TextUtils.isEmpty(rewardItem.url)) {
                rewardLayout.setVisibility(View.VISIBLE);
                rewardTitleView.setText(rewardItem.title);
                rewardDescView.setText(rewardItem.desc);
                // A non-empty reward description gets the badge background, and an empty one has
                // its background cleared. API 16+ uses setBackground and older versions use
                // setBackgroundDrawable, which is why the method carries @TargetApi(JELLY_BEAN).
                if (!TextUtils.isEmpty(rewardItem.desc)) {
                    rewardDescView.setBackgroundResource(R.drawable.bg_activity_desc);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rewardDescView.setBackground(null);
                    } else {
                        rewardDescView.setBackgroundDrawable(null);
                    }
                }
            } else {
                rewardLayout.setVisibility(View.GONE);
            }

            // Old rows are cleared first, so repeated calls (cache then network, or each time the
            // tab becomes visible) don't stack duplicate rows.
            otherItemLayout.removeAllViews();
            if (profileData.otherItems.size() > 0) {
                otherItemLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < profileData.otherItems.size(); i++) {
                    LinearLayout itemlayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_profile_item, null);
                    TextView titleView = (TextView) itemlayout.findViewById(R.id.profile_item_title);
                    TextView descView = (TextView) itemlayout.findViewById(R.id.profile_item_desc);
                    titleView.setText(profileData.otherItems.get(i).title);
                    descView.setText(profileData.otherItems.get(i).desc);
                    // A final copy of the index is needed because the anonymous listener captures
                    // it. The listener also reads from the profileData parameter captured at build
                    // time, not from the field.
                    final int finalI = i;
                    itemlayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the tapped item's url, using its title as the page title.
                            openWebPage(profileData.otherItems.get(finalI).title, profileData.otherItems.get(finalI).url);
                        }
                    });
                    otherItemLayout.addView(itemlayout);
                }
            } else {
                otherItemLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Each navigation helper builds its child with Fragment.instantiate (optionally with an
     * argument bundle) and hands it to navigateTo.
     */
    private void openSettings() {
        SettingsFragment settingsFragment = (SettingsFragment) Fragment.instantiate(getActivity(),
                SettingsFragment.class.getName(), null);
        navigateTo(settingsFragment);
    }

    /**
     * Level and experience values come from the last network profileData; when no fetch has
     * succeeded yet, the edit screen gets an empty bundle.
     */
    private void openUserInfoEdit() {
        Bundle bundle = new Bundle();
        if (profileData != null) {
            bundle.putString("level", profileData.level);
            bundle.putString("totalExp", profileData.totalExp);
            bundle.putString("levelExp", profileData.levelExp);
        }
        UserInfoEditFragment userInfoEditFragment = (UserInfoEditFragment) Fragment.instantiate(getActivity(),
                UserInfoEditFragment.class.getName(), bundle);
        navigateTo(userInfoEditFragment);
    }

    /**
     * The customer-service chat is opened with a Message2 built from fixed title, body and sender
     * values, passed as the Serializable "chatItem" argument.
     */
    private void openServiceChat() {
        Bundle bundle = new Bundle();
        Message2 message2 = new Message2();
        message2.title = "10";
        message2.body = "学习助手客服";
        message2.sender = "http://file.example/upload/service/head_photo.png";
        bundle.putSerializable("chatItem", message2);
        EMChatFragment contactChat = (EMChatFragment) Fragment.instantiate(getActivity(),
                EMChatFragment.class.getName(), bundle);
        navigateTo(contactChat);
    }

    /**
     * Opens the FAQ page in the web-view fragment, with a menu icon that opens the service chat
     * from there.
     */
    private void openHelpCenter() {
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getFaqUrl());
        bundle.putString("title", "客服中心");
        ActivityWebViewFragment webViewFragment = (ActivityWebViewFragment) Fragment.instantiate(
                getActivity(), ActivityWebViewFragment.class.getName(), bundle);
        webViewFragment.setMenuAction(R.drawable.icon_help_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceChat();
            }
        });
        navigateTo(webViewFragment);
    }

    /**
     * The bundle may be empty when no recommend data has loaded yet; the fragment is opened either
     * way.
     */
    private void openRecommendTeacher(Bundle bundle) {
        ProfileRecommendFragment fragment = (ProfileRecommendFragment) ProfileRecommendFragment.newFragment(
                getActivity(), ProfileRecommendFragment.class, bundle);
        fragment.setOnInviteAcceptedListener(new ProfileRecommendFragment.OnInviteAcceptedListener() {
            @Override
            public void onInviteAccepted(String name) {
                // After an accepted invite, the description is updated at once from the returned
                // name. The profile task is then reloaded, and its success chains a fresh ext
                // load.
                recommendTeacherDesc.setText(name + "推荐");
                loadData(profileTaskId, 2, new Object[0]);
            }
        });
        navigateTo(fragment);
    }

    private void openSearchQuestion() {
        SearchQuestionFragment fragment = (SearchQuestionFragment) Fragment.instantiate(getActivity(),
                SearchQuestionFragment.class.getName(), null);
        navigateTo(fragment);
    }

    private void openUserAuth() {
        UserAuthNotyetFragment userAuthFragment = (UserAuthNotyetFragment) Fragment.instantiate(
                getActivity(), UserAuthNotyetFragment.class.getName(), null);
        navigateTo(userAuthFragment);
    }

    /**
     * Uses the same "title" and "url" argument keys as openHelpCenter.
     */
    private void openWebPage(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        ActivityWebViewFragment fragment = (ActivityWebViewFragment) Fragment.instantiate(getActivity(),
                ActivityWebViewFragment.class.getName(), bundle);
        navigateTo(fragment);
    }

    /**
     * Five quick taps on the avatar, each within the running countdown, toggle the debug entry.
     */
    private void onIconTapped() {
        // The first tap starts a 2-second countdown and sets the count to 1.
        if (debugTapCount == 0) {
            tapCountdown = new CountdownController();
            tapCountdown.setSeconds(2);
            tapCountdown.start();
            debugTapCount++;
        } else {
            // A positive remaining time means this tap came within the window. The countdown is
            // replaced with a new 2-second one, so the limit applies between taps, not to the
            // whole run. Taps 1 through 5, each under 2 seconds apart, reach 5 and toggle the
            // debug row.
            if (tapCountdown.getSeconds() > 0) {
                tapCountdown = new CountdownController();
                tapCountdown.setSeconds(2);
                tapCountdown.start();
                debugTapCount++;
                if (debugTapCount >= 5) {
                    if (debugLayout.getVisibility() == View.GONE) {
                        debugLayout.setVisibility(View.VISIBLE);
                    } else {
                        debugLayout.setVisibility(View.GONE);
                    }
                    // Resetting to 0 and stopping the countdown makes the next tap start a new run
                    // at 1.
                    debugTapCount = 0;
                    tapCountdown.stop();
                }
            } else {
                // The countdown has run out, so this tap starts a fresh sequence and counts as 1.
                tapCountdown = new CountdownController();
                tapCountdown.setSeconds(2);
                tapCountdown.start();
                debugTapCount = 1;
            }
        }
    }

    private void openDebug() {
        // Opened without arguments.
        DebugFragment debugFragment = (DebugFragment) Fragment.instantiate(getActivity(), DebugFragment.class.getName());
        navigateTo(debugFragment);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            loadData(extTaskId, 2, new Object[0]);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Undoes the registrations made in onViewCreatedImpl and onCreateImpl, and releases the
        // last countdown if one was ever created.
        ReceiverUtil.unregisterReceiver(userInfoChangeReceiver);
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
        if (tapCountdown != null) {
            tapCountdown.release();
        }
    }

    @Override
    public void onPreAction(int taskId, int type) {

    }

    @Override
    public BaseResult onProcess(int taskId, int type, Object... params) {
        super.onProcess(taskId, type, params);
        BaseResult ret = null;
        if (taskId == profileTaskId) {
            // The login token is embedded in the request URL by ApiUrls; the profile response is
            // parsed into a ProfileResult.
            String url = ApiUrls.getUserInfoUrl(LoginUserHelper.getToken());
            ApiRequest<ProfileResult> request = new ApiRequest<ProfileResult>();
            ret = request.get(url, new ProfileResult(), -1L);
            if (ret != null && ret.isAvailable()) {
                return ret;
            }
        } else if (taskId == extTaskId) {
            super.onProcess(taskId, type, params);
            // The ext URL is built the same way as in getCacheRequest, so the cache key matches
            // the network request.
            String url = ApiUrls.getTeacherExtUrl(LoginUserHelper.getToken());
            ApiRequest<ProfileData> request = new ApiRequest<ProfileData>();
            ret = request.get(url, new ProfileData(), -1L);
            if (ret != null && ret.isAvailable()) {
                return ret;
            }
        }

        return null;
    }

    @Override
    public DataRequest getCacheRequest(int taskId, int type, Object... params) {
        if (taskId == extTaskId) {
            String url = ApiUrls.getTeacherExtUrl(LoginUserHelper.getToken());
            return new DataRequest(url, new ProfileData());
        }
        return super.getCacheRequest(taskId, type, params);
    }

    @Override
    public void onGetCache(int taskId, int type, BaseResult result) {
        super.onGetCache(taskId, type, result);
        if (taskId == extTaskId && type == 1) {
            showProfileData((ProfileData) result);
        }
    }

    @Override
    public void onGet(int taskId, int type, BaseResult ret) {
        super.onGet(taskId, type, ret);
        if (taskId == profileTaskId) {
            this.userInfo = ((ProfileResult) ret).userItem;
            // The new user record is saved first, then the login service is told the user changed,
            // then the header is redrawn from it.
            DataBaseManager.getInstance().getTable(SyncTable.class).updateItem(this.userInfo);
            this.loginService.notifyUserChanged();
            this.refreshUserInfo();
            // Type 1 lets onGetCache show cached ext data while this request runs.
            loadData(extTaskId, 1, new Object[0]);
        } else if (taskId == extTaskId) {
            // Only network ext results are stored, and they are what the click handlers read.
            this.profileData = (ProfileData) ret;
            showProfileData((ProfileData) ret);
        }

    }

    @Override
    public void onFail(int taskId, int type, BaseResult result) {
        if (taskId == profileTaskId) {
            loadData(extTaskId, 2, new Object[0]);
        } else if (taskId == extTaskId) {
            showProfileData(null);
        }
    }

    /**
     * On the user-info-change broadcast, the header is redrawn from the stored login user without
     * any network request.
     */
    private BroadcastReceiver userInfoChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyvorio.teacher_userinfochange".equals(action)) {
                userInfo = LoginUserHelper.getLoginUser();
                refreshUserInfo();
            }
        }
    };

    /**
     * Ids 1 and 2 tell the profile and ext requests apart in every task callback above.
     */
    private static int profileTaskId = 1;
    private static int extTaskId = 2;
    private LoginService loginService;
    /**
     * A new login reruns the profile task, which chains the ext load; logout needs no action here.
     */
    private LoginStateListener2 loginListener = new LoginStateListener2() {

        @Override
        public void onLogin(UserItem userItem) {
            loadData(profileTaskId, 2, new Object[0]);
        }

        @Override
        public void onLogout(UserItem userItem) {

        }
    };

    /**
     * Routes taps by view id. Each web-page row falls back to a toast when profileData or its item
     * is null, and logs its event in either case.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.profile_icon:
                    onIconTapped();
                    break;
                case R.id.experience_top:
                    // Logs out through the login service: a loading message is shown on start, and
                    // all fragments are popped when it finishes.
                    LoginService loginService = (LoginService) getActivity()
                            .getSystemService("com.knownbox.wb.teacher_login_service");
                    loginService.logout(new LoginCallback() {
                        @Override
                        public void onFinish() {
                            popAll();
                        }

                        @Override
                        public void onStart() {
                            getLoadingView().showLoading("正在退出登录...");
                        }
                    });
                    break;
                case R.id.profile_edit:
                    openUserInfoEdit();
                    break;
                case R.id.profile_auth_layout:
                    openUserAuth();
                    break;
                case R.id.profile_activity_layout:
                    if (profileData != null && profileData.activityItem != null) {
                        openWebPage(profileData.activityItem.title, profileData.activityItem.url);
                    } else {
                        ToastUtils.postShortToast(getActivity(), "获取数据失败，请稍后再试");
                    }
                    EventLogger.logEvent("b_events", null);
                    break;
                case R.id.profile_reward_layout:
                    if (profileData != null && profileData.rewardItem != null) {
                        openWebPage(profileData.rewardItem.title, profileData.rewardItem.url);
                    } else {
                        ToastUtils.postShortToast(getActivity(), "获取数据失败，请稍后再试");
                    }
                    EventLogger.logEvent("b_award", null);
                    break;
                case R.id.profile_invitation_layout:
                    if (profileData != null && profileData.invitationItem != null) {
                        openWebPage(profileData.invitationItem.title, profileData.invitationItem.url);
                    } else {
                        ToastUtils.postShortToast(getActivity(), "获取数据失败，请稍后再试");
                    }
                    EventLogger.logEvent("b_invite", null);
                    break;
                case R.id.profile_recommendteacher_layout:
                    // The teacher name and invite code are added only when recommend data exists;
                    // otherwise the fragment gets an empty bundle.
                    Bundle bundle = new Bundle();
                    if (profileData != null && profileData.recommendTeacherItem != null) {
                        bundle.putString("teacherName", profileData.recommendTeacherItem.teacherName);
                        bundle.putString("inviteCode", profileData.recommendTeacherItem.inviteCode);
                    }
                    openRecommendTeacher(bundle);
                    break;
                case R.id.profile_searchque_layout:
                    openSearchQuestion();
                    break;
                case R.id.profile_help_layout:
                    openHelpCenter();
                    EventLogger.logEvent("b_help", null);
                    break;
                case R.id.profile_settings_layout:
                    openSettings();
                    EventLogger.logEvent("b_settings", null);
                    break;
                case R.id.profile_debug_layout:
                    openDebug();
                    break;
            }
        }
    };

}
