// Stand-in for the terminal's contactless Mifare reader. A card lies on the reader only while the
// system property mifare.card names a card file: one line of hex a block, 16 bytes each. detect
// and read answer 0 on success and -1 otherwise; both need the reader open.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PosMifareCardReader {
  private boolean open;
  private int cardType;
  private List<byte[]> blocks;

  public int open() {
    open = true;
    return 0;
  }

  public int close() {
    open = false;
    blocks = null;
    return 0;
  }

  public void setCardType(int cardType) {
    this.cardType = cardType;
  }

  public int detect() {
    String cardFile = System.getProperty("mifare.card");
    if (!open || cardFile == null) {
      return -1;
    }
    try {
      blocks = new ArrayList<>();
      for (String line : Files.readAllLines(Paths.get(cardFile))) {
        String hex = line.trim();
        byte[] block = new byte[hex.length() / 2];
        for (int i = 0; i < block.length; i++) {
          block[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        blocks.add(block);
      }
      return 0;
    } catch (IOException | NumberFormatException e) {
      blocks = null;
      return -1;
    }
  }

  public int read(int block, PosByteArray data) {
    if (!open || blocks == null || block >= blocks.size()) {
      return -1;
    }
    data.buffer = blocks.get(block).clone();
    return 0;
  }
}
