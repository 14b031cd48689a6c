// Stand-in for React Native's ReadableArray: a JavaScript array handed to a module, backed by a list.
package com.facebook.react.bridge;

import java.util.List;

public class ReadableArray {
  private final List<?> mValues;

  public ReadableArray(List<?> values) {
    mValues = values;
  }

  public int size() {
    return mValues.size();
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) mValues.get(index);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
