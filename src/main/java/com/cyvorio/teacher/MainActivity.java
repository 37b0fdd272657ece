/*
 * Runs the teacher app's screen flow inside one activity. onCreate shows the splash fragment, and
 * the splash callbacks choose the introduction, subject-selection or main fragment through
 * showStep, which records the step in currentStep. Leaving the splash also runs setupServices,
 * which fetches named services, registers the login, update, debug and chat listeners and the
 * textbook broadcast receiver; onDestroy removes each of them again. Login events clear per-user
 * preferences and cached scores before routing to the main or subject step, and a chat disconnect
 * can raise a blocking re-login dialog. Update downloads report progress through a Handler that
 * drives a progress dialog.
 */
package com.cyvorio.teacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.AnimationHost;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.FragmentAnimationManager;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.services.debug.DebugModeListener;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.dao.ScoreTable;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.ChannelUtils;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.common.ApkDownloadTask;
import com.cyvorio.teacher.modules.common.DefaultAnimationHost;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.StartupInitializer;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.login.SplashFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.message.connection.ChatService;
import com.cyvorio.teacher.modules.message.connection.EmptyCallBack;
import com.cyvorio.teacher.modules.message.utils.CallReceiver;
import com.cyvorio.teacher.modules.profile.MainSelectSubjectFragment;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Navigation host whose visible fragment is swapped by showStep; the service and debug-view fields
 * stay null until setupServices runs from a splash callback.
 */
