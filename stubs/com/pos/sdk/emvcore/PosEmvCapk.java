// Stand-in for the POS SDK's PosEmvCapk: one RSA CA public key, with arrays sized as EMV sizes them.
package com.pos.sdk.emvcore;

public class PosEmvCapk {
  public byte[] RID = new byte[5];
  public byte KeyID;
  public byte HashInd;
  public byte ArithInd;
  public byte[] Modul = new byte[248];
  public short ModulLen;
  public byte[] Exponent = new byte[3];
  public short ExponentLen;
  /** YYMMDD in BCD. */
  public byte[] ExpDate = new byte[3];
  public byte[] CheckSum = new byte[20];
}
