/*
 * Lets a teacher pick colleagues from a fetched list and share a homework or question group with
 * them. onViewCreatedImpl starts the teacher fetch through the framework's loadData, and the
 * results arrive in onGetCache and onGet, which fill TeacherAdapter. Tapping a row toggles that
 * teacher in selectedTeachers, the list shared by the adapter's check icons, the title-bar button
 * and the share request. The confirm button starts the share action, whose onProcess builds a JSON
 * body from the selection and posts it. On success the fragment finishes and shows a toast with
 * the count.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.TeacherList;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享给同校老师(选择老师)
 */
public class HomeworkShareTeacherFragment extends BaseUIFragment<FragmentWidgetAccessor> {


    /**
     * Both values come from the arguments. A non-empty homeworkId takes precedence over groupItem
     * when choosing the source id and source_type.
     */
    private QuestionGroup groupItem;
    private String homeworkId;
    private TeacherAdapter adapter;
    private ListView listView;

    /**
     * 已选择的老师
     */
    private List<TeacherList.Teacher> selectedTeachers = new ArrayList<TeacherList.Teacher>();

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setTitleBarVisible(true);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        homeworkId = getArguments().getString("homework_id");
        groupItem = (QuestionGroup) getArguments().getSerializable("groupItem");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_share_teacher, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        getUIFragmentHelper().getTitleBarView().setTitle("选择老师");
        listView = (ListView) view.findViewById(R.id.share_teacher_list);
        adapter = new TeacherAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        // This runs before any data arrives so the title bar starts with the greyed "确定" button
        // and its listener.
        updateConfirmButton();
        loadData(FETCH_SAMESUBJECT_TEACHERS, 1, new Object[0]);
    }

    private void showTeachers(TeacherList data) {
        // A null result, a null list and an empty list all fall to the empty-state message instead
        // of touching the adapter.
        if (data != null && data.teachers != null && data.teachers.size() > 0) {
            adapter.setItems(data.teachers);
        } else {
            getUIFragmentHelper().getEmptyStateView().showEmpty("还没有可以邀请的老师呢");
        }
    }

    /**
     * 更新确认按钮
     */
    private void updateConfirmButton() {
        // The count is captured as final by the listener below, so this method must be re-run
        // after every selection change to replace the button text, colour and listener together.
        final int count = selectedTeachers.size();
        String text;
        if (count == 0) {
            text = "确定";
            getUIFragmentHelper().getTitleBarView().setRightMoreTxtColor(getActivity().getResources().getColor(R.color.color_text_button_pressed));
        } else {
            text = "确定(" + count + ")";
            getUIFragmentHelper().getTitleBarView().setRightMoreTxtColor(getActivity().getResources().getColor(R.color.color_text_main));
        }

        getUIFragmentHelper().getTitleBarView().setRightText(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with nothing selected does nothing. If neither homeworkId nor groupItem is
                // set, nothing is sent either.
                if (count != 0) {
                    EventLogger.logEvent("b_share_count_sameschool_teacher", null);
                    if (!TextUtils.isEmpty(homeworkId)) {
                        loadData(SHARE_SAMESUBJECT_TEACHER_HOMEWROK, 2, homeworkId);
                    } else if (groupItem != null) {
                        // groupItem.groupId becomes objs[0] in onProcess, which is cast to String
                        // there.
                        loadData(SHARE_SAMESUBJECT_TEACHER_HOMEWROK, 2, groupItem.groupId);
                    }
                }
            }
        });
    }



    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TeacherList.Teacher item = adapter.getItem(position);
            // Tapping toggles: a teacher already in the list is removed, otherwise added.
            if (selectedTeachers.contains(item)) {
                selectedTeachers.remove(item);
            } else {
                selectedTeachers.add(item);
            }
            // Visible rows are redrawn so their select icons reflect the new selection.
            adapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    };

    private final static int FETCH_SAMESUBJECT_TEACHERS = 1;
    private final static int SHARE_SAMESUBJECT_TEACHER_HOMEWROK = 2;

    @Override
    public void onPreAction(int actionType, int fetchType) {
        // The initial fetch blocks the whole page, while the share action shows only a dialog over
        // the list.
        if (actionType == FETCH_SAMESUBJECT_TEACHERS) {
            getUIFragmentHelper().getLoadingStateView().showPageLoading();
        } else {
            getUIFragmentHelper().getLoadingStateView().showLoadingDialog();
        }
    }

    @Override
    public BaseResult onProcess(int actionType, int fetchType, Object... objs) {
        super.onProcess(actionType, fetchType, objs);
        BaseResult baseObject = null;

        if (actionType == FETCH_SAMESUBJECT_TEACHERS) {
            String url = ApiUrls.getSameSubjectTeacherUrl(LoginUserHelper.getToken());
            ApiRequest<TeacherList> apiRequest = new ApiRequest<>();
            baseObject = apiRequest.get(url, new TeacherList(), -1L);
        } else if (actionType == SHARE_SAMESUBJECT_TEACHER_HOMEWROK) {
            String url = ApiUrls.getSharePackageUrl(LoginUserHelper.getToken());
            JSONObject json = new JSONObject();
            try {
                // objs[0] is the id passed by the confirm listener: homeworkId or
                // groupItem.groupId.
                json.put("source_id", (String) objs[0]);
                StringBuffer teaSb = new StringBuffer();
                // This joins ids with commas and no trailing separator. For example, teachers 7, 9
                // and 12 give "7,9,12".
                for (int i = 0; i < selectedTeachers.size(); i++) {
                    teaSb.append(selectedTeachers.get(i).teacherId);
                    if (i < selectedTeachers.size() - 1) {
                        teaSb.append(",");
                    }
                }
                json.put("to_teacher_ids", teaSb.toString());
                if (!TextUtils.isEmpty(homeworkId)) {
                    json.put("source_type", 11);
                } else {
                    // groupItem is non-null here because the confirm listener sends without a
                    // homeworkId only when groupItem exists.
                    if (!groupItem.isSpecial()) {
                        json.put("source_type", groupItem.groupType);
                    } else {
                        json.put("source_type", 4);
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the exception is only printed, and the possibly partial body is
                // still posted below.
                e.printStackTrace();
            }
            ApiRequest<BaseResult> apiRequest = new ApiRequest<>();

            baseObject = apiRequest.post(url, json.toString(), new BaseResult());
        }

        return baseObject;
    }

    @Override
    public DataRequest getCacheRequest(int actionType, int fetchType, Object... objs) {
        // The cache lookup uses the same URL as the fetch, so a cached list can be shown through
        // onGetCache before the network result replaces it.
        if (actionType == FETCH_SAMESUBJECT_TEACHERS) {
            String url = ApiUrls.getSameSubjectTeacherUrl(LoginUserHelper.getToken());
            return  new DataRequest(url, new TeacherList());
        }
        return super.getCacheRequest(actionType, fetchType, objs);
    }

    @Override
    public void onGetCache(int actionType, int fetchType, BaseResult result) {
        super.onGetCache(actionType, fetchType, result);
        if (actionType == FETCH_SAMESUBJECT_TEACHERS) {
            // Cached and fresh results go through the same showTeachers path.
            showTeachers((TeacherList) result);
        }
    }

    @Override
    public void onGet(int actionType, int fetchType, BaseResult result) {
        super.onGet(actionType, fetchType, result);
        if (actionType == FETCH_SAMESUBJECT_TEACHERS) {
            showTeachers((TeacherList) result);
        } else {
            // Any non-fetch success is the share. The toast reports the size of selectedTeachers,
            // which has not been cleared.
            finish();
            int count = selectedTeachers.size();
            ToastUtils.postLongToast(getActivity(), "已成功分享给" + count + "位同校老师");
        }
    }

    @Override
    public void onFail(int actionType, int fetchType, BaseResult result) {
        // This only defers to the framework, so failures keep its default handling.
        super.onFail(actionType, fetchType, result);
    }


    /**
     * The adapter reads selectedTeachers from the enclosing fragment to draw each row's check
     * state.
     */
    class TeacherAdapter extends ArrayListAdapter<TeacherList.Teacher> {

        public TeacherAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the ViewHolder stored as the view's
            // tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_share_teacher_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.share_teacher_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.share_teacher_item_name);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.type_item_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TeacherList.Teacher item = getItem(position);
            // Both branches are needed because a reused row may carry the previous item's selected
            // state.
            if (selectedTeachers.contains(item)) {
                holder.selectIcon.setSelected(true);
            } else {
                holder.selectIcon.setSelected(false);
            }
            // The avatar loads into the icon, with the default teacher drawable passed as the
            // fallback image.
            ImageLoader.getInstance().displayImage(item.avatar, holder.icon, R.drawable.bt_chat_teacher_default, new DefaultImageOptions());
            holder.name.setText(item.name);
            return convertView;
        }
    }

    /**
     * Caches the three child views of a row so that reuse skips findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView selectIcon;
    }
}
