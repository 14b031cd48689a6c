// Stand-in for React Native's ReactNativeHost. It holds the app's packages and, on first use, the
// native modules that they create, by name, as React Native's instance manager does when it starts.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactApplicationContext mContext;
  private Map<String, NativeModule> mModules;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public synchronized ReactApplicationContext getReactApplicationContext() {
    if (mContext == null) {
      mContext = new ReactApplicationContext(mApplication);
    }
    return mContext;
  }

  /** The native modules of every package, by the name that JavaScript calls them by. */
  public synchronized Map<String, NativeModule> getNativeModules() {
    if (mModules == null) {
      mModules = new LinkedHashMap<>();
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(getReactApplicationContext())) {
          mModules.put(module.getName(), module);
        }
      }
    }
    return mModules;
  }
}
