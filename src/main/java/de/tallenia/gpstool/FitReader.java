package de.tallenia.gpstool;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.InputSource;

public class FitReader extends InputSource implements RecordMesgListener {

	private final InputStream in;
	private final List<Coordinate> coords;
	// converts semicircles to degrees
	private final BigDecimal div = new BigDecimal(180d).divide(new BigDecimal(Integer.MAX_VALUE), 64, BigDecimal.ROUND_HALF_UP);

	public FitReader(final InputStream stream) {
		in = stream;
		coords = new LinkedList<Coordinate>();
	}

	/**
	 * Called once per record message; records without a position (no satellite fix yet) are
	 * skipped, a record lacking altitude or timestamp would throw on the unboxing here.
	 */
	@Override
	public void onMesg(final RecordMesg msg) {
		if ((msg.getPositionLong() == null) || (msg.getPositionLat() == null)) {
			return;
		}
		final BigDecimal lng = (new BigDecimal(msg.getPositionLong().intValue())).multiply(div);
		final BigDecimal lat = (new BigDecimal(msg.getPositionLat().intValue())).multiply(div);
		coords.add(new Coordinate(lng.doubleValue(), lat.doubleValue(), msg.getAltitude().doubleValue(), msg.getTimestamp().getDate().getTime()));
	}

	/**
	 * Decodes the whole stream synchronously, always closes it, and returns the points in record
	 * order.
	 */
	public GPSModel parse() {
		final Decode decode = new Decode();
		final MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
		broadcaster.addListener(this);
		try {
			decode.read(in, broadcaster, broadcaster);
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
				// what or who can do *that*?
				throw new RuntimeException(e);
			}
		}
		// Copies the collected points into an ArrayList for indexed access by the list model.
		return new GPSModel("Edge200", new ArrayList<Coordinate>(coords));
	}

}
