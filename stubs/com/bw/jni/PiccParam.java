// Stand-in for the POS device's contactless (PICC) kernel parameters. It keeps a copy of each
// application and CA key that it is given and answers 0; the get methods read them back.
package com.bw.jni;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.List;

public class PiccParam {
  private static PiccParam instance;
  private final List<Aid> aids = new ArrayList<>();
  private final List<PosEmvCapk> capks = new ArrayList<>();

  /** A contactless application with its TTQ (9F66) and DF8119 flags, null when not given. */
  public static final class Aid {
    public final PosEmvAppList app;
    public final byte[] ttq;
    public final byte[] flags;

    Aid(PosEmvAppList app, byte[] ttq, byte[] flags) {
      this.app = PosUtils.copyOf(app);
      this.ttq = ttq == null ? null : ttq.clone();
      this.flags = flags == null ? null : flags.clone();
    }
  }

  public static synchronized PiccParam getInstance() {
    if (instance == null) {
      instance = new PiccParam();
    }
    return instance;
  }

  public int PiccAddAid(PosEmvAppList app) {
    return PiccAddAid(app, null, null);
  }

  public int PiccAddAid(PosEmvAppList app, byte[] ttq, byte[] flags) {
    aids.add(new Aid(app, ttq, flags));
    return 0;
  }

  public int PiccAddCapk(PosEmvCapk capk) {
    capks.add(PosUtils.copyOf(capk));
    return 0;
  }

  public List<Aid> getAids() {
    return aids;
  }

  public List<PosEmvCapk> getCapks() {
    return capks;
  }
}
