package de.tallenia.gpstool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Draws a tour's path, longitude to the right and latitude up, and marks the selected points.
 */
public class PathPanel extends JPanel {

	private static final long serialVersionUID = 1000L;

	private static final double ZOOM_FACTOR = 2d;
	private static final int MARGIN = 10;
	private static final int DOT = 7;

	/**
	 * Starts with no points, so painting before setModel draws nothing.
	 */
	private GPSModel model = GPSModel.EMPTY;
	private ListSelectionModel selection = new DefaultListSelectionModel();

	// extent of the path in degrees
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	// what is shown: its centre in degrees, and the zoom against the fitted view
	private double centerX;
	private double centerY;
	private double zoom = 1d;

	public PathPanel() {
		setPreferredSize(new Dimension(400, 400));
		setBackground(Color.WHITE);
	}

	/**
	 * Shows the tour's points, fitted into the view.
	 */
	public void setModel(final GPSModel aModel) {
		model = aModel;
		fit();
	}

	/**
	 * The selection of the point list; its selected indices are marked.
	 */
	public void setSelectionModel(final ListSelectionModel aSelection) {
		selection = aSelection;
	}

	/**
	 * Zooms in (true) or out (false) by one fixed factor about the centre of what is shown.
	 */
	public void zoom(final boolean anIn) {
		// The zoom has no bound. Because the factor is 2, zooming in after zooming out returns
		// exactly to the previous scale.
		zoom = anIn ? zoom * ZOOM_FACTOR : zoom / ZOOM_FACTOR;
		repaint();
	}

	/**
	 * Scales and moves the view so that the whole path fits the panel.
	 */
	public void fit() {
		// The extent starts reversed so the first point sets both ends. For a tour with no points
		// it stays reversed, but then nothing is drawn.
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		final int n = model.getSize();
		for (int i = 0; i < n; i++) {
			final Coordinate c = model.getElementAt(i);
			minX = Math.min(minX, c.getX());
			minY = Math.min(minY, c.getY());
			maxX = Math.max(maxX, c.getX());
			maxY = Math.max(maxY, c.getY());
		}
		centerX = (minX + maxX) / 2d;
		centerY = (minY + maxY) / 2d;
		// Fitting always drops any earlier zoom.
		zoom = 1d;
		repaint();
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final int n = model.getSize();
		// pixels per degree that fit the path into the panel; a path without extent takes 1
		double scale = Math.min((getWidth() - 2 * MARGIN) / (maxX - minX), (getHeight() - 2 * MARGIN) / (maxY - minY));
		// NaN comes from 0 / 0, a path without extent in a panel exactly 2 * MARGIN wide.
		if (Double.isInfinite(scale) || Double.isNaN(scale)) {
			scale = 1d;
		}
		// The zoom scales about centerX and centerY, which stay where they are.
		scale *= zoom;
		final int[] xs = new int[n];
		final int[] ys = new int[n];
		for (int i = 0; i < n; i++) {
			final Coordinate c = model.getElementAt(i);
			xs[i] = (int) Math.round(getWidth() / 2d + (c.getX() - centerX) * scale);
			// Subtracted because screen y grows downwards while latitude grows upwards.
			ys[i] = (int) Math.round(getHeight() / 2d - (c.getY() - centerY) * scale);
		}
		g.setColor(Color.BLUE);
		g.drawPolyline(xs, ys, n);
		g.setColor(Color.RED);
		for (int i = 0; i < n; i++) {
			if (selection.isSelectedIndex(i)) {
				// DOT / 2 is 3, which centres the 7 px dot on the point.
				g.fillOval(xs[i] - DOT / 2, ys[i] - DOT / 2, DOT, DOT);
			}
		}
	}

}
