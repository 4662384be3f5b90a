/*
 * Caches one fragment per position in a map, always creating a JianceFragment, so repeated calls
 * for a position return the same instance.
 */
package com.solmeza.healthe100.fragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentFoctory {
	private Map<Integer, HealthE100BaseFragment> mFragment = new HashMap<>();
	
	public HealthE100BaseFragment createFragment(int position) {
		HealthE100BaseFragment fragment = mFragment.get(position);
		if(fragment == null) {
			fragment = new JianceFragment();
			mFragment.put(position, fragment);
		}
		return fragment;
	}
}
