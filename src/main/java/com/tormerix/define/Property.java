package com.tormerix.define;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Terminal settings, read once from property.properties, which ships with the app.
 */
public class Property extends Properties {
	private static Property property;

	public static synchronized Property getInstance() {
		if (property == null) {
			property = new Property();
			try (InputStream in = Property.class.getResourceAsStream("/property.properties")) {
				property.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("property.properties cannot be read", e);
			}
		}
		return property;
	}

	/** Overseas (international) cards are loaded into the contactless kernel too. */
	public boolean isIfSupportOverseaCards() {
		return Boolean.parseBoolean(getProperty("supportOverseaCards"));
	}

	/** A terminal capability (9F33) given with an AID may replace the default one. */
	public boolean ifSupportSetAidCapability() {
		return Boolean.parseBoolean(getProperty("supportSetAidCapability"));
	}

	/** An additional terminal capability (9F40) given with an AID may replace the default one. */
	public boolean ifSupportSetAidExCapability() {
		return Boolean.parseBoolean(getProperty("supportSetAidExCapability"));
	}
}
