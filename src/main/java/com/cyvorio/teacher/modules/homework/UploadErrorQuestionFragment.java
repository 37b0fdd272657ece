/*
 * Lets a user report an error in one question. Tapping each of seven error-type views toggles its
 * selected state, and the submit button is enabled while at least one is selected. Submit starts a
 * type 0 load: onProcess posts the trimmed detail text, the indices of the selected types and the
 * question id. On success it shows a toast and closes; on failure it returns to the content view.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.login.service.LoginService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:上传题目纠错页面
 */
public class UploadErrorQuestionFragment extends BaseUIFragment<FragmentWidgetAccessor>{
    
    /**
     * Taken from the "question_id" argument and sent with the report.
     */
    private String questionId;
    /**
     * List position is the number sent in error_type, and the last entry must be the "other" view
     * for the detail check. Example: selecting error_answer and error_other sends [1, 6].
     */
    private List<View> errorTypeViews;
    private EditText detailEdit;
    private View submitButton;
    
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        questionId = getArguments().getString("question_id");
    }
    
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("题目报错");
        return View.inflate(getActivity(), R.layout.layout_upload_error_question, null);
    }
    
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        
        // The list is built only once per fragment instance.
        if (errorTypeViews == null) {
            errorTypeViews = new ArrayList<View>();
            errorTypeViews.add(view.findViewById(R.id.error_ask));
            errorTypeViews.add(view.findViewById(R.id.error_answer));
            errorTypeViews.add(view.findViewById(R.id.error_parse));
            errorTypeViews.add(view.findViewById(R.id.error_type));
            errorTypeViews.add(view.findViewById(R.id.error_structures));
            errorTypeViews.add(view.findViewById(R.id.error_knowledge_points));
            errorTypeViews.add(view.findViewById(R.id.error_other));
        }
        
        if (errorTypeViews != null) {
            for(View errorView : errorTypeViews) {
                errorView.setOnClickListener(clickListener);
            }
        }
        
        submitButton = view.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(clickListener);
        detailEdit = (EditText) view.findViewById(R.id.error_detail_edit);
    }
    
    @Override
    public BaseResult onProcess(int type, int id, Object... params) {
        switch (type) {
        case 0:
            String detail = detailEdit.getText().toString().trim();
            
            LoginService loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
            // The token stays null when the login service is missing, and that null is passed to
            // getSubmitErrorUrl.
            String token = null;
            if (loginService != null) {
                token = loginService.getLoginUser().token;
            }
            
            List<Integer> errorTypes = new ArrayList<Integer>();
            for(int i=0; i<errorTypeViews.size(); i++ ) {
                View typeView = errorTypeViews.get(i);
                if (typeView.isSelected()) {
                    errorTypes.add(i);
                }
            }
            
            // 选中“其他”时必须填写错误详情
            if (errorTypeViews.get(errorTypeViews.size() - 1).isSelected() && TextUtils.isEmpty(detail)) {
                ToastUtils.postShortToast(getActivity(), "请输入错误详情");
                break;
            }
            
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("suggestion", detail);
                JSONArray errorTypeJson = new JSONArray();
                for (int err : errorTypes) {
                    errorTypeJson.put(err);
                }
                jsonObject.put("error_type", errorTypeJson);
                jsonObject.put("question_id", questionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String postJson = jsonObject.toString();
            String requestURL = ApiUrls.getSubmitErrorUrl(token);
            return new ApiRequest<BaseResult>().post(requestURL, postJson, new BaseResult());
        }
        return null;
    }

    @Override
    public void onGet(int type, int id, BaseResult result) {
        super.onGet(type, id, result);
        switch (type) {
        case 0:
            ToastUtils.postShortToast(getActivity(), "报错成功");
            finish();
            break;
        }
    }
    
    @Override
    public void onFail(int type, int id, BaseResult baseResult) {
        super.onFail(type, id, baseResult);
        
        showContent();
    }
    
    /**
     * One listener serves the submit button and every error-type view, told apart by comparing v
     * with submitButton.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == submitButton) {
                // The BaseResult passed here is not read by onProcess.
                loadData(0, 1, new Object[]{new BaseResult()});
            } else {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                
                // 至少选中一种错误类型才能提交
                for(View errorView : errorTypeViews) {
                    if (errorView.isSelected()) {
                        submitButton.setEnabled(true);
                        break;
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            }
            
        }
    };

}
