/*
 * Shows an interaction menu of six image buttons, each giving press feedback through a scale
 * animation and possibly opening a screen on click. onTouch starts the first animation on press
 * and the second on release or cancel, and returns false so the normal click still fires
 * afterwards. onClick maps four of the button ids to activities; the other two have no case, so
 * tapping them only animates.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HealthContactActivity;
import com.solmeza.healthe100.IntegralExchangeActivity;
import com.solmeza.healthe100.NearbyHospitalActivity;
import com.solmeza.healthe100.onlineexpert.OnlineExpertMainActivity;

//互动
public class InterationFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{

    /**
     * Loaded in initAnim and shared by all six buttons.
     */
    private Animation animation;
    private Animation animation2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.interation_fragment, null);

        ImageButton iv3_1 = (ImageButton) v.findViewById(R.id.jiatingyisheng);
        ImageButton iv3_2 = (ImageButton) v.findViewById(R.id.zaixianzhuanjia);
        ImageButton iv3_3 = (ImageButton) v.findViewById(R.id.jiankanghudong);
        ImageButton iv3_4 = (ImageButton) v.findViewById(R.id.fujinyiliao);
        ImageButton iv3_5 = (ImageButton) v.findViewById(R.id.jifenduihuan);

        ImageButton iv3_6 = (ImageButton) v.findViewById(R.id.ib_health_report);
        iv3_1.setOnTouchListener(this);
        iv3_2.setOnTouchListener(this);
        iv3_3.setOnTouchListener(this);
        iv3_4.setOnTouchListener(this);
        iv3_5.setOnTouchListener(this);
        iv3_6.setOnTouchListener(this);
        iv3_1.setOnClickListener(this);
        iv3_2.setOnClickListener(this);
        iv3_3.setOnClickListener(this);
        iv3_4.setOnClickListener(this);
        iv3_5.setOnClickListener(this);
        iv3_6.setOnClickListener(this);
        // Must run before the first touch, since onTouch starts these animations without a null
        // check.
        initAnim();
        return v;
    }

    private void initAnim() {
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
        animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim2);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Move events fall through; only down, up and cancel start an animation.
        switch (arg1.getAction()) {

            case MotionEvent.ACTION_DOWN:
                arg0.startAnimation(animation);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                arg0.startAnimation(animation2);
                break;
        }
        // Returning false leaves the event unconsumed, so the button still handles it and fires
        // onClick.
        return false;
    }


    @Override
    public void onClick(View v) {
        // Stays null for ids with no case, such as jiatingyisheng and ib_health_report, which
        // skips startActivity.
        Intent mIm = null;
        switch (v.getId()) {
            case R.id.zaixianzhuanjia:
                mIm = new Intent(getActivity(), OnlineExpertMainActivity.class);
                // Sets the onlinequery extra to true for OnlineExpertMainActivity.
                mIm.putExtra("onlinequery", true);
                break;
            case R.id.jiankanghudong:
                mIm = new Intent(getActivity(), HealthContactActivity.class);
                break;
            case R.id.fujinyiliao:
                mIm = new Intent(getActivity(), NearbyHospitalActivity.class);
                break;
            case R.id.jifenduihuan:
                mIm = new Intent(getActivity(), IntegralExchangeActivity.class);
                break;
            default:
                break;
        }

        if(mIm != null) {
            startActivity(mIm);
        }
    }
}
