/*
 * Shows a grid of privacy toggles and keeps the user's choices as one delimited string. There are
 * six data categories, and each has visible/hidden pairs for up to four audience columns. On
 * creation the screen reads that string from the "config" preferences under a per-user key. If it
 * is absent, it falls back to item3 of the login info; if that is also empty, it builds an
 * all-visible default and stores it at once. Parsing the string sets each pair's highlighted
 * background and the matching code field, and taps on a pair change the same field and
 * backgrounds. The commit button rebuilds the string from the code fields and posts it with the
 * user id as JSON; only when the server reports success is the local copy overwritten.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * The activity is its own click listener: every toggle, the commit button and the action bar back
 * button arrive in onClick, which dispatches on the view id. The String code fields are what gets
 * stored and sent. The backgrounds only show them, so any new toggle must set both its field and
 * its pair's backgrounds to stay consistent.
 */
public class SecretSettingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Tag for most Log.e calls in this class; requestCommit and the callback also log under their
     * own literal tags.
     */
    private static final String TAG = "SecretSettingActivity";

    /**
     * The button that triggers requestCommit; it is the only path that sends anything to the
     * server.
     */
    private TextView commiTextView;
    /**
     * The last privacy string built by requestCommit. It is held in a field so the success
     * callback can save exactly that string. It stays empty until the first commit, and each later
     * commit replaces it before its request is sent.
     */
    private String privacycommit = "";
    /**
     * Visible buttons of the basic info category, one per audience column: home, friend, doctor
     * and stranger. In each pair the selected button gets shape_indicator_focus and its partner
     * gets shape_indicator_normal.
     */
    private TextView basicInfohomeVisible, basicInfofriendVisible,
            basicInfodoctorVisible, basicInfostrangerVisible;
    /**
     * Hidden partners of the basic info buttons above, in the same column order; exactly one
     * button of each pair is highlighted after setupView or any tap.
     */
    private TextView basicInfohomeinVisible, basicInfofriendinVisible,
            basicInfodoctorinVisible, basicInfostrangerinVisible;
    /**
     * Current basic info codes, written as position:flag. The position is 1 to 4 for the home,
     * friend, doctor and stranger column, and flag 0 means visible while 1 means hidden; for
     * example "3:1" hides from the doctor column. Only setupView and onClick assign these fields,
     * so they are null until setupView has run.
     */
    private String basicInfohomeIsVisible, basicInfofriendIsVisible,
            basicInfodoctorIsVisible, basicInfostrangerIsVisible;

    /**
     * Visible buttons of the family category, in the same home, friend, doctor and stranger column
     * order as the basic info row.
     */
    private TextView familyhomeVisible, familyfriendVisible,
            familydoctorVisible, familystrangerVisible;
    /**
     * Hidden partners of the family visible buttons, paired by column.
     */
    private TextView familyhomeinVisible, familyfriendinVisible,
            familydoctorinVisible, familystrangerinVisible;
    /**
     * Family codes in the position:flag form; the parser fills them from the MYFAMILY segment and
     * onClick overwrites them on each tap.
     */
    private String familyhomeIsVisible, familyfriendIsVisible,
            familydoctorIsVisible, familystrangerIsVisible;

    /**
     * Visible buttons of the friend category, one per audience column.
     */
    private TextView friendhomeVisible, friendfriendVisible,
            frienddoctorVisible, friendstrangerVisible;
    /**
     * Hidden partners of the friend visible buttons, paired by column.
     */
    private TextView friendhomeinVisible, friendfriendinVisible,
            frienddoctorinVisible, friendstrangerinVisible;
    /**
     * Friend codes, filled from the MYFRIEND segment; like every code field they keep their
     * position digit fixed and only the flag changes between 0 and 1.
     */
    private String friendhomeIsVisible, friendfriendIsVisible,
            frienddoctorIsVisible, friendstrangerIsVisible;

    /**
     * Visible buttons of the doctor category, one per audience column.
     */
    private TextView doctorhomeVisible, doctorfriendVisible,
            doctordoctorVisible, doctorstrangerVisible;
    /**
     * Hidden partners of the doctor visible buttons, paired by column.
     */
    private TextView doctorhomeinVisible, doctorfriendinVisible,
            doctordoctorinVisible, doctorstrangerinVisible;
    /**
     * Doctor codes, filled from the MYDOCTOR segment and written back in that segment on commit.
     */
    private String doctorhomeIsVisible, doctorfriendIsVisible,
            doctordoctorIsVisible, doctorstrangerIsVisible;

    /**
     * Visible buttons of the measurement data category, one per audience column.
     */
    private TextView measurementdatahomeVisible, measurementdatafriendVisible,
            measurementdatadoctorVisible, measurementdatastrangerVisible;
    /**
     * Hidden partners of the measurement data visible buttons, paired by column.
     */
    private TextView measurementdatahomeinVisible,
            measurementdatafriendinVisible, measurementdatadoctorinVisible,
            measurementdatastrangerinVisible;
    /**
     * Measurement data codes, filled from the MYDATA segment; their four values form that segment
     * when the string is rebuilt.
     */
    private String measurementdatahomeIsVisible,
            measurementdatafriendIsVisible,
            measurementdatadoctorIsVisible,
            measurementdatastrangerIsVisible;

    /**
     * The comment category has a single pair rather than four columns.
     */
    private TextView data_commentVisible;
    /**
     * Hidden partner of the single comment button.
     */
    private TextView data_commentinVisible;
    /**
     * The only code of the MYREVIEW segment: "1:0" for visible and "1:1" for hidden.
     */
    private String data_commentIsVisible;
    /**
     * Read from HomeActivity in setupView and combined with userSeq into the preference key, so
     * each service number and user pair keeps its own stored settings.
     */
    String serviceNo;
    /**
     * Second half of the preference key; it is only read, never changed, by this class.
     */
    int userSeq;
    /**
     * Has the form "secret_" + serviceNo + "_" + userSeq; for example, serviceNo "A" and userSeq 5
     * give "secret_A_5". setupView reads and writes under it and CallBack.onSuccess writes under
     * it, so all three places see the same entry.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must be set up before the layout is attached.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupRootLayout, because setupView finds every toggle
        // by id in it and calls methods on the results straight away.
        setContentView(R.layout.root_secret_settings);
        setupRootLayout();

    }

    private void setupRootLayout() {
        // 初始化actionbar
        setupActionBar();

        // The action bar comes first, then the toggles; setupView also loads and paints the stored
        // settings, so all code fields are filled when onCreate returns.
        setupView();
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded here, so the settings are read only once per activity instance, in
        // onCreate.
        super.onResume();
    }


    /**
     * Binds every toggle and registers this activity as listener, then looks for a privacy string.
     * It tries local preferences first and then the login info. If one is found, it is parsed to
     * set code fields and backgrounds. If not, every code is set to visible and the built default
     * is saved locally, so later openings on this device take the parse path.
     */
    private void setupView() {
        // The commit button shares the same listener; onClick tells it apart by its id.
        commiTextView = (TextView) findViewById(R.id.secret_commit_setting);
        commiTextView.setOnClickListener(this);
        // 我的资料
        basicInfohomeVisible = (TextView) findViewById(R.id.basicinfo_home_visible);
        basicInfohomeinVisible = (TextView) findViewById(R.id.basicinfo_home_invisible);
        basicInfohomeVisible.setOnClickListener(this);
        basicInfohomeinVisible.setOnClickListener(this);
        basicInfofriendVisible = (TextView) findViewById(R.id.basicinfo_friend_visible);
        basicInfofriendinVisible = (TextView) findViewById(R.id.basicinfo_friend_invisible);
        basicInfofriendVisible.setOnClickListener(this);
        basicInfofriendinVisible.setOnClickListener(this);
        basicInfodoctorVisible = (TextView) findViewById(R.id.basicinfo_doctor_visible);
        basicInfodoctorinVisible = (TextView) findViewById(R.id.basicinfo_doctor_invisible);
        basicInfodoctorVisible.setOnClickListener(this);
        basicInfodoctorinVisible.setOnClickListener(this);
        basicInfostrangerVisible = (TextView) findViewById(R.id.basicinfo_stranger_visible);
        basicInfostrangerinVisible = (TextView) findViewById(R.id.basicinfo_stranger_invisible);
        basicInfostrangerVisible.setOnClickListener(this);
        basicInfostrangerinVisible.setOnClickListener(this);
        // 直系家属
        familyhomeVisible = (TextView) findViewById(R.id.family_home_visible);
        // Family row, bound exactly like the basic info row: find both views of each column, then
        // register both for clicks.
        familyhomeinVisible = (TextView) findViewById(R.id.family_home_invisible);
        familyhomeVisible.setOnClickListener(this);
        familyhomeinVisible.setOnClickListener(this);
        familyfriendVisible = (TextView) findViewById(R.id.family_friend_visible);
        familyfriendinVisible = (TextView) findViewById(R.id.family_friend_invisible);
        familyfriendVisible.setOnClickListener(this);
        familyfriendinVisible.setOnClickListener(this);
        familydoctorVisible = (TextView) findViewById(R.id.family_doctor_visible);
        familydoctorinVisible = (TextView) findViewById(R.id.family_doctor_invisible);
        familydoctorVisible.setOnClickListener(this);
        familydoctorinVisible.setOnClickListener(this);
        familystrangerVisible = (TextView) findViewById(R.id.family_stranger_visible);
        familystrangerinVisible = (TextView) findViewById(R.id.family_stranger_invisible);
        familystrangerVisible.setOnClickListener(this);
        familystrangerinVisible.setOnClickListener(this);

        // 我的亲友
        friendhomeVisible = (TextView) findViewById(R.id.friend_home_visible);
        // Friend row, with the same pairing and listener registration as the rows above.
        friendhomeinVisible = (TextView) findViewById(R.id.friend_home_invisible);
        friendhomeVisible.setOnClickListener(this);
        friendhomeinVisible.setOnClickListener(this);
        friendfriendVisible = (TextView) findViewById(R.id.friend_friend_visible);
        friendfriendinVisible = (TextView) findViewById(R.id.friend_friend_invisible);
        friendfriendVisible.setOnClickListener(this);
        friendfriendinVisible.setOnClickListener(this);
        frienddoctorVisible = (TextView) findViewById(R.id.friend_doctor_visible);
        frienddoctorinVisible = (TextView) findViewById(R.id.friend_doctor_invisible);
        frienddoctorVisible.setOnClickListener(this);
        frienddoctorinVisible.setOnClickListener(this);
        friendstrangerVisible = (TextView) findViewById(R.id.friend_stranger_visible);
        friendstrangerinVisible = (TextView) findViewById(R.id.friend_stranger_invisible);
        friendstrangerVisible.setOnClickListener(this);
        friendstrangerinVisible.setOnClickListener(this);
        // 我的医生
        doctorhomeVisible = (TextView) findViewById(R.id.doctor_home_visible);
        // Doctor row, with the same pairing and listener registration.
        doctorhomeinVisible = (TextView) findViewById(R.id.doctor_home_invisible);
        doctorhomeVisible.setOnClickListener(this);
        doctorhomeinVisible.setOnClickListener(this);
        doctorfriendVisible = (TextView) findViewById(R.id.doctor_friend_visible);
        doctorfriendinVisible = (TextView) findViewById(R.id.doctor_friend_invisible);
        doctorfriendVisible.setOnClickListener(this);
        doctorfriendinVisible.setOnClickListener(this);
        doctordoctorVisible = (TextView) findViewById(R.id.doctor_doctor_visible);
        doctordoctorinVisible = (TextView) findViewById(R.id.doctor_doctor_invisible);
        doctordoctorVisible.setOnClickListener(this);
        doctordoctorinVisible.setOnClickListener(this);
        doctorstrangerVisible = (TextView) findViewById(R.id.doctor_stranger_visible);
        doctorstrangerinVisible = (TextView) findViewById(R.id.doctor_stranger_invisible);
        doctorstrangerVisible.setOnClickListener(this);
        doctorstrangerinVisible.setOnClickListener(this);
        // 测量数据
        measurementdatahomeVisible = (TextView) findViewById(R.id.measurement_data_home_visible);
        // Measurement data row, with the same pairing and listener registration.
        measurementdatahomeinVisible = (TextView) findViewById(R.id.measurement_data_home_invisible);
        measurementdatahomeVisible.setOnClickListener(this);
        measurementdatahomeinVisible.setOnClickListener(this);
        measurementdatafriendVisible = (TextView) findViewById(R.id.measurement_data_friend_visible);
        measurementdatafriendinVisible = (TextView) findViewById(R.id.measurement_data_friend_invisible);
        measurementdatafriendVisible.setOnClickListener(this);
        measurementdatafriendinVisible.setOnClickListener(this);
        measurementdatadoctorVisible = (TextView) findViewById(R.id.measurement_data_doctor_visible);
        measurementdatadoctorinVisible = (TextView) findViewById(R.id.measurement_data_doctor_invisible);
        measurementdatadoctorVisible.setOnClickListener(this);
        measurementdatadoctorinVisible.setOnClickListener(this);
        measurementdatastrangerVisible = (TextView) findViewById(R.id.measurement_data_stranger_visible);
        measurementdatastrangerinVisible = (TextView) findViewById(R.id.measurement_data_stranger_invisible);
        measurementdatastrangerVisible.setOnClickListener(this);
        measurementdatastrangerinVisible.setOnClickListener(this);
        // 评论
        data_commentVisible = (TextView) findViewById(R.id.data_comment_visible);
        // The comment row binds only one pair, matching its single code field.
        data_commentinVisible = (TextView) findViewById(R.id.data_comment_invisible);
        data_commentVisible.setOnClickListener(this);
        data_commentinVisible.setOnClickListener(this);


        // Both identity values are only used to build the preference key, and they must be read
        // before the key is formed just below.
        serviceNo = HomeActivity.getServiceNo(this);
        userSeq = HomeActivity.getUserSeq(this);

        // 获取本地保存的隐私设置
        key = "secret" + "_" + serviceNo + "_" + userSeq;
        // The same "config" file and key are written again in the default branch below and in
        // CallBack.onSuccess, so all three stay in step.
        SharedPreferences sharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        // An absent key returns the empty default rather than null, which sends the code to the
        // login-info fallback.
        String secretprivacy = sharedPreferences.getString(key, "");


        // Logs whatever was found locally, before any fallback is applied.
        Log.e(TAG, "secretprivacy=" + secretprivacy);
        // 本地没有时使用登录信息中的隐私设置
        if (!StringHelper.isText(secretprivacy)) {
            // 获取网络隐私设置
            if (StringHelper.isText(HEApplication.getInstance()
                    .getLoginRegistUserInfo().item3)) {
                // item3 of the login info replaces the local value only when the local string is
                // missing and item3 itself has text; otherwise secretprivacy keeps its local value
                // or stays empty and the default branch runs.
                secretprivacy = HEApplication.getInstance()
                        .getLoginRegistUserInfo().item3;
            }
        }
        // Logs item3 regardless of which source was chosen, which makes it easy to compare the two
        // sources.
        Log.e(TAG, "privacyitem3==" + HEApplication.getInstance()
                .getLoginRegistUserInfo().item3);


        // Both branches below assign privacy before the final log, one by parsing a found string
        // and one by building the default.
        String privacy;
        // 判断网络和本地是否有隐私设置
        if (StringHelper.isText(secretprivacy)) {
            // The expected layout is six segments, each ending in ';'. Each segment is a category
            // name, '!', and then codes joined by '^', for example
            // "MYINFO!1:0^2:0^3:0^4:0;MYDOCTOR!1:0^2:0^3:0^4:0;...;MYREVIEW!1:0;".
            privacy = secretprivacy;

            // String.split drops trailing empty strings, so the final ';' does not yield an empty
            // seventh segment; the default string splits into exactly six.
            String[] secretStr = privacy.split("\\;");
            // Splitting the whole string on '!' gives pieces such as "MYINFO" and
            // "1:0^2:0^3:0^4:0;MYDOCTOR"; this array is only read by the log below, at the same
            // index as the segment.
            String[] secretTitle = privacy.split("\\!");
            // Segments are handled in the order they appear, but each one is routed by its own
            // prefix, so their order in the string does not matter for parsing.
            for (int i = 0; i < secretStr.length; i++) {
                // Logs the first eight characters of each segment, for example "MYINFO!1" for the
                // basic info segment.
                Log.e(TAG, "privacydata=" + secretStr[i].substring(0, 8) + "\n");
                Log.e(TAG, "privacydata2=" + secretTitle[i] + "\n");
                // 按照^拆分

                final String[] secretStrInfo = secretStr[i].split("\\^");
                // secretStrInfo holds one segment's codes: "MYINFO!1:0^2:1^3:0^4:0" becomes
                // ["MYINFO!1:0", "2:1", "3:0", "4:0"], and only index 0 still carries the category
                // prefix. Every pass of j reads the same fixed indices, so the result is the same
                // as a single pass.
                for (int j = 0; j < secretStrInfo.length; j++) {
                    // MYINFO and MYDATA have six letters and are matched on a six-character
                    // prefix, while the others use eight. For "MYDATA!1:0..." the eight-character
                    // prefix is "MYDATA!1", which equals no eight-letter name, so such a segment
                    // reaches its own branch further down.
                    if (secretStr[i].substring(0, 6).equals("MYINFO")) {
                        // Index 0 still starts with "MYINFO!", and stripping it leaves the bare
                        // home code, such as "1:0". Indices 1 to 3 are read next, so this segment
                        // has to carry all four codes.
                        basicInfohomeIsVisible = secretStrInfo[0];
                        basicInfohomeIsVisible = basicInfohomeIsVisible
                                .replace("MYINFO!", "");
                        // Only the exact value "1:0" highlights the visible button. Any other
                        // value, such as "1:1", highlights the hidden one; the second replace has
                        // nothing left to remove.
                        if (basicInfohomeIsVisible.replace("MYINFO!", "")
                                .equals("1:0")) {
                            basicInfohomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfohomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            basicInfohomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfohomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        // Index 1 is the friend column, where "2:0" means visible and anything
                        // else lights the hidden button; the string is kept as read and goes back
                        // unchanged on commit if the user never taps this pair.
                        basicInfofriendIsVisible = secretStrInfo[1];
                        if (basicInfofriendIsVisible.equals("2:0")) {
                            basicInfofriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfofriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            basicInfofriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfofriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        // Index 2 is the doctor column, tested against "3:0".
                        basicInfodoctorIsVisible = secretStrInfo[2];
                        if (basicInfodoctorIsVisible.equals("3:0")) {
                            basicInfodoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfodoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            basicInfodoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfodoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        // Index 3 is the stranger column, tested against "4:0".
                        basicInfostrangerIsVisible = secretStrInfo[3];
                        if (basicInfostrangerIsVisible.equals("4:0")) {
                            basicInfostrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfostrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            basicInfostrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            basicInfostrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                    } else if (secretStr[i].substring(0, 8).equals("MYDOCTOR")) {
                        // The MYDOCTOR segment fills the doctor row the same way: strip
                        // "MYDOCTOR!" from index 0, then compare each column with its own visible
                        // code.
                        doctorhomeIsVisible = secretStrInfo[0];
                        doctorhomeIsVisible = doctorhomeIsVisible.replace(
                                "MYDOCTOR!", "");
                        // As in the basic info row, only "1:0" lights the visible home button.
                        if (doctorhomeIsVisible.replace("MYDOCTOR!", "")
                                .equals("1:0")) {
                            doctorhomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctorhomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);

                        } else {
                            doctorhomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctorhomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);

                        }
                        // The friend column of the doctor row, where "2:0" means visible.
                        doctorfriendIsVisible = secretStrInfo[1];
                        if (doctorfriendIsVisible.equals("2:0")) {
                            doctorfriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctorfriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            doctorfriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctorfriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        // The doctor column of the doctor row, where "3:0" means visible.
                        doctordoctorIsVisible = secretStrInfo[2];
                        if (doctordoctorIsVisible.equals("3:0")) {
                            doctordoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctordoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            doctordoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctordoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        // The stranger column of the doctor row, where "4:0" means visible.
                        doctorstrangerIsVisible = secretStrInfo[3];
                        if (doctorstrangerIsVisible.equals("4:0")) {
                            doctorstrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctorstrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            doctorstrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            doctorstrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                    } else if (secretStr[i].substring(0, 8).equals("MYFRIEND")) {
                        // The MYFRIEND segment fills the friend row, with "MYFRIEND!" removed from
                        // its first code.
                        friendhomeIsVisible = secretStrInfo[0];
                        friendhomeIsVisible = friendhomeIsVisible.replace(
                                "MYFRIEND!", "");
                        // Only "1:0" lights the visible home button in the friend row.
                        if (friendhomeIsVisible.replace("MYFRIEND!", "")
                                .equals("1:0")) {
                            friendhomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            friendhomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);

                        } else {
                            friendhomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            friendhomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);

                        }
                        // The friend row's column codes are read at indices 1 to 3, in the same
                        // order as every other row.
                        friendfriendIsVisible = secretStrInfo[1];
                        if (friendfriendIsVisible.equals("2:0")) {
                            friendfriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            friendfriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            friendfriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            friendfriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        frienddoctorIsVisible = secretStrInfo[2];
                        if (frienddoctorIsVisible.equals("3:0")) {
                            frienddoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            frienddoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            frienddoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            frienddoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        friendstrangerIsVisible = secretStrInfo[3];
                        if (friendstrangerIsVisible.equals("4:0")) {
                            friendstrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            friendstrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            friendstrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            friendstrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                    } else if (secretStr[i].substring(0, 8).equals(
                            "MYFAMILY")) {
                        // The MYFAMILY segment fills the family row, with "MYFAMILY!" removed from
                        // its first code.
                        familyhomeIsVisible = secretStrInfo[0];
                        familyhomeIsVisible = familyhomeIsVisible.replace(
                                "MYFAMILY!", "");
                        // Only "1:0" lights the visible home button in the family row.
                        if (familyhomeIsVisible.replace("MYFAMILY!", "")
                                .equals("1:0")) {
                            familyhomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familyhomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);

                        } else {
                            familyhomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familyhomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);

                        }
                        // The family row's friend, doctor and stranger codes follow at indices 1
                        // to 3.
                        familyfriendIsVisible = secretStrInfo[1];
                        if (familyfriendIsVisible.equals("2:0")) {
                            familyfriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familyfriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            familyfriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familyfriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        familydoctorIsVisible = secretStrInfo[2];
                        if (familydoctorIsVisible.equals("3:0")) {
                            familydoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familydoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            familydoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familydoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        familystrangerIsVisible = secretStrInfo[3];
                        if (familystrangerIsVisible.equals("4:0")) {
                            familystrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familystrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            familystrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            familystrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                    } else if (secretStr[i].substring(0, 6).equals("MYDATA")) {
                        // The MYDATA segment fills the measurement data row; this branch comes
                        // after the eight-letter checks and is matched on six characters.
                        measurementdatahomeIsVisible = secretStrInfo[0];
                        measurementdatahomeIsVisible = measurementdatahomeIsVisible
                                .replace("MYDATA!", "");
                        // Only "1:0" lights the visible home button in the measurement data row.
                        if (measurementdatahomeIsVisible.replace("MYDATA!", "")
                                .equals("1:0")) {
                            measurementdatahomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatahomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            measurementdatahomeinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatahomeVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        // The measurement data row's remaining columns follow at indices 1 to 3,
                        // compared with "2:0", "3:0" and "4:0".
                        measurementdatafriendIsVisible = secretStrInfo[1];
                        if (measurementdatafriendIsVisible.equals("2:0")) {
                            measurementdatafriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatafriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            measurementdatafriendinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatafriendVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        measurementdatadoctorIsVisible = secretStrInfo[2];
                        if (measurementdatadoctorIsVisible.equals("3:0")) {
                            measurementdatadoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatadoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            measurementdatadoctorinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatadoctorVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                        measurementdatastrangerIsVisible = secretStrInfo[3];
                        if (measurementdatastrangerIsVisible.equals("4:0")) {
                            measurementdatastrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatastrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            measurementdatastrangerinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            measurementdatastrangerVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                    } else if (secretStr[i].substring(0, 8).equals("MYREVIEW")) {
                        // The MYREVIEW segment has a single code, so only index 0 is read. With
                        // "MYREVIEW!1:1", for example, the prefix is stripped to "1:1" and the
                        // hidden comment button is lit.
                        data_commentIsVisible = secretStrInfo[0];
                        data_commentIsVisible = data_commentIsVisible
                                .replace("MYREVIEW!", "");
                        if (data_commentIsVisible.replace("MYREVIEW!", "")
                                .equals("1:0")) {
                            data_commentVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            data_commentinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        } else {
                            data_commentinVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_focus);
                            data_commentVisible
                                    .setBackgroundResource(R.drawable.shape_indicator_normal);
                        }
                    }
                }
            }
        } else {

            // 我的资料
            basicInfohomeVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            basicInfohomeinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            // In the default branch nothing was stored locally and item3 was empty, so every
            // column starts visible with flag 0 and its visible button is highlighted.
            basicInfohomeIsVisible = "1:0";
            basicInfofriendVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            basicInfofriendinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            basicInfofriendIsVisible = "2:0";
            basicInfodoctorVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            basicInfodoctorinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            basicInfodoctorIsVisible = "3:0";
            basicInfostrangerVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            basicInfostrangerinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            basicInfostrangerIsVisible = "4:0";
            // 我的家人
            familyhomeVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            familyhomeinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            // Family defaults use the same visible code for each column: "1:0" to "4:0".
            familyhomeIsVisible = "1:0";
            familyfriendVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            familyfriendinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            familyfriendIsVisible = "2:0";
            familydoctorVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            familydoctorinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            familydoctorIsVisible = "3:0";
            familystrangerVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            familystrangerinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            familystrangerIsVisible = "4:0";
            // 我的亲友
            friendhomeVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            friendhomeinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            // Friend defaults, all visible.
            friendhomeIsVisible = "1:0";
            friendfriendVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            friendfriendinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            friendfriendIsVisible = "2:0";
            frienddoctorVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            frienddoctorinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            frienddoctorIsVisible = "3:0";
            friendstrangerVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            friendstrangerinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            friendstrangerIsVisible = "4:0";
            // 我的医生
            doctorhomeVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            doctorhomeinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            // Doctor defaults, all visible.
            doctorhomeIsVisible = "1:0";
            doctorfriendVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            doctorfriendinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            doctorfriendIsVisible = "2:0";
            doctordoctorVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            doctordoctorinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            doctordoctorIsVisible = "3:0";
            doctorstrangerVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            doctorstrangerinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            doctorstrangerIsVisible = "4:0";
            // 测量数据
            measurementdatahomeVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            measurementdatahomeinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            // Measurement data defaults, all visible.
            measurementdatahomeIsVisible = "1:0";
            measurementdatafriendVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            measurementdatafriendinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            measurementdatafriendIsVisible = "2:0";
            measurementdatadoctorVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            measurementdatadoctorinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            measurementdatadoctorIsVisible = "3:0";
            measurementdatastrangerVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            measurementdatastrangerinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            measurementdatastrangerIsVisible = "4:0";
            // 评论
            data_commentVisible
                    .setBackgroundResource(R.drawable.shape_indicator_focus);
            data_commentinVisible
                    .setBackgroundResource(R.drawable.shape_indicator_normal);
            // The comment default is visible, "1:0".
            data_commentIsVisible = "1:0";

            // Builds the same layout the parser reads. With all defaults it becomes
            // "MYINFO!1:0^2:0^3:0^4:0;MYDOCTOR!1:0^2:0^3:0^4:0;MYFRIEND!...;MYFAMILY!...;MYDATA!...;MYREVIEW!1:0;".
            // The category order matches requestCommit, so a stored default and a committed string
            // have the same shape.
            privacy = "MYINFO!" + basicInfohomeIsVisible + "^"
                    + basicInfofriendIsVisible + "^" + basicInfodoctorIsVisible
                    + "^" + basicInfostrangerIsVisible + ";" + "MYDOCTOR!"
                    + doctorhomeIsVisible + "^" + doctorfriendIsVisible + "^"
                    + doctordoctorIsVisible + "^" + doctorstrangerIsVisible
                    + ";" + "MYFRIEND!" + friendhomeIsVisible + "^"
                    + friendfriendIsVisible + "^" + frienddoctorIsVisible
                    + "^" + friendstrangerIsVisible + ";" + "MYFAMILY!"
                    + familyhomeIsVisible + "^" + familyfriendIsVisible + "^"
                    + familydoctorIsVisible + "^" + familystrangerIsVisible
                    + ";" + "MYDATA!" + measurementdatahomeIsVisible + "^"
                    + measurementdatafriendIsVisible + "^"
                    + measurementdatadoctorIsVisible + "^"
                    + measurementdatastrangerIsVisible + ";" + "MYREVIEW!"
                    + data_commentIsVisible + ";";
            // The default is saved synchronously, so the next onCreate finds it locally and skips
            // the login fallback; nothing is sent to the server from this branch.
            sharedPreferences.edit().putString(key, privacy).commit();
        }
        // Logs the final string next to item3 from the login info, so the two sources can be
        // compared.
        Log.e(TAG, "privacy=" + privacy + " getPrivacy="
                + HEApplication.getInstance().getLoginRegistUserInfo().getItem3());
    }

    // 初始化actionbar
    private void setupActionBar() {

        // The title text reads "privacy settings".
        getActivityHelper().setActionBarTitle("隐私设置");
        // This activity is passed as the back button's listener. onClick finishes on
        // actionbar_left_btn without committing, so any toggle changes not yet committed are
        // dropped.
        getActivityHelper().setupActionLeftButton("返回", this);
        // Logs the user id that requestCommit will later send, together with item3.
        Log.e(TAG, "REQUESTid="
                + HEApplication.getInstance().getLoginRegistUserInfo().id
                + "item3= "
                + HEApplication.getInstance().getLoginRegistUserInfo().item3);
    }

    @Override
    public void onClick(View v) {
        // Each toggle case does three things: highlight the tapped view, reset its partner to
        // normal, and set the code field. Only the commit case touches storage or the network, so
        // toggling alone changes nothing that persists.
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                // The activity is closed without saving; the code fields are lost with it.
                finish();
                break;
            // 我的资料
            case R.id.basicinfo_home_visible:
                // Tapping a visible button sets flag 0 for its column, the exact value the parser
                // later checks for.
                basicInfohomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfohomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                // "1:0" is the exact string the parser compares against for the home column.
                basicInfohomeIsVisible = "1:0";
                break;
            case R.id.basicinfo_home_invisible:
                basicInfohomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfohomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                // "1:1" hides the home column; the parser treats any value other than "1:0" as
                // hidden, but taps only ever write these two values.
                basicInfohomeIsVisible = "1:1";
                break;
            case R.id.basicinfo_friend_visible:
                basicInfofriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfofriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                // The position digit stays 2 for the friend column; only the flag after the colon
                // changes.
                basicInfofriendIsVisible = "2:0";
                break;
            case R.id.basicinfo_friend_invisible:
                basicInfofriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfofriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                basicInfofriendIsVisible = "2:1";
                break;
            case R.id.basicinfo_doctor_visible:
                basicInfodoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfodoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                // The doctor column keeps position 3.
                basicInfodoctorIsVisible = "3:0";
                break;
            case R.id.basicinfo_doctor_invisible:
                basicInfodoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfodoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                basicInfodoctorIsVisible = "3:1";
                break;
            case R.id.basicinfo_stranger_visible:
                basicInfostrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfostrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                // The stranger column keeps position 4.
                basicInfostrangerIsVisible = "4:0";
                break;
            case R.id.basicinfo_stranger_invisible:
                basicInfostrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                basicInfostrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                basicInfostrangerIsVisible = "4:1";
                break;
            // 直系家属
            case R.id.family_home_visible:
                // Family row toggles follow the same pattern, each column keeping its own position
                // digit.
                familyhomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familyhomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familyhomeIsVisible = "1:0";
                break;
            case R.id.family_home_invisible:
                familyhomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familyhomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familyhomeIsVisible = "1:1";
                break;
            case R.id.family_friend_visible:
                familyfriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familyfriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familyfriendIsVisible = "2:0";
                break;
            case R.id.family_friend_invisible:
                familyfriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familyfriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familyfriendIsVisible = "2:1";
                break;
            case R.id.family_doctor_visible:
                familydoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familydoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familydoctorIsVisible = "3:0";
                break;
            case R.id.family_doctor_invisible:
                familydoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familydoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familydoctorIsVisible = "3:1";
                break;
            case R.id.family_stranger_visible:
                familystrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familystrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familystrangerIsVisible = "4:0";
                break;
            case R.id.family_stranger_invisible:
                familystrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                familystrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                familystrangerIsVisible = "4:1";
                break;
            // 我的亲友
            case R.id.friend_home_visible:
                // Friend row toggles follow the same pattern.
                friendhomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                friendhomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                friendhomeIsVisible = "1:0";
                break;
            case R.id.friend_home_invisible:
                friendhomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                friendhomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                friendhomeIsVisible = "1:1";
                break;
            case R.id.friend_friend_visible:
                friendfriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                friendfriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                friendfriendIsVisible = "2:0";
                break;
            case R.id.friend_friend_invisible:
                friendfriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                friendfriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                friendfriendIsVisible = "2:1";
                break;
            case R.id.friend_doctor_visible:
                frienddoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                frienddoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                frienddoctorIsVisible = "3:0";
                break;
            case R.id.friend_doctor_invisible:
                frienddoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                frienddoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                frienddoctorIsVisible = "3:1";
                break;
            case R.id.friend_stranger_visible:
                friendstrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                friendstrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                friendstrangerIsVisible = "4:0";
                break;
            case R.id.friend_stranger_invisible:
                friendstrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                friendstrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                friendstrangerIsVisible = "4:1";
                break;
            // 我的医生
            case R.id.doctor_home_visible:
                // Doctor row toggles follow the same pattern.
                doctorhomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctorhomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctorhomeIsVisible = "1:0";
                break;
            case R.id.doctor_home_invisible:
                doctorhomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctorhomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctorhomeIsVisible = "1:1";
                break;
            case R.id.doctor_friend_visible:
                doctorfriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctorfriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctorfriendIsVisible = "2:0";
                break;
            case R.id.doctor_friend_invisible:
                doctorfriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctorfriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctorfriendIsVisible = "2:1";
                break;
            case R.id.doctor_doctor_visible:
                doctordoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctordoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctordoctorIsVisible = "3:0";
                break;
            case R.id.doctor_doctor_invisible:
                doctordoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctordoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctordoctorIsVisible = "3:1";
                break;
            case R.id.doctor_stranger_visible:
                doctorstrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctorstrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctorstrangerIsVisible = "4:0";
                break;
            case R.id.doctor_stranger_invisible:
                doctorstrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                doctorstrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                doctorstrangerIsVisible = "4:1";
                break;
            // 测量数据
            case R.id.measurement_data_home_visible:
                // Measurement data row toggles follow the same pattern.
                measurementdatahomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatahomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatahomeIsVisible = "1:0";
                break;
            case R.id.measurement_data_home_invisible:
                measurementdatahomeinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatahomeVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatahomeIsVisible = "1:1";
                break;
            case R.id.measurement_data_friend_visible:
                measurementdatafriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatafriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatafriendIsVisible = "2:0";
                break;
            case R.id.measurement_data_friend_invisible:
                measurementdatafriendinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatafriendVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatafriendIsVisible = "2:1";
                break;
            case R.id.measurement_data_doctor_visible:
                measurementdatadoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatadoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatadoctorIsVisible = "3:0";
                break;
            case R.id.measurement_data_doctor_invisible:
                measurementdatadoctorinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatadoctorVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatadoctorIsVisible = "3:1";
                break;
            case R.id.measurement_data_stranger_visible:
                measurementdatastrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatastrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatastrangerIsVisible = "4:0";
                break;
            case R.id.measurement_data_stranger_invisible:
                measurementdatastrangerinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                measurementdatastrangerVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                measurementdatastrangerIsVisible = "4:1";
                break;
            // 评论
            case R.id.data_comment_visible:
                // The comment pair switches its single code between "1:0" and "1:1".
                data_commentVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                data_commentinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                data_commentIsVisible = "1:0";
                break;
            case R.id.data_comment_invisible:
                data_commentinVisible
                        .setBackgroundResource(R.drawable.shape_indicator_focus);
                data_commentVisible
                        .setBackgroundResource(R.drawable.shape_indicator_normal);
                data_commentIsVisible = "1:1";
                break;
            // 提交隐私设置
            case R.id.secret_commit_setting:

                String privacy1 = "MYINFO!" + basicInfohomeIsVisible + "^"
                        + basicInfofriendIsVisible + "^"
                        + basicInfodoctorIsVisible + "^"
                        + basicInfostrangerIsVisible + ";" + "MYDOCTOR!"
                        + doctorhomeIsVisible + "^" + doctorfriendIsVisible
                        + "^" + doctordoctorIsVisible + "^"
                        + doctorstrangerIsVisible + ";" + "MYFRIEND!"
                        + friendhomeIsVisible + "^" + friendfriendIsVisible
                        + "^" + frienddoctorIsVisible + "^"
                        + friendstrangerIsVisible + ";" + "MYFAMILY!"
                        + familyhomeIsVisible + "^" + familyfriendIsVisible
                        + "^" + familydoctorIsVisible + "^"
                        + familystrangerIsVisible + ";" + "MYDATA!"
                        + measurementdatahomeIsVisible + "^"
                        + measurementdatafriendIsVisible + "^"
                        + measurementdatadoctorIsVisible + "^"
                        + measurementdatastrangerIsVisible + ";"
                        + "MYREVIEW!" + data_commentIsVisible + "^;";

                // requestCommit reads the code fields directly, so whatever the toggles last set
                // is what gets sent.
                requestCommit();

                break;
        }
    }

    /**
     * Builds the privacy string from the twenty-one code fields, wraps it with the user id as JSON
     * and posts it as service USER_UPDATE_PRIVACY. The outcome is delivered to CallBack rather
     * than returned, and the local copy only changes there on success.
     */
    private void requestCommit() {
        // Logs the id that goes into the request body, along with item3.
        Log.e(TAG, "REQUESTid="
                + HEApplication.getInstance().getLoginRegistUserInfo().id
                + "item3= "
                + HEApplication.getInstance().getLoginRegistUserInfo().item3);

        // Assigned to the field, not a local, because CallBack.onSuccess saves this exact value.
        // It uses the same category order and separators as the default string, and the review
        // segment has one code with no '^'. Hiding only the stranger column of basic info, for
        // example, starts it with "MYINFO!1:0^2:0^3:0^4:1;".
        privacycommit = "MYINFO!" + basicInfohomeIsVisible + "^"
                + basicInfofriendIsVisible + "^" + basicInfodoctorIsVisible
                + "^" + basicInfostrangerIsVisible + ";" + "MYDOCTOR!"
                + doctorhomeIsVisible + "^" + doctorfriendIsVisible + "^"
                + doctordoctorIsVisible + "^" + doctorstrangerIsVisible + ";"
                + "MYFRIEND!" + friendhomeIsVisible + "^" + friendfriendIsVisible
                + "^" + frienddoctorIsVisible + "^" + friendstrangerIsVisible
                + ";" + "MYFAMILY!" + familyhomeIsVisible + "^"
                + familyfriendIsVisible + "^" + familydoctorIsVisible + "^"
                + familystrangerIsVisible + ";" + "MYDATA!"
                + measurementdatahomeIsVisible + "^"
                + measurementdatafriendIsVisible + "^"
                + measurementdatadoctorIsVisible + "^"
                + measurementdatastrangerIsVisible + ";" + "MYREVIEW!"
                + data_commentIsVisible + ";";
        // Logs the exact string that is about to be sent and, on success, stored.
        Log.e(TAG, "commitprivacy=" + privacycommit);
        //提交参数
        SecretDateModel model = new SecretDateModel();
        // The user id comes from the login info, the same object setupView falls back to for
        // item3.
        model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
        model.setPrivacy(privacycommit);
        // Gson names the JSON keys after the model's fields, giving an object with "privacy" and
        // "userId" entries.
        Gson gson = new Gson();
        String string = gson.toJson(model, SecretDateModel.class);
        // The service name and the JSON text go into the BaseParam that post sends.
        BaseParam param = new BaseParam();
        param.putService("USER_UPDATE_PRIVACY");
        // Logs the JSON body under a separate literal tag.
        Log.e("TAG", "String=" + string);
        param.putInfo(string);

        // A new AToolHttp and a new CallBack are made for every commit.
        AToolHttp tools = new AToolHttp();
        // Repeated taps send repeated requests, and each success saves the privacycommit value
        // current at that moment.
        tools.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
    }

    /**
     * An inner class, so it can reach key, privacycommit and the activity context when the
     * response arrives.
     */
    private class CallBack extends AjaxCallBack<String> {

        @Override
        public void onSuccess(String response) {
            // The base handler runs first, before this class reads the response.
            super.onSuccess(response);
            // BaseParser is extended anonymously only to get an instance; after parser runs, its
            // status field decides the outcome below.
            BaseParser parser = new BaseParser() {
            };
            parser.parser(response);
            try {
                // The response is URL-decoded for the log only; the parser has already read the
                // raw text.
                Log.e("XXX", URLDecoder.decode(response, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only an exact SUCCESS_CODE match saves. Any other status shows no message and leaves
            // the stored string as it was, while the screen keeps showing the choices that were
            // sent.
            if (parser.status == BaseParser.SUCCESS_CODE) {
                //将隐私设置写入本地
                SharedPreferences sharedPreferences = SecretSettingActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
                // The same key as in setupView is used, so the next opening of this screen reads
                // this string first.
                sharedPreferences.edit().putString(key, privacycommit).commit();

                // The toast reports a successful save.
                Utils.Toast(SecretSettingActivity.this, "保存成功");
            }

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // The base handler runs before the toast.
            super.onFailure(t, errorNo, strMsg);
            // Nothing is stored on failure, and the toast asks the user to check the network. The
            // code fields keep their values, so tapping commit again resends the same choices.
            Utils.Toast(SecretSettingActivity.this, "请设置好网络");
        }
    }

    /**
     * The request body for the privacy update; requestCommit fills both fields before Gson
     * serializes it.
     */
    private class SecretDateModel {
        /**
         * The full delimited privacy string, in the same layout setupView parses.
         */
        private String privacy;
        /**
         * The login user's id as a string, copied from the login info.
         */
        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPrivacy() {
            return privacy;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }
    }
}
