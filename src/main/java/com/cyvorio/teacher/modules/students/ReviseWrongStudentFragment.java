/*
 * Shows which students still have wrong answers to correct, either for one homework or for a
 * class's wrong-answer book. The teacher can remind students one at a time or all at once. The
 * arguments read in onCreateImpl choose the mode, which sets the list URL, the remind URL and
 * whether error_count is sent. Loading starts in onViewCreatedImpl, and onProcess runs the network
 * call for each action code. onGet and onRequestFinished store the list in reviseData and call
 * refreshRemindState to set the remind-all button and the rows. Remind clicks build a JSON body
 * and pass it through submitRemind; when that request finishes, the reminded flags in reviseData
 * are updated and the screen is redrawn from them.
 */
package com.cyvorio.teacher.modules.students;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ReviseStudentList;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * reviseData is the single shared copy of the list: the adapter rows read it, the remind-all
 * button reads it, and finished reminders change its isReminded flags in place.
 */
public class ReviseWrongStudentFragment extends BaseUIFragment<FragmentWidgetAccessor>{
    private ListView studentListView;
    private View remindButton;
    private ReviseStudentList reviseData;
    private StudentAdapter studentAdapter;

    /**
     * Action codes compared in onProcess, getCacheRequest, onGet and onRequestFinished; they must
     * stay distinct, or a remind result would be handled as a list load.
     */
    private final int loadRequestType = 0;
    private final int remindRequestType = 1;
    /**
     * Only one of these ids is used per screen: classId in wrong-book mode, homeworkId otherwise,
     * for both the list URL and the remind body.
     */
    private String homeworkId;
    private String classId;
    /**是否是错题错本*/
    private boolean isFromWrongBook;


    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // getArguments() must be non-null here. A missing isfromwrongbook key reads as false, so
        // the screen falls back to homework mode.
        classId = getArguments().getString("classid");
        homeworkId = getArguments().getString("homework_id");
        isFromWrongBook = getArguments().getBoolean("isfromwrongbook");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_revise_wrong_students, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("学生订正情况");
        studentListView = (ListView) view.findViewById(R.id.student_list);
        studentAdapter = new StudentAdapter(getActivity());
        studentListView.setAdapter(studentAdapter);
        remindButton = view.findViewById(R.id.remaind_btn);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a non-empty list has loaded, so the loop below always has
                // reviseData to read.
                if(reviseData != null && reviseData.studentList.size() > 0){
                    JSONObject studentsObject = new JSONObject();
                    try {
                        if(isFromWrongBook){
                            EventLogger.logEvent("b_revise_wrongbook_remindall", null);
                            studentsObject.put("class_id",classId);
                        } else {
                            EventLogger.logEvent("b_revise_homework_remindall", null);
                            studentsObject.put("homework_id",homeworkId);
                        }
                        JSONArray studentArray = new JSONArray();
                        // Only students not yet flagged isReminded go into student_info. For
                        // example, three students with the second already reminded give an array
                        // of two entries; in wrong-book mode each entry also carries error_count.
                        for(int i=0; i<reviseData.studentList.size(); i++){
                            if(!reviseData.studentList.get(i).isReminded){
                                JSONObject studentJson = new JSONObject();
                                if(isFromWrongBook){
                                    studentJson.put("student_id",reviseData.studentList.get(i).studentId);
                                    studentJson.put("user_id",reviseData.studentList.get(i).userId);
                                    studentJson.put("need_revise_nums",reviseData.studentList.get(i).needReviseNums);
                                    studentJson.put("error_count",reviseData.studentList.get(i).errorCount);
                                    studentArray.put(studentJson);
                                } else {
                                    studentJson.put("student_id",reviseData.studentList.get(i).studentId);
                                    studentJson.put("user_id",reviseData.studentList.get(i).userId);
                                    studentJson.put("need_revise_nums",reviseData.studentList.get(i).needReviseNums);
                                    studentArray.put(studentJson);
                                }

                            }


                        }
                        studentsObject.put("student_info",studentArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // An empty array means every student was already reminded, so a toast is
                        // shown and the button disabled instead of sending a request.
                        if(studentsObject.getJSONArray("student_info").length() == 0){
                            if(isFromWrongBook){
                                ToastUtils.postShortToast(getActivity(),"已经提醒全部学生订正错题");
                            } else {
                                ToastUtils.postShortToast(getActivity(),"已提醒全部学生订正本次作业的错题");
                            }
                            remindButton.setEnabled(false);
                        } else {
                            // Flag "0" with a null student id selects the whole-list branch when
                            // the request finishes.
                            submitRemind(studentsObject.toString(),"0",null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs only after remindButton and studentAdapter exist, because refreshRemindState uses
        // both when the load result arrives.
        loadData(loadRequestType,1);
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        super.onProcess(action, type, params);
        BaseResult result;
         // The load action uses GET with the mode's list URL and parses the response into
         // ReviseStudentList. The remind action POSTs params[0], the JSON body from submitRemind,
         // to the mode's remind URL and expects only a BaseResult. Any other action yields null.
         if(action == loadRequestType){
             String url;
             if(isFromWrongBook){
                 url = ApiUrls.getStudentErrorReviseListUrl(LoginUserHelper.getToken(),classId);
             } else {
                 url = ApiUrls.getHomeworkReviseListUrl(LoginUserHelper.getToken(),homeworkId);
             }
             result = new ApiRequest<>().get(url, new ReviseStudentList(), -1L);
        } else if(action == remindRequestType){
             String url;
             if(isFromWrongBook){
                 url = ApiUrls.getErrorAnswerReviseRemindUrl(LoginUserHelper.getToken());
             } else {
                 url = ApiUrls.getHomeworkReviseRemindUrl(LoginUserHelper.getToken());
             }
            result = new ApiRequest<>().post(url,(String) params[0], new BaseResult());
         } else {
             result = null;
         }
        return result;
    }

    @Override
    public DataRequest getCacheRequest(int action, int type, Object... params) {
        // Only the list load has a cache entry, built from the same URL that onProcess requests;
        // remind requests defer to the base class.
        if(action == loadRequestType){
            if(isFromWrongBook){
                return new DataRequest(ApiUrls.getStudentErrorReviseListUrl(LoginUserHelper.getToken(),classId),new ReviseStudentList());
            } else {
                return new DataRequest(ApiUrls.getHomeworkReviseListUrl(LoginUserHelper.getToken(),homeworkId),new ReviseStudentList());
            }
        }else {
            return super.getCacheRequest(action, type, params);
        }
    }

    @Override
    public void onGet(int action, int type, BaseResult baseResult) {
        super.onGet(action, type, baseResult);
        // A load result arriving here is handled exactly like one in onRequestFinished.
        if(action == loadRequestType){
            reviseData = (ReviseStudentList)baseResult;
            refreshRemindState();
        }
    }

    /**
     * Derives the button state and the list from reviseData alone. allRemined starts true, so a
     * null or empty list leaves the button disabled, while a single unreminded student enables it.
     * A non-empty list goes to the adapter; otherwise the empty view is shown.
     */
    private void refreshRemindState(){
        boolean allRemined = true;
        if(reviseData != null){
            for(ReviseStudentList.ReviseStudentItem item : reviseData.studentList){
                if(!item.isReminded){
                    allRemined = false;
                    break;
                }
            }
        }
        if(allRemined){
            remindButton.setEnabled(false);
        } else {
            remindButton.setEnabled(true);
        }

        if(reviseData != null && reviseData.studentList.size() > 0){
            studentAdapter.setItems(reviseData.studentList);
        } else {
            getUIFragmentHelper().getEmptyView().showEmpty("您的学生很努力，暂时不需要订正");
        }
    }

    @Override
    public void onRequestFinished(int action, int type, BaseResult data, Object... objs) {
        super.onRequestFinished(action, type, data, objs);
        if(action == loadRequestType){
            reviseData = (ReviseStudentList)data;
            refreshRemindState();
        } else if(action == remindRequestType){
            // Needs reviseData to be loaded; both remind paths are only reachable once rows or a
            // non-empty list exist. For a single reminder the loop stops at the first row whose
            // studentId matches, and if none match nothing changes.
            for(int i=0; i<reviseData.studentList.size(); i++){
                // objs[1] is the flag given to submitRemind. "1" marks a one-student reminder,
                // whose student id comes back as objs[2]. Any other value marks the whole-list
                // reminder, which flags every student as reminded.
                if(String.valueOf(objs[1]).equals("1")){
                    if(reviseData.studentList.get(i).studentId.equals(String.valueOf(objs[2]))){
                        reviseData.studentList.get(i).isReminded = true;
                        break;
                    }
                } else {
                    remindButton.setEnabled(false);
                    reviseData.studentList.get(i).isReminded = true;
                }
            }
            if(!String.valueOf(objs[1]).equals("1")){
                ToastUtils.postShortToast(getActivity(),"已提醒全部学生");
            }
            // Recomputes the button from the updated flags and hands the same list to the adapter
            // again, so the rows now show the reminded label.
            refreshRemindState();
        }
    }



    /**
     * Binds each ReviseStudentItem to a row and builds that student's reminder when the row's
     * remind area is clicked.
     */
    class StudentAdapter extends ArrayListAdapter<ReviseStudentList.ReviseStudentItem>{

        public StudentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder tag, so every field and the click listener
            // below are set again on each bind rather than kept from the previous item.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_revise_student_item, null);
                holder.headPhotoView = (ImageView)convertView.findViewById(R.id.student_head_photo);
                holder.studentNameText = (TextView)convertView.findViewById(R.id.student_name);
                holder.wrongCountText = (TextView)convertView.findViewById(R.id.wrong_question_count);
                holder.reviseCountText = (TextView)convertView.findViewById(R.id.need_revise_count);
                holder.remindLayout = (RelativeLayout)convertView.findViewById(R.id.remined_layout);
                holder.remindStatusText = (TextView)convertView.findViewById(R.id.remind_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final ReviseStudentList.ReviseStudentItem item = getItem(position);
            holder.studentNameText.setText(item.studentName);
            holder.wrongCountText.setText(item.errorCount);
            holder.reviseCountText.setText(item.needReviseNums);
            ImageLoader.getInstance().displayImage(item.headPhotoUrl, holder.headPhotoView, R.drawable.default_img,new DefaultImageOptions());
            // Order matters: a student with zero corrections left shows the revised label even if
            // already reminded, and only otherwise does isReminded decide. An empty needReviseNums
            // skips the first case. Disabling remindLayout stops its click listener from firing
            // for those rows.
            if (!TextUtils.isEmpty(item.needReviseNums) && Integer
                    .parseInt(item.needReviseNums) == 0) {
                holder.remindLayout.setEnabled(false);
                holder.remindStatusText.setText("已订正");
            } else if(item.isReminded){
                holder.remindLayout.setEnabled(false);
                holder.remindStatusText.setText("已提醒");
            } else {
                holder.remindLayout.setEnabled(true);
                holder.remindStatusText.setText("提醒订正");
            }
            // Builds a one-entry student_info array in the same shape as the remind-all body. It
            // then submits with flag "1" and the row's studentId so that onRequestFinished can
            // mark just that row.
            holder.remindLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject studentsObject = new JSONObject();
                    JSONArray studentArray = new JSONArray();
                    JSONObject object  = new JSONObject();
                    try {
                        if(isFromWrongBook){
                            EventLogger.logEvent("b_revise_wrongbook_remind", null);
                            studentsObject.put("class_id",classId);
                            object.put("student_id",item.studentId);
                            object.put("user_id",item.userId);
                            object.put("need_revise_nums",item.needReviseNums);
                            object.put("error_count",item.errorCount);
                            studentArray.put(object);
                            studentsObject.put("student_info",studentArray);
                        } else {
                            EventLogger.logEvent("b_revise_homework_remind", null);
                            studentsObject.put("homework_id",homeworkId);
                            object.put("student_id",item.studentId);
                            object.put("user_id",item.userId);
                            object.put("need_revise_nums",item.needReviseNums);
                            studentArray.put(object);
                            studentsObject.put("student_info",studentArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitRemind(studentsObject.toString(),"1",item.studentId);
                }
            });
            return convertView;
        }

        /**
         * Holds a row's views so findViewById runs only when the row is first inflated.
         */
        class ViewHolder{
            public TextView studentNameText;
            public TextView wrongCountText;
            public TextView reviseCountText;
            public ImageView headPhotoView;
            public TextView remindStatusText;
            public RelativeLayout remindLayout;

        }
    }


    /**
     * studentsInfo is the JSON body that buildRequest posts as params[0]. singleFlag is "1" from a
     * single row and "0" from the remind-all button, and it comes back to onRemindFinished as
     * objs[1]. studentId, the row's student (null for remind-all), comes back as objs[2].
     */
    private void submitRemind(String studentsInfo,String singleFlag,String studentId) {
        // Runs the reminder under remindRequestType. The argument order is what onProcess
        // (params[0]) and onRequestFinished (objs[1], objs[2]) index into, so it must not change.
        loadData(remindRequestType,2,studentsInfo,singleFlag,studentId);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }
}
