package com.cyvorio.teacher.modules.webactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list drawn by a web page template. The items of a JsonAdapter go to the page as JSON: new
 * items through addItems(json), a changed or shorter list through removeAllQuestions then
 * addItems. The page calls back through the host's WebViewClient.
 */
public class HybirdWebListView extends WebView {

    /**
     * Items of the list and their JSON form for the page.
     */
    public abstract static class JsonAdapter<T> {
        protected Context mContext;
        private List<T> items = new ArrayList<T>();
        private final DataSetObservable observable = new DataSetObservable();

        public JsonAdapter(Context context) {
            mContext = context;
        }

        public abstract JSONObject getItemJson(int position);

        /**
         * Stable key of the item at position; items already on the page are not sent again.
         */
        public abstract String getItemKey(int position);

        public T getItem(int position) {
            return items.get(position);
        }

        public List<T> getItems() {
            return items;
        }

        public int getCount() {
            return items.size();
        }

        public void setItems(List<T> newItems) {
            items = newItems == null ? new ArrayList<T>() : new ArrayList<T>(newItems);
            notifyDataSetChanged();
        }

        public void addItems(List<T> more) {
            if (more != null) {
                items.addAll(more);
            }
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    private JsonAdapter<?> adapter;
    private final List<String> shownKeys = new ArrayList<String>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            render();
        }
    };

    public HybirdWebListView(Context context) {
        super(context);
        init();
    }

    public HybirdWebListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HybirdWebListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);
    }

    public void setAdapter(JsonAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        shownKeys.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    /**
     * Sends the items the page does not have yet; when items were removed or reordered, the page
     * is cleared and gets the whole list again.
     */
    private void render() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        boolean prefix = shownKeys.size() <= count;
        for (int i = 0; prefix && i < shownKeys.size(); i++) {
            prefix = shownKeys.get(i).equals(adapter.getItemKey(i));
        }
        int from = shownKeys.size();
        if (!prefix) {
            invokeJs("removeAllQuestions");
            shownKeys.clear();
            from = 0;
        }
        JSONArray array = new JSONArray();
        for (int i = from; i < count; i++) {
            String key = adapter.getItemKey(i);
            JSONObject json = adapter.getItemJson(i);
            if (json != null) {
                array.put(json);
            }
            shownKeys.add(key == null ? String.valueOf(i) : key);
        }
        if (array.length() > 0) {
            invokeJs("addItems", array.toString());
        }
    }

    /**
     * Calls a function of the page with string arguments, quoted and escaped.
     */
    public void invokeJs(String method, String... args) {
        StringBuilder sb = new StringBuilder("javascript:");
        sb.append(method).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(JSONObject.quote(args[i] == null ? "" : args[i]));
            }
        }
        sb.append(')');
        loadUrl(sb.toString());
    }

    @Override
    public void destroy() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
        }
        super.destroy();
    }
}
