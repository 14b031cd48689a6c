// Stand-in for React Native's ReadableMap: a JavaScript object handed to a module, backed by a map.
package com.facebook.react.bridge;

import java.util.Map;

public class ReadableMap {
  private final Map<String, ?> mValues;

  public ReadableMap(Map<String, ?> values) {
    mValues = values;
  }

  public String getString(String name) {
    return (String) mValues.get(name);
  }

  public int getInt(String name) {
    return ((Number) mValues.get(name)).intValue();
  }

  public double getDouble(String name) {
    return ((Number) mValues.get(name)).doubleValue();
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
