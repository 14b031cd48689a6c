/*
 * Parses TLV-encoded terminal application (AID) and CA public key records and registers them with
 * the EMV core from PosEmvCoreManager, adding them to PiccParam's contactless lists as well when
 * oversea card support is on. Every loader walks the source bytes with AppUtil's TLV parser, fills
 * one PosEmvAppList, PosEmvCapk or PosEmvSmCapk, applies fixed flags and optional capability
 * overrides, then submits it. Success sets the AID or CAPK init flag in GlobalTransData. A
 * separate loader reads length-prefixed ASCII BIN records into the exception file list, and the
 * remaining methods delete entries or load the built-in CUPParam tables. All work goes through the
 * static core manager, so getInstance must run before any instance method is used.
 */
package com.tormerix.utils;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.bw.jni.PiccParam;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvSmCapk;

public class LoadParamManage {
	private static LoadParamManage loadParam;
	/**
	 * Shared by every instance method. It is created and environment-initialised only inside
	 * getInstance, so calling a loader on an instance obtained another way would hit a null
	 * manager.
	 */
	private static PosEmvCoreManager mPosEmv;

	/**
	 * Lazily creates the singleton, and separately the core manager, so a later call never re-runs
	 * EmvEnvInit once the manager exists.
	 */
	public static LoadParamManage getInstance() {
		if (loadParam == null) {
			loadParam = new LoadParamManage();
		}
		if (mPosEmv == null){
			    mPosEmv = PosEmvCoreManager.getDefault();
			    mPosEmv.EmvEnvInit();
		}
		return loadParam;
	}

