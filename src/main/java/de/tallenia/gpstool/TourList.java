package de.tallenia.gpstool;

import javax.swing.DefaultListModel;

/**
 * Model of the tour list: the loaded tours in the order they were added.
 */
public class TourList extends DefaultListModel<GPSModel> {

	private static final long serialVersionUID = 1000L;

	/**
	 * Appends the tour at the end of the list.
	 */
	public void add(final GPSModel aModel) {
		// Listeners get intervalAdded at the new last index.
		addElement(aModel);
	}

	/**
	 * Removes the tour from the list.
	 */
	public void remove(final GPSModel aModel) {
		// Removes the first equal entry. A tour not in the list changes nothing and sends no
		// event.
		removeElement(aModel);
	}

}
