// Stand-in for the POS SDK's EMV core. It keeps a copy of each application, CA key and exception
// BIN that it is given, drops what is deleted, and answers 0 on success. The get methods read the
// lists back; the device keeps them in its secure memory.
package com.pos.sdk.emvcore;

import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PosEmvCoreManager {
  private static PosEmvCoreManager instance;
  private final List<PosEmvAppList> apps = new ArrayList<>();
  private final List<PosEmvCapk> capks = new ArrayList<>();
  private final List<PosEmvSmCapk> smCapks = new ArrayList<>();
  private final List<byte[]> exceptionFiles = new ArrayList<>();

  public static synchronized PosEmvCoreManager getDefault() {
    if (instance == null) {
      instance = new PosEmvCoreManager();
    }
    return instance;
  }

  public int EmvEnvInit() {
    return 0;
  }

  /** Adds the application, replacing one with the same AID. */
  public int EmvAddTermSptApp(PosEmvAppList app) {
    EmvDelTermSptApp(app.AID, app.AidLen);
    apps.add(PosUtils.copyOf(app));
    return 0;
  }

  public int EmvDelTermSptApp(byte[] aid, int len) {
    return apps.removeIf(a -> a.AidLen == len && Arrays.equals(a.AID, 0, len, aid, 0, len)) ? 0 : -1;
  }

  public int EmvDelAllTermSptApp() {
    apps.clear();
    return 0;
  }

  /** Adds the key, replacing one with the same RID and index. */
  public int EmvAddCapk(PosEmvCapk capk) {
    EmvDelCapk(capk.KeyID, capk.RID);
    capks.add(PosUtils.copyOf(capk));
    return 0;
  }

  public int EmvAddSmCapk(PosEmvSmCapk capk) {
    EmvDelCapk(capk.KeyID, capk.RID);
    smCapks.add(PosUtils.copyOf(capk));
    return 0;
  }

  /** Deletes the RSA or SM key with this index and RID. */
  public int EmvDelCapk(byte index, byte[] rid) {
    boolean rsa = capks.removeIf(k -> k.KeyID == index && Arrays.equals(k.RID, rid));
    boolean sm = smCapks.removeIf(k -> k.KeyID == index && Arrays.equals(k.RID, rid));
    return rsa || sm ? 0 : -1;
  }

  public int EmvDelAllCapk() {
    capks.clear();
    smCapks.clear();
    return 0;
  }

  public int EmvAddExceptionFile(byte[] bin) {
    exceptionFiles.add(bin.clone());
    return 0;
  }

  public int EmvDelAllExceptionFile() {
    exceptionFiles.clear();
    return 0;
  }

  public List<PosEmvAppList> getTermSptApps() {
    return apps;
  }

  public List<PosEmvCapk> getCapks() {
    return capks;
  }

  public List<PosEmvSmCapk> getSmCapks() {
    return smCapks;
  }

  public List<byte[]> getExceptionFiles() {
    return exceptionFiles;
  }
}
