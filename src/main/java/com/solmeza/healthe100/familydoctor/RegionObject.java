/*
 * Plain holder that groups one region name with its organisations and each organisation's list of
 * ServiceDoctor entries.
 */
package com.solmeza.healthe100.familydoctor;

import com.solmeza.healthe100.mod.ServiceDoctor;

import java.util.List;
import java.util.Map;

/**
 * A region of GET_REGION_ORGANIZE and its organisations, each with its doctors.
 */
public class RegionObject {
	private String region;
	/**
	 * setOrg keeps the caller's map itself rather than a copy, so changes the caller makes to that
	 * map afterwards are seen through getOrg.
	 */
	private Map<String, List<ServiceDoctor>> org;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/** Organisation to its doctors. */
	public Map<String, List<ServiceDoctor>> getOrg() {
		return org;
	}

	public void setOrg(Map<String, List<ServiceDoctor>> org) {
		this.org = org;
	}
}
