// Stand-in for the POS SDK's card reader manager: hands out the terminal's Mifare reader.
package com.pos.sdk.cardreader;

import android.content.Context;

public class PosCardReaderManager {

  public static PosCardReaderManager getDefault(Context context) {
    return new PosCardReaderManager();
  }

  public PosMifareCardReader getMifareCardReader() {
    return new PosMifareCardReader();
  }
}
