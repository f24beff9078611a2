package de.tallenia.gpstool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * std. GPS track model.
 */
public class GPSModel implements ListModel<Coordinate> {

	public final static GPSModel EMPTY = new GPSModel("empty", new ArrayList<Coordinate>()); //$NON-NLS-1$

	private final List<ListDataListener> listeners = new ArrayList<ListDataListener>();
	private List<Coordinate> coordinates;
	private final String name;

	private String filename;

	public GPSModel(final String aName, final List<Coordinate> coords) {
		coordinates = coords;
		name = aName != null ? aName : "empty"; //$NON-NLS-1$
	}

	/**
	 * Sets the name of the file from which this model has been loaded.
	 * @param aName the filename
	 */
	public void setFilename(final String aName) {
		filename = aName;
	}

	/**
	 * Retrieves the name of the file from which this model has been loaded,
	 * or <code>null</code> if none has been set.
	 * @return the filename or <code>null</code>
	 */
	public String getFilename() {
		return filename;
	}

	public String getName() {
		return name;
	}

	/**
	 * The string representation is either the name (if the model hasn't been
	 * loaded from a file), or the filename it has been loaded from.
	 */
	@Override
	public String toString() {
		return filename == null ? getName() : filename;
	}

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}

	/**
	 * Marks the given indices null, then rebuilds the list without nulls, so indices refer to
	 * positions before removal; duplicate indices would make the initial capacity too small but
	 * are harmless otherwise.
	 */
	public void remove(final int[] idx) {
		if ((idx != null) && (idx.length > 0)) {
			final int max = idx.length;
			for (int j = 0; j < max; j++) {
				coordinates.set(idx[j], null);
			}
			final int s = coordinates.size();
			final List<Coordinate> result = new ArrayList<Coordinate>(s - max);
			for (int i = 0; i < s; i++) {
				final Coordinate c = coordinates.get(i);
				if (c != null) {
					result.add(c);
				}
			}
			coordinates = result;
			// Reports a change over the whole range so every listener reloads all rows.
			final ListDataEvent evt = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Integer.MAX_VALUE);
			for (final ListDataListener l : listeners) {
				l.contentsChanged(evt);
			}
		}
	}

	@Override
	public void addListDataListener(final ListDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListDataListener(final ListDataListener listener) {
		listeners.remove(listener);
	}

	@Override
	public Coordinate getElementAt(final int index) {
		return coordinates.get(index);
	}

	@Override
	public int getSize() {
		return coordinates.size();
	}

}
