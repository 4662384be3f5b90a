/*
 * Lets the user edit a personal health profile and send it to a remote service. onCreateView binds
 * the form, a birth-date picker and a commit button; setData fills the form from the
 * RegistUserInfo handed in through setUserName, so that call must come first. On commit the inputs
 * are validated, copied into a UserInfo request, serialized with Gson and posted as the info
 * parameter of a USERSIMPLE_SYNC call. CallBack then dismisses the progress dialog and, on a
 * success status, stores the name and birth text locally and restarts at LoginActivity.
 */
package com.solmeza.healthe100.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.LoginActivity;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.UsersModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.Utils;

import java.util.Calendar;

import net.zhulin.android.atools.AToolDb;
import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class FmSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each of these is the male or "yes" button of a two-button group; its checked state alone
     * decides the value sent, so the paired button is not kept in a field.
     */
    private RadioButton sex;
    private RadioButton blood_sugar;
    private RadioButton blood_pressure;
    private RadioButton haveHeart;
    private RadioButton haveCore;

    private EditText edtUserName;
    /**
     * Holds the full birth date as "year.month.day" text, not just a year; the commit handler
     * reads its first four characters as the year.
     */
    private EditText edtYear;
    private EditText edtHeight;
    private EditText edtWight;

    /**
     * Profile used to prefill the form; it is stored by setUserName and read only by setData.
     */
    private RegistUserInfo userInfo;
    View view;
    /**
     * Captured once when the fragment is created; it seeds the picker's starting date and gives
     * the current year used for the age.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fm_settting_fragment, container, false);
        // setupActionBar looks up views in view, so it must run after the inflate above.
        setupActionBar();
        edtUserName = (EditText) view.findViewById(R.id.edtUserName);
        edtYear = (EditText) view.findViewById(R.id.edtYear);
        edtHeight = (EditText) view.findViewById(R.id.edtHeight);
        edtWight = (EditText) view.findViewById(R.id.edtWight);

        sex = (RadioButton) view.findViewById(R.id.radio_sex_male);
        blood_sugar = (RadioButton) view.findViewById(R.id.radio_blood_sugar_yes);
        blood_pressure = (RadioButton) view.findViewById(R.id.radio_blood_pressure_yes);
        haveHeart = (RadioButton) view.findViewById(R.id.radio_haveHeart_yes);
        haveCore = (RadioButton) view.findViewById(R.id.radio_haveCore_yes);

        Button timePick = (Button) view.findViewById(R.id.selectBirth);
        timePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1; picking day 5 of the third
                        // month of year Y writes "Y.3.5", whose four-character prefix is the year
                        // that the commit handler parses.
                        edtYear.setText(new StringBuilder().append(year)
                                .append(".").append((monthOfYear + 1)).append(".")
                                .append(dayOfMonth));
                    }
                };
                // The picker always opens on the date held in calendar, not on the date already
                // shown in edtYear.
                Dialog dialog = new DatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();
            }
        });
        view.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = edtUserName.getText().toString();
                String year = edtYear.getText().toString();
                String height = edtHeight.getText().toString();
                String weight = edtWight.getText().toString();
                // Name, height and weight must be non-empty; text made only of spaces passes this
                // check.
                if (userName.equals("") || weight.equals("") || height.equals("")) {
                    Utils.Toast(getActivity().getApplicationContext(), "请把信息填写完整");
                    return;
                }
                if (year.equals("")) {
                    Utils.Toast(getActivity().getApplicationContext(), "请填写出生年月");
                    return;
                }

                // Age is the calendar year minus the four-character prefix of the birth text,
                // ignoring month and day. Text shorter than four characters throws
                // StringIndexOutOfBoundsException and a non-numeric prefix throws
                // NumberFormatException; both are caught as RuntimeException.
                int age;
                try {
                    String old = year.substring(0, 4);
                    age = calendar.get(Calendar.YEAR) - Integer.parseInt(old);
                } catch (RuntimeException e) {
                    Utils.Toast(getActivity().getApplicationContext(), "请填写出生年月");
                    return;
                }
                // Height must be a whole number: "170" becomes 170, while "170.5" or "170cm" is
                // rejected. Weight gets no such check and is sent as typed.
                int heightValue;
                try {
                    heightValue = Integer.parseInt(height);
                } catch (NumberFormatException e) {
                    Utils.Toast(getActivity().getApplicationContext(), "请把信息填写完整");
                    return;
                }
                // Both CallBack methods dismiss this dialog, so it stays up until the request
                // below answers or fails.
                showProgressDialog(R.string.progress_title, R.string.progress_message);
                UserInfo info = new UserInfo(MainActivity.getServiceNo(getActivity().getApplicationContext()));
                String serviceNo = MainActivity.getServiceNo(getActivity());
                int userSeq = MainActivity.getUserSeq(getActivity());
                info.setServiceNo(serviceNo);
                info.setUserSeq(userSeq);
                info.setUserName(userName);
                // An unchecked male button means the female button is selected, so the value sent
                // is BEAUTY.
                String sexselect = GlobalConstant.GENTLEMEN;
                if (sex.isChecked()) {
                    sexselect = GlobalConstant.GENTLEMEN;
                } else {
                    sexselect = GlobalConstant.BEAUTY;
                }
                info.setSex(sexselect);
                info.setUserYear(age);
                info.setBirthDate(year);
                info.SetHeight(heightValue);
                info.SetWeight(weight);
                // Each health flag is sent as "1" when its "yes" button is checked and "0"
                // otherwise, the same "1" that setData tests for.
                info.SetHaveBloodSugar(blood_sugar.isChecked() ? "1" : "0");
                info.SetHaveBloodPress(blood_pressure.isChecked() ? "1" : "0");
                info.SetHaveHeart(haveHeart.isChecked() ? "1" : "0");
                info.SetHaveCore(haveCore.isChecked() ? "1" : "0");
                // Action, status and memo get fixed values for this call; with a default Gson the
                // null memo is left out of the JSON.
                info.SetAction("3");
                info.SetStatus("1");
                info.SetMemo(null);
                Gson gson = new Gson();
                // Gson takes the JSON keys from the field names of UserInfo and its superclass, so
                // renaming a field changes what the server receives.
                String string = gson.toJson(info, UserInfo.class);
                System.out.println(string);
                BaseParam param = new BaseParam();
                param.putService("USERSIMPLE_SYNC");
                param.putInfo(string);
                // The soft keyboard is hidden before the request goes out.
                Utils.setHideInputMethod(getActivity());
                AToolHttp http = new AToolHttp();
                // The response or failure of this post is delivered to CallBack.
                http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
                // url rebuilds the same address with param as a query string, only to be printed
                // below.
                String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);


                System.out.println("URL:" + url);
            }
        });
        return view;
    }

    /**
     * Titles the compat action bar and shows its left button as a back button handled by onClick.
     */
    private void setupActionBar() {
        ((TextView) view.findViewById(R.id.actionbar_compat_text)).setText("个人设置");
        Button btn = (Button) view.findViewById(R.id.actionbar_left_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText("返回");
        btn.setOnClickListener(this);
    }

    /**
     * Stores the whole profile, not just a name; it must be called before setData, which reads
     * userInfo's fields.
     */
    public void setUserName(RegistUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected void setData() {
        if (!TextUtils.isEmpty(userInfo.userName)) {
            edtUserName.setText(userInfo.userName);
            edtUserName.setEnabled(true);
            edtYear.setText(new StringBuilder().append(userInfo.birthDate));
            edtHeight.setText(new StringBuilder().append(userInfo.height));
            edtWight.setText(new StringBuilder().append(userInfo.weight));
            boolean man = false;
            // sex and the four flag fields must be non-null here, since equals is called on each;
            // any sex other than GENTLEMEN checks the female button.
            if (userInfo.sex.equals(GlobalConstant.GENTLEMEN)) {
                man = true;
            }
            // Both buttons of each pair are set explicitly, so the form matches the profile
            // whatever the layout's default selection was.
            RadioButton women = (RadioButton) view.findViewById(R.id.radio_sex_female);
            if (man) {
                sex.setChecked(true);
                women.setChecked(false);
            } else {
                sex.setChecked(false);
                women.setChecked(true);
            }
            boolean sugar = false;
            // Only "1" counts as yes; any other value checks the "no" button. The same pattern
            // repeats below for pressure, heart and core.
            if (userInfo.haveBloodSugar.equals("1")) {
                sugar = true;
            }
            RadioButton sugarNot = (RadioButton) view.findViewById(R.id.radio_blood_sugar_no);
            if (sugar) {
                blood_sugar.setChecked(true);
                sugarNot.setChecked(false);
            } else {
                blood_sugar.setChecked(false);
                sugarNot.setChecked(true);
            }

            boolean highPressure = false;
            if (userInfo.haveBloodPress.equals("1")) {
                highPressure = true;
            }
            RadioButton highPressureNot = (RadioButton) view.findViewById(R.id.radio_blood_pressure_no);
            if (highPressure) {
                blood_pressure.setChecked(true);
                highPressureNot.setChecked(false);
            } else {
                blood_pressure.setChecked(false);
                highPressureNot.setChecked(true);
            }

            boolean heartIll = false;
            if (userInfo.haveHeart.equals("1")) {
                heartIll = true;
            }
            RadioButton heartIllNot = (RadioButton) view.findViewById(R.id.radio_haveHeart_no);
            if (heartIll) {
                haveHeart.setChecked(true);
                heartIllNot.setChecked(false);
            } else {
                haveHeart.setChecked(false);
                heartIllNot.setChecked(true);
            }

            boolean heartCore = false;
            if (userInfo.haveCore.equals("1")) {
                heartCore = true;
            }
            RadioButton heartCoreNot = (RadioButton) view.findViewById(R.id.radio_haveCore_no);
            if (heartCore) {
                haveCore.setChecked(true);
                heartCoreNot.setChecked(false);
            } else {
                haveCore.setChecked(false);
                heartCoreNot.setChecked(true);
            }
        } else {
            edtUserName.setText("");
            edtUserName.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action-bar back button is routed here; it pops this fragment off the back stack
        // at once.
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }

    /**
     * Handles the profile post; both paths dismiss the progress dialog first, even when the view
     * is gone.
     */
    private class CallBack extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            dissProgressDialog();
            // Views and the activity are touched only while isDestoryView is false.
            if (!isDestoryView) {
                BaseParser parser = new BaseParser() {
                };
                // After parser(content), the status and error fields of the parser decide which
                // branch runs.
                parser.parser(content);
                if (parser.status == BaseParser.SUCCESS_CODE) {
                    Utils.Toast(getActivity().getApplicationContext(), "更新成功");
                    // The local record keeps the name and the raw birth-date text as age, not the
                    // computed age.
                    UsersModel userinfo = new UsersModel();
                    userinfo.setUserName(edtUserName.getText().toString());
                    userinfo.setAge(edtYear.getText().toString());
                    AToolDb db = ((HEApplication) getActivity().getApplication()).mAToolDb;
                    db.save(userinfo);
                    // After a successful update the app opens LoginActivity and closes the current
                    // activity.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    // Concatenating with "" turns error into a String, so a null shows as the text
                    // "null".
                    Utils.Toast(getActivity().getApplicationContext(), parser.error + "");
                }
            }
        }

        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            super.onFailure(error, errorNo, strMsg);
            dissProgressDialog();
            if (!isDestoryView) {
                // Uses mMainActivity as the context, where onSuccess uses the application context.
                Utils.Toast(mMainActivity, strMsg + "");
            }
        }
    }

    /**
     * Request body for USERSIMPLE_SYNC; Gson serializes these public fields directly, so their
     * names are the JSON keys and the getters and setters play no part in the JSON.
     */
    public static class UserInfo extends BaseRequest {
        public String userName;
        /**
         * Filled by setSex, so the sex value travels under the key userSex.
         */
        public String userSex;
        /**
         * Age in whole years, as worked out by the commit handler.
         */
        public int userYear;
        /**
         * Birth text exactly as shown in edtYear, such as "year.month.day" from the picker.
         */
        public String birthDate;
        public int height;
        public String weight;
        /**
         * These four hold "1" or "0" as set from the "yes" buttons.
         */
        public String haveBloodSugar;
        public String haveBloodPress;
        public String haveHeart;
        public String haveCore;
        public String action;
        public String status;
        public String memo;

        /**
         * Both constructors defer to BaseRequest; the commit handler uses the service-number form.
         */
        public UserInfo(String serviceNo) {
            super(serviceNo);
        }

        public UserInfo(MainActivity mainActivity) {
            super(mainActivity);
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getSex() {
            return userSex;
        }

        public void setSex(String sex) {
            this.userSex = sex;
        }

        public int getUserYear() {
            return userYear;
        }

        public void setUserYear(int userYear) {
            this.userYear = userYear;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public int GetHeight() {
            return height;
        }

        public void SetHeight(int height) {
            this.height = height;
        }

        public String GetWeight() {
            return weight;
        }

        public void SetWeight(String weight) {
            this.weight = weight;
        }

        public String GetHaveBloodSugar() {
            return haveBloodSugar;
        }

        public void SetHaveBloodSugar(String haveBloodSug) {
            this.haveBloodSugar = haveBloodSug;
        }

        public String GetHaveBloodPress() {
            return haveBloodPress;
        }

        public void SetHaveBloodPress(String haveBloodPress) {
            this.haveBloodPress = haveBloodPress;
        }

        public String GetHaveHeart() {
            return haveHeart;
        }

        public void SetHaveHeart(String haveHeart) {
            this.haveHeart = haveHeart;
        }

        public String GetHaveCore() {
            return haveCore;
        }

        public void SetHaveCore(String haveCore) {
            this.haveCore = haveCore;
        }

        public String GetAction() {
            return action;
        }

        public void SetAction(String action) {
            this.action = action;
        }

        public String GetStatus() {
            return status;
        }

        public void SetStatus(String status) {
            this.status = status;
        }

        public String GetMemo() {
            return memo;
        }

        public void SetMemo(String memo) {
            this.memo = memo;
        }
    }
}
