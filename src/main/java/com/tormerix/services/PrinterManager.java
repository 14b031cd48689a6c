package com.tormerix.services;

import com.pos.sdk.printer.PosPrinter;
import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.models.TextPrintLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues text lines and prints them on the terminal's printer.
 */
public class PrinterManager {
	private final PosPrinter device;
	private final List<QueuedLine> queue = new ArrayList<>();
	private int typesettingType;
	private int lineSpace = 1;

	PrinterManager(PosPrinter device) {
		this.device = device;
	}

	public void setPrintTypesettingType(int type) {
		typesettingType = type;
	}

	/** Rows that follow each line added from now on; 1 is no gap. */
	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	/** Queues the line as it stands now, so the caller may change and add the same object again. */
	public void addPrintLine(TextPrintLine line) {
		queue.add(new QueuedLine(line.getContent(), line.getPosition(), line.getSize(), lineSpace));
	}

	public void cleanCache() {
		queue.clear();
	}

	public void beginPrint(OnPrinterListener listener) {
		listener.onStart();
		for (QueuedLine line : queue) {
			device.addText(line.content, line.position, line.size, line.lineSpace);
		}
		int ret = device.print();
		if (ret == 0) {
			listener.onFinish();
		} else {
			listener.onError(ret, device.getErrorMessage());
		}
	}

	private static final class QueuedLine {
		final String content;
		final int position;
		final int size;
		final int lineSpace;

		QueuedLine(String content, int position, int size, int lineSpace) {
			this.content = content;
			this.position = position;
			this.size = size;
			this.lineSpace = lineSpace;
		}
	}
}
