/*
 * Visitor sign-in screen. On start it asks the platform for a random account, and its event
 * listener fills the name and password fields when a response with state "1" arrives. Tapping the
 * visitor button checks both fields' format, sends them as a register request and then distributes
 * a "visitor login" event. The register link asks the hosting LoginActivity to switch to the
 * registration view.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.RandomAccountResponse;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class VisitorFragment extends BaseV4Fragment implements View.OnClickListener {

    private TextView mTvwVisitor;
    private TextView mTvwRegister;
    private EditText mVisitorName;
    private EditText mVisitorPwd;
    /**
     * mLoginUser is not assigned anywhere in this class, so initView always sees it as null.
     */
    private UserData mLoginUser;



    /**
     * Uses the same filtering as RegisterFragment's listener: null payloads return early and only
     * responses with state "1" are handled. A random account then overwrites both visitor fields.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
            BaseResponse response = (BaseResponse) event.getmEventData();
            String type = event.getmEventType();

            if (response == null){
                return;
            }

            if (response.getState().equals("1")){
                switch (type){
                    case "register event":
                        break;
                    case "register account event":
                        RandomAccountResponse randomAccountResponse= (RandomAccountResponse) event.getmEventData();
                        mVisitorName.setText(randomAccountResponse.getData().getUsername());
                        mVisitorPwd.setText(randomAccountResponse.getData().getPassword());
                        break;
                }
            }
        }
    };

    @Override
    protected void initData() {
        // Only sends the request; the reply reaches the fields through events once initListener
        // has registered that listener.
        getRandomAccount();
    }

    @Override
    protected void initView(View parentView) {

        mTvwVisitor = findView("tvw_visitor_login");
        mTvwRegister = findView("tvw_register");

        mVisitorName = findView("visitor_name");
        mVisitorPwd = findView("visitor_password");

        // While mLoginUser is null, both fields get null text and stay empty until the
        // random-account event fills them.
        mVisitorName.setText( mLoginUser == null ? null : mLoginUser.getUserName() );
        mVisitorPwd.setText( mLoginUser == null ? null : mLoginUser.getPwd() );
    }

    @Override
    protected void initListener() {

        // Registered under this class's own simple name, a key separate from RegisterFragment's.
        mEventManager.addEventListener(VisitorFragment.class.getSimpleName(), events);

        mTvwVisitor.setOnClickListener(this);
        mTvwRegister.setOnClickListener(this);

    }

    @Override
    protected String setLayoutName() {
        return "fragment_visitor";
    }


    public void getRandomAccount()
    {

        mPlatform.sendRandomAccountRequest(getActivity());

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The register branch casts the host to LoginActivity, so this fragment must be hosted
        // there.
        if (GetResIdUtil.getId(getActivity(), "id", "tvw_visitor_login") == viewId) {

            //用户名密码
            String username =  mVisitorName.getText().toString();
            String password =  mVisitorPwd.getText().toString();

            if (CommonUtil.checkFormat(getActivity(), username,password)) {
                // Visitor entry sends a register request, not a login request, carrying the
                // generated or edited credentials.
                mPlatform.sendRegisterRequest(getActivity(), username, password,
                        getActivity().getWindow().getDecorView());

                // Distributed right after sendRegisterRequest returns. Its null payload ends
                // handling at the null check in the listener above.
                mEventManager.distribute(new SDKEvent("visitor login", null));
            }
        }else if (v.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_register")) {
            ((LoginActivity) getActivity()).changeViewRegister();
        }
    }


}
