/*
 * Drives the chat screens from the main activity under Robolectric. The tests cover a one-to-one
 * chat reached from a student's profile, a class group chat from the class page, the help desk
 * chat from the help web page, the long-press copy and delete menu on a message, and the message
 * settings page. Each test logs in with main(), navigates by tapping views and waits on the top
 * fragment with topIs. type() records every chat it sends into, and tearDown deletes those
 * conversations after stopping the server. post() calls the server directly over HTTP to set up
 * data that the screens then read.
 */
package com.cyvorio.teacher.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.SettingsFragment;
import com.cyvorio.teacher.modules.students.GroupStudentListFragment;
import com.cyvorio.teacher.modules.students.MainClassFragment;
import com.cyvorio.teacher.modules.students.StudentInfoFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.List;

import server.BackendServer;

/** Chat with a student, a class group and the help desk; message settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Set by setUp before each test and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * Set by main(); the helpers that read it need main() to have run.
     */
    private MainActivity activity;
    /** The chats a test opened; the in-memory chat outlives the test, so they are removed after it. */
    private final List<String> chats = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Deleting by the recorded ids keeps the messages sent in one test out of the counts and
        // indexes that the next test checks.
        for (String chat : chats) {
            EMChatManager.getInstance().deleteConversation(chat);
        }
    }

    /**
     * Logs in, fails the test at once if there is no activity, and answers the main fragment on
     * top.
     */
    private MainFragment main() throws InterruptedException {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        return (MainFragment) activity.getTopFragment();
    }

    /**
     * Polls for up to 20 seconds for a top fragment of the given class. Unlike the top check in
     * the profile tests, it does not wait for the fragment's view.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment());
            }
        }, 20000);
    }

    /**
     * Searches depth-first for a TextView whose trimmed text equals the given text exactly, and
     * answers null if there is none. Trimming lets padded labels match.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row that shows the text, once the list has it. */
    private void clickRow(final ListView list, final String text) throws InterruptedException {
        // Holds the found position so it can be carried out of the anonymous condition.
        final int[] at = {-1};
        // Waits up to 8 seconds for a matching row. On timeout the || calls fail, which throws
        // with every row's texts, so assertTrue only ever sees true and the failure lists what the
        // list held.
        assertTrue(text, StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }, 8000) || fail(list, text));
        // Clicks through the list's item click path with a freshly built row view, its position
        // and the adapter's id for it.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
    }

    /**
     * Never returns normally; its boolean type only lets it sit inside the || above.
     */
    private static boolean fail(ListView list, String text) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StartSupport.collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        throw new AssertionError("no row " + text + " in " + texts);
    }

    /** The message texts the chat list shows, oldest first. */
    private static List<String> shownMessages(EMChatFragment chat) {
        // Rows are built fresh from the adapter, so every message is read, including rows off
        // screen. Each row must have a tv_chatcontent view.
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        }
        return texts;
    }

    private void type(EMChatFragment chat, String text) throws InterruptedException {
        // The chat's id is recorded before sending, even for input that sends nothing, so that
        // tearDown deletes it.
        chats.add(chatId(chat));
        ((EditText) chat.getView().findViewById(R.id.chat_input)).setText(text);
        chat.getView().findViewById(R.id.chat_send).performClick();
        // The idle lets the send and the list update run before the caller reads the list.
        StartSupport.idle(300);
    }

    /** Posts a form to the backend replacement and answers its parsed envelope. */
    private Map<String, Object> post(String path, String form) throws Exception {
        // Talks to the server directly, not through the app. The caller must pass a form that is
        // already URL-encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The \A delimiter matches only at the start of the input, so next() answers the whole
        // body as one token.
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        JSONObject json = new JSONObject(in.next());
        in.close();
        Map<String, Object> envelope = new HashMap<String, Object>();
        // code is kept as a string. data keeps only the top-level keys of the data object, with
        // nested objects left as JSONObject, which is why callers cast userItem to JSONObject.
        envelope.put("code", json.getString("code"));
        Map<String, Object> data = new HashMap<String, Object>();
        JSONObject d = json.optJSONObject("data");
        for (Iterator<String> keys = d.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, d.get(key));
        }
        envelope.put("data", data);
        return envelope;
    }

    /** Home tab: taps the header of the class's card, then the group chat shortcut of its page. */
    private void openClassPage(MainFragment main, final String className) throws InterruptedException {
        // The home tab is the child fragment tagged main_tab_0, and its workbench list holds the
        // class cards.
        View home = main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
        final ListView list = (ListView) home.findViewById(R.id.workbench_listview);
        final View[] row = new View[1];
        assertTrue(className, StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View v = list.getAdapter().getView(i, null, list);
                    TextView name = (TextView) v.findViewById(R.id.workbench_item_header_name);
                    // A row matches when its header name equals the class name and it has a header
                    // view; the other rows of a card are skipped.
                    if (name != null && className.equals(name.getText().toString())
                            && v.findViewById(R.id.workbench_item_header) != null) {
                        row[0] = v;
                        return true;
                    }
                }
                return false;
            }
        }, 20000));
        row[0].findViewById(R.id.workbench_item_header).performClick();
        assertTrue(topIs(MainClassFragment.class));
        final MainClassFragment page = (MainClassFragment) activity.getTopFragment();
        final View[] button = new View[1];
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The class page's child fragments carry a parcelable class argument, and the one
                // naming the wanted class supplies the group chat button. If several match, the
                // last one found wins.
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    ClassInfoItem item = f.getArguments() == null ? null
                            : (ClassInfoItem) f.getArguments().getParcelable("class");
                    if (f.getView() != null && item != null && className.equals(item.className)) {
                        button[0] = f.getView().findViewById(R.id.group_chat_btn);
                    }
                }
                return button[0] != null;
            }
        }, 20000));
        button[0].performClick();
        StartSupport.idle(300);
    }

    private void back() throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The two key events make one press, and the idle lets the fragment pop finish.
        StartSupport.idle(500);
    }

    private static String chatId(EMChatFragment chat) {
        // The title of the chat item passed in the fragment's arguments is used as the
        // conversation id, both to look the chat up in the chat manager and to delete it after the
        // test.
        return ((Message2) chat.getArguments().getSerializable("chatItem")).title;
    }

    private EMChatFragment openHelpDeskChat(MainFragment main) throws InterruptedException {
        // The path is the Me tab, then the help row, then the web page's menu button, which must
        // be visible, then the chat.
        main.getView().findViewById(R.id.main_tab_profile).performClick();
        View profile = main.getChildFragmentManager().findFragmentByTag("main_tab_3").getView();
        profile.findViewById(R.id.profile_help_layout).performClick();
        assertTrue(topIs(ActivityWebViewFragment.class));
        View menu = activity.getTopFragment().getView().findViewById(R.id.activity_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertTrue(topIs(EMChatFragment.class));
        return (EMChatFragment) activity.getTopFragment();
    }

    @Test
    public void talkToAStudentFromTheirProfileSendsMessagesInOrder() throws Exception {
        MainFragment main = main();
        main.getView().findViewById(R.id.main_tab_classgroup).performClick();
        View tab = main.getChildFragmentManager().findFragmentByTag("main_tab_2").getView();
        clickRow((ListView) tab.findViewById(R.id.sub_main_class_list), "七年级1班");
        assertTrue(topIs(GroupStudentListFragment.class));
        clickRow((ListView) activity.getTopFragment().getView().findViewById(R.id.student_list), "刘雨");
        assertTrue(topIs(StudentInfoFragment.class));
        activity.getTopFragment().getView().findViewById(R.id.student_talk).performClick();
        assertTrue(topIs(EMChatFragment.class));
        EMChatFragment chat = (EMChatFragment) activity.getTopFragment();
        List<String> texts = new ArrayList<String>();
        StartSupport.collectTexts(chat.getView(), texts);
        assertTrue(texts.toString(), texts.contains("刘雨"));

        // Whitespace-only input must send nothing, so the list stays empty. The two real messages
        // must then show in the order they were sent.
        type(chat, "   ");
        assertEquals(0, shownMessages(chat).size());
        type(chat, "明天交作业");
        type(chat, "记得带练习册");
        assertEquals("[明天交作业, 记得带练习册]", shownMessages(chat).toString());
        // The stored conversation must hold both messages, with the second marked SUCCESS and
        // carrying the second text.
        EMConversation conversation = EMChatManager.getInstance().getConversation(chatId(chat));
        assertEquals(2, conversation.getMsgCount());
        assertEquals(EMMessage.Status.SUCCESS, conversation.getMessage(1).status);
        assertEquals("记得带练习册", ((TextMessageBody) conversation.getMessage(1).getBody()).getMessage());
    }

    @Test
    public void classGroupChatFromTheClassPageAndHelpDeskChatFromTheHelpPage() throws Exception {
        // Logs in over HTTP to get a token, then creates a grade 7 class named 4班 that has no
        // students. Code 0 is the success value the test expects.
        JSONObject user = (JSONObject) ((Map<?, ?>) post("v1_user/teacher/login",
                "loginName=13800000001&password=teach123").get("data")).get("userItem");
        String token = user.getString("token");
        assertEquals("0", post("v1_class/teacher/create-class", "token=" + token + "&grade=7&class_name=" + URLEncoder.encode("4班", "UTF-8")).get("code"));
        MainFragment main = main();
        openClassPage(main, "1班");
        assertTrue(topIs(EMChatFragment.class));
        EMChatFragment chat = (EMChatFragment) activity.getTopFragment();
        List<String> texts = new ArrayList<String>();
        StartSupport.collectTexts(chat.getView(), texts);
        assertTrue(texts.toString(), texts.contains("1班"));
        type(chat, "今晚八点前交作业");
        assertEquals("[今晚八点前交作业]", shownMessages(chat).toString());
        // A message sent from the class page must be a group chat message and must succeed.
        EMMessage sent = EMChatManager.getInstance().getConversation(chatId(chat), true).getMessage(0);
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(EMMessage.Status.SUCCESS, sent.status);

        // Two presses leave the chat and then the class page.
        back();
        back();
        assertTrue(topIs(MainFragment.class));
        // The new class has no students, so its group chat button must raise the empty-class toast
        // and leave the class page on top.
        openClassPage(main, "4班");
        assertEquals("班级暂无学生！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopFragment() instanceof MainClassFragment);

        back();
        assertTrue(topIs(MainFragment.class));
        chat = openHelpDeskChat(main);
        texts.clear();
        StartSupport.collectTexts(chat.getView(), texts);
        // The help desk chat is titled for customer service, and its conversation is read back
        // under id 10.
        assertTrue(texts.toString(), texts.contains("学习助手客服"));
        type(chat, "怎么布置作业？");
        assertEquals("[怎么布置作业？]", shownMessages(chat).toString());
        assertEquals(EMMessage.Status.SUCCESS, EMChatManager.getInstance().getConversation("10").getMessage(0).status);
    }

    @Test
    public void longPressOnAMessageCopiesOrDeletesIt() throws Exception {
        EMChatFragment chat = openHelpDeskChat(main());
        // Two messages are sent; the first row's text is then long-pressed to open the action
        // dialog.
        type(chat, "作业系统打不开");
        type(chat, "请帮忙看看");
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_chatcontent).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing copy must close the dialog and put the first message's text on the clipboard.
        clickRow((ListView) dialog.findViewById(R.id.dialog_list), "复制");
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("作业系统打不开", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The row view is built afresh for the second long press. Choosing delete must leave only
        // the second message, both on screen and in the stored conversation.
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_chatcontent).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        clickRow((ListView) dialog.findViewById(R.id.dialog_list), "删除");
        StartSupport.idle(200);
        assertEquals("[请帮忙看看]", shownMessages(chat).toString());
        assertEquals(1, EMChatManager.getInstance().getConversation("10").getMsgCount());
    }

    @Test
    public void messageSettingsFromTheSettingsScreenShowTheChosenCheckMark() throws Exception {
        MainFragment main = main();
        main.getView().findViewById(R.id.main_tab_profile).performClick();
        View profile = main.getChildFragmentManager().findFragmentByTag("main_tab_3").getView();
        profile.findViewById(R.id.profile_settings_layout).performClick();
        assertTrue(topIs(SettingsFragment.class));
        activity.getTopFragment().getView().findViewById(R.id.settings_message).performClick();
        assertTrue(topIs(MessageSettingsFragment.class));
        View page = activity.getTopFragment().getView();
        List<String> texts = new ArrayList<String>();
        StartSupport.collectTexts(page, texts);
        assertTrue(texts.toString(), texts.contains("消息免打扰") && texts.contains("不接收消息"));
        // The first option is checked when the page opens, and tapping the third moves the only
        // visible check mark to it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_check_one).getVisibility());
        page.findViewById(R.id.layout_three).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.img_check_one).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.img_check_two).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_check_three).getVisibility());

        // After leaving and reopening the page, the third option is still checked, so the choice
        // outlives the page.
        back();
        assertTrue(topIs(SettingsFragment.class));
        activity.getTopFragment().getView().findViewById(R.id.settings_message).performClick();
        assertTrue(topIs(MessageSettingsFragment.class));
        page = activity.getTopFragment().getView();
        assertEquals(View.GONE, page.findViewById(R.id.img_check_one).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_check_three).getVisibility());
    }
}
