/*
 * Every key the UI looks up must have a non-empty value in the bundle, and an unknown key must
 * come back as itself between exclamation marks.
 */
package de.tallenia.gpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void bundleHoldsEveryKeyAndMarksMissingOnes() {
		for (final String key : new String[] { "Driver.tours", "Driver.paths", "Driver.zoomi", "Driver.zoomo", "Driver.fit",
				"Driver.file", "Driver.load", "Driver.save", "Driver.settings", "Driver.exit", "Driver.file.m", "Driver.load.m",
				"Driver.save.m", "Driver.saveError", "Driver.settings.m", "Driver.exit.m", "SettingsPanel.title",
				"SettingsPanel.color", "SettingsPanel.width", "SettingsPanel.ok", "SettingsPanel.cancel" }) {
			final String value = Messages.getString(key);
			// A leading "!" is taken as the marker for a missing key.
			assertFalse(key, value.isEmpty() || value.startsWith("!"));
		}
		assertEquals("!no.such.key!", Messages.getString("no.such.key"));
	}

}
