/*
 * Base screen with a left slide-out menu. It finds the slider, open button, title and list by id,
 * fills the list with four items whose image types are 0 to 3, and toggles the slider from the
 * open button. Tapping any menu item finishes the activity and closes the slider. onResume
 * rebuilds the list and adapter, and a back press finishes the activity only if it comes within
 * two seconds of the previous press.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.ListViewAdapter;
import com.solmeza.healthe100.view.LeftSliderLayout;
import com.solmeza.healthe100.view.ListItem;

import java.util.ArrayList;
import java.util.List;

public class BaseHeartActivity extends Activity implements  
LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener{
	
	private static final String TAG = "BaseActivity";
	private LeftSliderLayout leftSliderLayout;
	private ListView mListView;
	private ImageView mOpenButton;
	private TextView mTitleText;
	private List<ListItem> mDataList;  

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // bindView calls findViewById, and this class never calls setContentView, so a layout
        // containing main_slider_layout, openButton, titleText and listTab must already be set
        // when this runs.
        super.onCreate(savedInstanceState);
        bindView();
        initialDataList();
        ListViewAdapter listViewAdapter = new ListViewAdapter(this,mDataList);
        mListView.setAdapter(listViewAdapter);	
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){//for item onclick

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseHeartActivity.this.finish();
				leftSliderLayout.close();
			}});
	}

    @Override 
    protected void onResume(){
    	super.onResume();
    	// Repeats the onCreate list setup, so on first start the list and adapter are built twice;
    	// every resume then gets a fresh list and adapter.
    	initialDataList();
        ListViewAdapter listViewAdapter = new ListViewAdapter(this,mDataList);
        mListView.setAdapter(listViewAdapter);	
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){//for item onclick

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseHeartActivity.this.finish();
				leftSliderLayout.close();
			}});
    }
    
    @Override  
    public void onClick(View view) {
    }  
  
    @Override  
    public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
        if (bIsOpen) {
            Log.d(TAG, " leftsilder is open");
        } else {
            Log.d(TAG, " leftsilder is close");
        }  
    }  

    @Override
    public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent event) {
        return false; 
    }

    private void initialDataList(){
    	mDataList = new ArrayList<ListItem>();
    	// i runs from 0 to 3 inclusive, which gives four items.
    	for(int i = 0; i <= 3; i++){
    		ListItem listItem = new ListItem();  
            listItem.setImageType(i);
            mDataList.add(listItem);
    	}
    }
    
    private void bindView(){ 
        leftSliderLayout = (LeftSliderLayout) findViewById(R.id.main_slider_layout);  
        leftSliderLayout.setOnLeftSliderLayoutListener(this);  
        mOpenButton = (ImageView) findViewById(R.id.openButton);  
        mTitleText = (TextView) findViewById(R.id.titleText);
        mListView = (ListView) findViewById(R.id.listTab);  
        mOpenButton.setOnClickListener(new View.OnClickListener() {  
              
            @Override  
            public void onClick(View v) {  
                if (leftSliderLayout.isOpen()) {
                    leftSliderLayout.close();
                } else {
                    leftSliderLayout.open();
                }  
            }  
        });  
    }  
    
    /**
     * Lets subclasses drive the slider directly; enableSlider likewise passes its flag straight to
     * enableSlide.
     */
    public void openLeftSlider(boolean isToOpen){
    	if(isToOpen)
    		leftSliderLayout.open();
    	else
    		leftSliderLayout.close();
    }
    
    public void enableSlider(boolean isEnable){
    	if(isEnable)
    		leftSliderLayout.enableSlide(true);
    	else
    		leftSliderLayout.enableSlide(false);
    }

    private long waitTime = 2000;//退出程序触发时间
    private long touchTime = 0;
    @Override
    public void onBackPressed() {
        // a second press within waitTime finishes the activity
    	long currentTime = System.currentTimeMillis();
        // touchTime starts at 0, so the first press always shows the toast. For example, presses
        // at 10000 ms and 11500 ms are 1500 apart, under waitTime, so the second one finishes the
        // activity; a press at 13000 ms after one at 10000 ms only shows the toast and restarts
        // the window.
        if ((currentTime - touchTime) >= waitTime ) {
            Toast.makeText(this, "再按一次退出",Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            finish();
        }
	}
}
