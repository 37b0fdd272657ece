/*
 * Shows the books of one required textbook from one publisher as a list, taken from the textbook
 * tree endpoint, and either opens a chapter screen or returns the pick when a row is tapped.
 * onViewCreatedImpl posts loadData for type 0. The cache hooks (getCacheRequest, onGetCache) and
 * the network hooks (onProcess, onGet) both hand the tree to showBooks. showBooks filters the tree
 * with findBooksForRequire into books, the list shared by the adapter, openChapters and the click
 * listener. Only the network pass may show the empty view or jump straight to the chapters.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.TextbookListResponse;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.util.ArrayList;
import java.util.List;

public class AssignShowBooksFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private ListView listView;
    private AssignShowBooksFragment.BookAdapter bookAdapter;
    private TextbookListResponse textbookResponse;
    /**
     * Top level of the textbook tree, one item per publisher; each item's children are the subject
     * books searched in findBooksForRequire.
     */
    private List<TextbookListResponse.TextbookTreeItem> publishers;
    private String publisherId;
    private String publisherName;
    private String requireBookId;
    private String requireBookName;
    /**
     * Children of the publisher that matched publisherId, set as a side effect of
     * findBooksForRequire; it keeps its value from the last pass that found a match.
     */
    List<TextbookListResponse.TextbookTreeItem> subjectBooks;
    /**
     * Filtered list behind the adapter; row positions from the list view index straight into it in
     * openChapters and the click listener, so it must be the same list passed to setItems.
     */
    List<TextbookListResponse.TextbookTreeItem> books;
    /**
     * Read from isFromChapter; true makes a tap report the book and close this screen, false makes
     * it open the chapters.
     */
    private boolean fromChapter;
    private AssignShowBooksFragment.BookSelectListener selectListener;

    public interface BookSelectListener {
        void onBookSelected(String bookId, String bookName);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Without arguments every id and name stays null and fromChapter stays false, so
        // findBooksForRequire finds no match and the list stays empty.
        Bundle args = this.getArguments();
        if (args != null) {
            this.publisherId = args.getString("publisherid");
            this.publisherName = args.getString("publishername");
            this.requireBookId = args.getString("requirebookid");
            this.requireBookName = args.getString("requirebookname");
            this.fromChapter = args.getBoolean("isFromChapter",false);
        }
        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // The title is the publisher name and the required book name joined by a dash, for example
        // "P-R"; a missing argument shows as null in the text.
        this.getTitleBar().setTitle(this.publisherName + "-" + this.requireBookName);
        View view = View.inflate(this.getActivity(), R.layout.layout_assign_showbooks, (ViewGroup)null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        this.listView = (ListView)view.findViewById(R.id.assign_textbooks_listview);
        this.bookAdapter = new AssignShowBooksFragment.BookAdapter(this.getActivity());
        this.listView.setAdapter(this.bookAdapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        // loadData runs from a posted Runnable, after this method returns and the adapter is
        // attached; type 0 is the only type onProcess fetches, and no extra arguments are needed
        // because the URL depends only on the login token.
        HandlerUtils.post(new Runnable() {
            public void run() {
                AssignShowBooksFragment.this.loadData(0, 1, new Object[0]);
            }
        });
    }

    private void openChapters(int position) {
        Bundle bun = new Bundle();
        // These keys match the ones AssignShowChaptersFragment reads in onCreateImpl; position
        // must be a valid index into books.
        bun.putString("textbookid",((TextbookListResponse.TextbookTreeItem)this.books.get(position)).getValue());
        bun.putString("textbookname",((TextbookListResponse.TextbookTreeItem)this.books.get(position)).getName());
        bun.putString("publishername",this.publisherName);
        bun.putString("requirebookname",this.requireBookName);
        AssignShowChaptersFragment chapterFragment = (AssignShowChaptersFragment)Fragment.instantiate(this.getActivity(), AssignShowChaptersFragment.class.getName(), bun);
        this.navigateTo(chapterFragment);
    }

    /**
     * reqsult is false for the cached tree and true for the network one; the cached pass only
     * fills the list, so a stale cache can neither show the empty view nor navigate.
     */
    private void showBooks(boolean reqsult) {
        if (this.textbookResponse != null && this.textbookResponse.textbooks != null) {
            this.publishers = this.textbookResponse.textbooks;
            this.books = this.findBooksForRequire();
            if (books != null) {
                // The adapter gets the list before the size checks, so an empty result also clears
                // any rows left from the cache pass.
                this.bookAdapter.setItems(this.books);
                if (this.books.size() == 0){//教材为空
                    if (reqsult) {
                        this.getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无教辅",null);
                    }
                }else if (this.books.size() == 1 && reqsult) { //只有一本去到下一级目录
                    // A single book skips this list and opens its chapters at once. Only the
                    // network pass navigates, so the chapters open once.
                    this.openChapters(0);
                }
            }
        }
    }

    // Returns the books of the required textbook of the chosen publisher, dropping the flagged entries
    private List<TextbookListResponse.TextbookTreeItem> findBooksForRequire() {
        // Stays an empty new list when publisherId or requireBookId is empty or nothing matches,
        // so showBooks sees no books rather than null in those cases.
        List<TextbookListResponse.TextbookTreeItem> books = new ArrayList<>();
        for (TextbookListResponse.TextbookTreeItem publisher : this.publishers) {
            // The isEmpty check comes first so an empty or missing publisherId never matches;
            // equals is called on the item's value, not on publisherId.
            if (!TextUtils.isEmpty(this.publisherId) && publisher.getValue().equals(this.publisherId)) {
                this.subjectBooks = publisher.children;
                if (this.subjectBooks.size() > 0) {
                    for (TextbookListResponse.TextbookTreeItem bookItem : this.subjectBooks) {
                        if (!TextUtils.isEmpty(this.requireBookId) && bookItem.getValue().equals(this.requireBookId)) {
                            // books now refers to the response's own children list. The removal
                            // below therefore also changes textbookResponse, and a later pass over
                            // the same response finds no hidden entry left.
                            books = bookItem.children;
                            for (int i = 0; i < books.size(); i++) {
                                // Stepping i back after remove(i) keeps the walk on the entry
                                // that shifted into place, so every hidden entry is removed.
                                if (((TextbookListResponse.TextbookTreeItem) books.get(i)).hidden) {
                                    books.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }
        return books;
    }

    @Override
    public void onPreAction(int now, int last) {
        // Shows the loading view before the fetch.
        this.getUIFragmentHelper().getLoadingView().showLoading();
    }

    @Override
    public BaseResult onProcess(int now, int last, Object... objects) {
        super.onProcess(now, last, objects);
        TextbookListResponse result = null;
        // Only type 0 hits the network, with a URL built from the login token; any other type
        // returns null.
        if (now == 0) {
            result = new ApiRequest<TextbookListResponse>().get(ApiUrls.getTextbookListUrl(LoginUserHelper.getToken()),new TextbookListResponse(),-1L);
        }
        return result;
    }

    @Override
    public DataRequest getCacheRequest(int now, int last, Object... objects) {
        // Uses the same URL and result type as the network request in onProcess.
        DataRequest dr = new DataRequest(ApiUrls.getTextbookListUrl(LoginUserHelper.getToken()),new TextbookListResponse());
        return dr;
    }

    @Override
    public void onGetCache(int now, int last, BaseResult data) {
        super.onGetCache(now, last, data);
        // A cached tree is used only when it is available and has at least one publisher;
        // otherwise nothing is shown from the cache and the list waits for onGet.
        if (data.isAvailable() && ((TextbookListResponse)data).textbooks != null && ((TextbookListResponse)data).textbooks.size() > 0) {
            this.textbookResponse = (TextbookListResponse)data;
            this.showBooks(false);
        }

    }

    @Override
    public void onGet(int now, int last, BaseResult data) {
        super.onGet(now, last, data);
        this.showContent();
        if (now == 0) {
            // Same test as onGetCache; a failed or empty network tree shows the no-data empty view
            // even if the cache pass already filled the list.
            if (data.isAvailable() && ((TextbookListResponse)data).textbooks != null && ((TextbookListResponse)data).textbooks.size() > 0) {
                this.textbookResponse = (TextbookListResponse)data;
                this.showBooks(true);
            } else {
                this.getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无教辅",null);
            }
        }

    }

    @Override
    public void onFail(int now, int last, BaseResult result) {
        // Failures go only to the base handler; no screen state changes here.
        super.onFail(now, last, result);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen book's name and id are saved and a book-changed broadcast is sent before
            // branching, so both the return path and the chapter path record the choice.
            PreferenceUtils.putString("bookName",((TextbookListResponse.TextbookTreeItem)AssignShowBooksFragment.this.books.get(position)).getName());
            PreferenceUtils.putString("bookId",((TextbookListResponse.TextbookTreeItem)AssignShowBooksFragment.this.books.get(position)).getValue());
            BroadcastSender.sendBookChanged();
            if (AssignShowBooksFragment.this.fromChapter){
                // The listener is optional; with none set the screen still closes.
                if (selectListener != null){
                    selectListener.onBookSelected(((TextbookListResponse.TextbookTreeItem)AssignShowBooksFragment.this.books.get(position)).getValue(),((TextbookListResponse.TextbookTreeItem)AssignShowBooksFragment.this.books.get(position)).getName());
                }
                finish();
            }else{
                AssignShowBooksFragment.this.openChapters(position);
            }
        }
    };

    /**
     * Holds the row's name view so a recycled row skips findViewById.
     */
    class BookViewHolder {
        public TextView nameView;

        BookViewHolder() {
        }
    }

    private class BookAdapter extends ArrayListAdapter<TextbookListResponse.TextbookTreeItem> {
        public BookAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssignShowBooksFragment.BookViewHolder holder = null;
            // A new row inflates the item layout and stores its holder as the tag; a recycled row
            // reads the holder back, so every row view carries one.
            if (convertView == null) {
                holder = new AssignShowBooksFragment.BookViewHolder();
                convertView = View.inflate(AssignShowBooksFragment.this.getActivity(), R.layout.layout_assign_books_item, (ViewGroup)null);
                holder.nameView = (TextView)convertView.findViewById(R.id.assign_book_name);
                convertView.setTag(holder);
            } else {
                holder = (AssignShowBooksFragment.BookViewHolder)convertView.getTag();
            }

            TextbookListResponse.TextbookTreeItem book = this.getItem(position);
            holder.nameView.setText(book.getName());
            return convertView;
        }
    }
}
