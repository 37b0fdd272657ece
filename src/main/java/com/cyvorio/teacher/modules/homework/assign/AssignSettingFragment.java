/*
 * Lets the teacher pick a teaching aid and one of its books from two drop-down menus, lists the
 * items the server returns for that pair, and saves the chosen item. On creation the last saved
 * choice is read from preferences, and a delayed runnable starts loading. onProcess performs the
 * request for each task id, and onGet handles its result. For aid lists, onGet matches the
 * restored choice to the fetched objects and then requests books. Menu picks go through
 * selectTeach or selectBook, which update the labels and reload books. saveSelection writes all
 * three choices back under the keys restoreSelection reads, notifies the listener and closes the
 * screen.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.BookListResult;
import com.cyvorio.teacher.base.bean.TeachItem;
import com.cyvorio.teacher.base.bean.TeachListResult;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.modules.homework.services.OnAssistChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssignSettingFragment extends BaseUIFragment {

    /**
     * 列表加载错误显示
     */
    private static final int STATUS_CLASS_ERROR = 1;

    /**
     * 加载教辅，其中有书籍列表数据
     */
    static final int TASK_LOAD_TEACH = 1;

    /**
     * 加载书籍列表，只有书籍的列表数据
     */
    private static final int TASK_LOAD_BOOKS = 2;
    /**
     * These are menu-triggered variants of the two loads. If one fails or comes back empty, onGet
     * and onFail fall back to a plain TASK_LOAD_TEACH.
     */
    private static final int TASK_LOAD_TEACH_BY_MENU = 3;
    private static final int TASK_LOAD_BOOKS_BY_MENU = 4;

    private View teachLayout, bookLayout;
    ImageView teachArrow, bookArrow;
    TextView teachText, bookText;

    /**
     * Holds the last aid list that had at least one item. Its items back the aid menu, where menu
     * position p maps to items[p - 1] because row 0 is "全部".
     */
    private TeachListResult teachData;
    // 加载书籍列表到BookListResult
    private BookListResult bookData;
    private ListView listView;

    private OnAssistChangedListener listener;

    /**
     * Either of these may be a "全部" entry with value "0". Items restored from preferences carry no
     * children until refreshSelection swaps them for fetched objects with the same value.
     */
    private TeachItem selectedTeach;
    private TeachItem selectedBook;
    /**
     * Holds the chosen list item; it is set from preferences on start and replaced in
     * saveSelection.
     */
    TeachItem selectedAssist;

    /**
     * Only one popup is kept at a time; showPopup dismisses the old one before replacing it.
     */
    PopupWindow selectionPopup;

    View.OnClickListener menuClickListener = new AssignClickListener(this);

    /**
     * These shared "全部" entries have value "0", which is sent as the request parameter when
     * nothing specific is chosen. They are created in restoreSelection, and later selection code
     * dereferences them.
     */
    private TeachItem allTeachItem;
    private TeachItem allBookItem;
    private SelectionAdapter adapter;

    /**
     * Position 0 is the "全部" row that showTeachMenu adds first, so other positions index
     * teachData.items with an offset of one; for example, position 3 picks items[2].
     */
    void selectTeach(int position) {
        TeachItem itemTeach = null;
        if (position == 0) {
            itemTeach = allTeachItem;
        } else {
            itemTeach = (TeachItem) teachData.items.get(position - 1);
            // Picking a different aid resets the book to "全部", because the old book came from the
            // previous aid's children.
            if (itemTeach != selectedTeach) {
                selectedBook = allTeachItem;
                bookText.setText(selectedBook.getName());
            }
        }
        selectedTeach = itemTeach;
        teachText.setText(selectedTeach.getName());
        // An aid without children offers no book menu, so the book falls back to "全部" here too.
        if (selectedTeach.children == null || selectedTeach.children.size() == 0) {
            selectedBook = allTeachItem;
            bookText.setText(selectedBook.getName());
        }
        requestBooks();
    }

    void selectBook(int position) {
        if (position == 0) {
            selectedBook = allBookItem;
        } else if (position <= selectedTeach.children.size()) {
            selectedBook = (TeachItem) selectedTeach.children.get(position - 1);
        } else {
            selectedBook = allBookItem;
        }
        bookText.setText(selectedBook.getName());
        requestBooks();
    }

    // 第二步，在onTaskResult中显示，教辅信息，紧接着就请求书籍列表
    @Override
    public void onGet(int taskId, int returnTaskId, BaseResult result) {
        super.onGet(taskId, returnTaskId, result);
        hideLoading();
        // An empty or unavailable plain load shows the empty view, whereas the menu variants below
        // retry with a plain TASK_LOAD_TEACH.
        if (taskId == TASK_LOAD_TEACH) {
            if (result.isAvailable() && ((TeachListResult) result).items != null
                    && ((TeachListResult) result).items.size() > 0) {
                teachData = (TeachListResult) result;
                // Passing false makes refreshSelection fetch books through TASK_LOAD_BOOKS rather
                // than the menu task.
                refreshSelection(false);
            } else {
                getEmptyView().showEmpty(R.drawable.icon_empty_big, "暂无教辅");
            }
        } else if (taskId == TASK_LOAD_BOOKS) {
            bookData = (BookListResult) result;
            if (bookData != null && bookData.items != null) {
                showBookList((BookListResult) result);
            } else {
                getEmptyView().showEmpty(R.drawable.icon_empty_big, "暂无教辅");
            }
        } else if (taskId == TASK_LOAD_TEACH_BY_MENU) {
            if (result.isAvailable() && ((TeachListResult) result).items != null
                    && ((TeachListResult) result).items.size() > 0) {
                teachData = (TeachListResult) result;
                refreshSelection(true);
            } else {
                loadData(TASK_LOAD_TEACH, 2);
            }
        } else if (taskId == TASK_LOAD_BOOKS_BY_MENU) {
            bookData = (BookListResult) result;
            if (bookData != null && bookData.items != null) {
                showBookList((BookListResult) result);
            } else {
                loadData(TASK_LOAD_TEACH, 2);
            }
        }
    }

    /**
     * Replaces the current aid and book with the fetched objects whose values are equal, so
     * selectedTeach gains the children the book menu needs. It then reloads books, either through
     * the menu task or through requestBooks, depending on showToast.
     */
    private void refreshSelection(boolean showToast) {
        if (teachData != null && teachData.items != null) {
            for (TeachItem itemTeach : (List<TeachItem>) teachData.items) {
                if ((selectedTeach != null) && (selectedTeach.getValue().equals(itemTeach.getValue()))) {
                    // 用列表中值相同的教辅替换上次保存的选择
                    selectedTeach = itemTeach;
                    teachText.setText(selectedTeach.getName());
                }
            }

            if (selectedTeach != null && selectedTeach.children != null) {
                for (TeachItem itemTeach : (List<TeachItem>) selectedTeach.children) {
                    if (selectedBook != null && selectedBook.getValue().equals(itemTeach.getValue())) {
                        // 用列表中值相同的书籍替换上次保存的选择
                        selectedBook = itemTeach;
                        bookText.setText(selectedBook.getName());
                    }
                }
            } else {
                // The aid has no children here, so no book can match and the book reverts to "全部".
                selectedBook = allBookItem;
                bookText.setText(selectedBook.getName());
            }
            if (showToast) {
                // Applies the same aid/book guard as requestBooks, but uses the menu task id so
                // that a failure falls back to a full aid reload.
                if (selectedTeach.getValue().equals("0") && (!selectedBook.getValue().equals("0"))) {
                    ToastUtils.showToast(getActivity(), "请选择课本");
                } else {
                    loadData(TASK_LOAD_BOOKS_BY_MENU, 2, selectedBook.getValue(), selectedTeach.getValue());
                }
            } else {
                requestBooks();
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Must run first, because it creates the "全部" entries that every selection path
        // dereferences.
        restoreSelection();
    }

    private void requestBooks() {
        // A specific book paired with aid "0" is rejected with a toast and no request is made. Any
        // other pair is sent with the book value first and the aid value second, which is the
        // order onProcess reads from params.
        if (selectedTeach.getValue().equals("0") && (!selectedBook.getValue().equals("0"))) {
            ToastUtils.showToast(getActivity(), "请选择课本");
        } else {
            loadData(TASK_LOAD_BOOKS, 2, selectedBook.getValue(), selectedTeach.getValue());
        }
    }

    private void restoreSelection() {
        allTeachItem = new TeachItem("全部", "0");
        allBookItem = new TeachItem("全部", "0");
        String itemTeachN = PreferenceUtils.getString("teachName");
        String itemTeachV = PreferenceUtils.getString("teachValue");
        String bookN = PreferenceUtils.getString("bookName");
        String bookV = PreferenceUtils.getString("bookValue");
        String assistN = PreferenceUtils.getString("assistName");
        String assistV = PreferenceUtils.getString("assistValue");

        // 如果上次选择不为空，则默认选上次
        if (!TextUtils.isEmpty(itemTeachN) && !TextUtils.isEmpty(itemTeachV)
                && !TextUtils.isEmpty(bookN) && !TextUtils.isEmpty(bookV)
                && !TextUtils.isEmpty(assistN) && !TextUtils.isEmpty(assistV)
                ) {
            // Restored items hold only a name and a value; refreshSelection later replaces them
            // with fetched objects that carry children.
            selectedTeach = new TeachItem();
            selectedTeach.setName(itemTeachN);
            selectedTeach.setValue(itemTeachV);

            selectedBook = new TeachItem();
            selectedBook.setName(bookN);
            selectedBook.setValue(bookV);

            selectedAssist = new TeachItem();
            selectedAssist.setName(assistN);
            selectedAssist.setValue(assistV);
        } else {
            //    初始状态
            selectedTeach = allTeachItem;
            selectedBook = allBookItem;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("选择教辅");

        hideLoading();
        getEmptyView().setEmptyMargin(40);
        return View.inflate(getActivity(), R.layout.layout_assign_setting, null);
    }

    @Override
    public void onViewCreatedImpl(View parentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(parentView, savedInstanceState);
        teachLayout = parentView.findViewById(R.id.itemTeach);
        bookLayout = parentView.findViewById(R.id.sbook);

        teachArrow = (ImageView) parentView.findViewById(R.id.teachArrow);
        bookArrow = (ImageView) parentView.findViewById(R.id.bookArrow);

        teachText = (TextView) parentView.findViewById(R.id.teachName);
        bookText = (TextView) parentView.findViewById(R.id.bookName);

        teachLayout.setOnClickListener(menuClickListener);

        bookLayout.setOnClickListener(menuClickListener);
        listView = (ListView) parentView.findViewById(R.id.assign_setting_list);
        adapter = new SelectionAdapter(this, getActivity());
        listView.setAdapter(adapter);

        getTitleBar().setRightText("关闭", new NoticeClickListener(this));

        // Posted after the views and the adapter exist, so that loaded results have somewhere to
        // be shown.
        HandlerUtils.postDelayed(new LoadBooksRunnable(this), 200L);
    }

    private void showBookList(BookListResult result) {
        if (result != null && result.items != null) {
            adapter.setItems(result.items);
        }
    }

    void showTeachMenu(View parent) {
        List<String> list = new ArrayList<String>();

        list.add("全部");
        int index = 0;
        // Nothing opens until an aid list has loaded.
        if (teachData != null && teachData.items != null && teachData.items.size() > 0) {
            for (TeachItem item : (List<TeachItem>) teachData.items) {
                if (selectedTeach != null && selectedTeach.getValue().equals(item.getValue())) {
                    // list.size() before the add is the row this item will occupy, which is one
                    // past its index because of the "全部" row; matching the second item gives index
                    // 2.
                    index = list.size();
                }
                list.add(item.getName());
            }
            teachArrow.setImageResource(R.drawable.arrow_up);
            teachText.setTextColor(Color.parseColor("#46b789"));
            // Popup id 1 marks the aid menu and id 2 the book menu; PopupItemListener receives
            // this id.
            showPopup(parent, 1, list, index);
        }
    }

    void showBookMenu(View parent) {
        List<String> list = new ArrayList<String>();

        list.add("全部");
        int index = 0;
        // The book menu only opens when the current aid has a children list.
        if (selectedTeach != null && selectedTeach.children != null) {
            for (TeachItem item : (List<TeachItem>) selectedTeach.children) {
                if (selectedBook != null && selectedBook.getValue().equals(item.getValue())) {
                    index = list.size();
                }
                list.add(item.getName());
            }
            showPopup(parent, 2, list, index);
            bookArrow.setImageResource(R.drawable.arrow_up);
            bookText.setTextColor(Color.parseColor("#46b789"));
        }
    }

    private void showPopup(View parent, int id, List items, int index) {
        // Closes any open popup first, so that switching menus never leaves two popups showing.
        if (selectionPopup != null && selectionPopup.isShowing()) {
            selectionPopup.dismiss();
        }
        selectionPopup = DialogHelper2.createListPopup(getActivity(), index,
                items, new PopupItemListener(this, id), new PopupCancelListener(this));
        selectionPopup.showAsDropDown(parent);
        selectionPopup.setOnDismissListener(new PopupDismissListener(this));
    }

    public void setListener(OnAssistChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A null item only shows a toast and keeps the screen open. Otherwise all six keys that
     * restoreSelection reads are written before the listener runs, so a listener reading them sees
     * the new choice; finish comes last.
     */
    void saveSelection(TeachItem item) {
        selectedAssist = item;
        if (selectedAssist != null) {
            // 保存选择
            PreferenceUtils.putString("teachName", selectedTeach.getName());
            PreferenceUtils.putString("teachValue", selectedTeach.getValue());

            PreferenceUtils.putString("bookName", selectedBook.getName());
            PreferenceUtils.putString("bookValue", selectedBook.getValue());

            PreferenceUtils.putString("assistName", selectedAssist.getName());
            PreferenceUtils.putString("assistValue", selectedAssist.getValue());

            if (listener != null) {
                listener.onAssistChanged();
            }
            finish();
        } else {
            Toast.makeText(getActivity(), "请选择课本！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(int taskId, int errno, BaseResult taskResult) {
        // Failed menu loads retry with a full aid load, while any other failure hides loading and
        // shows the empty view.
        if (taskId == TASK_LOAD_TEACH_BY_MENU || taskId == TASK_LOAD_BOOKS_BY_MENU) {
            loadData(TASK_LOAD_TEACH, 2);
        } else {
            hideLoading();
            getEmptyView().showEmpty(R.drawable.icon_empty_big, "暂无教辅");
        }
    }

    @Override
    public BaseResult onProcess(int taskId, int returnTaskId, Object... params) {
        // Each branch builds its URL from the login token. Book loads take the book value from
        // params[0] and the aid value from params[1].
        if (taskId == TASK_LOAD_TEACH) {
            String url = ApiUrls.getTeachUrl(LoginUserHelper.getToken());
            TeachListResult result = (TeachListResult) new ApiRequest().
                    get(url, new TeachListResult(), -1L);
            // An unavailable response is turned into a null result.
            if (!result.isAvailable()) {
                result = null;
            }
            return result;
        } else if (taskId == TASK_LOAD_BOOKS) {
            // params[0] is the book value and params[1] is the teaching-aid value, as passed by
            // loadData.
            String url = ApiUrls.getBookUrl(LoginUserHelper.getToken(), (String) params[0], (String) params[1]);
            BookListResult result = (BookListResult) new ApiRequest().
                    get(url, new BookListResult(), -1L);
            // A failed result is returned as null, so onGet receives null for these tasks.
            if (!result.isAvailable()) {
                result = null;
            }
            return result;
        } else if(taskId == TASK_LOAD_TEACH_BY_MENU) {
            String url = ApiUrls.getTeachUrl(LoginUserHelper.getToken());
            // Menu reloads use the get form without a cache argument.
            TeachListResult result = (TeachListResult) new ApiRequest().
                    get(url, new TeachListResult());

            if (!result.isAvailable()) {
                result = null;
            }
            return result;
        } else if(taskId == TASK_LOAD_BOOKS_BY_MENU) {
            String url = ApiUrls.getBookUrl(LoginUserHelper.getToken(), (String) params[0], (String) params[1]);
            BookListResult result = (BookListResult) new ApiRequest().
                    get(url, new BookListResult());
            if (!result.isAvailable()) {
                result = null;
            }
            return result;
        }
        // Unknown task ids produce a null result.
        return null;
    }

    @Override
    public int getEnterAnimation() {
        return 2130968592;
    }

    @Override
    public void onPreAction(int statusContent, int status) {
        super.onPreAction(statusContent, status);
        getEmptyView().showEmpty();
    }

    @Override
    public int getExitAnimation() {
        return 2130968594;
    }
}
