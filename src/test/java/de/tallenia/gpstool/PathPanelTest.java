/*
 * Paints a PathPanel into a 400 by 400 image without a screen and checks single pixels and the
 * left and right edges of the drawing. The tests check that the fitted path reaches the margins,
 * that the selected point is red, that zooming out shrinks the drawing, and that zooming back in
 * or calling fit restores it. They also check that a single point and an empty tour paint without
 * failing.
 */
package de.tallenia.gpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.DefaultListSelectionModel;

import org.junit.Test;

/**
 * Paints a PathPanel headless into an image.
 */
public class PathPanelTest {

	private static final int SIZE = 400;

	private static BufferedImage paint(final PathPanel aPanel) {
		final BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		// paint runs the whole Swing painting, including the white background that drawnColumns
		// compares against.
		aPanel.paint(image.getGraphics());
		return image;
	}

	/** Left and right edge of what is drawn on the white background. */
	private static int[] drawnColumns(final BufferedImage anImage) {
		// If nothing is drawn, left stays at SIZE and right at -1; the empty-tour test relies on
		// this.
		int left = SIZE;
		int right = -1;
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (anImage.getRGB(x, y) != Color.WHITE.getRGB()) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		return new int[] { left, right };
	}

	private static PathPanel panel(final GPSModel aModel, final int aSelected) {
		final PathPanel panel = new PathPanel();
		// The panel lies in no layout, so its size has to be set for getWidth and getHeight.
		panel.setSize(SIZE, SIZE);
		final DefaultListSelectionModel selection = new DefaultListSelectionModel();
		selection.addSelectionInterval(aSelected, aSelected);
		panel.setSelectionModel(selection);
		panel.setModel(aModel);
		return panel;
	}

	@Test
	public void drawsFittedPathMarksSelectionAndZooms() {
		// x is longitude, y latitude: the middle point is the northernmost
		final PathPanel panel = panel(new GPSModel("tour", Arrays.asList(new Coordinate(8.0, 47.0, 0L),
				new Coordinate(8.1, 47.1, 1000L), new Coordinate(8.2, 47.0, 2000L))), 1);
		BufferedImage image = paint(panel);
		// The extent is 0.2 by 0.1 degrees, so scale = min(380 / 0.2, 380 / 0.1) = 1900 px per
		// degree around the centre (8.1, 47.05). The middle point lands at x 200 and y 200 - 0.05
		// * 1900 = 105.
		assertEquals(Color.RED.getRGB(), image.getRGB(SIZE / 2, 105));
		// The unselected first point lands at x 200 - 0.1 * 1900 = 10 and y 295, where only the
		// blue line is drawn.
		assertEquals(Color.BLUE.getRGB(), image.getRGB(10, 295));
		final int[] fitted = drawnColumns(image);
		// The fitted ends lie at x 10 and x 390, the 10-pixel margin on each side.
		assertTrue(fitted[0] <= 12 && fitted[1] >= SIZE - 12);

		panel.zoom(false);
		final int[] out = drawnColumns(paint(panel));
		// Halving the scale to 950 moves the ends to x 105 and x 295.
		assertTrue(out[0] > 100 && out[1] < SIZE - 100);
		panel.zoom(true);
		assertEquals(fitted[0], drawnColumns(paint(panel))[0]);
		panel.zoom(false);
		panel.fit();
		assertEquals(fitted[0], drawnColumns(paint(panel))[0]);
	}

	@Test
	public void singlePointAndEmptyTourDoNotFail() {
		// A single point has no extent, so the scale becomes infinite and falls back to 1, and the
		// point is drawn at the centre. An empty tour draws nothing.
		final BufferedImage image = paint(panel(new GPSModel("dot", Arrays.asList(new Coordinate(8.0, 47.0, 0L))), 0));
		assertEquals(Color.RED.getRGB(), image.getRGB(SIZE / 2, SIZE / 2));
		assertEquals(SIZE, drawnColumns(paint(panel(GPSModel.EMPTY, 0)))[0]);
	}

}
