/*
 * Lists the students of one class and lets the teacher add any row not yet joined to that class.
 * The loadData calls pass an action number (1 loads the list, 2 adds a student) that the
 * onPreAction, onProcess, onGet and onFail overrides switch on. Tapping "添加" on a row saves its
 * position in pendingPosition and starts action 2. When action 2 succeeds, that row is marked
 * joined and studentAdded is set, so destroying the fragment tells the registered listener that at
 * least one student was added.
 */
package com.cyvorio.teacher.modules.students;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.HomeworkSubmitResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddStudentFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private ListView listView;
    private StudentAdapter adapter;
    private OnStudentAddedListener addListener;
    private ClassInfoItem classInfo;
    /**
     * Set on the first successful add and never reset; onDestroyImpl reads it to decide whether to
     * notify addListener.
     */
    private boolean studentAdded;
    /**
     * Row index of the latest add request, or -1 before any tap; refreshAddedState ignores any
     * value outside the adapter's range.
     */
    private int pendingPosition=-1;

    public interface OnStudentAddedListener {
        void onAdded();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setLoadingEnabled(true);
        // getArguments() returns null when no arguments bundle was set, so this fragment must be
        // created with a bundle holding the class under "class".
        classInfo=getArguments().getParcelable("class");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBarView().setTitle("添加学生",classInfo
                .className);
        return View.inflate(getActivity(), R.layout.layout_group_add_student, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        listView=(ListView)contentView.findViewById(R.id.group_student_add_list);
        adapter=new StudentAdapter(getActivity());
        listView.setAdapter(adapter);
        // The class id becomes params[0] in the action 1 branch of onProcess.
        loadData(1,1,classInfo.classId);
    }


    /**
     * When the virtual token is enabled, only the tip broadcast is sent and no request is made.
     * Otherwise the position is stored before the request so that onGet can mark that row.
     */
    private void addStudent(int position,String studentId){
        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            BroadcastSender.sendVirtualTip();
        } else {
            // Only one position is held, so a tap made before the previous add returns replaces
            // it.
            pendingPosition=position;
            loadData(2,2,classInfo.classId,studentId);
        }

    }

    /**
     * Setting isJoin to 1 and redrawing makes getView show "已加入" and remove the row's click
     * listener, so the same student cannot be added twice from this list.
     */
    private void refreshAddedState(){
        if (adapter!=null) {
            if (pendingPosition >= 0 && pendingPosition < adapter.getCount()) {
                adapter.getItem(pendingPosition).isJoin = 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPreAction(final int action, int type) {
        super.onPreAction(action, type);
        // Action 1 covers the whole page while the list loads; the add request only shows a dialog
        // over the list that is already shown.
        if(action==1){
            getUIFragmentHelper().getLoadingStateView().showPageLoading();
        }else{
            getUIFragmentHelper().getLoadingStateView().showLoadingDialog();
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // 1: load the student list, 2: add a student to the class
        if(action==1){
            // params[0] is the class id passed by loadData(1,1,...).
            String url= ApiUrls.getAllStudentUrl(LoginUserHelper.getToken(), (String) params[0]);
            ApiRequest<HomeworkSubmitResult> request=new ApiRequest<>();
            return request.get(url,new
                    HomeworkSubmitResult(),-1L);
        }else if(action==2){
            String url=ApiUrls.getAddClassStudentUrl(LoginUserHelper.getToken());
            // Body sent for action 2 is {"class_id": params[0], "student_id": params[1]}; a
            // JSONException is only printed, and the request still goes out.
            JSONObject jo = new JSONObject();
            try {
                jo.put("class_id", (String) params[0]);
                jo.put("student_id", (String) params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String postParams = jo.toString();
            ApiRequest<BaseResult> request=new ApiRequest<>();
            if (!TextUtils.isEmpty(postParams)) {
                return request.post(url, postParams, new BaseResult());
            }
        }
        // Reached for any action other than 1 or 2, or when the action 2 body is empty.
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        if(action==1){
            HomeworkSubmitResult submitResult=(HomeworkSubmitResult)result;
            List<HomeworkSubmitResult.StudentInfo> list=submitResult.submittedList;
            // A null or empty submittedList shows the empty state instead of clearing the adapter.
            if(list!=null&&list.size()>0){
                adapter.setItems(list);
            }else{
                getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable
                        .icon_empty_add_student_list,"还没有学生","","",null);
            }
        }else if(action==2){
            // The flag is set before the row refresh, so the listener fires on destroy even if the
            // stored position is out of range.
            studentAdded=true;
            refreshAddedState();
            ToastUtils.postShortToast(BaseApp.getAppContext(),"添加成功");
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
        if(action==1){
            // A failed load shows the same empty state as a class with no students.
            getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable
                    .icon_empty_add_student_list,"还没有学生","","",null);
        }else{
            // A failed add leaves the row as "添加" and keeps pendingPosition, so the user can tap
            // it again.
            ToastUtils.postShortToast(BaseApp.getAppContext(),"添加失败");
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The callback runs at most once, at destroy, and only after at least one add succeeded;
        // setOnAddListener must be called before then.
        if (addListener != null && studentAdded) {
            addListener.onAdded();
        }
    }

    public void setOnAddListener(OnStudentAddedListener l) {
        addListener = l;
    }

    class StudentAdapter extends ArrayListAdapter<HomeworkSubmitResult.StudentInfo> {

        public StudentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup
                parent) {
            ViewHolder holder = null;
            // New rows get a holder stored as the view's tag; recycled rows reuse it, so every
            // field of the holder must be reset below for each position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout
                        .layout_group_add_student_item, null);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id
                        .group_add_student_list_item_userimg);
                holder.nameView=(TextView)convertView.findViewById(R.id
                        .group_add_student_list_item_username);
                holder.actionView=(TextView)convertView.findViewById(R.id
                        .group_add_student_list_item_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HomeworkSubmitResult.StudentInfo info=getItem(position);
            holder.nameView.setText(info.userName);
            ImageLoader.getInstance().displayImage(info.headPhoto, holder.avatarView,
                    R.drawable.bt_message_default_head, new DefaultImageOptions());
            // Both branches set text, colour, background and listener, so a recycled view never
            // keeps a click handler or style from its previous row.
            if(info.isJoin==1){
                holder.actionView.setText("已加入");
                holder.actionView.setBackgroundDrawable(null);
                holder.actionView.setTextColor(getActivity().getResources()
                        .getColor(R.color.color_text_main));
                holder.actionView.setOnClickListener(null);
            }else{
                holder.actionView.setText("添加");
                holder.actionView.setTextColor(Color.WHITE);
                holder.actionView.setBackgroundResource(R.drawable
                        .bg_add_student_item);
                // The handler captures this row's position and student id, which addStudent later
                // uses to mark the row.
                holder.actionView.setOnClickListener(new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        addStudent(position, info.studentId);
                    }
                });
            }
            return convertView;
        }
    }
    private class ViewHolder{
        public ImageView avatarView;
        public TextView nameView;
        public TextView actionView;
    }
}