@SuppressLint("NewApi")
public class MainActivity extends NavigateActivity {
    /**
     * Created anew by showDownloadProgress on each download start; the handler's progress and
     * dismiss messages act on whichever instance is current.
     */
    private ProgressDialog updateProgressDialog;
    private ClassInfoManager classUpdateService;
    private Dialog updateDialog;
    /**
     * Stays -1 until the first showStep call, then holds the last step passed in, even one that
     * matched no case.
     */
    private int currentStep = -1;
    private BaseFragment currentFragment;
    private CallReceiver callReceiver = new CallReceiver();
    /**
     * Service references are assigned in setupServices, so listener callbacks and onDestroy
     * null-check them in case the splash never called back.
     */
    private LoginService loginService;
    private UpdateChecker updateService;
    private DebugService debugService;
    private ChatService emChatService;
    private HomeworkRepository homeworkService;
    /**
     * Set true once MainFragment reports it has loaded; cleared on a new-user login and when the
     * subject step is shown, and read by the textbook receiver.
     */
    private boolean mainLoaded = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showDownloadProgress();
            } else if (msg.what == 2) {
                int progress = (Integer) msg.obj;
                updateDownloadProgress(progress);
            } else if (msg.what == 3) {
                dismissDownloadProgress();
            }
        }
    };
    private View debugPanel;
    private TextView debugText;
    private View debugClearButton;
    /**
     * Only the textbook-changed action acts: it reopens the main step when the virtual token is
     * enabled and the main fragment has not yet reported loaded.
     */
    BroadcastReceiver textbookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.cyvorio.textbook.changed")) {
                if (VirtualAnswerDialog.getInstance(MainActivity.this).isVirtualTokenEnabled() && !mainLoaded) {
                    showStep(18);
                }
            } else if (action.equals("com.cyvorio.teacher.action_virtualtip")) {
            }


        }
    };
    /**
     * A new user is sent to subject selection with local data wiped. A returning login clears the
     * stored textbook choice and routes by comparing the grade part and subject saved before login
     * with the user's own.
     */
    private LoginStateListener2 loginListener = new LoginStateListener2() {

        @Override
        public void onNewUserLogin(UserItem user) {
            // Ends the chat session before the local state for the previous account is reset.
            if (emChatService != null)
                emChatService.logout();
            // Posted with a 200 ms delay, so the resets below run synchronously before the subject
            // step appears.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStep(21);
                }
            }, 200);
            // Passing true also clears cached homework questions and resets both wrong-book
            // filters.
            resetLocalState(true);
            DataBaseManager.getInstance().getTable(ScoreTable.class).deleteAll();
            PreferenceUtils.putBoolean("prefs_isnew_teacher", false);
            isNewUser = true;
            mainLoaded = false;
        }

        @Override
        public void onLogin(final UserItem user) {
            if (user != null) {
                if (emChatService != null)
                    emChatService.login();
                isNewUser = false;
                Logger.info("MainActivity onLogin");
                // Clears the stored textbook, book, publisher and required-book choices so the
                // session starts with no selection, then broadcasts the change.
                PreferenceUtils.putString("textbookName", null);
                PreferenceUtils.putString("textbookValue", null);
                PreferenceUtils.putString("bookName", null);
                PreferenceUtils.putString("bookId", null);
                PreferenceUtils.putString("publisherValue", null);
                PreferenceUtils.putString("publisherName", null);
                PreferenceUtils.putString("requirebookName", null);
                PreferenceUtils.putString("requirebookValue", null);
                BroadcastSender.sendTextbookChanged(false);

                PreferenceUtils.putInt("prefs_task_close_count", 0);
                // Posted through HandlerUtils. Example: saved grade part or subject empty → scores
                // and questions wiped, main step; both equal to user.gradePart and
                // user.subjectCode → main step only if it is not already current; otherwise the
                // mismatch dialog opens, data is wiped and the main step follows.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        String prevGradePart = PreferenceUtils.getString("prefs_login_gradepart");
                        String prevSubject = PreferenceUtils.getString("prefs_login_subject");
                        if (TextUtils.isEmpty(prevGradePart) || TextUtils.isEmpty(prevSubject)) {
                            DataBaseManager.getInstance().getTable(ScoreTable.class).deleteAll();
                            if (null != homeworkService) {
                                homeworkService.clearAllQuestions();
                            }
                            showStep(18);
                        } else if (prevGradePart.equals(user.gradePart) && prevSubject.equals(user.subjectCode)) {
                            // Avoids recreating MainFragment when the main step is already
                            // current.
                            if (currentStep != 18) {
                                showStep(18);
                            }
                        } else {
                            showSubjectMismatchDialog();
                            DataBaseManager.getInstance().getTable(ScoreTable.class).deleteAll();
                            if (null != homeworkService) {
                                homeworkService.clearAllQuestions();
                            }

                            showStep(18);

                        }
                        // False clears only the picture draft preferences, keeping the wrong-book
                        // filters.
                        resetLocalState(false);
                        if (emChatService != null)
                            emChatService.login();
                        if (classUpdateService != null)
                            classUpdateService.refreshClassInfos();
                        // Clearing the saved pair means a later login without a fresh pre-login
                        // choice takes the empty branch and wipes scores.
                        PreferenceUtils.putString("prefs_login_gradepart", "");
                        PreferenceUtils.putString("prefs_login_subject", "");
                    }
                });

                // setupServices makes the same application call when a session already exists at
                // startup.
                App.getInstance().onUserLoggedIn();
                PreferenceUtils.putBoolean("back_fromloginorregist", true);

            }
        }

    };
    /**
     * onUpdateAvailable ignores its arguments; showUpdateDialog reads the version info back from
     * updateService. Status reports are ignored.
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateAvailable(boolean manual, final AppVersionInfo versionInfo) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog();
                }

            });
        }

        @Override
        public void onUpdateStatus(boolean manual, int status) {
        }

    };
    /**
     * View changes are posted through HandlerUtils; both callbacks dereference debugPanel and
     * debugText, which setupServices assigns only after adding this listener.
     */
    private DebugModeListener debugListener = new DebugModeListener() {

        @Override
        public void onShowDebugMsg(final String lastLog) {
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    debugText.setText(lastLog);
                }
            });

        }

        @Override
        public void onDebugModeChange(final boolean visible) {
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    debugPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });

        }
    };
    /**
     * Only the -1014 code acts: it clears App.sessionValid and posts the blocking dialog. onCreate
     * checks the same flag, so a recreated activity shows the dialog again.
     */
    private EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(int error) {
            log("emchat error: " + error);
            // -1014: the account was logged in on another device
            if (error == -1014) {
                App.sessionValid = false;
                HandlerUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        showKickedDialog();
                    }
                });
            }
        }

        @Override
        public void onConnected() {
        }
    };
    /**
     * Shared by the subject-mismatch and kicked dialogs; each show dismisses the previous one
     * first, so at most one of those two is visible.
     */
    private Dialog dialog = null;
    /**
     * On success the retry counter resets and the incoming-call receiver is registered for the
     * chat SDK's call action unless the activity is finishing; exceptions there are swallowed.
     */
    private EmptyCallBack emChatListener = new EmptyCallBack() {
        @Override
        public void onSuccess() {
            errorRetryCount = 0;
            log("onSuccess");
            try {
                IntentFilter callFilter = new IntentFilter(
                        EMChatManager.getInstance().getIncomingCallBroadcastAction());
                if (!isFinishing())
                    registerReceiver(callReceiver, callFilter);
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(int code, String message) {
            log("onError");
            // Only these error codes lead to another login attempt; any other code is just logged.
            if (code == -1000
                    || code == -1001
                    || code == -1002
                    || code == -1003
                    || code == -1004
                    || code == -1007
                    || code == -1009) {
                // Allows three retries: counts 0, 1 and 2 each call login and increment; at 3 the
                // counter goes back to 0 without a retry, so a later error in this set starts a
                // new round of three.
                if(errorRetryCount < 3){
                    emChatService.login();
                    errorRetryCount++;
                }else{
                    errorRetryCount = 0;
                }
            }
        }
    };
    private boolean isNewUser;
    /**
     * Static, so the count is shared by every MainActivity instance and survives recreation of the
     * activity.
     */
    private static int errorRetryCount = 0;
    /**
     * Turns ApkDownloadTask events into handler messages so the progress dialog is only touched on
     * the handler's thread; error and completion both send 3.
     */
    ApkDownloadTask.DownloadListener downloadListener = new ApkDownloadTask.DownloadListener() {

        @Override
        public void onDownloadStart() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onDownloadProgress(int progress) {
            // A fresh Message carries the boxed progress in obj, which handleMessage casts back to
            // Integer.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = progress;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadError() {
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onDownloadComplete() {
            handler.sendEmptyMessage(3);
        }
    };

    /**
     * Delegates to wrapFragment, so the animation framework gets a widget accessor for this
     * fragment.
     */
    @Override
    public AnimationHost getAnimationHost(BaseFragment fragment) {
        return wrapFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // allow WebView remote debugging for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The analytics channel is set from the build's channel before the analytics agent is
        // configured below.
        AnalyticsConfig.setChannel(ChannelUtils.getChannel(this));
        // Calls release on the VirtualAnswerDialog instance for this activity before any step is
        // shown.
        VirtualAnswerDialog.getInstance(this).release();
        // Set before the splash fragment is shown, so the first fragment transaction already has
        // the provider.
        FragmentAnimationManager.getInstance().setAnimationProvider(
                new DefaultAnimationHost());
        // Only the splash appears here; services are set up later from a splash callback.
        showStep(19);
        MobclickAgent.setDebugMode(false);
        // Automatic activity tracking is off, so the manual page calls in onResume and onPause
        // record this screen.
        MobclickAgent.openActivityDurationTrack(false);
        // A false flag left by an earlier instance makes this new instance show the kicked dialog
        // at once.
        if (!App.sessionValid)
            showKickedDialog();
    }

    @Override
    public void onInitNavigate() {

    }


    /**
     * Called from the splash callbacks after showStep has already chosen the next fragment;
     * listeners added here are removed again in onDestroy.
     */
    private void setupServices() {
        // Sends a GET to the teacher log URL in the background; the response is not otherwise
        // used.
        new ConfigFetchTask().execute();
        homeworkService = (HomeworkRepository) getSystemService("com.knownbox.teacher_makehomework");
        debugService = (DebugService) getSystemService("debug_service");
        // The existence of a .debugkey file in the app directory turns debug mode on; its contents
        // are not read.
        if (new File(StorageUtils.getAppDir(), ".debugkey").exists())
            debugService.setEnabled(true);

        debugService.getNotifier().addListener(debugListener);
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginListener);
        updateService = (UpdateChecker) getSystemService("com.cyvorio.wb_update");
        // The listener is added before checkAsync starts, so an update found by this check reaches
        // updateListener.
        updateService.getNotifier().addListener(updateListener);
        updateService.checkAsync(true);
        classUpdateService = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        emChatService = (ChatService) getSystemService("com.cyvorio.wb.student_emchatservice");
        // Callbacks are added after init and before login, so the login result reaches
        // emChatListener.
        emChatService.init();
        emChatService.getEventDispatcher().addCallback(emChatListener);
        emChatService.getEventDispatcher().addConnectionListener(connectionListener);
        emChatService.login();
        debugPanel = findViewById(R.id.main_debug_panel);
        debugText = (TextView) findViewById(R.id.main_debug_txt);
        debugClearButton = findViewById(R.id.main_debug_clear);
        debugClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (debugService != null) {
                    debugService.clearLog();
                }
            }
        });
        debugText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper2.createMessageDialog(MainActivity.this, "Debug日志", debugText.getText().toString()).show();
            }
        });
        // Shows the panel directly when debug mode is already on, for example through the
        // .debugkey file, since no change event reports that state.
        if (debugService.isEnabled())
            debugListener.onDebugModeChange(true);
        // Marks an already logged-in session on the application object, as onLogin does for new
        // logins.
        if (loginService != null && loginService.isLoggedIn()) {
            App.getInstance().onUserLoggedIn();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.teacher.action_virtualtip");
        intentFilter.addAction("com.cyvorio.textbook.changed");
        // Registered through ReceiverUtil, and onDestroy removes it through the same utility.
        ReceiverUtil.registerReceiver(textbookReceiver, intentFilter);
        new StartupInitializer().init();
        // Paper filter preferences return to their defaults on every service setup.
        resetPaperPrefs();
    }

    /**
     * Resets both numbered sets of paper filters to "0", the famous-paper flag to 0, the
     * question-bank category type to -1000, and turns virtual homework off.
     */
    private void resetPaperPrefs() {
        PreferenceUtils.putBoolean("prefs_virtual_homework", false);
        PreferenceUtils.putString("prefs_paper_cityid1", "0");
        PreferenceUtils.putString("prefs_paper_typeid1", "0");
        PreferenceUtils.putString("prefs_paper_gradeid1", "0");
        PreferenceUtils.putString("prefs_paper_year1", "0");
        PreferenceUtils.putString("prefs_paper_cityid2", "0");
        PreferenceUtils.putString("prefs_paper_typeid2", "0");
        PreferenceUtils.putString("prefs_paper_gradeid2", "0");
        PreferenceUtils.putString("prefs_paper_year2", "0");
        PreferenceUtils.putInt("prefs_paper_isfamous", 0);
        // resetLocalState writes the same -1000 value.
        PreferenceUtils.putInt("tiku_basic_category_type", -1000);
    }

    // 17: login, 18: main, 19: splash, 20: introduce, 21: subject selection
    private void showStep(int step) {
        // Any other step value shows nothing but is still recorded in currentStep.
        switch (step) {
            case 19:
                showSplashFragment();
                break;
            case 18:
                showMainFragment();
                break;
            case 17:
                showLoginFragment();
                break;
            case 20:
                showIntroduceFragment();
                break;
            case 21:
                showSubjectFragment();
                break;
        }
        currentStep = step;

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Forwards the intent only when a user is logged in and MainFragment is on top; otherwise
        // it is not passed on.
        if (loginService != null && loginService.isLoggedIn() && intent != null) {
            BaseFragment fragment = getTopFragment();
            if (fragment instanceof MainFragment) {
                fragment.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Open dialogs are dismissed so their windows do not outlive the activity; the null checks
        // below cover a splash that never ran setupServices.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.dismiss();
        }
        if (debugService != null)
            debugService.getNotifier().removeListener(debugListener);
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
        if (updateService != null) {
            updateService.getNotifier().removeListener(updateListener);
        }
        if (emChatService != null) {
            emChatService.getEventDispatcher().removeCallback(emChatListener);
            emChatService.getEventDispatcher().removeConnectionListener(connectionListener);
        }
        ReceiverUtil.unregisterReceiver(textbookReceiver);
        // Wrapped in try because the call receiver is only registered after a successful chat
        // login, and unregistering an unregistered receiver throws.
        try {
            unregisterReceiver(callReceiver);
        } catch (Exception e) {
        }
        // Clears the picture draft on exit; false keeps cached homework questions and the
        // wrong-book filters.
        resetLocalState(false);
    }

    /**
     * Resets the picture-question draft to type 2 with four options and empty description, files,
     * answers and knowledge points. With usernew true it also wipes cached homework questions and
     * sets both wrong-book filters to 1 through putIntForPrefix.
     */
    private void resetLocalState(boolean usernew) {
        PreferenceUtils.putInt("picture_questionType", 2);
        PreferenceUtils.putString("picture_description", "");
        PreferenceUtils.putStringList("picture_file", null);
        PreferenceUtils.putStringList("picture_rightAnswer", null);
        PreferenceUtils.putInt("picture_options", 4);
        PreferenceUtils.putSectionList("picture_knowledge", null);
        PreferenceUtils.putInt("tiku_basic_category_type", -1000);
        if (usernew) {
            if (null != homeworkService) {
                homeworkService.clearAllQuestions();
            }
            PreferenceUtils.putIntForPrefix("wrong_book_filter_by_time", 1);
            PreferenceUtils.putIntForPrefix("wrong_book_filter_by_rate", 1);
        }

    }

    /**
     * Single-button notice that the account's grade part and subject differ from the choice made
     * before login; the button dismisses the dialog through the field, which holds this dialog at
     * that moment.
     */
    private void showSubjectMismatchDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(this, "", "知道了", null, "您账号的学科学段与登陆前选择的不一致，可以在 【我】的【个人信息】里更改", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which) {
                MainActivity.this.dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Does nothing while App.kickDialogSuppressed is set. The dialog cannot be cancelled, so its
     * button is the only way out; it logs out through loginService when that exists.
     */
    private void showKickedDialog() {
        if (!App.kickDialogSuppressed) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = DialogHelper2.createConfirmDialog(this, "提示", "确定", null, "该账号已在其他设备登录，如果不是您的操作，请重新登录修改密码。", new DialogHelper2.DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog dialog, int which) {
                    if (loginService != null)
                        loginService.logout(null);
                    // This dialog is the callback parameter, which shadows the field.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.getWindow().getDecorView().setOnTouchListener(null);
            dialog.show();
        }
    }


    /**
     * Type 2 versions are forced: the dialog cannot be cancelled and either button finishes the
     * activity. Example: type 2 and the user taps download → the download starts and the activity
     * finishes; for other types the dialog is just dismissed.
     */
    private void showUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // Nothing is shown when the checker has no version info.
        if (null != updateService.getVersionInfo()) {
            updateDialog = DialogHelper2.createConfirmDialog(this, "更新", "下载安装", "取消", updateService.getVersionInfo().description, new DialogHelper2.DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog dialog, int which) {
                    if (which == 0) {
                        if (null != updateService) {
                            ApkDownloadTask downloadTask = new ApkDownloadTask();
                            downloadTask.setListener(downloadListener);
                            // The APK is stored in the download directory under the version field
                            // plus ".apk".
                            File apk = new File(StorageUtils.getDownloadDir(),
                                    updateService.getVersionInfo().version
                                            + ".apk");
                            // The task receives the URL and the target path as its two parameters.
                            downloadTask.execute(updateService.getVersionInfo().downloadUrl, apk
                                    .getAbsolutePath());
                            if (2 == updateService.getVersionInfo().type || !dialog.isShowing()) {
                                MainActivity.this.finish();
                            } else {
                                dialog.dismiss();
                            }
                            ToastUtils.postShortToast(MainActivity.this, "正在下载新版本，请稍候！");
                        }
                    } else {
                        if (2 == updateService.getVersionInfo().type)
                            MainActivity.this.finish();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                }
            });
            if (2 == updateService.getVersionInfo().type) {
                updateDialog.getWindow().getDecorView().setOnTouchListener(null);
                updateDialog.setCancelable(false);
            }
            updateDialog.show();
        }
    }

    /**
     * Creates a new MainFragment on each call. When it reports loaded, the back stack is cleared,
     * the activity's intent is replayed into it and mainLoaded is set.
     */
    private void showMainFragment() {
        final MainFragment fragment = (MainFragment) Fragment
                .instantiate(this, MainFragment.class.getName(), null);
        fragment.setMainLoadListener(new MainFragment.MainLoadListener() {
            @Override
            public void onLoaded() {
                Logger.debug("Tag", "onMainLoad.................");
                clearBackStack();
                Intent intent = getIntent();
                if (intent != null) {
                    fragment.onNewIntent(intent);
                }
                mainLoaded = true;
            }
        });
        fragment.setAnimationType(BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(fragment);

    }

    /**
     * onEnter routes a user missing a grade part or subject to subject selection, otherwise to the
     * main step; onIntroduce goes to the introduction. Both then run setupServices after the next
     * fragment has been requested.
     */
    private void showSplashFragment() {
        final SplashFragment fragment = (SplashFragment) Fragment
                .instantiate(this, SplashFragment.class.getName(), null);
        fragment.setSplashListener(new SplashFragment.SplashListener() {

            @Override
            public void onEnter() {
                if (TextUtils.isEmpty(LoginUserHelper.getLoginUser().gradePart) || TextUtils.isEmpty(LoginUserHelper.getLoginUser().subjectCode)) {
                    showStep(21);
                } else {
                    showStep(18);
                }
                setupServices();

            }

            @Override
            public void onIntroduce() {
                showStep(20);
                setupServices();
            }

        });
        fragment.setAnimationType(BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(fragment);
    }

    /**
     * Like the subject step, it clears the back stack right after showing its fragment.
     */
    private void showIntroduceFragment() {
        IntroduceFragment fragment = (IntroduceFragment) Fragment.instantiate(
                this, IntroduceFragment.class.getName(), null);

        fragment.setAnimationType(BaseUIFragment.AnimType.ANIM_NONE);
        showFragment(fragment);
        clearBackStack();
    }

    /**
     * Passes subject_from 3 to the picker and moves to the main step once a subject is chosen;
     * resetting mainLoaded lets a textbook change while here reopen the main step.
     */
    private void showSubjectFragment() {
        Logger.info("showSubjectFragment");
        mainLoaded = false;
        Bundle args = new Bundle();
        args.putInt("subject_from", 3);
        MainSelectSubjectFragment fragment = (MainSelectSubjectFragment) MainSelectSubjectFragment.newFragment(this,
                MainSelectSubjectFragment.class, args);
        fragment.setSubjectSelectListener(new MainSelectSubjectFragment.SubjectSelectListener() {
            @Override
            public void onSelected() {
                showStep(18);
            }
        });
        showFragment(fragment);
        clearBackStack();
    }


    private void showLoginFragment() {
        LoginFragment fragment = (LoginFragment) Fragment.instantiate(this,
                LoginFragment.class.getName(), null);
        showFragment(fragment);
    }

    /**
     * currentFragment gets the key first; the superclass handles it when the fragment is null or
     * does not consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);

    }

    /**
     * Performs the GET in doInBackground, passing -1 through to ApiRequest; onPostExecute hands
     * the result to handleResult, which calls the superclass method.
     */
    private class ConfigFetchTask extends AsyncTask<Object, Object, BaseResult> {

        protected BaseResult doInBackground(Object... params) {
            String url = ApiUrls.getTeacherLogUrl();
            return new ApiRequest<BaseResult>().get(url, new BaseResult(), -1);
        }

        protected void handleResult(BaseResult result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            handleResult(result);
        }
    }

    /**
     * A horizontal 0–100 bar that back and outside touches cannot cancel; any earlier progress
     * dialog is dismissed first, so only the newest one receives updates.
     */
    private void showDownloadProgress() {
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
            updateProgressDialog.dismiss();
        }
        updateProgressDialog = new ProgressDialog(this);
        updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateProgressDialog.setTitle("下载更新");
        updateProgressDialog.setMax(100);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setCanceledOnTouchOutside(false);
        updateProgressDialog.setProgressDrawable(getResources()
                .getDrawable(R.drawable.bg_update_progressdialog));
        updateProgressDialog.show();
    }

    /**
     * Ignored until a download has started and created the dialog.
     */
    private void updateDownloadProgress(int progress) {
        if (updateProgressDialog != null) {
            updateProgressDialog.setProgress(progress);
        }
    }

    /**
     * Serves both error and completion, so the dialog closes the same way in both cases.
     */
    private void dismissDownloadProgress() {
        if (updateProgressDialog != null) {
            updateProgressDialog.dismiss();
        }
    }

    /**
     * Returns a FragmentWidgetAccessor for BaseUIFragment instances and null for any other
     * fragment; getAnimationHost passes that null on unchanged.
     */
    public FragmentWidgetAccessor wrapFragment(BaseFragment fragment) {
        if (fragment instanceof BaseUIFragment) {
            return new FragmentWidgetAccessor((BaseUIFragment) fragment);
        } else {
            return null;
        }
    }
}
