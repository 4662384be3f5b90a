/*
 * Hosts a two-tab screen of medication records. Two text buttons act as tabs over a
 * CustomViewPager whose adapter supplies a current-list fragment at page 0 and a history fragment
 * at page 1. The adapter fills the activity's references to both fragments, so a tab tap can move
 * the pager and then ask the matching fragment to reload through initData. The right action-bar
 * button opens AddMedicationActivity for a result, and an OK result reloads the current list.
 * changeButtonColor keeps the highlighted tab in step with the page chosen.
 */
package com.solmeza.healthe100.mymedication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.mymedication.fragment.HistoryMedicationFragment;
import com.solmeza.healthe100.mymedication.fragment.MyMedicationBaseFragment;
import com.solmeza.healthe100.mymedication.fragment.MyMedicationFragment;
import com.solmeza.healthe100.mymedication.view.CustomViewPager;

/**
 * @function 我的用药页面
 */
public class MyMedicationActivity extends BaseActivity implements View.OnClickListener {

    private CustomViewPager mViewPager;
    private TextView tv_my_medication, tv_history_medication;
    /**
     * Set by the adapter in getItem and again in instantiateItem; it stays null until page 0 has
     * been created.
     */
    private MyMedicationFragment mMyMedicationFragment;
    private HistoryMedicationFragment mHistoryMedicationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, because Android requires window
        // features to be requested before content is added and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mymedication);
        initActionbar();
        initView();
    }

    private void initActionbar() {
        getActivityHelper().setActionBarTitle("我的用药");
        // Both action-bar buttons use this activity as their listener; onClick tells them apart by
        // the actionbar_left_btn and actionbar_right_btn ids.
        getActivityHelper().setupActionLeftButton("返回", this);
        getActivityHelper().setupActionRightButton("新增", this);
    }

    private void initView() {
        tv_my_medication = (TextView) findViewById(R.id.tv_my_medication);
        tv_history_medication = (TextView) findViewById(R.id.tv_history_medication);
        tv_my_medication.setOnClickListener(this);
        tv_history_medication.setOnClickListener(this);
        // Highlights the first tab to match page 0, which the pager shows first.
        changeButtonColor(R.id.tv_my_medication);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        // A limit of 2 with only two pages keeps the neighbouring page alive while the other is
        // shown, so the stored fragment references keep pointing at live fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
                Intent intent = new Intent(getApplicationContext(), AddMedicationActivity.class);
                // onActivityResult does not check this request code 0; any OK result triggers a
                // reload.
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_my_medication:
                changeButtonColor(R.id.tv_my_medication);
                mViewPager.setCurrentItem(0);
                // The fragment field is only filled once the adapter has instantiated page 0;
                // tapping before that would hit a null reference.
                mMyMedicationFragment.initData();
                break;
            case R.id.tv_history_medication:
                changeButtonColor(R.id.tv_history_medication);
                mViewPager.setCurrentItem(1);
                mHistoryMedicationFragment.initData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a result that arrives before page 0 has been instantiated.
        if (resultCode == RESULT_OK && mMyMedicationFragment != null) {
            mMyMedicationFragment.initData();
        }
    }

    /**
     * Gives the chosen tab white text on the app color and the other tab black text on a fixed
     * parsed color; ids other than the two tabs fall to default and change nothing.
     */
    private void changeButtonColor(int btnId) {
        switch (btnId) {
            case R.id.tv_my_medication:
                tv_my_medication.setTextColor(Color.WHITE);
                tv_history_medication.setTextColor(Color.BLACK);
                tv_my_medication.setBackgroundColor(getResources().getColor(R.color.app_color));
                tv_history_medication.setBackgroundColor(Color.parseColor("#e2e0e0"));
                break;
            case R.id.tv_history_medication:
                tv_my_medication.setTextColor(Color.BLACK);
                tv_history_medication.setTextColor(Color.WHITE);

                tv_my_medication.setBackgroundColor(Color.parseColor("#e2e0e0"));
                tv_history_medication.setBackgroundColor(getResources().getColor(R.color.app_color));
                break;

            default:
                break;
        }
    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reuses a fragment already held in the field instead of creating a second one. A position
         * other than 0 or 1 would return null, but getCount of 2 keeps positions to 0 and 1.
         */
        @Override
        public Fragment getItem(int position) {
            MyMedicationBaseFragment fragment = null;

            switch (position) {
                case 0:
                    if (mMyMedicationFragment == null) {
                        mMyMedicationFragment = new MyMedicationFragment();
                    }
                    fragment = mMyMedicationFragment;
                    break;
                case 1:
                    if (mHistoryMedicationFragment == null) {
                        mHistoryMedicationFragment = new HistoryMedicationFragment();
                    }
                    fragment = mHistoryMedicationFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can hand back a fragment the FragmentManager already holds, for
            // example after the activity is recreated, without calling getItem. Reading the fields
            // from this result keeps them pointing at the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mMyMedicationFragment = (MyMedicationFragment) item;
            } else if (position == 1) {
                mHistoryMedicationFragment = (HistoryMedicationFragment) item;
            }
            return item;
        }

    }
}
