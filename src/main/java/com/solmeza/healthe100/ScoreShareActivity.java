/*
 * Shows the logged-in user's score with a list of other active family members, and lets the user
 * deduct the sum of per-member amounts from an application-wide score. The same screen carries a
 * profile form: commit validates the fields, packs them into a UserInfo, serializes it with Gson
 * and posts it as a USERSIMPLE_SYNC request. A successful sync copies the edits into the
 * application's shared RegistUserInfo, saves a UsersModel row, and posts the cached registration
 * as USER_LOGIN so LoginCallBack can replace the stored login packet and close the screen. The
 * commit button stays disabled while these requests run.
 */
package com.solmeza.healthe100;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter2;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.net.packets.UserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.zhulin.android.atools.AToolDb;
import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Implements OnClickListener itself, so the action-bar back button, commit, the birth-date button
 * and add_house all go through the single onClick switch.
 */
public class ScoreShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captured once when the activity is created; the age computation and the date-picker defaults
     * read this instance, not a fresh clock at commit time.
     */
    Calendar calendar = Calendar.getInstance();;

    private RegistUserInfo userInfo;
    /**
     * Intent extra "add": true means a new member is being created, so the form is not prefilled,
     * userSeq is not looked up and the request action is "2" instead of "3".
     */
    Boolean add;

    /**
     * Time of the last height or weight range toast; a repeated range error within 3000 ms of it
     * is rejected without a toast. Both checks share this one field.
     */
    private long fTime = 0;
    ImageView local_img;
    TextView local_name;
    EditText et_identification, et_checkid;
    RelativeLayout rl_identification, rl_checkid;
    /**
     * Decides whether the identification and check-id rows are visible and whether their values
     * are sent with the commit.
     */
    private boolean isNeedCheck = false;
    /**
     * The same list instance is handed to the adapter, so the rows shown are whatever initList
     * left here.
     */
    List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
    ListView user_record_listview;
    FamilyUserMenuAdapter2 userAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.score_share);
        userInfo = HEApplication.getInstance().getLoginRegistUserInfo();

        // userSeq is read from HomeActivity only when editing; when adding it keeps its default 0,
        // which is what gets sent.
        add = this.getIntent().getBooleanExtra("add", false);
        if (!add) {
            userSeq = HomeActivity.getUserSeq(this);
        }
        // True only when GENE_enjoy_status is set and either a member is being added or the
        // current user's isCheck is "0". For example, editing a user whose isCheck is "1" gives
        // false, hiding both check rows.
        isNeedCheck = LoginActivity.GENE_enjoy_status && (add || (!add && "0".equals(userInfo.getIsCheck())));
        setupRootLayout();
    }

    private void setupRootLayout() {
        // setViewData runs after setupActionBar, so its title replaces the one set there.
        setupActionBar();
        setupView();
        setViewData();
    }

    /**
     * Rebuilds dataList from the login packet's registered users. With a null list or at most one
     * entry it returns leaving dataList empty; otherwise it skips null entries and keeps only
     * those with status "1" whose userSeq differs from the logged-in user's.
     */
    void initList() {
        dataList.clear();
        List<RegistUserInfo> tmp = HEApplication.getInstance().getLoginPacket().getRegistUserInfos();
        if (tmp == null || tmp.size() <= 1)
            return;
        for (RegistUserInfo registUserInfo : tmp) {
            if (registUserInfo == null)
                continue;
            if (registUserInfo.status.equals("1") && registUserInfo.userSeq != userInfo.userSeq) {
                dataList.add(registUserInfo);
            }
        }

    }

    Button submitShare;

    private UserInfo info;

    TextView scores;
    private void setupView() {
        submitShare = (Button) findViewById(R.id.submitShare);
        submitShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sums the amounts typed into the adapter's per-row EditTexts, skipping null or
                // empty ones; each non-empty entry must be integer text, since parseInt throws
                // otherwise.
                int k = 0;
                for (EditText et : userAdapter.ets) {
                    if (et != null && et.getText() != null && !et.getText().toString().equals("")) {
                        k += Integer.parseInt(et.getText().toString());
                    }
                }
                // The total must be strictly below the current score. Example: score 100 with
                // entries 30 and 20 gives k = 50, so the score becomes 50; entries summing to 100
                // only show the toast and deduct nothing.
                if (k < HEApplication.DEFAULTSCORE) {
                    // DEFAULTSCORE is a static field on HEApplication, so the reduced value
                    // remains for the life of the process and is what the next screen reads.
                    HEApplication.DEFAULTSCORE -= k;
                    scores.setText(HEApplication.DEFAULTSCORE + "");
                } else {
                    Toast.makeText(ScoreShareActivity.this, "积分不够！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        scores = (TextView) findViewById(R.id.scores);
        scores.setText(HEApplication.DEFAULTSCORE + "");
        user_record_listview = (ListView) findViewById(R.id.user_record_listview);
        // The header is added before setAdapter; it takes list position 0, so row positions are
        // one ahead of their dataList index.
        user_record_listview.addHeaderView(LayoutInflater.from(this).inflate(
                R.layout.scoreshare_table_list_header, null));
        // The list is filtered before the adapter is built so the adapter starts with the final
        // rows.
        initList();
        userAdapter = new FamilyUserMenuAdapter2(ScoreShareActivity.this, dataList);
        user_record_listview.setAdapter(userAdapter);

        local_img = (ImageView) findViewById(R.id.local_img);

        // The avatar comes from Utils.getIconByYear using the user's year and sex.
        local_img.setImageResource(Utils.getIconByYear(userInfo.year, userInfo.sex));
        local_name = (TextView) findViewById(R.id.local_name);

        local_name.setText(userInfo.userName);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtYear = (EditText) findViewById(R.id.edtYear);
        edtHeight = (EditText) findViewById(R.id.edtHeight);
        edtWight = (EditText) findViewById(R.id.edtWight);
        edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
        sex = (RadioButton) findViewById(R.id.radio_sex_male);
        blood_sugar = (RadioButton) findViewById(R.id.radio_blood_sugar_yes);
        blood_pressure = (RadioButton) findViewById(R.id.radio_blood_pressure_yes);
        haveHeart = (RadioButton) findViewById(R.id.radio_haveHeart_yes);
        haveCore = (RadioButton) findViewById(R.id.radio_haveCore_yes);

        timePick = (Button) findViewById(R.id.selectBirth);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        timePick.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_id.setText("ID: " + HEApplication.getInstance().getLoginUserInfoPidUser());

        rl_identification = (RelativeLayout) findViewById(R.id.rl_identification);
        et_identification = (EditText) findViewById(R.id.et_identification);
        rl_checkid = (RelativeLayout) findViewById(R.id.rl_checkid);
        et_checkid = (EditText) findViewById(R.id.et_checkid);

        // The identification and check-id rows are shown only when isNeedCheck; otherwise GONE
        // removes them from the layout entirely.
        if (isNeedCheck) {
            rl_identification.setVisibility(View.VISIBLE);
            rl_checkid.setVisibility(View.VISIBLE);

        } else {
            rl_identification.setVisibility(View.GONE);
            rl_checkid.setVisibility(View.GONE);
        }

    }

    private EditText edtUserName, edtYear, edtHeight, edtWight, edtMobileNumber;
    private RadioButton sex;
    private RadioButton blood_sugar, blood_pressure, haveHeart, haveCore;
    private Button timePick, btnCommit;
    TextView tv_id;

    /**
     * Prefills the form from the shared userInfo when editing. It returns early with blank fields
     * when userInfo is null or a member is being added.
     */
    protected void setViewData() {
        getActivityHelper().setActionBarTitle("积分互赠");
        if (null == userInfo) {

            return;
        }
        if (add) {

            return;
        }
        if (!TextUtils.isEmpty(userInfo.userName)) {
            edtUserName.setText(userInfo.userName);
            edtUserName.setEnabled(true);
            edtUserName.setSelection(userInfo.userName.length());
            if (StringHelper.isText(userInfo.birthDate)) {
                // Dots become dashes so the text has the same dash-separated shape that onDateSet
                // writes and the selectBirth branch splits, e.g. "1980.05.01" becomes
                // "1980-05-01".
                edtYear.setText(userInfo.birthDate.replace('.', '-'));
            } else {
                edtYear.setText("");
            }
            edtHeight.setText(userInfo.height + "");
            edtWight.setText(userInfo.weight + "");
            // Each setSelection places the cursor after the prefilled text.
            edtHeight.setSelection(userInfo.height.length());
            edtWight.setSelection(userInfo.weight.length());
            edtMobileNumber.setText(userInfo.mobiePhone + "");
            edtMobileNumber.setSelection(userInfo.mobiePhone.length());
            if (isNeedCheck) {
                et_identification.setText("");
                et_checkid.setText("");
            }
            // Each yes/no radio pair is set on both buttons explicitly. A flag counts as yes only
            // when it equals "1" (or GENTLEMEN for sex); any other value checks the "no" or female
            // button.
            boolean man = userInfo.sex.equals(GlobalConstant.GENTLEMEN);
            RadioButton women = (RadioButton) findViewById(R.id.radio_sex_female);
            if (man) {
                sex.setChecked(true);
                women.setChecked(false);
            } else {
                sex.setChecked(false);
                women.setChecked(true);
            }
            boolean sugar = userInfo.haveBloodSugar.equals("1");
            RadioButton sugarNot = (RadioButton) findViewById(R.id.radio_blood_sugar_no);
            if (sugar) {
                blood_sugar.setChecked(true);
                sugarNot.setChecked(false);
            } else {
                blood_sugar.setChecked(false);
                sugarNot.setChecked(true);
            }
            boolean highPressure = userInfo.haveBloodPress.equals("1");
            RadioButton highPressureNot = (RadioButton) findViewById(R.id.radio_blood_pressure_no);
            if (highPressure) {
                blood_pressure.setChecked(true);
                highPressureNot.setChecked(false);
            } else {
                blood_pressure.setChecked(false);
                highPressureNot.setChecked(true);
            }
            boolean heartIll = userInfo.haveHeart.equals("1");
            RadioButton heartIllNot = (RadioButton) findViewById(R.id.radio_haveHeart_no);
            if (heartIll) {
                haveHeart.setChecked(true);
                heartIllNot.setChecked(false);
            } else {
                haveHeart.setChecked(false);
                heartIllNot.setChecked(true);
            }
            boolean heartCore = userInfo.haveCore.equals("1");
            RadioButton heartCoreNot = (RadioButton) findViewById(R.id.radio_haveCore_no);
            if (heartCore) {
                haveCore.setChecked(true);
                heartCoreNot.setChecked(false);
            } else {
                haveCore.setChecked(false);
                heartCoreNot.setChecked(true);
            }

        } else {
            // Without a stored user name only the name and check fields are cleared; the other
            // fields keep their layout defaults.
            edtUserName.setText("");
            edtUserName.setEnabled(true);
            if (isNeedCheck) {
                et_identification.setText("");
                et_checkid.setText("");
            }
        }
    }

    private void setupActionBar() {
        // The left button reports clicks to this activity's onClick, where actionbar_left_btn
        // finishes it.
        getActivityHelper().setActionBarTitle("个人设置");
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    /**
     * Sent as the member's userSeq on commit; 0 unless it was read in onCreate.
     */
    private int userSeq;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left_btn: {
            finish();
        }
            break;
        case R.id.btnCommit: {
            // 提交
            btnCommit.setEnabled(false);
            String userName = edtUserName.getText().toString();
            String year = edtYear.getText().toString();
            String height = edtHeight.getText().toString();
            String weight = edtWight.getText().toString();
            String mobiePhone = edtMobileNumber.getText().toString();

            // Checks run in order: required fields, birth date present, birth date before today,
            // height range, weight range, phone format, network, then age parsing; the first
            // failure wins.
            if (userName.equals("") || weight.equals("") || height.equals("")) {
                Utils.Toast(ScoreShareActivity.this, "请把信息填写完整");
                btnCommit.setEnabled(true);
                return;
            }
            if (year.equals("")) {
                Utils.Toast(ScoreShareActivity.this, "请填写出生年月");
                btnCommit.setEnabled(true);
                return;
            }
            // Compares the entered date with today's yyyy-MM-dd text; a true result rejects the
            // date.
            if (DateTimeFormatter.compareDate2(year, getCurrentYear())) {
                Utils.Toast(ScoreShareActivity.this, "出生日期必须小于今天的日期");
                btnCommit.setEnabled(true);
                return;
            }
            float xt = StringHelper.string2Float(height);
            // Height must lie in (0, 255]. Example: bad input at 0 s shows the toast and sets
            // fTime, a retry at 2 s returns silently, a retry at 4 s shows the toast again.
            if (xt <= 0 || xt > 255) {
                if (System.currentTimeMillis() - fTime < 3000L) {
                    btnCommit.setEnabled(true);
                    return;
                } else {
                    fTime = System.currentTimeMillis();
                    btnCommit.setEnabled(true);
                    Utils.Toast(ScoreShareActivity.this, "请输入身高不超过250厘米");
                    return;
                }
            }

            float xw = StringHelper.string2Float(weight);
            if (xw <= 0 || xw > 255) {
                if (System.currentTimeMillis() - fTime < 3000L) {
                    btnCommit.setEnabled(true);
                    return;
                } else {
                    fTime = System.currentTimeMillis();
                    Utils.Toast(ScoreShareActivity.this, "请输入体重不超过250公斤");
                    btnCommit.setEnabled(true);
                    return;
                }
            }
            // The phone is optional; when given it must pass either isMobile or isPhone.
            if (!mobiePhone.equals("")) {
                if (!(isMobile(mobiePhone) || isPhone(mobiePhone))) {
                    Utils.Toast(ScoreShareActivity.this, "请填写正确的电话号码");
                    btnCommit.setEnabled(true);
                    return;
                }
            }
            if (!HttpHelper.isNetWorkAvailable(ScoreShareActivity.this)) {
                Utils.Toast(ScoreShareActivity.this, "添加成员，请连接网络");
                // Without a network it asks the application to enable Wi-Fi and mobile data and
                // stops; the user must commit again.
                HEApplication.getInstance().settingWifi(true);
                HEApplication.getInstance().settingMobile(true);
                btnCommit.setEnabled(true);
                return;
            }

            int age;
            try {
                // Age is the calendar year minus the first four characters of the date text,
                // ignoring month and day. Text shorter than four characters or with a non-numeric
                // prefix throws a RuntimeException, which is caught and treated as a missing birth
                // date.
                String old = year.substring(0, 4);
                age = calendar.get(Calendar.YEAR) - (Integer.parseInt(old));
            } catch (RuntimeException e) {
                Utils.Toast(ScoreShareActivity.this, "请填写出生年月");
                btnCommit.setEnabled(true);
                return;
            }

            // The service number goes both to the constructor and to setServiceNo.
            info = new UserInfo(HomeActivity.getServiceNo(this));

            String serviceNo = HomeActivity.getServiceNo(this);
            info.setServiceNo(serviceNo);
            info.setUserSeq(userSeq);
            info.setUserName(userName);
            // Sex defaults to BEAUTY and becomes GENTLEMEN only when the male button is checked.
            String sexselect = GlobalConstant.BEAUTY;
            if (sex.isChecked()) {
                sexselect = GlobalConstant.GENTLEMEN;
            }
            info.setSex(sexselect);
            info.setUserYear(age);
            info.setBirthDate(year);

            info.setHeight(height);
            info.setWeight(weight);
            info.setMobiePhone(mobiePhone);
            // Card ID and serial number are trimmed and sent only when the check rows are visible.
            if (isNeedCheck) {
                info.setCardId(et_identification.getText().toString().trim());
                info.setSerialNumber(et_checkid.getText().toString().trim());
            }
            info.SetHaveBloodSugar(blood_sugar.isChecked() ? "1" : "0");
            info.SetHaveBloodPress(blood_pressure.isChecked() ? "1" : "0");
            info.SetHaveHeart(haveHeart.isChecked() ? "1" : "0");
            info.SetHaveCore(haveCore.isChecked() ? "1" : "0");
            // Action "2" marks an added member and "3" an update; status is always "1" here.
            if (add) {
                info.SetAction("2");
            } else {
                info.SetAction("3");
            }
            info.SetStatus("1");
            info.SetMemo(null);

            Gson gson = new Gson();
            // Gson serializes UserInfo by its fields, and the resulting string becomes the info
            // part of the USERSIMPLE_SYNC parameters.
            String json = gson.toJson(info, UserInfo.class);
            System.out.println(json);

            BaseParam param = new BaseParam();
            param.putService("USERSIMPLE_SYNC");
            param.putInfo(json);

            // The soft keyboard is hidden before the asynchronous post; the result arrives in
            // CallBack.
            Utils.setHideInputMethod(this);
            AToolHttp http = new AToolHttp();
            http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
        }
            break;
        case R.id.selectBirth: {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // Month is written as month + 1 without zero padding, so choosing March 5
                    // produces text ending in "-3-5".
                    edtYear.setText(new StringBuilder().append(year).append("-")
                            .append((month + 1)).append("-").append(dayOfMonth).toString());
                }
            };
            if (edtYear.getText().toString().trim() != null) {
                // When adding or when the field is empty, the picker opens on year 1960 with the
                // current month and day.
                if (add || TextUtils.isEmpty(edtYear.getText().toString().trim())) {
                    DatePickerDialog dialog = new DatePickerDialog(this, dateListener, 1960,
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                } else {
                    DatePickerDialog dialog;
                    try {
                        // The text is split on "-" into year, month and day; month minus one
                        // because DatePickerDialog months start at 0. A missing part or
                        // non-numeric value throws and falls back to the 1960 default.
                        String year_data = edtYear.getText().toString().trim().split("-")[0];
                        String month_data = edtYear.getText().toString().trim().split("-")[1];
                        String day_data = edtYear.getText().toString().trim().split("-")[2];
                        dialog = new DatePickerDialog(this, dateListener,
                                Integer.parseInt(year_data), Integer.parseInt(month_data) - 1,
                                Integer.parseInt(day_data));
                    } catch (RuntimeException e) {
                        dialog = new DatePickerDialog(this, dateListener, 1960,
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                    dialog.show();
                }
            }
        }
            break;
        case R.id.add_house:
            // Opens PersonalUserActivity in add mode via the "add" extra.
            Intent intent = new Intent(this, PersonalUserActivity.class);
            intent.putExtra("add", true);
            startActivity(intent);

            break;
        }
    }

    /**
     * Returns today's full date as yyyy-MM-dd using the default locale and time zone, for
     * comparison with the entered birth date.
     */
    private String getCurrentYear() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Accepts exactly 11 digits starting with 1 followed by a digit from 3 to 9.
     */
    public boolean isMobile(String mobile) {
        String regex = "^[1][3-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(mobile);
        return match.matches() ? true : false;
    }

    /**
     * Strings longer than nine characters must be 0, then 2 or 3 digits, then 5 to 10 digits;
     * shorter ones must be a non-zero digit followed by 5 to 8 digits. For example "12345678"
     * passes the second pattern, while "0123" fails it because it starts with 0.
     */
    public boolean isPhone(String phone) {
        Pattern pattern1 = Pattern.compile("^[0][0-9]{2,3}[0-9]{5,10}$");
        Pattern pattern2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        if (phone.length() > 9) {
            return pattern1.matcher(phone).matches() ? true : false;
        } else {
            return pattern2.matcher(phone).matches() ? true : false;
        }
    }

    /**
     * Removes every character in the bracket class, which includes ASCII and full-width
     * punctuation, the underscore and the space, then trims. For example "a b!c" becomes "abc".
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=_|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Handles the USERSIMPLE_SYNC response posted from the commit branch.
     */
    private class CallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // An anonymous subclass is used only to reach BaseParser's parser method and its
            // status and error fields.
            BaseParser parser = new BaseParser() {
            };

            parser.parser(content);
            if (parser.status == BaseParser.SUCCESS_CODE) {

                // Copies the submitted values into the application's shared RegistUserInfo so
                // other screens see the edit without reloading.
                if (userInfo != null) {
                    userInfo.setUserName(info.getUserName());
                    userInfo.setBirthDate(info.getBirthDate());
                    userInfo.setHeight(info.getHeight());

                    userInfo.setWeight(info.getWeight());
                    userInfo.setMobileNumber(info.getMobiePhone() + "");
                    userInfo.setSex(info.getSex());
                    userInfo.setHaveBloodSugar(info.GetHaveBloodSugar());
                    userInfo.setHaveBloodPress(info.GetHaveBloodPress());
                    userInfo.setHaveHeart(info.GetHaveHeart());
                    userInfo.setHaveCore(info.GetHaveCore());

                }

                // Stores the name text and the birth-date text, as age, in the local AToolDb.
                UsersModel userinfo = new UsersModel();
                userinfo.setUserName(edtUserName.getText().toString());
                userinfo.setAge(edtYear.getText().toString());
                AToolDb mDb = HEApplication.getInstance().mAToolDb;
                mDb.save(userinfo);

                // log in again with the cached registration data to refresh the login packet
                String jsonString = JSONCacheFile.readCache(ScoreShareActivity.this,
                        RegistNewModel.class.getSimpleName());
                System.out.println("agin login param ):  " + jsonString);
                // The cached registration is read with fastjson and re-serialized with Gson before
                // being posted; the commit button stays disabled until LoginCallBack runs.
                RegistNewModel registNewModel = JSON.parseObject(jsonString, RegistNewModel.class);
                Gson gson = new Gson();
                String json = gson.toJson(registNewModel, RegistNewModel.class);

                BaseParam param = new BaseParam();
                param.putService("USER_LOGIN");
                param.putInfo(json);
                AToolHttp http = new AToolHttp();
                http.post("http://203.0.113.10:29203/api/mCloud?", param, new LoginCallBack());
            } else {
                String error = parser.error;
                try {
                    // Server errors arrive URL-encoded and are decoded as UTF-8. One exact
                    // message, about the member quota being zero, gets its own toast; any other is
                    // shown as decoded.
                    String urlError = URLDecoder.decode(error, "UTF-8");
                    Log.e("PersionalUser", "urlError=" + urlError);
                    if (urlError.equals("可创建家庭成员数量为0")) {
                        Utils.Toast(getApplicationContext(), "不能再添加家庭成员了");
                    } else {
                        Utils.Toast(getApplicationContext(), "" + urlError);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                btnCommit.setEnabled(true);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            btnCommit.setEnabled(true);
            Utils.Toast(ScoreShareActivity.this, "提交超时");
        }
    }
    /**
     * Handles the USER_LOGIN response. The packet is parsed with fastjson and its errorCode is
     * compared as text with SUCCESS_CODE.
     */
    private class LoginCallBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String content) {

            LoginPacket packet = JSON.parseObject(content, LoginPacket.class);
            if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
                // On success the fresh packet replaces the application's login packet before the
                // screen closes.
                HEApplication.getInstance().setLoginPacket(packet);
                Utils.Toast(ScoreShareActivity.this, "提交成功");
                // DB
                LocalUserLoginInfo msg = new LocalUserLoginInfo();
                // The local login row is updated with the raw response only when that service
                // number is already stored; no row is inserted otherwise.
                if (LocalUserLoginInfoTable.getInstance().searchServiceNo(
                        packet.getServiceNo())) {
                    msg.setLocalServiceNo(packet.getServiceNo());
                    LocalUserLoginInfoTable.getInstance().upadte(msg, content);
                }
                btnCommit.setEnabled(true);
                ScoreShareActivity.this.finish();
            } else {
                btnCommit.setEnabled(true);
                String error = packet.getErrorMsg();
                try {
                    URLDecoder.decode(error, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            super.onSuccess(content);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            btnCommit.setEnabled(true);
            // A failed re-login marks the application as logged out, although the profile sync
            // itself already succeeded.
            HEApplication.getInstance().setLogin(false);
            Utils.Toast(ScoreShareActivity.this, "提交超时");
        }

    }
    /**
     * Builds a SEND_BMI request with height and weight as given and send way "1". The userSeq
     * comes from HomeActivity, not the activity's userSeq field, so it stays unchanged even when
     * adding. The response goes to CallUpdateBack.
     */
    public void UpdateBMIRequest(String height, String weight){
        String serviceNo = HomeActivity.getServiceNo(this);
        int userSeq = HomeActivity.getUserSeq(this);
        BMIUpdateRequestModel model = new BMIUpdateRequestModel();
        model.setServiceNo(serviceNo);
        model.setUserSeq(userSeq);
        model.setHeight(height);
        model.setWeight(weight);
        model.setSendWay("1");
        //发送请求
        Gson gson = new Gson();
        String json = gson.toJson(model, BMIUpdateRequestModel.class);
        BaseParam param = new BaseParam();
        param.putService("SEND_BMI");
        param.putInfo(json);
       Log.i("PersionalUser","RequestSendString="+json);
        AToolHttp http = new AToolHttp();
        http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallUpdateBack());
    }
    /**
     * Only forwards both outcomes to the AjaxCallBack base class, so the result is not shown to
     * the user.
     */
    private class CallUpdateBack extends AjaxCallBack<String> {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }
    /**
     * Plain holder serialized by Gson for SEND_BMI; Gson reads the fields directly, so these field
     * names become the JSON keys.
     */
    private class BMIUpdateRequestModel {

        private String serviceNo;
        private int userSeq;
        private String sendWay;
        private String weight;
        private String height;


        public String getServiceNo() {
            return serviceNo;
        }

        public void setServiceNo(String serviceNo) {
            this.serviceNo = serviceNo;
        }

        public int getUserSeq() {
            return userSeq;
        }

        public void setUserSeq(int userSeq) {
            this.userSeq = userSeq;
        }

        public String getSendWay() {
            return sendWay;
        }

        public void setSendWay(String sendWay) {
            this.sendWay = sendWay;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }
    }
}
