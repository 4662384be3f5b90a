/*
 * Groups public String fields into nested records ECG, BP, BS, Spo2, Tempreature and RoutineUrine,
 * and the outer object holds one of each. Every record has a dt field, and all but Tempreature
 * have a time offset field.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * 各个模块的JavaBean
 * 
 */
public class MedicalDataDesMod implements Serializable {

	public ECG ecg;
	public BP bp;
	public BS bs;
	public Spo2 spo2;
	public Tempreature tempreature;
	public RoutineUrine rt;

	/**
	 * These are non-static inner classes, so each instance needs an enclosing MedicalDataDesMod,
	 * and serializing one also writes that outer object, which works because it is Serializable
	 * too.
	 */
	public class ECG implements Serializable {
		public String ecgTimeOffset;
		public String axis;
		public String pr;
		public String hr;
		public String qrsWidth;
		public String rv5;
		public String qt;
		public String sv1;
		public String qtc;
		public String dt;
	}

	public class BP implements Serializable {
		public String bpTimeOffset;
		public String highBP;
		public String lowBP;
		public String dt;
	}

	public class BS implements Serializable {
		public String bloodSugarTimeOffset;
		public String bloodSugarType;
		public String bloodSugar;
		public String dt;
	}

	public class Spo2 implements Serializable {
		public String spo2TimeOffset;
		public String spo2;
		public String dt;
	}

	public class Tempreature implements Serializable {
		public String temperature;
		public String dt;
	}

	public class RoutineUrine implements Serializable {
		public String pro;
		public String nit;
		public String ubg;
		public String vc;
		public String ket;
		public String leu;
		public String bil;
		public String rtTimeOffset;
		public String bld;
		public String glu;
		public String sg;
		public String dt;
		public String ph;
	}
}
