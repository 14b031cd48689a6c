/*
 * Tests ValvivexModule's terminal calls over TCP against an EcrTerminal server on a free loopback
 * port, opened once for the whole class. Before each test, the module is taken from the React host
 * and must initialize with 1, and then System.out is captured, so sent holds only the messages the
 * test's own calls write. After each test, stdout is restored and disconnect runs, so a connection
 * held by one test does not reach the next.
 */
package com.tormetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.valvivex.ecr.terminal.EcrTerminal;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ValvivexModuleTest {
  private static final String IP = "127.0.0.1";
  private static ServerSocket terminal;
  private static String port;
  private final PrintStream stdout = System.out;
  private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
  private ValvivexModule module;

  @BeforeClass
  public static void startTerminal() throws Exception {
    // Port 0 lets the system pick a free port; it is kept as a string because the module's methods
    // take the port as text.
    terminal = EcrTerminal.serve(0);
    port = String.valueOf(terminal.getLocalPort());
  }

  @AfterClass
  public static void stopTerminal() throws Exception {
    terminal.close();
  }

  @Before
  public void setUp() throws Exception {
    module = (ValvivexModule) ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getNativeModules().get("ValvivexModule");
    assertEquals(1, call(p -> module.initialize(p)).value);
    System.setOut(new PrintStream(sent, true));
  }

  @After
  public void tearDown() {
    System.setOut(stdout);
    call(p -> module.disconnect(p));
  }

  interface Call {
    void run(RecordingPromise promise) throws Exception;
  }

  /**
   * Runs one module method and requires its promise to settle. Duration.ZERO advances no app time,
   * so the wait is up to 1 s of real time.
   */
  private static RecordingPromise call(Call call) {
    RecordingPromise promise = new RecordingPromise();
    try {
      call.run(promise);
      assertTrue(promise.await(Duration.ZERO));
    } catch (Exception e) {
      // Checked exceptions from the call become test failures.
      throw new AssertionError(e);
    }
    return promise;
  }

  @Test
  public void connectsReportsTheLinkAndDisconnects() {
    assertEquals(1, call(p -> module.connect(IP, port, p)).value);
    assertEquals(true, call(p -> module.isConnected(p)).value);
    assertEquals(1, call(p -> module.disconnect(p)).value);
    assertEquals(false, call(p -> module.isConnected(p)).value);
    // A non-numeric port is rejected under the connect error code.
    assertEquals("Connection Valvivex", call(p -> module.connect(IP, "port", p)).code);
  }

  @Test
  public void registersTheTerminalWithItsKeyAsGiven() {
    RecordingPromise promise = call(p -> module.registerTerminal(IP, port, "ABC123", "Till1", "key-1", p));
    assertTrue(String.valueOf(promise.value).startsWith("OK;REGISTERED;Till1;TID"));
    // The key travels exactly as given, unlike the payment password below.
    assertTrue(sent.toString().contains("17|key-1|ABC123;Till1!"));
  }

  @Test
  public void startsAndEndsASessionOverTheHeldConnection() {
    call(p -> module.connect(IP, port, p));
    assertEquals("OK;SESSION STARTED;M01;T01", call(p -> module.startSession(IP, port, "M01", "T01", "k", p)).value);
    assertEquals("OK;SESSION ENDED;M01;T01", call(p -> module.endSession(IP, port, "M01", "T01", "k", p)).value);
  }

  @Test
  public void takesAPaymentInWholeCentsWithTheHashedPassword() throws Exception {
    // "1999.9" appears as 1999 in both the reply and the message, so the fraction is dropped, not
    // rounded up to 2000.
    RecordingPromise promise = call(p -> module.initiatePayment(IP, port, "M01", "1999.9", "R42", "SALE", "secret", p));
    assertTrue(String.valueOf(promise.value).startsWith("OK;APPROVED;R42;1999;SALE;AUTH"));
    // The password is sent as a 64-hex-digit digest, never as the plain "secret".
    assertTrue(sent.toString().contains(
        "0|2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b|M01;1999;R42;SALE!"));

    // Binding and closing a socket yields a port with no listener, so connecting is refused and
    // the payment is rejected under its own error code.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    String refused = String.valueOf(closed.getLocalPort());
    assertEquals("Initializing Payment Valvivex",
        call(p -> module.initiatePayment(IP, refused, "M01", "5", "R43", "SALE", "secret", p)).code);
  }
}
