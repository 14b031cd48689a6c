// Stand-in for the POS SDK's PosEmvSmCapk: one SM2 CA public key, the point split into its halves.
package com.pos.sdk.emvcore;

public class PosEmvSmCapk {
  public byte[] RID = new byte[5];
  public byte KeyID;
  public byte HashInd;
  public byte ArithInd;
  public byte[] Px = new byte[32];
  public byte[] Py = new byte[32];
  public byte[] Exponent = new byte[3];
  public short ExponentLen;
  /** YYMMDD in BCD. */
  public byte[] ExpDate = new byte[3];
  public byte[] checkSum = new byte[32];
}
