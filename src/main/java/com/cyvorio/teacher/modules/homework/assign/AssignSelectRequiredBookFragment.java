/*
 * Lists the required books of one publisher, taken from a textbook tree that is loaded from cache
 * or the network. Tapping a book saves the publisher, that book and the textbook choices derived
 * from it into preferences, and then broadcasts a textbook change. The publisher id, name and
 * new-user flag come from the arguments. The previously saved required-book value is read once and
 * used to highlight the matching row. Loading starts 200 ms after view creation. Cached data
 * arrives in onGet and network data in onRequestFinished, and both call loadRequireBooks, which
 * sets requireBooks. The click handler indexes requireBooks, so it relies on that load having run.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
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
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.util.ArrayList;
import java.util.List;

public class AssignSelectRequiredBookFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	private ListView listView;
	private BookAdapter adapter;
	/**
	 * Last response that had publishers; while it is non-null, onPreAction skips the loading
	 * indicator.
	 */
	private TextbookListResponse bookResponse;
	private String publisherName;
	private String publisherId;
	private List<TextbookListResponse.TextbookTreeItem> publishers;
	/**
	 * Children of the publisher matching publisherId; backs the adapter and is indexed by the
	 * clicked position.
	 */
	private List<TextbookListResponse.TextbookTreeItem> requireBooks;
	/**
	 * Copy made by countTextbooks with the selected child removed; the click handler reads its
	 * first entry when the count is 1.
	 */
	private List<TextbookListResponse.TextbookTreeItem> textbooks;

	/**
	 * Only decides whether the first-selection event is logged.
	 */
	private boolean isNewUser;
	// 记住的选中的教辅对象(跟选择教材的一样)
	private String savedRequireBookValue;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			publisherId = bundle.getString("publisherid");
			publisherName = bundle.getString("publishername");
			isNewUser = bundle.getBoolean("is_new_user");
		}

		// Read once at creation, so the row highlight keeps showing this value even after a click
		// in this fragment saves a new one.
		savedRequireBookValue = PreferenceUtils.getString("requirebookValue");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle(publisherName);
		View view = View.inflate(getActivity(),
				R.layout.layout_assign_show_requirebook, null);
		return view;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.assign_requirebooks_listview);
		adapter = new BookAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if(isNewUser){
					EventLogger.logEvent("b_first_select_textbook_into_mainpage", null);
				}
				PreferenceUtils.putString("publisherName", publisherName);
				PreferenceUtils.putString("publisherValue", publisherId);
				PreferenceUtils.putString("requirebookName", requireBooks.get(position).getName());
				PreferenceUtils.putString("requirebookValue", requireBooks.get(position).getValue());
				// Textbook name and value are cleared first, so they stay empty when no child of
				// the clicked book is marked selected.
				PreferenceUtils.putString("textbookName", "");
				PreferenceUtils.putString("textbookValue", "");
				List<TextbookListResponse.TextbookTreeItem> bookItems=requireBooks.get(position).children;
				// The first child marked selected is saved, and the loop stops there.
				for(int i=0;i<bookItems.size();i++){
					if(bookItems.get(i).isSelected){
						PreferenceUtils.putString("textbookName", bookItems.get(i).getName());
						PreferenceUtils.putString("textbookValue", bookItems.get(i).getValue());
						break;
					}
				}
				// countTextbooks reads the requirebookValue just written above, so it counts the
				// clicked book's children. Example: 3 children with one selected leaves 2, so
				// bookName and bookId are cleared. With 2 children and one selected, 1 remains,
				// and that unselected child is saved as the book. With 1 child and none selected,
				// that child is saved.
				if(countTextbooks()==1){
					TextbookListResponse.TextbookTreeItem bookItem=
							textbooks.get(0);
					PreferenceUtils.putString("bookName", bookItem.getName());
					PreferenceUtils.putString("bookId", bookItem.getValue());

				}else{
					PreferenceUtils.putString("bookName", "");
					PreferenceUtils.putString("bookId", "");
				}

				BroadcastSender.sendTextbookChanged(true);

				// This second call works on a fresh copy of the children, so it yields the same
				// count as the call above.
				PreferenceUtils.putInt("textbookCount", countTextbooks());
			}
		});

		// The first load is posted with a 200 ms delay instead of being started directly in this
		// method.
		HandlerUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(0, 1);
			}
		}, 200L);
	}

	// Counts the textbooks of the saved required book; the selected one is removed from the list
	private int countTextbooks() {
		// Scans requireBooks for the item whose value equals the saved requirebookValue. If no
		// item matches, or the value is empty, it returns 0 and leaves textbooks unchanged.
		int count = 0;
		for(TextbookListResponse.TextbookTreeItem item : requireBooks){
			String value = PreferenceUtils.getString("requirebookValue");
			if(!TextUtils.isEmpty(value) && item.getValue().equals(value)){
				// Works on a copy, so removing the selected entry leaves the tree that backs the
				// adapter untouched.
				textbooks = new ArrayList<>(item.children);
				// When no child is marked selected, the loop below finds nothing, and the full
				// child count is returned.
				count = textbooks.size();
				for(int i = 0; i < textbooks.size(); i ++){
					if(textbooks.get(i).isSelected){
						textbooks.remove(i);
						return textbooks.size();
					}
				}
			}
		}
		return count;
	}
	private void loadRequireBooks(){
		if(bookResponse!=null){
			// Matches the publisher by value. With an empty publisherId nothing matches, so the
			// list stays empty and no empty message is shown here.
			if(bookResponse.publishers!=null){
				publishers=bookResponse.publishers;
				for(TextbookListResponse.TextbookTreeItem item:publishers){
					if(!TextUtils.isEmpty(publisherId) && item.getValue().equals(publisherId)){
						requireBooks= item.children;
						// Requires the matched publisher's children to be non-null. A later call,
						// such as network data arriving after cached data, replaces the adapter
						// items.
						if(requireBooks.size() > 0){
							adapter.setItems(requireBooks);
						}else{
							getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.icon_empty_nodata, "暂无教辅", null);
						}
					}
				}
			}
		}
	}

	@Override
	public void onPreAction(int action, int type) {
		// The loading view appears only before any data has arrived, so a reload over cached data
		// leaves the list visible.
		if(bookResponse == null){
			getUIFragmentHelper().getLoadingStateView().showLoading();
		}
	}

	class BookViewHolder {
		public TextView nameView;
	}

	@Override
	public BaseResult onProcess(int action, int type, Object... objects) {
		super.onProcess(action, type, objects);
		BaseResult result = null;
		// Only action 0 fetches; any other action returns null.
		if (action == 0) {
			String url = ApiUrls.getTeachMaterialTextbookUrl(LoginUserHelper.getToken());
			ApiRequest<TextbookListResponse> request = new ApiRequest<>();
			result = request.get(url, new TextbookListResponse(), -1L);
		}
		return result;
	}

	@Override
	public DataRequest getCacheRequest(int action, int type, Object... objects) {
		// Returns the same textbook URL for every action, so cached data can be delivered to onGet
		// before the network call finishes.
		DataRequest dr = new DataRequest(ApiUrls.getTeachMaterialTextbookUrl(LoginUserHelper.getToken()),
						new TextbookListResponse());
		return dr;
	}

	@Override
	public void onGet(int action, int type, BaseResult result) {
		super.onGet(action, type, result);
		// Only a response with publishers is kept; an empty one is left for onRequestFinished to
		// report.
		if(((TextbookListResponse) result).publishers != null && ((TextbookListResponse) result).publishers.size() > 0){
			bookResponse = (TextbookListResponse) result;
			loadRequireBooks();
		}
	}

	@Override
	public void onRequestFinished(int action, int type, BaseResult result, Object... objects) {
		super.onRequestFinished(action, type, result, objects);
		// Loading is hidden for every action, before the result is checked.
		hideLoading();
		if (action == 0) {
			if (((TextbookListResponse) result).publishers != null && ((TextbookListResponse) result).publishers.size() > 0) {
				bookResponse=(TextbookListResponse) result;
				loadRequireBooks();
			} else {
				// A network response with no publishers shows the no-required-books message with
				// the no-data icon.
				getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.icon_empty_nodata, "暂无教辅", null);
			}
		}
	}


	private class BookAdapter extends
			ArrayListAdapter<TextbookListResponse.TextbookTreeItem> {

		public BookAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookViewHolder holder = null;
			if (convertView == null) {
				holder = new BookViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.layout_assign_books_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.assign_book_name);
				convertView.setTag(holder);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}
			TextbookListResponse.TextbookTreeItem book = getItem(position);
			holder.nameView.setText(book.getName());

			// The row whose value equals the saved required book is drawn in the main app colour.
			// The else branch resets the colour because a recycled row may still carry the
			// highlight.
			if (!TextUtils.isEmpty(savedRequireBookValue) && savedRequireBookValue.equals(getItem(position).getValue())) {
				holder.nameView.setTextColor(getActivity().getResources().getColor(R.color.color_main_app));
			} else {
				holder.nameView.setTextColor(getActivity().getResources().getColor(R.color.color_text_main));
			}

			return convertView;
		}
	}
}
