/*
 * Lists the members of a chat group and lets the user leave it. The group's master can instead
 * delete the group and add or remove members. The list lives in HEApplication's shared
 * groupMembers, which is loaded from the "config" preferences under the group id while still null;
 * each member's isShow and isChecked flags drive the adapter's checkboxes, and onResume clears
 * them. Removal takes two taps: bt_del_friend reveals checkboxes and bt_delete, item taps toggle
 * isChecked, and bt_delete posts the checked ids. Each request shows a progress dialog that its
 * callback dismisses, and results return to the caller as codes 101, 102 or 103 before the screen
 * finishes.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.HealthChatMembersAdapter;
import com.solmeza.healthe100.holder.HealthChatMembersHolder;
import com.solmeza.healthe100.mod.AddOrDeleteMemberMod;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class HealthChatMembersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.ListView01)
    private ListView mListView;
    @ViewInject(R.id.bt_delete)
    private Button bt_delete;
    @ViewInject(R.id.bt_add_friend)
    private Button bt_add_friend;
    @ViewInject(R.id.bt_del_friend)
    private Button bt_del_friend;

    private HealthChatMembersAdapter adapter;
    @ViewInject(R.id.ll_deal_friend)
    private LinearLayout ll_deal_friend;

    private String groupId;
    /**
     * Read from the launching intent; it decides the right button's label, whether member controls
     * are shown, which exit request is sent and which toasts appear.
     */
    private boolean isMaster;
    private String userId;
    /**
     * Passed through unchanged to HealthAddFriendActivity in addMember.
     */
    private String memberIds;
    /**
     * Rebuilt on each deleteMember call as the comma-separated ids of the checked members.
     */
    private String tempMemberIds = "";
    private ProgressDialogHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_chat_members);
        ViewUtils.inject(this);
        helper = new ProgressDialogHelper(this);
        isMaster = getIntent().getBooleanExtra("isMaster", false);
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
        memberIds = getIntent().getStringExtra("memberIds");
        initActionBar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Clear the delete-mode flags on every shared member so the list opens in its normal
        // state; these flags live in HEApplication and outlive this activity.
        int count = HEApplication.getInstance().groupMembers.size();
        for (int i = 0; i < count; i++) {
            HEApplication.getInstance().groupMembers.get(i).isShow = false;
            HEApplication.getInstance().groupMembers.get(i).isChecked = false;
        }
    }

    private void initActionBar() {
        getActivityHelper().setActionBarTitle("群成员");
        getActivityHelper().setupActionLeftButton("返回", this);
        String tmp;
        if (isMaster) {
            tmp = "删群";
        } else {
            tmp = "退群";
        }
        getActivityHelper().setupActionRightButton(tmp, this);
    }

    private void initView() {

        bt_add_friend.setOnClickListener(this);

        bt_del_friend.setOnClickListener(this);

        mListView.setClickable(false);

        if (isMaster) {
            ll_deal_friend.setVisibility(View.VISIBLE);
        } else {
            ll_deal_friend.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The shared list is rebuilt from preferences only when nothing is held in memory yet. The
        // stored value is a JSON array, and each element is parsed as a GroupMemberMod.
        if (HEApplication.getInstance().groupMembers == null) {
            Gson gson = new Gson();
            try {
                SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                JSONArray jsonArray = new JSONArray(sp.getString(groupId, ""));
                List<GroupMemberMod> tempList = new ArrayList<GroupMemberMod>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    GroupMemberMod memberMod = gson.fromJson(jsonArray.getString(i), GroupMemberMod.class);
                    tempList.add(memberMod);
                }
                HEApplication.getInstance().groupMembers = tempList;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The adapter gets the shared list itself, so flag changes made in this activity appear
        // after notifyDataSetChanged.
        adapter = new HealthChatMembersAdapter(HEApplication.getInstance().groupMembers, getApplicationContext());
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
                // Deleting or leaving the group is confirmed first; only the positive button calls
                // exitGroup, and the negative one just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String title;
                String message;
                if (isMaster) {
                    title = "删除交流群";
                    message = "确定要删除交流群吗？";
                } else {
                    title = "退出交流群";
                    message = "确定要退出交流群吗？";
                }
                builder.setTitle(title).setMessage(message).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exitGroup();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;
            case R.id.bt_delete:
                deleteMember();
                break;
            case R.id.bt_add_friend:
                addMember();
                break;
            case R.id.bt_del_friend:
                // Enter delete mode: every member shows its checkbox and the add/remove bar is
                // swapped for the delete button. For the master, item taps then start toggling
                // selection.
                int count = HEApplication.getInstance().groupMembers.size();
                for (int i = 0; i < count; i++) {
                    HEApplication.getInstance().groupMembers.get(i).isShow = true;
                }
                adapter.notifyDataSetChanged();

                bt_delete.setVisibility(View.VISIBLE);
                ll_deal_friend.setVisibility(View.GONE);

                bt_delete.setOnClickListener(this);

                if (isMaster) {
                    mListView.setClickable(true);
                    mListView.setOnItemClickListener(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // 101 is both the request code sent in addMember and the result code expected back; the
        // added member id is forwarded to this screen's caller with the same code, and this screen
        // closes.
        if (requestCode == 101 && resultCode == 101) {
            Intent data = new Intent();
            data.putExtra("tempMemberId", returnedIntent.getStringExtra("tempMemberId"));
            setResult(101, data);
            HealthChatMembersActivity.this.finish();
        }
    }

    // 点击监听事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isChecked;
        // The row's holder gives direct access to its checkbox, so the visible check and the
        // shared member flag flip together without reloading the list.
        HealthChatMembersHolder holder = (HealthChatMembersHolder) view.getTag();
        if (HEApplication.getInstance().groupMembers.get(position).isChecked) {
            isChecked = false;
        } else {
            isChecked = true;
        }
        holder.ImageView03.setChecked(isChecked);
        HEApplication.getInstance().groupMembers.get(position).isChecked = isChecked;
    }

    private void addMember() {
        Intent intent = new Intent(this, HealthAddFriendActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("memberIds", memberIds);
        startActivityForResult(intent, 101);
    }

    private void deleteMember() {

        // Example: if members with ids a and c are checked, the loop builds "a,c," and the
        // trailing comma is cut below to give "a,c".
        tempMemberIds = "";
        int count = HEApplication.getInstance().groupMembers.size();
        for (int i = 0; i < count; i++) {
            if (HEApplication.getInstance().groupMembers.get(i).isChecked) {
                tempMemberIds += HEApplication.getInstance().groupMembers.get(i).getUserId() + ",";
            }
        }
        // With nothing checked the string stays empty, so only a prompt is shown and no request is
        // sent.
        if (!StringHelper.isText(tempMemberIds)) {
            Utils.Toast("请选择要删除的群组成员！");
        } else {
            helper.showLoading("正在删除群成员，请稍后...");
            tempMemberIds = tempMemberIds.substring(0, tempMemberIds.length() - 1);
            LogUtils.e(tempMemberIds);

            // The request body holds the logged-in user, the ids to remove, the delete type and
            // the group; Gson serializes it and it is sent under the USER_FRIEND_GROUPMEMBER
            // service.
            AddOrDeleteMemberMod createGroupMod = new AddOrDeleteMemberMod();
            createGroupMod.userId = HEApplication.getInstance().getLoginRegistUserInfo().id;
            createGroupMod.groupMemberId = tempMemberIds;
            createGroupMod.type = GlobalConstant.DEL_GROUP;
            createGroupMod.groupId = groupId;

            Gson gson = new Gson();
            String string = gson.toJson(createGroupMod, AddOrDeleteMemberMod.class);
            BaseParam param = new BaseParam();
            param.putService("USER_FRIEND_GROUPMEMBER");
            param.putInfo(string);
            // The callback keeps the trimmed id string so it can hand it back to the caller on
            // success.
            new AToolHttp().post("http://203.0.113.29:29203/api/mCloud?", param, new GroupListCallBack(tempMemberIds));
        }

    }

    private void exitGroup() {
        helper.showLoading("正在退出交流群，请稍后...");
        ExitGroup model;
        Gson gson;
        String string;
        BaseParam param;
        // The master deletes the group under USER_FRIEND_GROUPMANAGER, with type "4" and the
        // userId from the intent. Any other member quits under USER_FRIEND_QUIT with the logged-in
        // id and no type, so Gson leaves the null type field out of that body.
        if (isMaster) {
            model = new ExitGroup();
            model.setUserId(userId);
            model.setGroupId(groupId);
            model.setType("4");
            gson = new Gson();
            string = gson.toJson(model, ExitGroup.class);
            param = new BaseParam();
            param.putService("USER_FRIEND_GROUPMANAGER");
            param.putInfo(string);
            new AToolHttp().post("http://203.0.113.29:29203/api/mCloud?", param, new ExitGroupCallBack());
        } else {
            model = new ExitGroup();
            model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
            model.setGroupId(groupId);
            gson = new Gson();
            string = gson.toJson(model, ExitGroup.class);
            param = new BaseParam();
            param.putService("USER_FRIEND_QUIT");
            param.putInfo(string);
            new AToolHttp().post("http://203.0.113.29:29203/api/mCloud?", param, new ExitGroupCallBack());
        }
    }

    /**
     * Request body for leaving or deleting a group; Gson uses the field names userId, groupId and
     * type as the JSON keys.
     */
    private class ExitGroup {
        private String userId;
        private String groupId;
        private String type;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    private class ExitGroupCallBack extends AjaxCallBack<String> {

        /**
         * A transport failure only dismisses the dialog and shows a toast; the screen stays open
         * so the user can try again.
         */
        @Override
        public void onFailure(Throwable arg0, int errorNo, String strMsg) {
            super.onFailure(arg0, errorNo, strMsg);

            helper.dismissDialog();
            if (isMaster) {
                Utils.Toast("删除交流群失败，请检查网络设置");
            } else {
                Utils.Toast("退出交流群失败，请检查网络设置");
            }
        }

        @Override
        public void onSuccess(String arg0) {
            super.onSuccess(arg0);

            helper.dismissDialog();
            BaseParser parser = new BaseParser() {
            };
            parser.parser(arg0);
            if (parser.status == BaseParser.SUCCESS_CODE) {

                if (isMaster) {
                    Utils.Toast("删除交流群成功");
                } else {
                    Utils.Toast("退出交流群成功");
                }
                // The group id is recorded only when the server reports success.
                GlobalConstant.DELETE_GROUP_ID = groupId;

            } else {
                if (isMaster) {
                    Utils.Toast("删除交流群失败");
                } else {
                    Utils.Toast("退出交流群失败");
                }
            }
            // Reached on both server success and server-side failure, so after any reply the
            // caller gets result 103 and this screen closes.
            setResult(103);
            finish();
        }

    }

    /**
     * Handles the reply to the member-removal request posted by deleteMember, carrying the ids
     * that were sent.
     */
    private class GroupListCallBack extends AjaxCallBack<String> {
        private String tempMemberId;

        public GroupListCallBack(String tempMemberId) {
            this.tempMemberId = tempMemberId;
        }

        @Override
        public void onFailure(Throwable arg0, int arg1, String arg2) {
            super.onFailure(arg0, arg1, arg2);
            helper.dismissDialog();
            // Connectivity is checked when the failure arrives, so the network-settings hint
            // appears only when the device is offline.
            if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                Utils.Toast("删除好友失败！");
            } else {
                Utils.Toast("删除好友失败，请检查网络设置！");
            }
        }

        @Override
        public void onSuccess(String arg0) {
            super.onSuccess(arg0);
            helper.dismissDialog();
            BaseParser parser = new BaseParser() {
            };
            parser.parser(arg0);
            // On success the removed ids go back as tempMemberId with result 102. On a server
            // error only a toast is shown, and the screen stays open in delete mode.
            if (parser.status == BaseParser.SUCCESS_CODE) {
                Intent data = new Intent();
                data.putExtra("tempMemberId", tempMemberId);
                setResult(102, data);
                HealthChatMembersActivity.this.finish();
                Utils.Toast("删除好友成功");
            } else {
                Utils.Toast("删除好友失败");
            }
        }

    }
}
