package com.tormerix.utils;

import com.bw.jni.PiccParam;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;

/**
 * The README's example: loads the UnionPay default applications and CA keys and the exception BIN
 * list given as arguments (each entry two digits of length, then the BIN: 06622848), then prints
 * what the EMV core and the contactless kernel hold.
 */
public class LoadParamExample {

	public static void main(String[] args) {
		LoadParamManage manage = LoadParamManage.getInstance();
		manage.writeAid();
		manage.writeCapk();
		byte[] bins = String.join("", args).getBytes();
		System.out.println("LoadBINParam: " + manage.LoadBINParam(bins, bins.length, true));

		PosEmvCoreManager core = PosEmvCoreManager.getDefault();
		for (PosEmvAppList app : core.getTermSptApps()) {
			System.out.println("AID " + BCDASCII.bytesToHexString(app.AID, app.AidLen)
					+ " version " + BCDASCII.bytesToHexString(app.Version, 2)
					+ " TAC default " + BCDASCII.bytesToHexString(app.TACDefault, 5)
					+ " contactless limit " + app.ContactlessTransMoneyLimit);
		}
		for (PosEmvCapk key : core.getCapks()) {
			System.out.println("CA key " + BCDASCII.bytesToHexString(key.RID, 5)
					+ " index " + BCDASCII.bytesToHexString(new byte[] {key.KeyID}, 1)
					+ " modulus bytes " + key.ModulLen
					+ " checksum " + BCDASCII.bytesToHexString(key.CheckSum, 20));
		}
		for (byte[] bin : core.getExceptionFiles()) {
			System.out.println("exception BIN " + BCDASCII.bytesToHexString(bin, bin[11]));
		}
		System.out.println("contactless kernel: " + PiccParam.getInstance().getAids().size() + " AIDs, "
				+ PiccParam.getInstance().getCapks().size() + " CA keys");
	}
}
