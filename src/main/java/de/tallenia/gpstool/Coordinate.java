/*
 * Immutable GPS point: x, y, altitude and a millisecond time stamp. Equality compares all four
 * fields. getDate formats the time stamp through one formatter shared by every instance, and it
 * locks a shared Date while doing so.
 */
package de.tallenia.gpstool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Coordinate {

	private static final char COMMA = ',';
	private static final SimpleDateFormat DATEFMT = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
	/**
	 * Reused by getDate for each call; locking on it also serializes use of the shared DATEFMT.
	 */
	private static final Date date = new Date();

	private final double x;
	private final double y;
	private final double alt;
	private final long time;

	public Coordinate(final double anX, final double anY, final long aTime) {
		this(anX, anY, 0d, aTime);
	}

	public Coordinate(final double anX, final double anY, final double anAltitude, final long aTime) {
		x = anX;
		y = anY;
		alt = anAltitude;
		time = aTime;
	}

	@Override
	public int hashCode() {
		// Sums the four fields and truncates to int, so coordinates with identical fields always
		// get the same hash.
		return (int) (x + y + time + alt);
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof Coordinate) {
			final Coordinate other = (Coordinate) o;
			return (time == other.time) && (x == other.x) && (y == other.y) && (alt == other.alt);
		} else {
			return false;
		}
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getAltitude() {
		return alt;
	}

	public long getTime() {
		return time;
	}

	public String getDate() {
		synchronized (date) {
			date.setTime(time);
			return DATEFMT.format(date);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Altitude is left out, so a point at 7.5, 51.2 with time 1000 prints as "7.5,51.2,1000".
		sb.append(x)
		.append(COMMA)
		.append(y)
		.append(COMMA)
		.append(time);
		return sb.toString();
	}

}
