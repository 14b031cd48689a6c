// Stand-in for the terminal's thermal printer (58 mm paper, 384 dots a row). It prints each row to
// standard output, placed by its position (0 left, 1 centre, 2 right) on the paper's width in
// characters of half the font size. With the system property printer.paper=out it is out of paper.
package com.pos.sdk.printer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PosPrinter {
  public static final int ERR_NO_PAPER = -2;
  private static final int DOTS = 384;
  private final List<String> rows = new ArrayList<>();
  private String errorMessage;

  public static PosPrinter getDefault(Context context) {
    return new PosPrinter();
  }

  /** Adds a row of text, then lineSpace - 1 blank rows. */
  public void addText(String text, int position, int size, int lineSpace) {
    int width = DOTS * 2 / size;
    rows.add(" ".repeat(Math.max(0, width - text.length()) * position / 2) + text);
    for (int k = 1; k < lineSpace; k++) {
      rows.add("");
    }
  }

  /** Prints the rows added and clears them; 0 when printed. */
  public int print() {
    try {
      if ("out".equals(System.getProperty("printer.paper"))) {
        errorMessage = "Printer is out of paper";
        return ERR_NO_PAPER;
      }
      rows.forEach(System.out::println);
      return 0;
    } finally {
      rows.clear();
    }
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
