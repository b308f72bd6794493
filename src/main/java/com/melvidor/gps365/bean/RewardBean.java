package com.melvidor.gps365.bean;

/**
 * Plain string holder for one reward entry. Nothing is parsed or checked here.
 */
public class RewardBean {
	private String rdData;
	private String rdContent;
	private String rdReceive;

	public String getRdData() {
		return rdData;
	}

	public void setRdData(String rdData) {
		this.rdData = rdData;
	}

	public String getRdReceive() {
		return rdReceive;
	}

	public void setRdReceive(String rdReceive) {
		this.rdReceive = rdReceive;
	}

	public String getRdContent() {
		return rdContent;
	}

	public void setRdContent(String rdContent) {
		this.rdContent = rdContent;
	}
}
