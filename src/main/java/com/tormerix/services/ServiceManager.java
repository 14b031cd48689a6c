package com.tormerix.services;

import android.content.Context;

import com.pos.sdk.printer.PosPrinter;

/**
 * Gives the app the terminal's services. init must run first: until then there is no printer.
 */
public class ServiceManager {
	private static ServiceManager serviceManager;
	private PrinterManager printer;

	public static synchronized ServiceManager getInstence() {
		if (serviceManager == null) {
			serviceManager = new ServiceManager();
		}
		return serviceManager;
	}

	public void init(Context context) {
		printer = new PrinterManager(PosPrinter.getDefault(context));
	}

	public PrinterManager getPrinter() {
		return printer;
	}
}
