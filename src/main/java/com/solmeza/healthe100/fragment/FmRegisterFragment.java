/*
 * Runs a personal settings screen that collects a user name, an age and a sex choice, and sends
 * them to the server as a JSON-serialized UserInfo request under the service name USERSIMPLE_SYNC.
 * The commit click handler checks the input, opens a progress dialog and starts an asynchronous
 * post. The nested CallBack then closes that dialog and, only while the view still exists, reads
 * the parsed status to either show a success toast and leave the screen or show the server's error
 * text. The view fields are shared by the click handler and the callback.
 */
package com.solmeza.healthe100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.UsersModel;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 个人设置fragment
 */
public class FmRegisterFragment extends BaseFragment {

    /**
     * Bound in onCreateView and read again by CallBack, so the callback sees whatever is in the
     * boxes when the response arrives, not when commit was pressed.
     */
    private EditText edtUserName, edtYear;
    private RadioButton radio0, radio1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_settting_fragment, container, false);
        edtUserName = (EditText) view.findViewById(R.id.edtUserName);
        edtYear = (EditText) view.findViewById(R.id.edtYear);
        radio0 = (RadioButton) view.findViewById(R.id.radio0);
        radio1 = (RadioButton) view.findViewById(R.id.radio1);

        setTitle(view, "个人设置");
        setBack(view);
        view.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = edtUserName.getText().toString();
                String year = edtYear.getText().toString();
                // Only empty strings are rejected here, so text made of spaces passes and then
                // fails the number parse below if it is in the age box.
                if (!userName.equals("") && !year.equals("")) {
                    showProgressDialog(R.string.progress_title, R.string.progress_message);
                    // The service number comes from MainActivity and is handed to the BaseRequest
                    // constructor.
                    UserInfo info = new UserInfo(MainActivity.getServiceNo(getActivity().getApplicationContext()));
                    info.setUserName(userName);
                    // If radio0 is checked the value is "0"; anything else, including neither
                    // button checked, gives "1".
                    info.setSex(radio0.isChecked() ? "0" : "1");
                    try {
                        // For example, "25" becomes 25, while "abc" or "99999999999" throws; the
                        // dialog opened above must be closed before returning, and the same toast
                        // as the empty case is shown.
                        info.setUserYear(Integer.valueOf(year));
                    } catch (NumberFormatException e) {
                        dissProgressDialog();
                        Utils.Toast(getActivity().getApplicationContext(), "请把信息填写完整");
                        return;
                    }
                    Gson gson = new Gson();
                    // Gson writes fields by their names, so the keys are id, userName, Sex and
                    // userYear, along with inherited request fields; id is never set and so goes
                    // out as 0.
                    String t = gson.toJson(info, UserInfo.class);
                    BaseParam param = new BaseParam();
                    param.putService("USERSIMPLE_SYNC");
                    param.putInfo(t);
                    Utils.setHideInputMethod(getActivity());
                    // The post is asynchronous, and its result reaches CallBack on success or
                    // failure.
                    new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
                } else {
                    Utils.Toast(getActivity().getApplicationContext(), "请把信息填写完整");
                }
            }
        });

        return view;
    }

    @Override
    protected void setData() {

    }


    private class CallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The dialog is dismissed before the view check so it is closed even when the screen
            // is already gone.
            dissProgressDialog();
            // Skips all UI work once the view has been torn down, since the activity and widgets
            // may no longer be usable.
            if (!isDestoryView) {
                // An empty anonymous subclass is enough to call parser; only status and error are
                // read afterwards.
                BaseParser parser = new BaseParser() {
                };
                parser.parser(t);
                //更新个人信息
                if (parser.status == BaseParser.SUCCESS_CODE) {
                    Utils.Toast(getActivity().getApplicationContext(), "更新成功");
                    UsersModel userinfo = new UsersModel();
                    userinfo.setUserName(edtUserName.getText().toString());
                    userinfo.setAge(edtYear.getText().toString());
                    // Leaves the settings screen by popping it off the back stack at once.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    // Concatenating with "" turns a null error into the text "null" instead of
                    // passing null to the toast.
                    Utils.Toast(getActivity().getApplicationContext(), parser.error + "");
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dissProgressDialog();
            if (!isDestoryView) {
                Utils.Toast(mMainActivity, strMsg + "");
            }
        }
    }

    /**
     * Request body for the sync call; the capitalised Sex field means the JSON key is "Sex".
     */
    public static class UserInfo extends BaseRequest {

        public int id;// id int 用户编号
        public String userName;// userName String 用户名
        public String Sex;  //sex String 用户性别
        public int userYear;// userYear int 用户年龄


        /**
         * Either a service number or the activity can be given; both are only forwarded to
         * BaseRequest.
         */
        public UserInfo(String serviceNo) {
            super(serviceNo);
        }

        public UserInfo(MainActivity mainActivity) {
            super(mainActivity);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getSex() {
            return Sex;
        }

        public void setSex(String sex) {
            Sex = sex;
        }

        public int getUserYear() {
            return userYear;
        }

        public void setUserYear(int userYear) {
            this.userYear = userYear;
        }


    }

}
