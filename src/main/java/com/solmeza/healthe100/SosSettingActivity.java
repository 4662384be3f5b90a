/*
 * Shows and saves up to six SOS contacts for the current user, each row pairing a priority picked
 * from a fixed string-array resource with a free-text name and phone number. onCreate inflates the
 * layout, setupActionBar sets the title and back button, and setupView binds every field, fills
 * each priority box with the first array entry, then overwrites rows from SosSettingTable records
 * whose difference value "0" to "5" names the row. Every click goes through onClick: a priority
 * box opens a dropdown PopupWindow held in the shared field pw, the back button finishes, and the
 * commit button writes all six rows back. Commit calls save when search reports no record for the
 * service number and updateState otherwise.
 */
package com.solmeza.healthe100;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.SosSettingNumber;
import com.solmeza.healthe100.db.SosSettingTable;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity and sole click listener for its views; the six rows are kept as parallel numbered
 * fields rather than arrays, so any change to one row's handling must be repeated for the other
 * five.
 */
public class SosSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Priority choices loaded from R.array.sos_priority_list; all six dropdowns use it as adapter
     * data, and its first entry is each row's default text, so it must hold at least one entry.
     */
    private String[] sos_et_item1;
    /**
     * Priority boxes, one per row; a click on one opens the priority popup, and the text it holds
     * is what commit saves as that row's priority.
     */
    private EditText et_sos_item1, et_sos_item2, et_sos_item3, et_sos_item4, et_sos_item5, et_sos_item6;
    /**
     * Last priority picked for row 1, and likewise for rows 2 to 6 below; each starts as the first
     * array entry and is replaced on a popup choice, but commit reads the box text rather than
     * these fields, so a priority loaded from the database is still saved as loaded.
     */
    private String sos_et_display_item1;
    private String sos_et_display_item2;
    private String sos_et_display_item3;
    private String sos_et_display_item4;
    private String sos_et_display_item5;
    private String sos_et_display_item6;
    /**
     * The popup currently shown; each priority click assigns a new one here, and the item handler
     * dismisses it and sets it back to null.
     */
    private PopupWindow pw;
    private ScrollView mScrollView;
    private Button setting_sos_commit;
    /**
     * User sequence and service number, both read from HomeActivity in setupView; the service
     * number keys search and readSosSettingNum, and both values are copied into every saved
     * record.
     */
    private int userSeq;
    private String userName;
    /**
     * Name and phone fields per row, numbered 1 to 6 to match the stored difference values "0" to
     * "5".
     */
    private EditText edtFamilyName1, edtFamilyNumber1, edtFamilyName2, edtFamilyNumber2, edtFamilyName3, edtFamilyNumber3,
            edtFamilyName4, edtFamilyNumber4, edtFamilyName5, edtFamilyNumber5, edtFamilyName6, edtFamilyNumber6;
    /**
     * Time in milliseconds of the last success toast; starting at 0 means the first commit always
     * shows it, because the current time is far beyond 3500.
     */
    private long fTime = 0;
    /**
     * Log tag for the commit log line; setupView logs under its own literal tag instead.
     */
    private String TAG = "SosSettingActivity";

    /**
     * Builds the screen once per creation; the layout has to be set before setupRootLayout,
     * because setupView finds every view by id in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_sos_settings);
        setupRootLayout();

    }

    /**
     * Action bar first, then views and stored data; neither step uses the other's result.
     */
    private void setupRootLayout() {
        setupActionBar();
        setupView();
    }

    /**
     * Nothing is reloaded on resume: stored contacts are read only in setupView, so the screen
     * shows what was loaded when it was created.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds fields, writes defaults, then loads stored rows; defaults go in first so rows with no
     * stored record keep the first priority entry while stored rows replace them.
     */
    private void setupView() {
        userName = HomeActivity.getServiceNo(SosSettingActivity.this);
        userSeq = HomeActivity.getUserSeq(SosSettingActivity.this);
        // An empty resource array would make the index-0 reads below throw
        // ArrayIndexOutOfBoundsException.
        sos_et_item1 = getResources().getStringArray(R.array.sos_priority_list);
        sos_et_display_item1 = sos_et_item1[0];
        sos_et_display_item2 = sos_et_item1[0];
        sos_et_display_item3 = sos_et_item1[0];
        sos_et_display_item4 = sos_et_item1[0];
        sos_et_display_item5 = sos_et_item1[0];
        sos_et_display_item6 = sos_et_item1[0];

        // Each priority box gets this activity as click listener plus its default text, which
        // stored data or a popup choice may later replace.
        et_sos_item1 = (EditText) findViewById(R.id.et_sos_item1);
        et_sos_item1.setOnClickListener(this);
        et_sos_item1.setText(sos_et_display_item1);
        et_sos_item2 = (EditText) findViewById(R.id.et_sos_item2);
        et_sos_item2.setOnClickListener(this);
        et_sos_item2.setText(sos_et_display_item2);
        et_sos_item3 = (EditText) findViewById(R.id.et_sos_item3);
        et_sos_item3.setOnClickListener(this);
        et_sos_item3.setText(sos_et_display_item3);
        et_sos_item4 = (EditText) findViewById(R.id.et_sos_item4);
        et_sos_item4.setOnClickListener(this);
        et_sos_item4.setText(sos_et_display_item4);
        et_sos_item5 = (EditText) findViewById(R.id.et_sos_item5);
        et_sos_item5.setOnClickListener(this);
        et_sos_item5.setText(sos_et_display_item5);
        et_sos_item6 = (EditText) findViewById(R.id.et_sos_item6);
        et_sos_item6.setOnClickListener(this);
        et_sos_item6.setText(sos_et_display_item6);

        mScrollView = (ScrollView) findViewById(R.id.scrollViewSos);
        setting_sos_commit = (Button) findViewById(R.id.setting_sos_commit);
        // The name and number fields also get this listener, but their ids have no case in
        // onClick, so their clicks reach default and only normal text editing takes place.
        edtFamilyName1 = (EditText) findViewById(R.id.edtFamilyName1);
        edtFamilyName1.setOnClickListener(this);
        edtFamilyNumber1 = (EditText) findViewById(R.id.edtFamilyNumber1);
        edtFamilyNumber1.setOnClickListener(this);
        edtFamilyName2 = (EditText) findViewById(R.id.edtFamilyName2);
        edtFamilyName2.setOnClickListener(this);
        edtFamilyNumber2 = (EditText) findViewById(R.id.edtFamilyNumber2);
        edtFamilyNumber2.setOnClickListener(this);
        edtFamilyName3 = (EditText) findViewById(R.id.edtFamilyName3);
        edtFamilyName3.setOnClickListener(this);
        edtFamilyNumber3 = (EditText) findViewById(R.id.edtFamilyNumber3);
        edtFamilyNumber3.setOnClickListener(this);
        edtFamilyName4 = (EditText) findViewById(R.id.edtFamilyName4);
        edtFamilyName4.setOnClickListener(this);
        edtFamilyNumber4 = (EditText) findViewById(R.id.edtFamilyNumber4);
        edtFamilyNumber4.setOnClickListener(this);
        edtFamilyName5 = (EditText) findViewById(R.id.edtFamilyName5);
        edtFamilyName5.setOnClickListener(this);
        edtFamilyNumber5 = (EditText) findViewById(R.id.edtFamilyNumber5);
        edtFamilyNumber5.setOnClickListener(this);
        edtFamilyName6 = (EditText) findViewById(R.id.edtFamilyName6);
        edtFamilyName6.setOnClickListener(this);
        edtFamilyNumber6 = (EditText) findViewById(R.id.edtFamilyNumber6);
        edtFamilyNumber6.setOnClickListener(this);
        setting_sos_commit.setOnClickListener(this);

        // Hides the scrollbar only; the content still scrolls.
        mScrollView.setVerticalScrollBarEnabled(false);

        // Stored contacts are loaded only when search reports a record for the service number;
        // otherwise every row keeps the defaults set above.
        if (SosSettingTable.getInstance().search(HomeActivity.getServiceNo(SosSettingActivity.this))) {
            List<SosSettingNumber> userList = new ArrayList<SosSettingNumber>();
            // The empty list created on the previous line is replaced at once by the table's
            // result.
            userList = SosSettingTable.getInstance().readSosSettingNum(HomeActivity.getServiceNo(SosSettingActivity.this));
            if (userList.size() > 0) {
                for (int i = 0; i < userList.size(); i++) {
                    // Logs each loaded row's name, number and difference at error level every time
                    // the screen is built.
                    Log.e("Sos", "hro list size = " + userList.size() + userList.get(i).getSosName() + userList.get(i).getSosNumber() + userList.get(i).getSosDifference());
                    // The difference string picks the row, "0" for row 1 up to "5" for row 6; a
                    // record with any other value is skipped, and when two records share a value
                    // the later one in the list wins because it is written last. Example: records
                    // with "2" and "0" fill rows 3 and 1, leaving rows 2, 4, 5 and 6 with the
                    // default priority and empty name and number.
                    if (userList.get(i).getSosDifference().equals("0")) {
                        et_sos_item1.setText(userList.get(i).getSospriority());
                        edtFamilyName1.setText(userList.get(i).getSosName());
                        edtFamilyNumber1.setText(userList.get(i).getSosNumber());
                    } else if (userList.get(i).getSosDifference().equals("1")) {
                        et_sos_item2.setText(userList.get(i).getSospriority());
                        edtFamilyName2.setText(userList.get(i).getSosName());
                        edtFamilyNumber2.setText(userList.get(i).getSosNumber());
                    } else if (userList.get(i).getSosDifference().equals("2")) {
                        et_sos_item3.setText(userList.get(i).getSospriority());
                        edtFamilyName3.setText(userList.get(i).getSosName());
                        edtFamilyNumber3.setText(userList.get(i).getSosNumber());
                    } else if (userList.get(i).getSosDifference().equals("3")) {
                        et_sos_item4.setText(userList.get(i).getSospriority());
                        edtFamilyName4.setText(userList.get(i).getSosName());
                        edtFamilyNumber4.setText(userList.get(i).getSosNumber());
                    } else if (userList.get(i).getSosDifference().equals("4")) {
                        et_sos_item5.setText(userList.get(i).getSospriority());
                        edtFamilyName5.setText(userList.get(i).getSosName());
                        edtFamilyNumber5.setText(userList.get(i).getSosNumber());
                    } else if (userList.get(i).getSosDifference().equals("5")) {
                        et_sos_item6.setText(userList.get(i).getSospriority());
                        edtFamilyName6.setText(userList.get(i).getSosName());
                        edtFamilyNumber6.setText(userList.get(i).getSosNumber());
                    }
                }
            }
        }
    }

    /**
     * Title and left-button label are literal strings; passing this as the button's listener
     * routes its click to the actionbar_left_btn case in onClick.
     */
    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("SOS设置");

        getActivityHelper().setupActionLeftButton("返回", this);
    }

    /**
     * Dispatches on view id; the six priority cases differ only in the row they update and the
     * vertical offset of the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without saving, so unsaved edits are dropped.
            case R.id.actionbar_left_btn:
                finish();
                break;
            // A fresh adapter, list and popup are built on every click, listing the shared
            // priority array through the item_spinner layout.
            case R.id.et_sos_item1:
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.item_spinner, R.id.tv_item_spinner, sos_et_item1);
                ListView lv_status = new ListView(this);
                lv_status.setAdapter(adapter);
                // Dividers removed and a cache colour hint of 0 so the list draws no separators
                // and no opaque background while scrolling.
                lv_status.setDivider(null);
                lv_status.setDividerHeight(0);
                lv_status.setCacheColorHint(0);
                // Picking an item copies that entry into the row's field and box, then dismisses
                // and forgets the popup. Example: position 2 sets box 1 to sos_et_item1[2].
                lv_status.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes sos_et_item1 directly because the adapter was built
                        // from that same array, so both stay aligned.
                        sos_et_display_item1 = sos_et_item1[position];//获取文字

                        et_sos_item1.setText(sos_et_display_item1);
                        // The null check stops a second dismiss after pw has already been cleared.
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                // The popup is as wide as the anchor box's measured width so the list lines up
                // with it, and as tall as its content.
                pw = new PopupWindow(lv_status, et_sos_item1.getWidth(), ListView.LayoutParams.WRAP_CONTENT);
                // Focusable so the popup takes key and touch focus while it is shown.
                pw.setFocusable(true);

                // Fully transparent background with alpha 0; the popup still needs a background
                // drawable set for outside touches and back presses to dismiss it on older
                // platform versions.
                ColorDrawable dw = new ColorDrawable(0x00000000);
                pw.setBackgroundDrawable(dw);
                // Shown below the box and moved up 5 pixels; each row uses its own y offset.
                pw.showAsDropDown(et_sos_item1, 0, -5);
                break;
            // Same as row 1 but updates row 2, with the popup 15 pixels below the box.
            case R.id.et_sos_item2:
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                        R.layout.item_spinner, R.id.tv_item_spinner, sos_et_item1);
                ListView lv_status2 = new ListView(this);
                lv_status2.setAdapter(adapter2);
                lv_status2.setDivider(null);
                lv_status2.setDividerHeight(0);
                lv_status2.setCacheColorHint(0);
                lv_status2.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sos_et_display_item2 = sos_et_item1[position];//获取文字
                        et_sos_item2.setText(sos_et_display_item2);
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                pw = new PopupWindow(lv_status2, et_sos_item2.getWidth(), ListView.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);

                ColorDrawable dw2 = new ColorDrawable(0x00000000);
                pw.setBackgroundDrawable(dw2);
                pw.showAsDropDown(et_sos_item2, 0, 15);
                break;
            // Row 3 copy, with the same 15-pixel drop as row 2.
            case R.id.et_sos_item3:
                ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
                        R.layout.item_spinner, R.id.tv_item_spinner, sos_et_item1);
                ListView lv_status3 = new ListView(this);
                lv_status3.setAdapter(adapter3);
                lv_status3.setDivider(null);
                lv_status3.setDividerHeight(0);
                lv_status3.setCacheColorHint(0);
                lv_status3.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sos_et_display_item3 = sos_et_item1[position];//获取文字
                        et_sos_item3.setText(sos_et_display_item3);
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                pw = new PopupWindow(lv_status3, et_sos_item3.getWidth(), ListView.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);

                ColorDrawable dw3 = new ColorDrawable(0x00000000);
                pw.setBackgroundDrawable(dw3);
                pw.showAsDropDown(et_sos_item3, 0, 15);

                break;
            // Row 4 copy, again 15 pixels below the box.
            case R.id.et_sos_item4:

                ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
                        R.layout.item_spinner, R.id.tv_item_spinner, sos_et_item1);
                ListView lv_status4 = new ListView(this);
                lv_status4.setAdapter(adapter4);
                lv_status4.setDivider(null);
                lv_status4.setDividerHeight(0);
                lv_status4.setCacheColorHint(0);
                lv_status4.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sos_et_display_item4 = sos_et_item1[position];//获取文字
                        et_sos_item4.setText(sos_et_display_item4);
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                pw = new PopupWindow(lv_status4, et_sos_item4.getWidth(), ListView.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);

                ColorDrawable dw4 = new ColorDrawable(0x00000000);
                pw.setBackgroundDrawable(dw4);
                pw.showAsDropDown(et_sos_item4, 0, 15);
                break;
            // Row 5 copy; this one is moved 15 pixels up.
            case R.id.et_sos_item5:
                ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this,
                        R.layout.item_spinner, R.id.tv_item_spinner, sos_et_item1);
                ListView lv_status5 = new ListView(this);
                lv_status5.setAdapter(adapter5);
                lv_status5.setDivider(null);
                lv_status5.setDividerHeight(0);
                lv_status5.setCacheColorHint(0);
                lv_status5.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sos_et_display_item5 = sos_et_item1[position];//获取文字
                        et_sos_item5.setText(sos_et_display_item5);
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                pw = new PopupWindow(lv_status5, et_sos_item5.getWidth(), ListView.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);

                ColorDrawable dw5 = new ColorDrawable(0x00000000);
                pw.setBackgroundDrawable(dw5);
                pw.showAsDropDown(et_sos_item5, 0, -15);

                break;
            // Row 6 copy; its offset of -155 puts the popup's top 155 pixels above the box's lower
            // edge.
            case R.id.et_sos_item6:
                ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(this,
                        R.layout.item_spinner, R.id.tv_item_spinner, sos_et_item1);
                ListView lv_status6 = new ListView(this);
                lv_status6.setAdapter(adapter6);
                lv_status6.setDivider(null);
                lv_status6.setDividerHeight(0);
                lv_status6.setCacheColorHint(0);
                lv_status6.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sos_et_display_item6 = sos_et_item1[position];//获取文字
                        et_sos_item6.setText(sos_et_display_item6);
                        if (pw != null) {
                            pw.dismiss();
                            pw = null;
                        }
                    }
                });
                pw = new PopupWindow(lv_status6, et_sos_item6.getWidth(), ListView.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);

                ColorDrawable dw6 = new ColorDrawable(0x00000000);
                pw.setBackgroundDrawable(dw6);
                pw.showAsDropDown(et_sos_item6, 0, -155);

                break;
            // Writes all six rows whether filled or not; an empty field is passed on as an empty
            // string.
            case R.id.setting_sos_commit:
                // Logs only rows 1 and 2, at error level.
                Log.e(TAG, edtFamilyName1.getText().toString() + edtFamilyNumber1.getText().toString() + et_sos_item1.getText() + "\n"
                        + edtFamilyName2.getText().toString() + edtFamilyNumber2.getText().toString() + et_sos_item2.getText());
                //提交修改信息
                SosSettingNumber msg = new SosSettingNumber();
                // Picks insert or update by the same search used when loading: false saves six new
                // records, true calls updateState for each, and how updateState matches a stored
                // record is decided inside SosSettingTable.
                if (!SosSettingTable.getInstance().search(userName)) {
                    // One SosSettingNumber is reused for all six calls: service number and user
                    // sequence are set once and carried over, while priority, name, number and
                    // difference are set again before each call.
                    msg.setServiceNo(userName);
                    msg.setUserSeq(userSeq);
                    msg.setSospriority(et_sos_item1.getText().toString());
                    msg.setSosName(edtFamilyName1.getText().toString());
                    msg.setSosNumber(edtFamilyNumber1.getText().toString());
                    msg.setSosDifference("0");
                    // Row 1 goes out with difference "0", the value setupView maps back to row 1;
                    // the six calls run in row order from "0" to "5".
                    SosSettingTable.getInstance().save(msg);
                    // Refills the same object for row 2 after the row 1 call has returned.
                    msg.setSospriority(et_sos_item2.getText().toString());
                    msg.setSosName(edtFamilyName2.getText().toString());
                    msg.setSosNumber(edtFamilyNumber2.getText().toString());
                    msg.setSosDifference("1");
                    SosSettingTable.getInstance().save(msg);
                    msg.setSospriority(et_sos_item3.getText().toString());
                    msg.setSosName(edtFamilyName3.getText().toString());
                    msg.setSosNumber(edtFamilyNumber3.getText().toString());
                    msg.setSosDifference("2");
                    SosSettingTable.getInstance().save(msg);
                    msg.setSospriority(et_sos_item4.getText().toString());
                    msg.setSosName(edtFamilyName4.getText().toString());
                    msg.setSosNumber(edtFamilyNumber4.getText().toString());
                    msg.setSosDifference("3");
                    SosSettingTable.getInstance().save(msg);
                    msg.setSospriority(et_sos_item5.getText().toString());
                    msg.setSosName(edtFamilyName5.getText().toString());
                    msg.setSosNumber(edtFamilyNumber5.getText().toString());
                    msg.setSosDifference("4");
                    SosSettingTable.getInstance().save(msg);
                    msg.setSospriority(et_sos_item6.getText().toString());
                    msg.setSosName(edtFamilyName6.getText().toString());
                    msg.setSosNumber(edtFamilyNumber6.getText().toString());
                    msg.setSosDifference("5");
                    SosSettingTable.getInstance().save(msg);
                } else {
                    // Same field values as the insert branch; only the table method called
                    // differs.
                    msg.setServiceNo(userName);
                    msg.setUserSeq(userSeq);
                    msg.setSospriority(et_sos_item1.getText().toString());
                    msg.setSosName(edtFamilyName1.getText().toString());
                    msg.setSosNumber(edtFamilyNumber1.getText().toString());
                    msg.setSosDifference("0");
                    SosSettingTable.getInstance().updateState(msg);
                    msg.setSospriority(et_sos_item2.getText().toString());
                    msg.setSosName(edtFamilyName2.getText().toString());
                    msg.setSosNumber(edtFamilyNumber2.getText().toString());
                    msg.setSosDifference("1");
                    SosSettingTable.getInstance().updateState(msg);
                    msg.setSospriority(et_sos_item3.getText().toString());
                    msg.setSosName(edtFamilyName3.getText().toString());
                    msg.setSosNumber(edtFamilyNumber3.getText().toString());
                    msg.setSosDifference("2");
                    SosSettingTable.getInstance().updateState(msg);
                    msg.setSospriority(et_sos_item4.getText().toString());
                    msg.setSosName(edtFamilyName4.getText().toString());
                    msg.setSosNumber(edtFamilyNumber4.getText().toString());
                    msg.setSosDifference("3");
                    SosSettingTable.getInstance().updateState(msg);
                    msg.setSospriority(et_sos_item5.getText().toString());
                    msg.setSosName(edtFamilyName5.getText().toString());
                    msg.setSosNumber(edtFamilyNumber5.getText().toString());
                    msg.setSosDifference("4");
                    SosSettingTable.getInstance().updateState(msg);
                    msg.setSospriority(et_sos_item6.getText().toString());
                    msg.setSosName(edtFamilyName6.getText().toString());
                    msg.setSosNumber(edtFamilyNumber6.getText().toString());
                    msg.setSosDifference("5");
                    SosSettingTable.getInstance().updateState(msg);
                }
                // Limits the success toast to once per 3500 ms, while saving still runs on every
                // tap. Example: taps at t, t+2000 and t+4000 toast at t and t+4000, since 2000 is
                // below 3500 and 4000 measured from t is not.
                if (System.currentTimeMillis() - fTime >= 3500) {
                    fTime = System.currentTimeMillis();
                    // Shown after the six table calls return; no result from save or updateState
                    // is checked here.
                    Utils.Toast(SosSettingActivity.this, "设置成功");
                }

                break;
            // Name and number fields end up here, as does any other view that reaches this
            // listener.
            default:
                break;
        }
    }
}
