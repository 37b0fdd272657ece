/*
 * Shows recommended questions for the publisher and textbook saved in preferences, in a list that
 * hooks into an outer header scroller. If either preference is empty, it shows a single
 * placeholder entry instead. The type passed to loadData picks both the request in onProcess and
 * the handling in onGet: type 0 fetches the question list, and type 1 posts school or city info to
 * update the profile. A broadcast receiver and two login-service listeners share the publisher,
 * requireBook, schoolId, schoolName and cityId fields with those handlers; they toggle the "set
 * your school" tip header and reload questions. onCreateImpl registers the login listeners and
 * onViewCreatedImpl registers the receiver; onDestroyImpl removes all three.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;
import com.cyvorio.teacher.base.bean.ProfileResult;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.bean.QuestionListInfo;
import com.cyvorio.teacher.base.bean.TreeNode;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.dao.SyncTable;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.adapter.RecommendAdapter2;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.modules.profile.CitySelectFragment;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendQuestionFragment extends BaseUIFragment<FragmentWidgetAccessor>
	implements HeaderScrollListener {
    
    /**
     * Stored by setOuterScroller so the list can attach to them even when the scroller arrives
     * before the list view exists.
     */
    protected OuterScroller outerScroller;
    protected int headerOffset;
    
    /**
     * Read from preferences at create, login and logout; a network load happens only when both are
     * non-empty, otherwise the placeholder is shown.
     */
    private String publisher;
    private String requireBook;
    
    private InnerListView listView;
    private RecommendAdapter2 adapter;
    private View tipView;
    private RelativeLayout tipLayout;
    
    /**
     * The latest list shown: the placeholder from fillDefaultQuestions, a cached result or a
     * network result; updateQuestionView reads it.
     */
    private QuestionListInfo recommendQuestions;
    
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
		setTitleBarVisible(false);
		
		publisher = PreferenceUtils.getString("publisherValue");
        requireBook = PreferenceUtils.getString("requirebookValue");
        
        // The cast assumes the activity serves a LoginService under this name; the listeners added
        // here are removed in onDestroyImpl.
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(userInfoListener);
        loginService.getLoginObserver().addListener(loginStateListener);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_recommend_question, null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// One receiver handles all three actions; it is unregistered in onDestroyImpl.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.cyvorio.main.bank.recoomend_refresh");
		myIntentFilter.addAction("com.cyvorio.teacher.action_school_chande");
		myIntentFilter.addAction("com.cyvorio.teacher.action_school_has_been_set");
		ReceiverUtil.registerReceiver(receiver, myIntentFilter);
		
		// The tip is a list header inflated on its own; only tipLayout inside it is shown or
		// hidden later.
		tipView = View.inflate(getActivity(), R.layout.layout_top_hint_item, null);
		tipLayout = (RelativeLayout) tipView.findViewById(R.id.layout_login_tophint);
		
		listView = (InnerListView) view.findViewById(R.id.groups_list);
		// outerScroller may still be null here; setOuterScroller binds again once it is given
		// one.
		listView.attachOuterScroller(outerScroller, headerOffset);
		listView.addHeaderView(tipView);
		// At creation the tip shows only for a logged-in user whose schoolName and school are both
		// empty; later checks in applyUserInfo and the listeners look at schoolName alone.
		if (LoginUserHelper.getLoginUser() != null && TextUtils.isEmpty(LoginUserHelper.getLoginUser().schoolName) && TextUtils.isEmpty(LoginUserHelper.getLoginUser().school)) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
		tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCitySelect();
            }
        });
		listView.addFooterView(View.inflate(getActivity(), R.layout.layout_basket_footer_empty, null));
		
		adapter = new RecommendAdapter2(this);
		listView.setAdapter(adapter);
		
		// Example: with publisher empty, the placeholder appears at once and no request is made;
		// with both set, a type 0 load starts after a 500 ms delay.
		if (TextUtils.isEmpty(publisher) || TextUtils.isEmpty(requireBook)) {
			fillDefaultQuestions();
		} else {
			HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData(0, 1, new Object[]{});
                }
            }, 500);
			
		}
		
	}
	
	// 未设置教材时展示一个占位条目
	private void fillDefaultQuestions() {
		recommendQuestions = new QuestionListInfo();
		QuestionListInfo.GroupEntry group = new QuestionListInfo.GroupEntry();
		SectionInfo.SectionItem child = new SectionInfo.SectionItem();
		child.noTextbook = true;
		group.sectionGroup = new QuestionListInfo.QuestionGroupDetail();
		group.sectionGroup.sections.add(child);
		recommendQuestions.groupList.add(group);
		adapter.setData(recommendQuestions);
	}
	
	/**
	 * Makes the same choice as view creation, but loads with no delay; called from the receiver,
	 * the login listener and applyUserInfo.
	 */
	public void refreshQuestions() {
	    if (!TextUtils.isEmpty(publisher) && !TextUtils.isEmpty(requireBook)) {
	        loadData(0, 1, new Object[]{});
        } else {
            fillDefaultQuestions();
        }
	}
	
	@Override
	public void onPreAction(int type, int id) {
		//do nothing
	}

	/**
	 * Only type 0 has a cache entry, keyed by the same URL that onProcess requests, so a cached
	 * list matches the current publisher, textbook and token; other types return null.
	 */
	@Override
	public DataRequest getCacheRequest(int type, int id, Object... loadParams) {
		switch (type) {
        case 0:
            String requestURL = ApiUrls.getSynPageUrl(publisher, requireBook, LoginUserHelper.getToken());
            return new DataRequest(requestURL, new QuestionListInfo());
        }
        return null;
	}
	
	@Override
	public BaseResult onProcess(int type, int id, Object... params) {
		super.onProcess(type, id, params);
		switch (type) {
        case 0:
            String requestURL = ApiUrls.getSynPageUrl(publisher, requireBook, LoginUserHelper.getToken());
            return new ApiRequest<QuestionListInfo>().get(requestURL, new QuestionListInfo(), -1L);
        case 1:
            String requestURL1 = ApiUrls.getUpdateInfoUrl(LoginUserHelper.getToken());
            JSONObject json = new JSONObject();
            try {
                // A school id, set when a school was picked from the list, is sent alone;
                // otherwise the city code and typed school name are sent, because the city branch
                // of the receiver clears schoolId.
                if (!TextUtils.isEmpty(schoolId)) {
                    json.put("school_id", schoolId);
                } else {
                    json.put("city_id", cityId);
                    json.put("school_name", schoolName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String postJson = json.toString();
            return new ApiRequest<ProfileResult>().post(requestURL1, postJson, new ProfileResult());
        }
        return null;
	}

	@Override
	public void onGetCache(int type, int id, BaseResult result) {
		super.onGetCache(type, id, result);
		
		switch (type) {
        case 0:
            recommendQuestions = (QuestionListInfo) result;
            updateQuestionView();
            break;
        }
	}
	
	/**
	 * A non-empty list goes to the adapter; an empty one shows an empty view whose button opens
	 * publisher selection with is_force_setting false. A null list changes nothing.
	 */
	private void updateQuestionView() {
        if (recommendQuestions != null && recommendQuestions.groupList.size() > 0) {
            adapter.setData(recommendQuestions);
        } else if (recommendQuestions != null && recommendQuestions.groupList.size() == 0) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_noquestink, "该教材暂时没有推荐，换一本书看看", null, "修改教材", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putBoolean("is_force_setting", false);
                    AssignSelectPublisherFragment assignSelectPublisherFragment = (AssignSelectPublisherFragment) AssignSelectPublisherFragment.newFragment(getActivity(), AssignSelectPublisherFragment.class, args);
                    navigateTo(assignSelectPublisherFragment);
                }
            });
        }
    }
	
	@Override
	public void onGet(int type, int id, BaseResult result, Object... loadParams) {
		super.onGet(type, id, result, loadParams);
		switch (type) {
        case 0:
            recommendQuestions = (QuestionListInfo) result;
            updateQuestionView();
            break;
        case 1:
            // The receiver only starts a type 1 load when a login user exists; this line relies on
            // that user still being set.
            UserItem userItem = LoginUserHelper.getLoginUser();
            if (!TextUtils.isEmpty(schoolId)) {
                userItem.school = schoolId;
            }
            if(!TextUtils.isEmpty(schoolName)) {
                userItem.schoolName = schoolName;
            }
            if (!TextUtils.isEmpty(cityId)) {
                userItem.city = cityId;
            }
            this.applyUserInfo(userItem);
            break;
        }
	}
	
	/**
	 * Saves the user locally, then shows the tip only if the logged-in user's schoolName is still
	 * empty, reloads questions and broadcasts the user-info change so other screens can refresh.
	 */
	private void applyUserInfo(UserItem userItem) {
        this.saveUserInfo(userItem);
        if (LoginUserHelper.getLoginUser() != null 
                && TextUtils.isEmpty(LoginUserHelper.getLoginUser().schoolName)) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
        this.refreshQuestions();
        ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_userinfochange"));
	}
	
	/**
	 * Handles three actions: a refresh request, notice that a school is already set, and a school
	 * or city chosen in the city picker.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if ("com.cyvorio.main.bank.recoomend_refresh".equals(action)) 
          {
              // The tip is re-checked only while it is visible, so this branch can hide it but
              // never reveal it; questions reload either way.
              if (tipLayout.getVisibility() == View.VISIBLE && LoginUserHelper.getLoginUser() != null) {
                  if (TextUtils.isEmpty(LoginUserHelper.getLoginUser().schoolName)) {
                      tipLayout.setVisibility(View.VISIBLE);
                  } else {
                      tipLayout.setVisibility(View.GONE);
                  }
              }
              refreshQuestions();
          } 
          else if ("com.cyvorio.teacher.action_school_has_been_set".equals(action)) {
              UserItem userItem = LoginUserHelper.getLoginUser();
              // Only hides the tip once the user has a school id or name; it never shows it.
              if (userItem != null
                    && (!TextUtils.isEmpty(userItem.school) || !TextUtils.isEmpty(userItem.schoolName))) {
                  tipLayout.setVisibility(View.GONE);
              }
          } else if ("com.cyvorio.teacher.action_school_chande".equals(action)) {
              // Acts only for a logged-in user, and only when the target class name is empty or is
              // this fragment's class.
              if (LoginUserHelper.getLoginUser() == null)
                  return;
                // 目标页面的类名
                String clazzName = intent.getStringExtra("clazzname");
                // 如果不是跳往此fragment，不处理
                if (!TextUtils.isEmpty(clazzName)
                        && !clazzName.equals(RecommendQuestionFragment.class.getName())) {
                    return;
                }

                // A school parcel means a listed school was picked. Without one, the city TreeNode
                // and a typed school name are used, and schoolId is cleared so onProcess sends
                // city_id and school_name.
                PinyinIndexModel schoolModel = intent.getParcelableExtra("school");
                if (schoolModel != null) {
                  UserItem userItem = LoginUserHelper.getLoginUser();
                  schoolName = schoolModel.getName();
                  schoolId = schoolModel.getId();
                  userItem.school = schoolModel.getId();
                  userItem.schoolName = schoolModel.getName();
                  // When the virtual token is off, the choice is posted to the server and onGet
                  // applies it; when it is on, the user row is saved locally and the change is
                  // broadcast with no request.
                  if (!VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                      loadData(1, 2, new Object[]{});
                  } else {
                      DataBaseManager.getInstance().getTable(SyncTable.class).save(userItem);
                      tipLayout.setVisibility(View.GONE);
                      ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_userinfochange"));

                      refreshQuestions();
                  }
                } else {
                    TreeNode cityNode = (TreeNode)intent.getSerializableExtra("city");
                  UserItem userItem = LoginUserHelper.getLoginUser();
                  // This branch assumes a city extra is present whenever no school parcel is.
                  cityId = cityNode.getCode();
                  schoolId = null;
                  schoolName = intent.getStringExtra("schoolName");
                  userItem.city = cityNode.getCode();
                  userItem.schoolName = schoolName;
                  if (!VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                      loadData(1, 2, new Object[]{});
                  } else {
                      DataBaseManager.getInstance().getTable(SyncTable.class).save(userItem);
                      tipLayout.setVisibility(View.GONE);
                      ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_userinfochange"));
                      refreshQuestions();
                  }
                }
          }
        }
      };
      
      private String schoolName;
      private String schoolId;
      private String cityId;
      private LoginService loginService;
      /**
       * The callback posts its work through HandlerUtils instead of touching tipLayout directly;
       * the tip shows only while the login user's schoolName is empty.
       */
      private LoginStateListener2 userInfoListener = new LoginStateListener2() {
        @Override
        public void onUserInfoChanged(UserItem userItem) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (LoginUserHelper.getLoginUser() != null 
                            && TextUtils.isEmpty(LoginUserHelper.getLoginUser().schoolName)) {
                        tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        
        @Override
        public void onUserInfoLoaded(UserItem user) {
            
        }
    };
      
      /**
       * On both login and logout, re-reads publisher and textbook before a posted refresh, because
       * the saved values can differ for the new session.
       */
      private LoginStateListener loginStateListener = new LoginStateListener() {
        
        @Override
        public void onLogin(UserItem userItem) {
            publisher = PreferenceUtils.getString("publisherValue");
            requireBook = PreferenceUtils.getString("requirebookValue");
            HandlerUtils.post(new Runnable() {
                
                @Override
                public void run() {
                    refreshQuestions();
                }
            });
        }
        
        @Override
        public void onLogout(String expiredReason) {
            publisher = PreferenceUtils.getString("publisherValue");
            requireBook = PreferenceUtils.getString("requirebookValue");
            HandlerUtils.post(new Runnable() {
                
                @Override
                public void run() {
                    refreshQuestions();
                }
            });
        }
    };
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		if (receiver != null) {
			ReceiverUtil.unregisterReceiver(receiver);
        }
		
		if (loginService != null) {
		    loginService.getLoginObserver().removeListener(userInfoListener);
		    loginService.getLoginObserver().removeListener(loginStateListener);
		}
	}
	
	/**
	 * Passes this class name as from_clazzName; the receiver's school-change branch acts only on a
	 * clazzname extra that is empty or equals this class name.
	 */
	private void openCitySelect() {
		Bundle bundle = new Bundle();
        bundle.putString("from_clazzName", RecommendQuestionFragment.class.getName());
        CitySelectFragment fragment = (CitySelectFragment) CitySelectFragment.newFragment(getActivity(), CitySelectFragment.class, bundle);
        navigateTo(fragment);
    }
	
	/**
	 * Updates the stored row whose USERID equals user.userId.
	 */
	private void saveUserInfo(final UserItem user) {
        DataBaseManager.getInstance().getTable(SyncTable.class)
        .update(user, "USERID = ?", new String[]  { user.userId });
    }

	/**
	 * Re-attaches only when the scroller or offset really changed; before onViewCreatedImpl the
	 * list is null, so the values are just stored and used when the list attaches.
	 */
	@Override
	public void setOuterScroller(OuterScroller outerScroller, int offset) {
		if (this.outerScroller != outerScroller || offset != this.headerOffset) {
			this.outerScroller = outerScroller;
			this.headerOffset = offset;
			if (getListView() != null) {
				getListView().attachOuterScroller(this.outerScroller, this.headerOffset);
			}
		}
	}
	
	/**
	 * Null until onViewCreatedImpl runs.
	 */
	public HeaderScrollView getListView() {
		return listView;
	}
	
	@Override
	public void onError(Throwable throwable) {
	    try {
	        super.onError(throwable);
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    
	}
}
