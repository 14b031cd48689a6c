// Stand-in for the POS SDK's PosUtils: hex formatting, and the copy that the device makes of each
// parameter structure handed to it.
package com.pos.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PosUtils {

  /** Upper-case hex, two characters a byte. */
  public static String bytesToHexString(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }

  /** A copy of a structure of public fields, its arrays copied too. */
  public static <T> T copyOf(T source) {
    try {
      @SuppressWarnings("unchecked")
      T copy = (T) source.getClass().getDeclaredConstructor().newInstance();
      for (Field field : source.getClass().getFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          Object value = field.get(source);
          field.set(copy, value instanceof byte[] ? ((byte[]) value).clone() : value);
        }
      }
      return copy;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
