// Stand-in for the POS SDK's PosByteArray: a buffer that a device call fills.
package com.pos.sdk.utils;

public class PosByteArray {
  public byte[] buffer;
}
