/*
 * Hosts the main screen inside a left slide-out layout that BaseHeartActivity builds once the
 * layout is set. On top of that it adds two behaviours. The slider does not intercept touches that
 * land on one excluded view, and the back key must be pressed twice within two seconds to close
 * the activity.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.LeftSliderLayout;
import com.solmeza.healthe100.view.ListItem;

import java.util.List;

public class HeartLeftMainActivity extends BaseHeartActivity {
    private LeftSliderLayout leftSliderLayout;
    private TextView mTitleText;

    private ListView mListView;
    private ImageView mOpenButton;
    private List<ListItem> mDataList;

    private View horizontalScrollView;

    private long waitTime = 2000;
    private long touchTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout comes first: BaseHeartActivity.onCreate binds the slider, button and list in it.
        setContentView(R.layout.mainleft);
        super.onCreate(savedInstanceState);

        mListView = (ListView) findViewById(R.id.listTab);
    }


    /**
     * 触摸点不在指定视图内时才由侧滑布局拦截
     */
    @Override
    public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
        // Raw screen coordinates are used because isViewTouched compares them with
        // getLocationOnScreen; while no excluded view is set, every touch may be intercepted.
        return horizontalScrollView == null || !isViewTouched(horizontalScrollView, ev.getRawX(), ev.getRawY());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    // 判断触摸点是否落在指定视图内
    private boolean isViewTouched(View view, float fX, float fY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int nStartY = location[1];
        int nEndY = location[1] + view.getHeight();
        int nStartX = location[0];
        int nEndX = location[0] + view.getWidth();
        // Y includes the top edge, while X excludes both edges, so a touch exactly on the left
        // border counts as outside the view.
        return (fY >= nStartY && fY < nEndY && fX > nStartX && fX < nEndX);
    }

    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();

        // touchTime starts at 0, so the first press always shows the toast; presses at 10,000 ms
        // and then 11,500 ms differ by 1,500, which is below waitTime, so the second one finishes.
        if ((currentTime - touchTime) >= waitTime) {

            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();

            touchTime = currentTime;
        } else {
            finish();
        }
    }
}
