/*
 * Tests MifareModule, taken from the React host's module map by name, for card reading through
 * readNFCCard and onClickAcion and for receipt printing. setUp grants every permission the
 * manifest requests and creates the gate, so services exist before the module runs. It then writes
 * a two-block card file and names it in the mifare.card property, which PosMifareCardReader.detect
 * reads. setUp also redirects System.out, so rows printed by PosPrinter can be checked. tearDown
 * restores stdout and clears both properties, so one test's card or paper state never reaches
 * another.
 */
package com.tormetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MifareModuleTest {
  /**
   * 32 hex digits give one 16-byte block; readNFCCard is expected to return block 0 in this exact
   * uppercase form.
   */
  private static final String BLOCK0 = "04A1B2C3D4880400C185140000000000";
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final PrintStream stdout = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private MifareModule module;

  @Before
  public void setUp() throws Exception {
    // The POS gate, with its permissions granted, sets up ServiceManager before the React screen.
    Application app = RuntimeEnvironment.getApplication();
    // GET_PERMISSIONS lists every permission the app declares, so the gate finds them all granted
    // and goes straight to service setup.
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    Robolectric.setupActivity(ValvivexActivity.class);
    // The map is built once per host, and each module is keyed by its getName(); the cast fails if
    // that name belongs to another module.
    module = (MifareModule) ((ReactApplication) app).getReactNativeHost().getNativeModules().get("MifareModule");
    File card = folder.newFile("card.txt");
    // Each line becomes one block; reading a block index past the last line makes the reader
    // return -1.
    Files.write(card.toPath(), Arrays.asList(BLOCK0, "FFFFFFFFFFFFFF078069FFFFFFFFFFFF"));
    System.setProperty("mifare.card", card.getPath());
    // Autoflush makes each println land in printed at once.
    System.setOut(new PrintStream(printed, true));
  }

  @After
  public void tearDown() {
    System.setOut(stdout);
    System.clearProperty("mifare.card");
    // Cleared here as well because one test sets it.
    System.clearProperty("printer.paper");
  }

  @Test
  public void readNFCCardResolvesBlockZero() throws Exception {
    RecordingPromise promise = new RecordingPromise();
    module.readNFCCard(promise);
    assertTrue(promise.await(Duration.ofSeconds(1)));
    assertEquals(BLOCK0, promise.value);
  }

  @Test
  public void readNFCCardRejectsWhenNoCardComesWithinTenSeconds() throws Exception {
    // With no card file named, detect returns -1 on every attempt.
    System.clearProperty("mifare.card");
    RecordingPromise promise = new RecordingPromise();
    module.readNFCCard(promise);
    // await advances the app clock in 100 ms steps. Still unsettled after 9 s but settled within 2
    // s more shows the rejection comes at about ten seconds of app time.
    assertFalse(promise.await(Duration.ofSeconds(9)));
    assertTrue(promise.await(Duration.ofSeconds(2)));
    assertEquals("NFC Card Timeout Error", promise.code);
    assertEquals("No Nearby Card Detected. Try again.", promise.message);
  }

  @Test
  public void readerActionsOpenAndDetectReadAndClose() throws Exception {
    // cardData is private, so it is read by reflection.
    Field cardData = MifareModule.class.getDeclaredField("cardData");
    cardData.setAccessible(true);
    // Per the assertions, action 2 after 1 stores block 0, and action 2 after 3 stores "fail"
    // because the closed reader refuses detect and read.
    module.onClickAcion(1);
    module.onClickAcion(2);
    assertEquals(BLOCK0, cardData.get(module));
    module.onClickAcion(3);
    module.onClickAcion(2);
    assertEquals("fail", cardData.get(module));
  }

  /**
   * Sends two line items that differ only in name, sharing the given quantity and the price
   * strings, plus one service row with amount 0.5. It then waits up to 1 s of app time for the
   * promise.
   */
  private RecordingPromise printReceipt(Integer quantity) throws Exception {
    Map<String, Object> coffee = new HashMap<>();
    coffee.put("name", "Coffee");
    coffee.put("quantity", quantity);
    coffee.put("unit_price", "3.50");
    coffee.put("sell_price_inc_tax", "7.00");
    Map<String, Object> bagel = new HashMap<>(coffee);
    bagel.put("name", "Bagel");
    Map<String, Object> service = new HashMap<>();
    service.put("label", "Service");
    service.put("amount", 0.5);
    RecordingPromise promise = new RecordingPromise();
    module.printReceipt(new ReadableArray(Arrays.asList(new ReadableMap(coffee), new ReadableMap(bagel))),
        new ReadableArray(Arrays.asList(new ReadableMap(service))), "From Ana", "Corner Cafe", "1 Main St",
        "555-0100", "TIN 42", "No 7", "2026-12-17", "Bo", "Sub 9.25", "Total 9.75", "Cash 10", "Disc 0",
        "Bye", "Soon", promise);
    assertTrue(promise.await(Duration.ofSeconds(1)));
    return promise;
  }

  @Test
  public void printReceiptPrintsTheRowsInOrderAndResolvesDone() throws Exception {
    assertEquals("done", printReceipt(2).value);
    // addText adds lineSpace - 1 blank rows after each text, so the indexes below count those
    // blanks.
    String[] rows = printed.toString().split("\n");
    // Centred text gets (width - length) / 2 spaces. Here (width - 8) / 2 = 12 gives width 32 =
    // 384 * 2 / 24, so the font size is 24.
    assertEquals("            From Ana", rows[0]);
    assertEquals("TIN 42", rows[4]);
    assertEquals("Coffee", rows[8]);
    assertEquals("            3.50   2    7.00", rows[9]);
    assertEquals("Bagel", rows[10]);
    assertEquals("Service                           0.5", rows[18]);
    // With the same width, "Thank You" gets (32 - 9) / 2 = 11 spaces, since integer division drops
    // the half.
    assertEquals("           Thank You", rows[19]);
    assertEquals("", rows[20]);
    assertEquals("       Powered by Ignite", rows[21]);
  }

  @Test
  public void printReceiptRejectsWithThePrintersMessageWhenOutOfPaper() throws Exception {
    System.setProperty("printer.paper", "out");
    RecordingPromise promise = printReceipt(2);
    assertEquals("Valvivex Printer Error", promise.code);
    assertEquals("Printer is out of paper", promise.message);
    // print fails before writing anything and clears its rows in finally, so no receipt text
    // reaches stdout.
    assertEquals("", printed.toString());
  }

  @Test
  public void printReceiptRejectsALineItemWithoutAQuantity() throws Exception {
    // getInt unboxes the missing quantity and throws NullPointerException, which the module
    // reports under the printer error code before printing.
    RecordingPromise promise = printReceipt(null);
    assertEquals("Valvivex Printer Error", promise.code);
    assertEquals("", printed.toString());
  }
}
