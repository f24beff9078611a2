package de.tallenia.gpstool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessor of the UI strings in the bundle de.tallenia.gpstool.messages.
 */
public final class Messages {

	private static final String BUNDLE_NAME = "de.tallenia.gpstool.messages"; //$NON-NLS-1$

	/**
	 * Loaded once, when the class is initialised. If the bundle is missing, class initialisation
	 * fails on the first use.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the string of the given key, or "!key!" where the bundle has none.
	 */
	public static String getString(final String aKey) {
		try {
			return RESOURCE_BUNDLE.getString(aKey);
		} catch (final MissingResourceException e) {
			// Marks the missing key so it stands out in the UI rather than failing.
			return '!' + aKey + '!';
		}
	}

}