	/**
	 * 解析TLV格式的AID参数，加载到非接（支持外卡时）和接触应用列表
	 */
	public int LoadAIDParam(byte[] src, int srcLen,byte[] capability, byte[] capabilityOverSea, byte[] ExCapability) {
		// tagInfo holds {tag, value offset, value length} for the current TLV item, as the copy
		// and the loop step below use it.
		int[] tagInfo = null ;
		byte[] buffer = null;
		int lastPosition = 0;
		LogUtil.si(this.getClass(), "AID[" + srcLen + "]" + BCDHelper.hex2DebugHexString(src, srcLen));

		PosEmvAppList appParam = new PosEmvAppList();
		// Each step jumps to the end of the current value. If TLVParse_new reports offset 3 and
		// length 7 for an item at i = 0, the next item is read at i = 10. The loop stops once i
		// reaches srcLen.
		for (int i = 0; i < srcLen; i = lastPosition + tagInfo[2]) {
			tagInfo = AppUtil.TLVParse_new(src, i);
			// The bound is checked against src.length rather than srcLen, so a value may extend
			// past srcLen as long as it stays inside the array. Any malformed item aborts the
			// whole record with -1 before anything is registered.
			if (null == tagInfo || 3 != tagInfo.length || (src.length < (tagInfo[1] + tagInfo[2]))) {
				return -1;
			}
			buffer = new byte[tagInfo[2]];
			System.arraycopy(src, tagInfo[1], buffer, 0, buffer.length);
			lastPosition = tagInfo[1];

			// Unknown tags fall to default and are skipped. A tag that appears twice overwrites
			// the earlier value.
			switch (tagInfo[0]) {
				case 0x97:
					// DOL fields are length-prefixed: a 3-byte value is stored as [3, b0, b1, b2],
					// so fits reserves one byte at the front.
					if (!fits(buffer, appParam.tDOL, 1)) {
						return -1;
					}
					appParam.tDOL[0] = (byte)buffer.length;
					System.arraycopy(buffer, 0, appParam.tDOL, 1, buffer.length);
					break;
				case 0x9F06:
					if (!fits(buffer, appParam.AID, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.AID, 0, buffer.length);
					appParam.AidLen = (byte)buffer.length;
					break;
				case 0x9F09:
				// Both version tags write the same Version field, so whichever comes later in the
				// record wins.
				case 0x9F08:
					if (!fits(buffer, appParam.Version, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.Version, 0, buffer.length);
					break;
				case 0xDF11:
					if (!fits(buffer, appParam.TACDefault, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACDefault, 0, buffer.length);
					break;
				case 0xDF12:
					if (!fits(buffer, appParam.TACOnline, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACOnline, 0, buffer.length);
					break;
				case 0xDF13:
					if (!fits(buffer, appParam.TACDenial, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACDenial, 0, buffer.length);
					break;
				case 0xDF14:
					if (!fits(buffer, appParam.dDOL, 1)) {
						return -1;
					}
					appParam.dDOL[0] = (byte)buffer.length;
					System.arraycopy(buffer, 0, appParam.dDOL, 1, buffer.length);
					break;
				case 0x9F1B:
				{
					// The value is read as decimal digits and clamped to int. Digits reading
					// 3000000000 become 2147483647. A non-digit character makes Long.parseLong
					// throw NumberFormatException, which is not caught here.
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.FloorLimit =  Integer.MAX_VALUE;
					}else {
						appParam.FloorLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0x9F1B]" +appParam.FloorLimit);
					break;
				}
				case 0xDF15:
				{
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.Threshold = Integer.MAX_VALUE;
					}else {
						appParam.Threshold = (int)temp;
					}LogUtil.si(this.getClass(), "[0xDF15]" +appParam.Threshold);
					break;
				}
				case 0xDF16:
					// Byte.parseByte accepts only -128..127, so a value whose digits read 150
					// throws NumberFormatException instead of returning -1.
					appParam.MaxTargetPer = Byte.parseByte(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					break;
				case 0xDF17:
					appParam.TargetPer = Byte.parseByte(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					break;
				case 0xDF18:
					// Takes only the first byte. A zero-length value makes buffer[0] throw
					// ArrayIndexOutOfBoundsException.
					appParam.OnlinePinSpt = buffer[0];
					break;
				case 0x9F7B:
				{
					// Receiving this tag turns on three fixed flags alongside the limit value.
					// Without the tag they keep PosEmvAppList's defaults.
					appParam.ucECTSIFlg=1;
					appParam.ucECTSIVal=1;
					appParam.ucECTTLFlg=1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ulECTTLVal = Integer.MAX_VALUE;
					}else {
						appParam.ulECTTLVal = (int)temp;
					}LogUtil.si(this.getClass(), "[0x9F7B]" +appParam.ulECTTLVal);
					break;
				}
				case 0xDF01:
					appParam.SelFlag = buffer[0];
					break;
// #####################非接相关参数##########################################
				case 0xDF19:
				{
					// Each contactless limit is paired with an existence flag, which is set only
					// when its tag is present.
					appParam.IfContactlessOfflineTransMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.ContactlessOfflineTransMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF19]" + appParam.ContactlessOfflineTransMoneyLimit);
					break;
				}
				case 0xDF20:
				{
					appParam.IfContactlessTransMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.ContactlessTransMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF20]" + appParam.ContactlessTransMoneyLimit);
					break;
				}
				case 0xDF21:
				{
					appParam.IfTermDoCvmMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.TermDoCvmMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF21]" + appParam.TermDoCvmMoneyLimit);
					break;
				}
				default:
					break;
			}
		}

		LogUtil.si(this.getClass(), "save aidParam");
		// No tag sets these four fields, so they always take these fixed values, including a
		// minimum transaction limit of 10000.
		appParam.RandTransSel = 1;
		appParam.VelocityCheck = 1;
		appParam.FloorLimitCheck = 1;
		appParam.TermLeastTransLimit = 10000;

		// Set once parsing succeeds, before registration, so the flag is true even if
		// EmvAddTermSptApp later reports failure.
		GlobalTransData.getInstance().setAidInit(true);

		// The contactless copy is registered first, with the oversea capability. The same appParam
		// object is then changed and sent to the contact kernel.
		if (Property.getInstance().isIfSupportOverseaCards()){
			if (capabilityOverSea != null && capabilityOverSea.length == 3 && Property.getInstance().ifSupportSetAidCapability()) {
				appParam.useTC = 1;
				System.arraycopy(capabilityOverSea, 0, appParam.Capability, 0, 3);
				LogUtil.si(this.getClass(), "appParam.useTC:" + appParam.useTC);
				LogUtil.si(this.getClass(), "appParam.Capability:" + BCDHelper.bcdToString(appParam.Capability, 0, appParam.Capability.length));
			}
			LogUtil.si(this.getClass(), "appParam contactless:" + appParam.toString());
			PiccParam.getInstance().PiccAddAid(appParam);
		}

		// Drops the oversea override before the contact registration. If capability is absent,
		// useTC stays 0 even though Capability still holds the oversea bytes.
		if (Property.getInstance().ifSupportSetAidCapability()) {
			appParam.useTC = 0;
		}

		if (capability != null && capability.length == 3 && Property.getInstance().ifSupportSetAidCapability()) {
			appParam.useTC = 1;
			System.arraycopy(capability, 0, appParam.Capability, 0, 3);
			LogUtil.si(this.getClass(), "appParam.useTC:" + appParam.useTC);
			LogUtil.si(this.getClass(), "appParam.Capability:" + BCDHelper.bcdToString(appParam.Capability, 0, appParam.Capability.length));
		}

		// Applied after the contactless registration, so only the contact entry gets ExCapability
		// from this call.
		if (ExCapability != null && ExCapability.length == 5 && Property.getInstance().ifSupportSetAidExCapability()) {
			appParam.useATC = 1;
			System.arraycopy(ExCapability, 0, appParam.ExCapability, 0, 5);
			LogUtil.si(this.getClass(), "appParam.useATC:" + appParam.useATC);
			LogUtil.si(this.getClass(), "appParam.ExCapability:" + BCDHelper.bcdToString(appParam.ExCapability, 0, appParam.ExCapability.length));
		}

		LogUtil.si(this.getClass(), "appParam contact:" + appParam.toString());
		// Returns the contact core's result. The PiccAddAid result is not checked.
		return mPosEmv.EmvAddTermSptApp(appParam);
	}

	/**
	 * 解析TLV格式的AID参数，仅加载到非接应用列表（支持外卡时）
	 */
	public int LoadContactlessAIDParam(byte[] src, int srcLen,byte[] capability) {
		int[] tagInfo = null ;
		byte[] buffer = null;
		int lastPosition = 0;
		// Zero-filled buffers handed to PiccAddAid. When tag 9F66 or DF8119 is absent from the
		// record, they are passed as all zeros.
		byte[] ucTTQ = new byte[5];
		byte[] ucDfflg = new byte[2];
		LogUtil.si(this.getClass(), "AID[" + srcLen + "]" + BCDHelper.hex2DebugHexString(src, srcLen));

		PosEmvAppList appParam = new PosEmvAppList();
		// The same TLV walk and bounds rule as LoadAIDParam. This variant has no 0x97 case, so a
		// tDOL value is ignored.
		for (int i = 0; i < srcLen; i = lastPosition + tagInfo[2]) {
			tagInfo = AppUtil.TLVParse_new(src, i);
			if (null == tagInfo || 3 != tagInfo.length || (src.length < (tagInfo[1] + tagInfo[2]))) {
				return -1;
			}
			buffer = new byte[tagInfo[2]];
			System.arraycopy(src, tagInfo[1], buffer, 0, buffer.length);
			lastPosition = tagInfo[1];

			switch (tagInfo[0]) {
				case 0x9F06:
					if (!fits(buffer, appParam.AID, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.AID, 0, buffer.length);
					appParam.AidLen = (byte)buffer.length;
					break;
				case 0x9F09:
				case 0x9F08:
					if (!fits(buffer, appParam.Version, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.Version, 0, buffer.length);
					break;
				case 0xDF11:
					if (!fits(buffer, appParam.TACDefault, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACDefault, 0, buffer.length);
					break;
				case 0xDF12:
					if (!fits(buffer, appParam.TACOnline, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACOnline, 0, buffer.length);
					break;
				case 0xDF13:
					if (!fits(buffer, appParam.TACDenial, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACDenial, 0, buffer.length);
					break;
				case 0xDF14:
					if (!fits(buffer, appParam.dDOL, 1)) {
						return -1;
					}
					appParam.dDOL[0] = (byte)buffer.length;
					System.arraycopy(buffer, 0, appParam.dDOL, 1, buffer.length);
					break;
				case 0x9F1B:
				{
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.FloorLimit =  Integer.MAX_VALUE;
					}else {
						appParam.FloorLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0x9F1B]" + appParam.FloorLimit);
					break;
				}
				case 0xDF15:
				{
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.Threshold = Integer.MAX_VALUE;
					}else {
						appParam.Threshold = (int)temp;
					}LogUtil.si(this.getClass(), "[0xDF15]" +appParam.Threshold);
					break;
				}
				case 0xDF16:
					appParam.MaxTargetPer = Byte.parseByte(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					break;
				case 0xDF17:
					appParam.TargetPer = Byte.parseByte(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					break;
				case 0xDF18:
					appParam.OnlinePinSpt = buffer[0];
					break;
				// A value longer than 4 bytes is cut to its first 4. Shorter values leave the
				// remaining bytes of ucTTQ at zero.
				case 0x9F66:
					// TTQ最多取4字节
					if (buffer.length > 4) {
						System.arraycopy(buffer, 0, ucTTQ, 0, 4);
					} else {
						System.arraycopy(buffer, 0, ucTTQ, 0, buffer.length);
					}
					LogUtil.si(this.getClass(), "[0x9F66]" + BCDHelper.bcdToString(buffer, 0, buffer.length));
					break;
				case 0x9F7B:
				{
					appParam.ucECTSIFlg=1;
					appParam.ucECTSIVal=1;
					appParam.ucECTTLFlg=1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ulECTTLVal = Integer.MAX_VALUE;
					}else {
						appParam.ulECTTLVal = (int)temp;
					}LogUtil.si(this.getClass(), "[0x9F7B]" +appParam.ulECTTLVal);
					break;
				}
				case 0xDF01:
					appParam.SelFlag = buffer[0];
					break;
				// A three-byte tag, which fits because TLVParse_new returns int entries. Only the
				// first value byte is kept in ucDfflg.
				case 0xDF8119:
					if (buffer.length > 1) {
						System.arraycopy(buffer, 0, ucDfflg, 0, 1);
					} else {
						System.arraycopy(buffer, 0, ucDfflg, 0, buffer.length);
					}
					LogUtil.si(this.getClass(), "[0xDF8119]" + BCDHelper.bcdToString(buffer, 0, buffer.length));
					break;
// #####################非接相关参数##########################################
				case 0xDF19:
				{
					appParam.IfContactlessOfflineTransMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.ContactlessOfflineTransMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF19]" + appParam.ContactlessOfflineTransMoneyLimit);
					break;
				}
				case 0xDF20:
				{
					appParam.IfContactlessTransMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.ContactlessTransMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF20]" + appParam.ContactlessTransMoneyLimit);
					break;
				}
				case 0xDF21:
				{
					appParam.IfTermDoCvmMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.TermDoCvmMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF21]" + appParam.TermDoCvmMoneyLimit);
					break;
				}
				default:
					break;
			}
		}

		appParam.RandTransSel = 1;
		appParam.VelocityCheck = 1;
		appParam.FloorLimitCheck = 1;
		appParam.TermLeastTransLimit = 10000;
		GlobalTransData.getInstance().setAidInit(true);

		// Registration happens only inside this branch. With oversea support off, the record is
		// parsed and the AID init flag is set, but nothing is stored anywhere.
		if (Property.getInstance().isIfSupportOverseaCards()){
			if (capability != null && capability.length == 3 && Property.getInstance().ifSupportSetAidCapability()) {
				appParam.useTC = 1;
				System.arraycopy(capability, 0, appParam.Capability, 0, 3);
				LogUtil.si(this.getClass(), "appParam.useTC:" + appParam.useTC);
				LogUtil.si(this.getClass(), "appParam.Capability:" + BCDHelper.bcdToString(appParam.Capability, 0, appParam.Capability.length));
			}
			LogUtil.si(this.getClass(), "save aidParam");
			LogUtil.si(this.getClass(), "appParam contactless:" + appParam.toString());
			PiccParam.getInstance().PiccAddAid(appParam,ucTTQ,ucDfflg);
		}

		// Returns 0 whenever parsing succeeds, whether or not registration ran.
		return 0;
	}

	/**
	 * 解析TLV格式的AID参数，仅加载到接触应用列表
	 */
	public int LoadContactAIDParam(byte[] src, int srcLen,byte[] capability,byte[] ExCapability) {
		int[] tagInfo = null ;
		byte[] buffer = null;
		int lastPosition = 0;
		LogUtil.si(this.getClass(), "AID[" + srcLen + "]" + BCDHelper.hex2DebugHexString(src, srcLen));

		// This contact-only variant has no 9F66 or DF8119 cases, so those tags fall to default.
		PosEmvAppList appParam = new PosEmvAppList();
		for (int i = 0; i < srcLen; i = lastPosition + tagInfo[2]) {
			tagInfo = AppUtil.TLVParse_new(src, i);
			if (null == tagInfo || 3 != tagInfo.length || (src.length < (tagInfo[1] + tagInfo[2]))) {
				return -1;
			}
			buffer = new byte[tagInfo[2]];
			System.arraycopy(src, tagInfo[1], buffer, 0, buffer.length);
			lastPosition = tagInfo[1];

			switch (tagInfo[0]) {
				case 0x97:
					if (!fits(buffer, appParam.tDOL, 1)) {
						return -1;
					}
					appParam.tDOL[0] = (byte)buffer.length;
					System.arraycopy(buffer, 0, appParam.tDOL, 1, buffer.length);
					break;
				case 0x9F06:
					if (!fits(buffer, appParam.AID, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.AID, 0, buffer.length);
					appParam.AidLen = (byte)buffer.length;
					break;
				case 0x9F09:
				case 0x9F08:
					if (!fits(buffer, appParam.Version, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.Version, 0, buffer.length);
					break;
				case 0xDF11:
					if (!fits(buffer, appParam.TACDefault, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACDefault, 0, buffer.length);
					break;
				case 0xDF12:
					if (!fits(buffer, appParam.TACOnline, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACOnline, 0, buffer.length);
					break;
				case 0xDF13:
					if (!fits(buffer, appParam.TACDenial, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, appParam.TACDenial, 0, buffer.length);
					break;
				case 0xDF14:
					if (!fits(buffer, appParam.dDOL, 1)) {
						return -1;
					}
					appParam.dDOL[0] = (byte)buffer.length;
					System.arraycopy(buffer, 0, appParam.dDOL, 1, buffer.length);
					break;
				case 0x9F1B:
				{
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.FloorLimit =  Integer.MAX_VALUE;
					}else {
						appParam.FloorLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0x9F1B]" +appParam.FloorLimit);
					break;
				}
				case 0xDF15:
				{
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.Threshold = Integer.MAX_VALUE;
					}else {
						appParam.Threshold = (int)temp;
					}LogUtil.si(this.getClass(), "[0xDF15]" +appParam.Threshold);
					break;
				}
				case 0xDF16:
					appParam.MaxTargetPer = Byte.parseByte(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					break;
				case 0xDF17:
					appParam.TargetPer = Byte.parseByte(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					break;
				case 0xDF18:
					appParam.OnlinePinSpt = buffer[0];
					break;
				case 0x9F7B:
				{
					appParam.ucECTSIFlg=1;
					appParam.ucECTSIVal=1;
					appParam.ucECTTLFlg=1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ulECTTLVal = Integer.MAX_VALUE;
					}else {
						appParam.ulECTTLVal = (int)temp;
					}LogUtil.si(this.getClass(), "[0x9F7B]" +appParam.ulECTTLVal);
					break;
				}
				case 0xDF01:
					appParam.SelFlag = buffer[0];
					break;
// #####################非接相关参数##########################################
				case 0xDF19:
				{
					appParam.IfContactlessOfflineTransMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.ContactlessOfflineTransMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF19]" + appParam.ContactlessOfflineTransMoneyLimit);
					break;
				}
				case 0xDF20:
				{
					appParam.IfContactlessTransMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.ContactlessTransMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF20]" + appParam.ContactlessTransMoneyLimit);
					break;
				}
				case 0xDF21:
				{
					appParam.IfTermDoCvmMoneyLimitExist = 1;
					long temp = Long.parseLong(BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
					if(temp > Integer.MAX_VALUE){
						appParam.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
					}else {
						appParam.TermDoCvmMoneyLimit = (int)temp;
					}
					LogUtil.si(this.getClass(), "[0xDF21]" + appParam.TermDoCvmMoneyLimit);
					break;
				}
				default:
					break;
			}
		}
		appParam.RandTransSel = 1;
		appParam.VelocityCheck = 1;
		appParam.FloorLimitCheck = 1;
		appParam.TermLeastTransLimit = 10000;
		GlobalTransData.getInstance().setAidInit(true);

		// ExCapability and Capability are separate fields, so applying them in this order gives
		// the same result as in LoadAIDParam.
		if (ExCapability != null && ExCapability.length == 5 && Property.getInstance().ifSupportSetAidExCapability()) {
			appParam.useATC = 1;
			System.arraycopy(ExCapability, 0, appParam.ExCapability, 0, 5);
			LogUtil.si(this.getClass(), "appParam.useATC:" + appParam.useATC);
			LogUtil.si(this.getClass(), "appParam.ExCapability:" + BCDHelper.bcdToString(appParam.ExCapability, 0, appParam.ExCapability.length));
		}

		if (capability != null && capability.length == 3 && Property.getInstance().ifSupportSetAidCapability()) {
			appParam.useTC = 1;
			System.arraycopy(capability, 0, appParam.Capability, 0, 3);
			LogUtil.si(this.getClass(), "appParam.useTC:" + appParam.useTC);
			LogUtil.si(this.getClass(), "appParam.Capability:" + BCDHelper.bcdToString(appParam.Capability, 0, appParam.Capability.length));
		}
		LogUtil.si(this.getClass(), "save aidParam");

		LogUtil.si(this.getClass(), "appParam contact:" + appParam.toString());

		// Only the contact core is updated. PiccParam is never called from this method.
		return mPosEmv.EmvAddTermSptApp(appParam);
	}

	/**
	 * Passes a prebuilt entry straight to the contact core. No PICC registration is made and
	 * GlobalTransData is not touched.
	 */
	public int LoadAIDParam(PosEmvAppList aidParams) {
		return mPosEmv.EmvAddTermSptApp(aidParams);
	}

	public int LoadCAPKParam(byte[] src, int srcLen) {
		// TLVParse returns shorts, so tags, offsets and lengths are limited to the short range
		// here.
		short[] tagInfo = null;
		byte[] buffer = null;
		int lastPosition = 0;
		LogUtil.si(this.getClass(), "CAPK[" + srcLen + "]" + BCDHelper.hex2DebugHexString(src, srcLen));
		PosEmvCapk capkParams = new PosEmvCapk();

		for (int i = 0; i < srcLen; i = lastPosition + tagInfo[2]) {
			tagInfo = AppUtil.TLVParse(src, i);
			if (null == tagInfo || 3 != tagInfo.length || (src.length < (tagInfo[1] + tagInfo[2]))) {
				return -1;
			}
			buffer = new byte[tagInfo[2]];
			System.arraycopy(src, tagInfo[1], buffer, 0, buffer.length);
			lastPosition = tagInfo[1];

			switch (tagInfo[0]) {
				// Tags such as 0x9F06 exceed Short.MAX_VALUE, so the case labels are cast to short
				// to match the wrapped negative values that TLVParse returns.
				case (short) 0x9F06:
					if (!fits(buffer, capkParams.RID, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, capkParams.RID, 0, buffer.length);
					break;
				case (short) 0x9F22:
					capkParams.KeyID = buffer[0];
					break;
				case (short) 0xDF02:
					// The modulus must be at most 248 bytes and must also fit the Modul array.
					// ModulLen records the actual length.
					if (buffer.length > 248 || !fits(buffer, capkParams.Modul, 0)) {
						return -1;
					}

					capkParams.ModulLen = (short)buffer.length;
					System.arraycopy(buffer, 0, capkParams.Modul, 0, buffer.length);
					break;
				case (short) 0xDF03:
					if (!fits(buffer, capkParams.CheckSum, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, capkParams.CheckSum, 0, buffer.length);
					break;
				case (short) 0xDF04:
					if (!fits(buffer, capkParams.Exponent, 0)) {
						return -1;
					}
					capkParams.ExponentLen = (short)buffer.length;
					System.arraycopy(buffer, 0, capkParams.Exponent, 0, buffer.length);
					break;
				case (short) 0xDF05:
					// 8字节时取后6字节ASCII转BCD，4字节时取后3字节
					if (tagInfo[2] == 8) {
						byte[] bufTemp = new byte[6];
						System.arraycopy(buffer, 2, bufTemp, 0, 6);
						byte[] bcd_temp = BCDASCII.fromASCIIToBCD(bufTemp, 0, 6, false);
						System.arraycopy(bcd_temp, 0, capkParams.ExpDate, 0, bcd_temp.length);
					} else if (tagInfo[2] == 4) {
						byte[] bufTemp = new byte[3];
						System.arraycopy(buffer, 1, bufTemp, 0, 3);
						System.arraycopy(bufTemp, 0, capkParams.ExpDate, 0, bufTemp.length);
					}

					break;
				case (short) 0xDF06:
					capkParams.HashInd = buffer[0];
					break;
				case (short) 0xDF07:
					capkParams.ArithInd = buffer[0];
					// 算法标识为4时按国密公钥重新加载
					if (capkParams.ArithInd == 4){
						return LoadSm4CAPKParam(src,srcLen);
					}
					break;
				default:
					break;
			}
		}
		// As with AIDs, the flag is set before either registration result is known. The
		// contactless copy, if any, is added first.
		GlobalTransData.getInstance().setCapkInit(true);
		if (Property.getInstance().isIfSupportOverseaCards()){
			LogUtil.si(this.getClass(), "capk结构数据:" + capkParams.toString());
			PiccParam.getInstance().PiccAddCapk(capkParams);
		}
		return mPosEmv.EmvAddCapk(capkParams);
	}

	/**
	 * Direct contact-core registration of a prebuilt key, without PICC or GlobalTransData.
	 */
	public int LoadCAPKParam(PosEmvCapk capkParams) {
		return mPosEmv.EmvAddCapk(capkParams);
	}

	public int LoadSm4CAPKParam(byte[] src, int srcLen) {
		short[] tagInfo = null;
		byte[] buffer = null;
		int lastPosition = 0;
		LogUtil.si(this.getClass(), "LoadSm4CAPKParam[" + srcLen + "]" + BCDHelper.hex2DebugHexString(src, srcLen));
		PosEmvSmCapk capkParams = new PosEmvSmCapk();
		int i =0;

		// The same TLV walk as LoadCAPKParam, written as a while loop with logging of each item's
		// tag, offset, length and bytes.
		while (i < srcLen) {
			tagInfo = AppUtil.TLVParse(src, i);
			if (null == tagInfo || 3 != tagInfo.length || (src.length < (tagInfo[1] + tagInfo[2]))) {
				return -1;
			}
			LogUtil.si(this.getClass(), "tagInfo.length=" + tagInfo.length);
			LogUtil.si(this.getClass(), "TLVParse tagInfo[0]=" + StringUtil.toHexString(AppUtil.shortToByte2(tagInfo[0]), false) +
					" tagInfo[1]=" + tagInfo[1] + " tagInfo[2]=" + tagInfo[2]);
			buffer = new byte[tagInfo[2]];

			System.arraycopy(src, tagInfo[1], buffer, 0, buffer.length);
			lastPosition = tagInfo[1];
			LogUtil.si(this.getClass(), "TLVParse buffer[" + StringUtil.toHexString(buffer) + "]");

			switch (tagInfo[0]) {
				case (short) 0x9F06:
					if (!fits(buffer, capkParams.RID, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, capkParams.RID, 0, buffer.length);
					break;
				case (short) 0x9F22:
					capkParams.KeyID = buffer[0];
					break;
				case (short) 0xDF02:
					// 公钥为64字节，前32字节为Px，后32字节为Py
					if (buffer.length != 64) {
						return -1;
					}

					System.arraycopy(buffer, 0, capkParams.Px, 0, 32);
					System.arraycopy(buffer, 32, capkParams.Py, 0, 32);
					break;
				case (short) 0xDF03:
					if (!fits(buffer, capkParams.checkSum, 0)) {
						return -1;
					}
					System.arraycopy(buffer, 0, capkParams.checkSum, 0, buffer.length);
					break;
				case (short) 0xDF04:
					if (!fits(buffer, capkParams.Exponent, 0)) {
						return -1;
					}
					capkParams.ExponentLen = (short)buffer.length;
					System.arraycopy(buffer, 0, capkParams.Exponent, 0, buffer.length);
					break;
				case (short) 0xDF05:
					// 8字节时取后6字节ASCII转BCD，4字节时取后3字节
					if (tagInfo[2] == 8) {
						byte[] bufTemp = new byte[6];
						System.arraycopy(buffer, 2, bufTemp, 0, 6);
						byte[] bcd_temp = BCDASCII.fromASCIIToBCD(bufTemp, 0, 6, false);
						System.arraycopy(bcd_temp, 0, capkParams.ExpDate, 0, bcd_temp.length);
					} else if (tagInfo[2] == 4) {
						byte[] bufTemp = new byte[3];
						System.arraycopy(buffer, 1, bufTemp, 0, 3);
						System.arraycopy(bufTemp, 0, capkParams.ExpDate, 0, bufTemp.length);
					}

					break;
				case (short) 0xDF06:
					capkParams.HashInd = buffer[0];
					break;
				case (short) 0xDF07:
					// Stored without any redirect, so calling this loader from LoadCAPKParam
					// cannot loop back.
					capkParams.ArithInd = buffer[0];
					break;
				default:
					break;
			}

			// The advance happens after the switch. An early return inside the switch leaves i
			// where it was, which does not matter because the method exits.
			i = lastPosition + tagInfo[2];
			LogUtil.si(this.getClass(), "TLVParse end i=" + i);
		}
		GlobalTransData.getInstance().setCapkInit(true);
		// SM keys go only to the contact core through EmvAddSmCapk. No PiccParam call is made.
		return mPosEmv.EmvAddSmCapk(capkParams);
	}

	/**
	 * Record layout: two ASCII digits giving a count n, then n ASCII digits. The text "06123456"
	 * yields one record whose digits are 123456.
	 */
	public int LoadBINParam(byte[] src, int srcLen, boolean clearBINList) {
		if (clearBINList) {
			// Clearing happens before any parsing. If a later record fails, the list holds only
			// the records added up to that point.
			mPosEmv.EmvDelAllExceptionFile();
		}

		byte[] bufTemp = null;
		byte[] buf_bcd = null;
		int index = 0;
		int binlen = 0;

		// The loop index is reset to index at the end of each pass, so it effectively loops while
		// index < srcLen. Bounds are checked against src.length.
		for (int i = 0; i < srcLen; i++) {
			bufTemp = new byte[2];
			if (index + bufTemp.length > src.length) {
				return -1;
			}
			System.arraycopy(src, index, bufTemp, 0, bufTemp.length);
			String strTemp = new String(bufTemp, 0, bufTemp.length);
			// Non-digit length text makes Integer.parseInt throw. A negative count such as "-1" is
			// rejected with -1 by the next check.
			binlen = Integer.parseInt(strTemp);
			index += bufTemp.length;
			if (binlen < 0 || index + binlen > src.length) {
				return -1;
			}
			buf_bcd = new byte[binlen];
			System.arraycopy(src, index, buf_bcd, 0, buf_bcd.length);
			LogUtil.si(this.getClass(), "binlen: " + BCDHelper.hex2DebugHexString(bufTemp, bufTemp.length));
			LogUtil.si(this.getClass(), "BIN[" + buf_bcd.length + "]" + BCDHelper.hex2DebugHexString(buf_bcd, buf_bcd.length));
			index += buf_bcd.length;
			byte[] binParam = new byte[12];
			String temp = new String(buf_bcd);
			// The digit count is rounded down to even before BCD packing, so a count of 5 packs 4
			// digits. The packed bytes must fit in the first 11 bytes of binParam.
			byte[] bcd = BCDHelper.stringToBcd(temp, binlen / 2 * 2);
			if (bcd.length > binParam.length - 1) {
				return -1;
			}
			System.arraycopy(bcd, 0, binParam, 0, bcd.length);
			// The last byte carries the packed byte count, binlen / 2. A count of 6 stores 3.
			binParam[11] = (byte)(binlen / 2);
			mPosEmv.EmvAddExceptionFile(binParam);
			// Combined with the loop's i++, this makes the next pass start at index.
			i = index - 1;
			LogUtil.si(this.getClass(), "index = " + index);
		}
		// The return values of EmvAddExceptionFile are not checked, so 0 means only that every
		// record parsed.
		return 0;
	}
	/**
	 * Clears the contact core's exception file list without adding anything.
	 */
	public void DelExceptionFile(){
		mPosEmv.EmvDelAllExceptionFile();
	}

	/**
	 * 删除参数
	 */
	public int DeleteAllTerParamFile() {
		// CAPKs are deleted first, but only the application-list deletion result is returned. PICC
		// lists, exception files and the GlobalTransData flags are left unchanged.
		mPosEmv.EmvDelAllCapk();
		return mPosEmv.EmvDelAllTermSptApp();
	}

	public void writeAid() {
		LogUtil.si(this.getClass(), "writeAid() >> ");
		LoadParamManage loadParamManage = LoadParamManage.getInstance();
		for (int i = 0; i < CUPParam.aid_data.length; i++) {
			byte[] src = CUPParam.aid_data[i].getBytes();
			// Each table entry is hex text. Its byte length rounds up, so a 9-character string
			// gives 5 bytes.
			int mLen = src.length / 2 + src.length % 2;
			byte[] des = new byte[mLen];
			BCDASCII.fromASCIIToBCD(src, 0, src.length, des, 0, false);
			LogUtil.si(this.getClass(), "AID[" + i + "]" + BCDASCII.bytesToHexString(des,mLen));
			// Null capabilities mean no capability overrides are applied. Each entry's return
			// value is ignored, so a bad entry is skipped and the rest still load.
			loadParamManage.LoadAIDParam(des, des.length, null, null, null);
		}
		LogUtil.si(this.getClass(), " END writeAid() %%%%%");

	}

	public void writeCapk() {
		LogUtil.si(this.getClass(), "writeCapk() >> ");
		LoadParamManage loadParamManage = LoadParamManage.getInstance();
		for (int i = 0; i < CUPParam.ca_data.length; i++) {
			byte[] src = CUPParam.ca_data[i].getBytes();
			int mLen = src.length / 2 + src.length % 2;
			byte[] des = new byte[mLen];
			BCDASCII.fromASCIIToBCD(src, 0, src.length, des, 0, false);
			LogUtil.si(this.getClass(), "CAPK[" + i + "]" + BCDASCII.bytesToHexString(des,mLen));
			// Return values are ignored, as in writeAid. An entry with algorithm indicator 4 is
			// diverted to the SM loader inside LoadCAPKParam.
			loadParamManage.LoadCAPKParam(des, des.length);
		}
		LogUtil.si(this.getClass(), " END writeCapk() %%%%%");
	}
	public void DeleteAid(String aidHex){
		LogUtil.si(this.getClass()," DeleteAid " + aidHex);
		// Converts the hex text to bytes and deletes the matching application from the contact
		// core only. The core's result is discarded.
		byte[] aid = BCDHelper.stringToBcd(aidHex,aidHex.length());
		mPosEmv.EmvDelTermSptApp(aid,aid.length);
	}

	public void DeleteCapk(byte index,String ridHex){
		LogUtil.si(this.getClass()," DeleteCapk " + index);
		LogUtil.si(this.getClass()," DeleteCapk " + ridHex);
		// The RID hex text is converted to bytes and passed, together with the key index, to the
		// contact core.
		byte[] capk = BCDHelper.stringToBcd(ridHex,ridHex.length());
		mPosEmv.EmvDelCapk(index,capk);
	}

	/**
	 * Returns false when dest is null or when data would overrun dest starting at destPos. Callers
	 * return -1 on false instead of letting arraycopy throw.
	 */
	private static boolean fits(byte[] data, byte[] dest, int destPos) {
		return dest != null && data.length <= dest.length - destPos;
	}
}
