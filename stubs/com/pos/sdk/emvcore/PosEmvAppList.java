// Stand-in for the POS SDK's PosEmvAppList: one EMV application (AID) and its terminal parameters,
// with arrays sized as EMV sizes them.
package com.pos.sdk.emvcore;

public class PosEmvAppList {
  public byte[] AID = new byte[16];
  public byte AidLen;
  public byte SelFlag;
  public byte[] Version = new byte[2];
  public byte[] TACDefault = new byte[5];
  public byte[] TACOnline = new byte[5];
  public byte[] TACDenial = new byte[5];
  /** Default TDOL and DDOL: a length byte, then the DOL. */
  public byte[] tDOL = new byte[256];
  public byte[] dDOL = new byte[256];
  public int FloorLimit;
  public int Threshold;
  public byte MaxTargetPer;
  public byte TargetPer;
  public byte OnlinePinSpt;
  public byte RandTransSel;
  public byte VelocityCheck;
  public byte FloorLimitCheck;
  public int TermLeastTransLimit;
  public byte ucECTSIFlg;
  public byte ucECTSIVal;
  public byte ucECTTLFlg;
  public int ulECTTLVal;
  public byte IfContactlessOfflineTransMoneyLimitExist;
  public int ContactlessOfflineTransMoneyLimit;
  public byte IfContactlessTransMoneyLimitExist;
  public int ContactlessTransMoneyLimit;
  public byte IfTermDoCvmMoneyLimitExist;
  public int TermDoCvmMoneyLimit;
  /** Terminal capabilities (9F33), used when useTC is 1. */
  public byte useTC;
  public byte[] Capability = new byte[3];
  /** Additional terminal capabilities (9F40), used when useATC is 1. */
  public byte useATC;
  public byte[] ExCapability = new byte[5];
}
