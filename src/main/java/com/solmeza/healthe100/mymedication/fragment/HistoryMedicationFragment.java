/*
 * Loads past medication records. initData builds a query from the home screen's service number and
 * user sequence with dataState "1", sends it as GET_DRUG, and on success shows the records in a
 * plain ListView backed by HistoryMedicationAdapter.
 */
package com.solmeza.healthe100.mymedication.fragment;

import android.widget.ListView;

import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.adapter.HistoryMedicationAdapter;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;
import com.solmeza.healthe100.mymedication.mod.MyMedication;
import com.solmeza.healthe100.mymedication.request.HistoryMedicationRequest;

import java.util.List;

public class HistoryMedicationFragment extends MyMedicationBaseFragment {

    private ListView mListView;

    @Override
    public void initData() {
        final MyMedication mod = new MyMedication();
        mod.setServiceNo(HomeActivity.getServiceNo(getActivity()));
        mod.setUserSeq(HomeActivity.getUserSeq(getActivity()));
        mod.setDataState("1");
        new HistoryMedicationRequest(getActivity(),framelayout,this,loadingEmptyView,loadingEmptyView) {
			
			@Override
			public void createSuccessView(List<DrugManagerModel> list) {
				// Rebuilds only when the count differs from the stored size, so a reply with as
				// many records as last time, zero included, leaves the current view as it is.
				if (list.size() != fragment.size) {
					fragment.size = list.size();
					mListView = new ListView(getActivity());
					HistoryMedicationAdapter adapter = new HistoryMedicationAdapter(list, context);
		            mListView.setAdapter(adapter);
		            addView(mListView);
				}
			}
		}.request(mod, "GET_DRUG");
    }
}
