/*
 * Records the list events sent when points are removed from a GPSModel and when tours are added to
 * or removed from a TourList, and checks both the resulting contents and the event order.
 */
package de.tallenia.gpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * Delete on points and on tours: GPSModel.remove and TourList, each telling its list.
 */
public class GPSModelTest {

	/** Records the events a list model sends. */
	private static class Events implements ListDataListener {
		/**
		 * Keeps events in arrival order as short strings, with the first index for added and
		 * removed intervals.
		 */
		private final List<String> seen = new ArrayList<String>();
		@Override
		public void intervalAdded(final ListDataEvent e) {
			seen.add("added " + e.getIndex0());
		}
		@Override
		public void intervalRemoved(final ListDataEvent e) {
			seen.add("removed " + e.getIndex0());
		}
		@Override
		public void contentsChanged(final ListDataEvent e) {
			seen.add("changed");
		}
	}

	@Test
	public void removesPointsByTheirIndexBeforeRemoval() {
		final Coordinate[] c = new Coordinate[4];
		for (int i = 0; i < c.length; i++) {
			// Point i lies at (i, i) with time i * 1000, so the points are distinct.
			c[i] = new Coordinate(i, i, i * 1000L);
		}
		final GPSModel model = new GPSModel("tour", new ArrayList<Coordinate>(Arrays.asList(c)));
		final Events events = new Events();
		model.addListDataListener(events);
		// The indices are unsorted and refer to positions before any removal. Removing 2 and 0
		// leaves c[1] and c[3], and the whole change must arrive as a single changed event.
		model.remove(new int[] { 2, 0 });
		assertEquals(Arrays.asList(c[1], c[3]), model.getCoordinates());
		assertEquals(Arrays.asList("changed"), events.seen);
	}

	@Test
	public void tourListAppendsAndRemoves() {
		final TourList tours = new TourList();
		final Events events = new Events();
		tours.addListDataListener(events);
		final GPSModel a = new GPSModel("a", new ArrayList<Coordinate>());
		final GPSModel b = new GPSModel("b", new ArrayList<Coordinate>());
		tours.add(a);
		tours.add(b);
		tours.remove(a);
		assertEquals(1, tours.getSize());
		assertSame(b, tours.getElementAt(0));
		// Each add reports the new last index. Removing a reports index 0, and b moves up to 0.
		assertEquals(Arrays.asList("added 0", "added 1", "removed 0"), events.seen);
	}

}
