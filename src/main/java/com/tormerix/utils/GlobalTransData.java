package com.tormerix.utils;

/**
 * Transaction state shared by the app: whether the EMV applications and CA keys are loaded.
 */
public class GlobalTransData {
	private static GlobalTransData globalTransData;
	private boolean aidInit;
	private boolean capkInit;

	public static synchronized GlobalTransData getInstance() {
		if (globalTransData == null) {
			globalTransData = new GlobalTransData();
		}
		return globalTransData;
	}

	public void setAidInit(boolean aidInit) {
		this.aidInit = aidInit;
	}

	public void setCapkInit(boolean capkInit) {
		this.capkInit = capkInit;
	}
}
