/*
 * Shows each list entry as its Coordinate's formatted date instead of its toString; every value
 * must be a Coordinate or the cast fails.
 */
package de.tallenia.gpstool;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class GPSCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		return super.getListCellRendererComponent(list, ((Coordinate) value).getDate(), index, isSelected, cellHasFocus);
	}

}
