package com.calrafen.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on this machine: the host's part, not a test, and left out of the test command.
 * It boots the manifest's launcher in Robolectric as the device named by the setting device,
 * follows each activity that it starts (granting the permissions asked for as a user tapping Allow
 * would, or denying them when the setting permissions is deny) and prints each screen reached.
 * Then, in the JavaScript app's place, it calls the registered modules one after another as the
 * setting calls lists them, JSON text or a file of it: [["Module", "method", arg, ...], ...]. A
 * method's Promise is added last, and how it ends is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  private static Dialog shownDialog;

  @Test
  public void start() throws Exception {
    ShadowBuild.setDevice(System.getProperty("device", "P1000"));
    Application app = RuntimeEnvironment.getApplication();
    // Every activity's started intents go to one queue, the application's.
    for (Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent != null; intent = shadowOf(app).getNextStartedActivity()) {
      if (intent.getComponent() == null) {
        // The system's permission dialog, already answered for the activity that asked.
        continue;
      }
      String name = intent.getComponent().getClassName();
      Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
          .setup().get();
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      if (request != null) {
        boolean allow = !"deny".equals(System.getProperty("permissions"));
        System.out.println("permissions asked, " + (allow ? "allowed" : "denied") + ": " + Arrays.toString(request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
          shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
      }
      System.out.println("screen reached: " + name + describe(activity));
    }
    runCalls();
  }

  private static String describe(Activity activity) {
    StringBuilder sb = new StringBuilder();
    String shown = text(activity.getWindow().getDecorView());
    if (shown != null) {
      sb.append(", showing \"").append(shown).append('"');
    }
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
      shownDialog = dialog;
      sb.append(", a dialog over it showing \"").append(text(dialog.getWindow().getDecorView())).append('"');
    }
    return sb.append(activity.isFinishing() ? ", finished" : "").toString();
  }

  /** The first text that the view or one inside it shows. */
  private static String text(View view) {
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      return ((TextView) view).getText().toString();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String text = text(((ViewGroup) view).getChildAt(i));
      if (text != null) {
        return text;
      }
    }
    return null;
  }

  private static void runCalls() throws Exception {
    String calls = System.getProperty("calls", "[]");
    JSONArray list = new JSONArray(calls.trim().startsWith("[") ? calls : new String(Files.readAllBytes(Paths.get(calls))));
    Map<String, NativeModule> modules =
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getNativeModules();
    for (int i = 0; i < list.length(); i++) {
      JSONArray call = list.getJSONArray(i);
      String label = call.getString(0) + "." + call.getString(1);
      NativeModule module = modules.get(call.getString(0));
      Method method = null;
      for (Method m : module.getClass().getMethods()) {
        if (m.getName().equals(call.getString(1)) && m.isAnnotationPresent(ReactMethod.class)) {
          method = m;
        }
      }
      Class<?>[] types = method.getParameterTypes();
      Object[] args = new Object[types.length];
      CountDownLatch settled = new CountDownLatch(1);
      for (int k = 0; k < types.length; k++) {
        args[k] = types[k] == Promise.class ? printing(label, settled) : convert(call.get(k + 2), types[k]);
      }
      // React Native calls a module's methods on a thread of its own with a Looper, and the app's
      // clock runs meanwhile, as a device's would.
      Method called = method;
      Exception[] thrown = new Exception[1];
      Thread caller = new Thread(() -> {
        Looper.prepare();
        try {
          called.invoke(module, args);
        } catch (Exception e) {
          thrown[0] = e;
        }
      }, "native modules");
      caller.start();
      for (caller.join(10); caller.isAlive(); caller.join(10)) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      }
      if (thrown[0] != null) {
        throw thrown[0];
      }
      if (types.length > 0 && types[types.length - 1] == Promise.class) {
        // Lets the app's clock run while a promise is pending, as a device's would, for up to
        // five minutes of it.
        for (int t = 0; t < 3000 && !settled.await(10, TimeUnit.MILLISECONDS); t++) {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (settled.getCount() > 0) {
          System.out.println(label + " still pending");
        }
      } else {
        System.out.println(label + " returned");
      }
    }
  }

  private static Promise printing(String label, CountDownLatch settled) {
    return new Promise() {
      @Override
      public void resolve(Object value) {
        System.out.println(label + " resolved: " + value);
        settled.countDown();
      }

      @Override
      public void reject(String code, String message) {
        System.out.println(label + " rejected: " + code + ": " + message);
        settled.countDown();
      }

      @Override
      public void reject(String code, Throwable throwable) {
        reject(code, String.valueOf(throwable));
      }
    };
  }

  private static Object convert(Object json, Class<?> type) throws Exception {
    if (type == int.class) {
      return ((Number) json).intValue();
    }
    if (type == double.class) {
      return ((Number) json).doubleValue();
    }
    return type == String.class ? String.valueOf(json) : plain(json);
  }

  /** JSON arrays and objects as the stand-in's list- and map-backed ReadableArray and ReadableMap. */
  private static Object plain(Object json) throws Exception {
    if (json instanceof JSONArray) {
      List<Object> values = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        values.add(plain(((JSONArray) json).get(i)));
      }
      return new ReadableArray(values);
    }
    if (json instanceof JSONObject) {
      Map<String, Object> values = new HashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String key = keys.next();
        values.put(key, plain(((JSONObject) json).get(key)));
      }
      return new ReadableMap(values);
    }
    return json == JSONObject.NULL ? null : json;
  }
}
