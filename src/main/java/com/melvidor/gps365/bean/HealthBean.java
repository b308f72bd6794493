/*
 * Plain holder for five string values with no parsing or checking of its own. Callers either pass
 * all five through the full constructor or start empty and fill each one through its setter.
 */
package com.melvidor.gps365.bean;

public class HealthBean {
	private String countFoot;
	private String km;
	private String kal;
	private String thisMF;
	private String lastMF;
	
	public HealthBean() {

	}

	/**
	 * Stores the arguments as given, so any of them may be null or unformatted text.
	 */
	public HealthBean(String countFoot, String km, String kal,
			String thisMF, String lastMF) {
		this.countFoot = countFoot;
		this.km = km;
		this.kal = kal;
		this.thisMF = thisMF;
		this.lastMF = lastMF;
	}

	public String getCountFoot() {
		return countFoot;
	}

	public void setCountFoot(String countFoot) {
		this.countFoot = countFoot;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getKal() {
		return kal;
	}

	public void setKal(String kal) {
		this.kal = kal;
	}

	public String getThisMF() {
		return thisMF;
	}

	public void setThisMF(String thisMF) {
		this.thisMF = thisMF;
	}

	public String getLastMF() {
		return lastMF;
	}

	public void setLastMF(String lastMF) {
		this.lastMF = lastMF;
	}
}
