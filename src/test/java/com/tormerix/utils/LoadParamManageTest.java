/*
 * Feeds hex-written TLV data to the EMV parameter loader, then reads back what the EMV core's
 * lists and the contactless kernel hold. setUp empties both stores and switches every property on,
 * so a test that needs an option off sets it itself.
 */
package com.tormerix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bw.jni.PiccParam;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.tormerix.define.Property;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class LoadParamManageTest {
  /**
   * A contact AID: 9F06 is the 8-byte AID, DF11 the default TAC, 9F1B a 6-byte BCD floor limit,
   * and DF14 the DDOL.
   */
  private static final String AID = "9F0608A000000333010101" + "DF1105D84C000800" + "9F1B06000000010000" + "DF14039F3704";
  private final LoadParamManage manage = LoadParamManage.getInstance();
  private final PosEmvCoreManager core = PosEmvCoreManager.getDefault();
  private final PiccParam picc = PiccParam.getInstance();

  private static byte[] hex(String hex) {
    return BCDHelper.stringToBcd(hex, hex.length());
  }

  private static String hex(byte[] bytes, int len) {
    return BCDASCII.bytesToHexString(bytes, len);
  }

  @Before
  public void setUp() {
    manage.DeleteAllTerParamFile();
    manage.DelExceptionFile();
    picc.getAids().clear();
    picc.getCapks().clear();
    for (String name : Property.getInstance().stringPropertyNames()) {
      Property.getInstance().setProperty(name, "true");
    }
  }

  private int loadAid(String tlv, byte[] capability, byte[] overSea, byte[] exCapability) {
    byte[] src = hex(tlv);
    return manage.LoadAIDParam(src, src.length, capability, overSea, exCapability);
  }

  @Test
  public void loadAIDParamFillsTheContactlessThenTheContactList() {
    // The contact entry takes the first capability and the contactless copy the overseas one; the
    // test expects useATC set on the first and useTC on the second.
    assertEquals(0, loadAid(AID, hex("E0F8C8"), hex("E0E8C8"), hex("6000F0A001")));
    PosEmvAppList contact = core.getTermSptApps().get(0);
    assertEquals("A000000333010101", hex(contact.AID, contact.AidLen));
    assertEquals("D84C000800", hex(contact.TACDefault, 5));
    // The BCD digits 000000010000 read as the number 10000.
    assertEquals(10000, contact.FloorLimit);
    // The DDOL is kept with its length byte first: 03, then 9F3704.
    assertEquals("039F3704", hex(contact.dDOL, 4));
    assertEquals("E0F8C8", hex(contact.Capability, 3));
    assertEquals(1, contact.useATC);
    PosEmvAppList contactless = picc.getAids().get(0).app;
    assertEquals("E0E8C8", hex(contactless.Capability, 3));
    assertEquals(1, contactless.useTC);

    Property.getInstance().setProperty("supportOverseaCards", "false");
    // With overseas cards off, a second AID goes to the contact list only.
    assertEquals(0, loadAid(AID.replace("010101DF", "010102DF"), null, hex("E0E8C8"), null));
    assertEquals(2, core.getTermSptApps().size());
    assertEquals(1, picc.getAids().size());
  }

  @Test
  public void capabilitiesApplyOnlyAtTheirLengthAndWhenAllowed() {
    // Two-byte and four-byte capabilities are one byte short, so neither flag is set.
    loadAid(AID, hex("E0F8"), null, hex("6000F0A0"));
    assertEquals(0, core.getTermSptApps().get(0).useTC);
    assertEquals(0, core.getTermSptApps().get(0).useATC);
    Property.getInstance().setProperty("supportSetAidCapability", "false");
    Property.getInstance().setProperty("supportSetAidExCapability", "false");
    // With both options off, full-length capabilities set nothing; the first load added the
    // kernel's entry 0.
    loadAid(AID, hex("E0F8C8"), hex("E0E8C8"), hex("6000F0A001"));
    assertEquals(0, core.getTermSptApps().get(0).useTC);
    assertEquals(0, core.getTermSptApps().get(0).useATC);
    assertEquals(0, picc.getAids().get(1).app.useTC);
  }

  @Test
  public void malformedTlvOrAValueTooLongIsRefused() {
    // The length says 8, but only 5 bytes follow.
    assertEquals(-1, loadAid("9F0608A0000003", null, null, null));
    assertEquals(-1, loadAid("9F06", null, null, null));
    // A 17-byte value, one more than an AID may have.
    assertEquals(-1, loadAid("9F0611A000000333010101010101010101010101", null, null, null));
    // Long form 82 0003 gives 3 bytes, too many for 9F09.
    assertEquals(-1, loadAid("9F09820003001122", null, null, null));
    assertEquals(0, loadAid("9F06820005A000000333", null, null, null));
    assertEquals(1, core.getTermSptApps().size());
  }

  @Test
  public void contactlessAndContactOnlyLoadersKeepToTheirList() {
    // The 4-byte 9F66 value is stored padded to 5 bytes, and the 1-byte DF8119 value as the high
    // byte of 2.
    byte[] src = hex(AID + "9F660436004000" + "DF81190108");
    assertEquals(0, manage.LoadContactlessAIDParam(src, src.length, hex("E0E8C8")));
    assertEquals("3600400000", hex(picc.getAids().get(0).ttq, 5));
    assertEquals("0800", hex(picc.getAids().get(0).flags, 2));
    assertTrue(core.getTermSptApps().isEmpty());

    Property.getInstance().setProperty("supportOverseaCards", "false");
    // With overseas cards off, this load returns 0 but adds nothing to the kernel.
    assertEquals(0, manage.LoadContactlessAIDParam(src, src.length, null));
    assertEquals(0, manage.LoadContactAIDParam(src, src.length, null, null));
    assertEquals(1, picc.getAids().size());
    assertEquals(1, core.getTermSptApps().size());
  }

  @Test
  public void unionPayDefaultsLoadAndOneAidOrKeyIsDeleted() {
    manage.writeAid();
    manage.writeCapk();
    assertEquals(4, core.getTermSptApps().size());
    assertEquals(7, core.getCapks().size());
    manage.DeleteAid("A000000333010106");
    manage.DeleteCapk((byte) 0x08, "A000000333");
    assertEquals(3, core.getTermSptApps().size());
    assertEquals(6, core.getCapks().size());
    PosEmvAppList prebuilt = new PosEmvAppList();
    assertEquals(0, manage.LoadAIDParam(prebuilt));
    assertEquals(0, manage.LoadCAPKParam(new PosEmvCapk()));
    assertEquals(0, manage.DeleteAllTerParamFile());
    assertTrue(core.getTermSptApps().isEmpty() && core.getCapks().isEmpty());
  }

  @Test
  public void caKeysLoadWithTheirExpiryAndAlgorithmFourGoesToTheSmList() {
    // DF05 is eight ASCII digits; its last six come back packed into 3 BCD bytes.
    String rsa = "9F0605A000000333" + "9F220101" + "DF0203C1C2C3" + "DF040103" + "DF0508" + "3230333031323331";
    byte[] src = hex(rsa);
    assertEquals(0, manage.LoadCAPKParam(src, src.length));
    PosEmvCapk key = core.getCapks().get(0);
    assertEquals("C1C2C3", hex(key.Modul, key.ModulLen));
    assertEquals("301231", hex(key.ExpDate, 3));
    assertEquals(1, picc.getCapks().size());

    String point = String.join("", java.util.Collections.nCopies(64, "AB"));
    // Algorithm 4 with a 64-byte point goes to the SM list; Py is the point's second 32 bytes.
    src = hex("9F0605A000000333" + "9F220102" + "DF050420301231" + "DF0240" + point + "DF070104");
    assertEquals(0, manage.LoadCAPKParam(src, src.length));
    assertEquals("301231", hex(core.getSmCapks().get(0).ExpDate, 3));
    assertEquals(point.substring(64), hex(core.getSmCapks().get(0).Py, 32));
    src = hex("9F0605A000000333" + "DF023F" + point.substring(2) + "DF070104");
    assertEquals(-1, manage.LoadCAPKParam(src, src.length));
    // A trailing tag byte with no length makes the whole load fail.
    src = hex("9F0605A000000333" + "DF070104" + "9F");
    assertEquals(-1, manage.LoadCAPKParam(src, src.length));
  }

  @Test
  public void exceptionBinsLoadWithAnOddDigitDroppedAndClearFirstOnRequest() {
    // Each entry is two length digits and then the BIN; the second has seven digits.
    byte[] bins = "06622848071234567".getBytes();
    assertEquals(0, manage.LoadBINParam(bins, bins.length, false));
    // A record is the BIN in 3 BCD bytes, 8 zero bytes, then 03, the BIN's byte count.
    assertArrayEquals(hex("622848" + "0000000000000000" + "03"), core.getExceptionFiles().get(0));
    assertArrayEquals(hex("123456" + "0000000000000000" + "03"), core.getExceptionFiles().get(1));
    // Without clearing, the first 8 bytes add 622848 again, making three.
    assertEquals(0, manage.LoadBINParam(bins, 8, false));
    assertEquals(3, core.getExceptionFiles().size());
    // The length 09 runs past the 3 digits that follow, so -1, yet the three earlier entries are
    // gone.
    assertEquals(-1, manage.LoadBINParam("09123".getBytes(), 5, true));
    assertTrue(core.getExceptionFiles().isEmpty());
  }
}
