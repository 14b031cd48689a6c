/*
 * Robolectric tests of the app's start path: a launcher activity chooses the permission gate or
 * the React screen by device name, and the gate requests its permissions. Once they are granted,
 * the gate sets up ServiceManager and starts MainActivity exactly once; when they are denied, it
 * shows a rationale or a settings dialog. The helper started() reads the shadow activity's queue
 * of started intents, and answer() settles the gate's last permission request.
 */
package com.tormetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.calrafen.cashier.MainActivity;
import com.tormerix.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  /**
   * Shared Robolectric application; answer() grants permissions on it, so later permission checks
   * in the same test report them granted.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** The next activity started, past the system's permission requests. */
  private static String started(Activity activity) {
    // Each call consumes intents from the queue, so a null result means nothing further was
    // started. Tests use assertNull(started(...)) to prove a single start.
    Intent intent;
    do {
      intent = shadowOf(activity).getNextStartedActivity();
    } while (intent != null && intent.getComponent() == null);
    return intent == null ? null : intent.getComponent().getClassName();
  }

  /**
   * Builds a result array of the same length as the request, with every entry set to the given
   * result, and passes it to the gate's callback under the request's own code.
   */
  private void answer(ValvivexActivity gate, int result) {
    ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
    int[] results = new int[request.requestedPermissions.length];
    Arrays.fill(results, result);
    if (result == PackageManager.PERMISSION_GRANTED) {
      // Without this, a later permission check would still see the permissions as missing, even
      // though the callback reported them granted.
      shadowOf(app).grantPermissions(request.requestedPermissions);
    }
    gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    // Runs work the callback posted to the main thread, such as dialogs or activity starts, before
    // the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void launcherPicksTheGateOnP1000AndTheReactScreenElsewhere() {
    // Only the assertions show the routing: Build.DEVICE "P1000" leads to ValvivexActivity, and
    // "A920" leads to MainActivity.
    ShadowBuild.setDevice("P1000");
    Activity launcher = Robolectric.setupActivity(StartApp.class);
    assertEquals(ValvivexActivity.class.getName(), started(launcher));
    assertTrue(launcher.isFinishing());

    ShadowBuild.setDevice("A920");
    launcher = Robolectric.setupActivity(StartApp.class);
    assertEquals(MainActivity.class.getName(), started(launcher));
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void grantedPermissionsSetUpServicesAndStartTheReactScreenOnce() {
    ValvivexActivity gate = Robolectric.setupActivity(ValvivexActivity.class);
    ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
    // The gate asks for all ten permissions when it is created and starts nothing until they are
    // answered.
    assertEquals(10, request.requestedPermissions.length);
    assertNull(started(gate));

    answer(gate, PackageManager.PERMISSION_GRANTED);
    // A non-null printer shows that the grant path set up ServiceManager.
    assertNotNull(ServiceManager.getInstence().getPrinter());
    assertEquals(MainActivity.class.getName(), started(gate));
    assertTrue(gate.isFinishing());
    assertNull(started(gate));
  }

  @Test
  public void deniedAsksAgainWithTheRationaleAndDecliningItClosesTheApp() {
    ValvivexActivity gate = Robolectric.setupActivity(ValvivexActivity.class);
    // With a rationale wanted for every permission, a denial counts as temporary, so the rationale
    // dialog appears instead of the settings dialog.
    for (String permission : shadowOf(gate).getLastRequestedPermission().requestedPermissions) {
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }
    answer(gate, PackageManager.PERMISSION_DENIED);
    AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(((TextView) rationale.findViewById(android.R.id.message)).getText().toString().contains("POS permission"));

    // Declining the rationale finishes the gate without starting any screen.
    rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(gate.isFinishing());
    assertNull(started(gate));
  }

  @Test
  public void permanentlyDeniedOpensTheSettingsDialogAndIsCheckedAgainOnReturn() {
    ValvivexActivity gate = Robolectric.setupActivity(ValvivexActivity.class);
    // No rationale flags are set here, so the denial counts as permanent and EasyPermissions
    // starts its settings dialog holder.
    answer(gate, PackageManager.PERMISSION_DENIED);
    // Peek leaves the intent queued for started() and keeps it to return a result for below.
    Intent settings = shadowOf(gate).peekNextStartedActivity();
    assertEquals(AppSettingsDialogHolderActivity.class.getName(), started(gate));

    shadowOf(app).grantPermissions(shadowOf(gate).getLastRequestedPermission().requestedPermissions);
    // Returning from settings makes the gate check the permissions again; they are now granted, so
    // it starts MainActivity.
    shadowOf(gate).receiveResult(settings, Activity.RESULT_OK, null);
    assertEquals(MainActivity.class.getName(), started(gate));
    assertTrue(gate.isFinishing());
  }

  @Test
  public void reactScreenShowsTheSplashAndLoadsTheComponent() {
    MainActivity screen = Robolectric.setupActivity(MainActivity.class);
    // A dialog is already showing after creation. The root view is the TextView that ReactActivity
    // fills with the main component name.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    TextView root = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("tormetia", root.getText().toString());
  }
}
