/*
 * Shows the current user's SOS numbers in a draggable list, and writes six default entries into
 * SosSettingTable2 when the user has none stored. onCreate inflates the layout, then sets up the
 * action bar and the list. setupView reads the service number and user sequence before calling
 * initData, because the new default rows are stamped with those values. The DragListAdapter is
 * built only after initData has replaced data3 with the loaded rows. The left action-bar button
 * closes the screen.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.SosSettingNumber;
import com.solmeza.healthe100.db.SosSettingTable2;
import com.solmeza.healthe100.view.DragListAdapter;
import com.solmeza.healthe100.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class SosSettingActivity2 extends BaseActivity implements View.OnClickListener {
	private String TAG = SosSettingActivity2.class.getSimpleName();
	
	private DragListAdapter adapter = null;

	ArrayList<String> data = new ArrayList<String>();
	List<DragListAdapter.CallNumberModel>data2 = new ArrayList<DragListAdapter.CallNumberModel>();
	List<SosSettingNumber>data3 = new ArrayList<SosSettingNumber>();
	private String userName;
	private int userSeq;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.root_sos_settings2);
		setupRootLayout();
	}
	
	private void setupRootLayout() {
		setupActionBar();
		setupView();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
	
	private void setupView() {
		userName = HomeActivity.getServiceNo(SosSettingActivity2.this);
		userSeq = HomeActivity.getUserSeq(SosSettingActivity2.this);
		// initData has to run before the adapter is built. It assigns a new list to data3, so an
		// adapter created earlier would keep the old empty list.
		initData();
		DragListView  dragListView = (DragListView)findViewById(R.id.other_drag_list);
		adapter = new DragListAdapter(this ,data3);
		dragListView.setAdapter(adapter);
		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int clickPosition,
                                    long arg3) {
            	
                // Item clicks only log the clicked position and take no other action.
                Log.e("ON","clickPosition==== " + clickPosition);
            }
        });
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("SOS设置");
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	// Loads the SOS numbers of the current user, filling in six default entries when none are stored
	public void initData(){
		 SosSettingNumber msg = new SosSettingNumber();
		 data3 = new ArrayList<SosSettingNumber>();
		  List<SosSettingNumber>  luoSosData = new ArrayList<SosSettingNumber>();
		 
	  // Defaults are written in two cases: search reports no record for this service number, or it
	  // reports one but readSosSettingNum returns an empty list. In both cases the rows are then
	  // read back from the table, so data3 holds what was stored, not the in-memory values.
	  if(!SosSettingTable2.getInstance().search(HomeActivity.getServiceNo(SosSettingActivity2.this))){
		   for(int i=0;i<6;i++){
			    msg.setServiceNo(userName);
			    msg.setUserSeq(userSeq);
			    // Indices 0–1, 2–3 and 4–5 each get one of three label prefixes followed by the
			    // index. sosDifference is the index as text, so i = 3 gives sosNumber "社区号码3" and
			    // sosDifference "3".
			    if(i>=0&&i<2){
			    	msg.setSosNumber("亲情号码"+i);
			    	msg.setSosName("电话号码");
			    	msg.setSosDifference(i+"");
			    }else if(2<=i&&i<4){
			    	msg.setSosNumber("社区号码"+i);
			    	msg.setSosName("电话号码");
			    	msg.setSosDifference(i+"");
			    }else if(4<=i&&i<6){
			    	msg.setSosNumber("医院号码"+i);
			    	msg.setSosName("电话号码");
			    	msg.setSosDifference(i+"");
			    }
			    
			    SosSettingTable2.getInstance().save(msg);
		    }
		   luoSosData = SosSettingTable2.getInstance().readSosSettingNum(HomeActivity.getServiceNo(SosSettingActivity2.this)); 
		   data3 = luoSosData;   
	    }else{
	     luoSosData = SosSettingTable2.getInstance().readSosSettingNum(HomeActivity.getServiceNo(SosSettingActivity2.this));
	     if(luoSosData.size()>0){
	    	 Log.e(TAG, "luoSosData=" + luoSosData.size() + luoSosData.get(0).sosName);
	    	 data3 = luoSosData;
	     }else{
	    	    // This second seeding loop writes the same six defaults as the first branch, here
	    	    // because stored data was reported but no rows came back.
	    	    for(int i=0;i<6;i++){
	    	    	msg.setServiceNo(userName);
		        	msg.setUserSeq(userSeq);
		        	if(i>=0&&i<2){
		        		msg.setSosNumber("亲情号码"+i);
		        	    msg.setSosName("电话号码");
		        	    msg.setSosDifference(i+"");
		        	}else if(2<=i&&i<4){
		        		msg.setSosNumber("社区号码"+i);
		        		msg.setSosName("电话号码");
		        		msg.setSosDifference(i+"");
		        	}else if(4<=i&&i<6){
		        		msg.setSosNumber("医院号码"+i);
		        		msg.setSosName("电话号码");
		        		msg.setSosDifference(i+"");
		        	}
		        	SosSettingTable2.getInstance().save(msg);
		        }
	    	    luoSosData = SosSettingTable2.getInstance().readSosSettingNum(HomeActivity.getServiceNo(SosSettingActivity2.this));
	            data3 = luoSosData;
	     }
		
	  }
	  
		  
	  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}
	
}
