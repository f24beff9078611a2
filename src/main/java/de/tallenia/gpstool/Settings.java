package de.tallenia.gpstool;

import java.awt.Color;

/**
 * What a saved track looks like: its line colour and width.
 */
public class Settings {

	/**
	 * Defaults until the user changes them.
	 */
	private Color lineColor = Color.RED;
	private int lineWidth = 3;

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(final Color aColor) {
		lineColor = aColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Not checked here. SettingsPanel's spinner allows only 1 or more.
	 */
	public void setLineWidth(final int aWidth) {
		lineWidth = aWidth;
	}

}
