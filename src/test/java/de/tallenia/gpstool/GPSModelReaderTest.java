/*
 * Loads files the way the application does: KMxInputSourceProvider chooses the source by file
 * extension, and GPSModelReader parses it. Each test writes its input into a temporary folder
 * first. The inputs cover a gx:Track with and without fractional seconds, a LineString, Point
 * placemarks with their times in the description, a malformed file, KMZ archives and a FIT file.
 * assertTrack holds the expected result for the shared track.
 */
package de.tallenia.gpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.RecordMesg;

/**
 * Loads files as File > Load does: KMxInputSourceProvider, then GPSModelReader.
 */
public class GPSModelReaderTest {

	/**
	 * Declares both the KML and the gx namespace and opens a Folder named Ride; the tests expect
	 * this folder name to become the tour name.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
			+ "<Document>\n <Folder>\n  <name>Ride</name>\n";
	private static final String TAIL = " </Folder>\n</Document>\n</kml>\n";
	/**
	 * Two when elements, then two coordinates. 02:02:09.000Z and 02:02:35.500Z in UTC are
	 * 1275012129000 and 1275012155500 ms, which are 26500 ms apart.
	 */
	private static final String TRACK = HEAD
			+ "  <Placemark>\n   <gx:Track>\n"
			+ "    <when>2010-05-28T02:02:09.000Z</when>\n"
			+ "    <when>2010-05-28T02:02:35.500Z</when>\n"
			+ "    <gx:coord>-122.207881 37.371915 156.0</gx:coord>\n"
			+ "    <gx:coord>-122.205712 37.373288 152.5</gx:coord>\n"
			+ "   </gx:Track>\n  </Placemark>\n" + TAIL;

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes UTF-8 explicitly so the bytes match the encoding in the XML declaration.
	 */
	private File write(final String aName, final String aText) throws IOException {
		final File f = tmp.newFile(aName);
		final Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(aText);
		w.close();
		return f;
	}

	private static GPSModel read(final File aFile) throws IOException, SAXException {
		return GPSModelReader.getReader().read(KMxInputSourceProvider.getInputSource(aFile));
	}

	private static void assertPoint(final Coordinate c, final double anX, final double anY, final double anAltitude, final long aTime) {
		// Positions are compared to within 1e-6 degrees, and times must match exactly.
		assertEquals(anX, c.getX(), 1e-6);
		assertEquals(anY, c.getY(), 1e-6);
		assertEquals(anAltitude, c.getAltitude(), 1e-6);
		assertEquals(aTime, c.getTime());
	}

	private static void assertTrack(final GPSModel aModel) {
		assertEquals("Ride", aModel.getName());
		assertEquals(2, aModel.getSize());
		assertPoint(aModel.getElementAt(0), -122.207881, 37.371915, 156.0, 1275012129000L);
		assertPoint(aModel.getElementAt(1), -122.205712, 37.373288, 152.5, 1275012155500L);
	}

	@Test
	public void readsEachKindOfKml() throws Exception {
		assertTrack(read(write("track.kml", TRACK)));
		// Whole seconds without a fraction must give the same times as .000.
		assertTrack(read(write("seconds.kml", TRACK.replace("02:02:09.000Z", "02:02:09Z"))));

		// Within the coordinates, commas separate longitude, latitude and altitude, and any
		// whitespace, newlines included, separates points. The placemark name Path is not expected
		// to replace the folder name.
		final GPSModel line = read(write("line.kml", HEAD
				+ "  <Placemark><name>Path</name><LineString><coordinates>\n"
				+ "   8.1,47.2,0 8.2,47.3,0\n   8.3,47.4,0\n"
				+ "  </coordinates></LineString></Placemark>\n" + TAIL));
		assertEquals("Ride", line.getName());
		assertEquals(3, line.getSize());
		assertEquals(8.3, line.getElementAt(2).getX(), 0d);
		assertEquals(47.4, line.getElementAt(2).getY(), 0d);
		// The file gives no times, so only the 1000 ms step between points is checked.
		assertEquals(1000L, line.getElementAt(1).getTime() - line.getElementAt(0).getTime());

		// The time is carried in the CDATA description as "Date: yyyy/MM/dd<br />Time: HH:mm:ss"
		// followed by other text.
		final String point = "  <Placemark><Point><coordinates>%s</coordinates></Point>"
				+ "<description><![CDATA[Date: %s<br />Time: %s more text]]></description></Placemark>\n";
		// KML's own order: description before the point
		final String dateFirst = "  <Placemark><description><![CDATA[Date: %2$s<br />Time: %3$s more text]]></description>"
				+ "<Point><coordinates>%1$s</coordinates></Point></Placemark>\n";
		// The file mixes two Point placemarks with a LineString, and only the two points are
		// expected in the tour.
		final GPSModel marks = read(write("marks.kml", HEAD
				+ String.format(point, "8.5,47.5,0", "2010/05/28", "10:15:30")
				+ String.format(dateFirst, "8.6,47.6,0", "2010/05/28", "10:16:00")
				+ "  <Placemark><LineString><coordinates>1,2,0 3,4,0 5,6,0</coordinates></LineString></Placemark>\n"
				+ TAIL));
		// Uses the default time zone, so description times count as local time, unlike the UTC
		// times of gx:Track.
		final SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		assertEquals(2, marks.getSize());
		assertPoint(marks.getElementAt(0), 8.5, 47.5, 0d, local.parse("2010/05/28 10:15:30").getTime());
		assertPoint(marks.getElementAt(1), 8.6, 47.6, 0d, local.parse("2010/05/28 10:16:00").getTime());
	}

	@Test
	public void malformedKmlFailsAndLeavesNothingBehind() throws Exception {
		try {
			// The coord is never closed and the file ends inside the Track, so parsing must fail.
			// Reading a good file afterwards must give exactly the shared track, so the reader
			// must keep nothing from the failed parse.
			read(write("broken.kml", HEAD.replace("Ride", "Broken") + "  <Placemark>\n   <gx:Track>\n"
					+ "    <when>2010-05-28T02:02:00.000Z</when>\n    <gx:coord>1 2</Placemark>"));
			fail("SAXException expected");
		} catch (final SAXException e) {
			// the next file reads as if it were the first
			assertTrack(read(write("track.kml", TRACK)));
		}
	}

	@Test
	public void readsKmlInsideKmz() throws Exception {
		// The upper-case extension checks that matching ignores case. The non-KML entry comes
		// first, so the search has to skip it.
		final File f = tmp.newFile("ride.KMZ");
		final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry("images/readme.txt"));
		zip.write(new byte[] { 'x' });
		zip.putNextEntry(new ZipEntry("doc.kml"));
		zip.write(TRACK.getBytes("UTF-8"));
		zip.close();
		assertTrack(read(f));
	}

	@Test(expected = IOException.class)
	public void kmzWithoutKmlFails() throws Exception {
		// The archive holds only readme.txt, so getInputSource must throw before any reading
		// starts.
		final File f = tmp.newFile("empty.kmz");
		final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.close();
		KMxInputSourceProvider.getInputSource(f);
	}

	@Test
	public void readsFit() throws Exception {
		final File f = tmp.newFile("ride.fit");
		final FileEncoder encoder = new FileEncoder(f, Fit.ProtocolVersion.V2_0);
		final FileIdMesg id = new FileIdMesg();
		id.setType(com.garmin.fit.File.ACTIVITY);
		encoder.write(id);
		final long start = 1275012129000L;
		// before the satellite fix: no position
		final RecordMesg noFix = new RecordMesg();
		noFix.setTimestamp(new DateTime(new Date(start - 1000L)));
		noFix.setAltitude(Float.valueOf(249f));
		encoder.write(noFix);
		for (int i = 0; i < 2; i++) {
			final RecordMesg r = new RecordMesg();
			r.setTimestamp(new DateTime(new Date(start + i * 1000L)));
			// semicircles: 2^31 of them are 180 degrees
			r.setPositionLat(Integer.valueOf((int) Math.round((47.5 + i) * (1L << 31) / 180d)));
			r.setPositionLong(Integer.valueOf((int) Math.round((-8.25 - i) * (1L << 31) / 180d)));
			r.setAltitude(Float.valueOf(250f + i));
			encoder.write(r);
		}
		encoder.close();
		final GPSModel model = read(f);
		assertEquals(2, model.getSize());
		assertPoint(model.getElementAt(0), -8.25, 47.5, 250d, start);
		// The second record is shifted by i = 1: one degree north, one degree west, one metre
		// higher and one second later.
		assertPoint(model.getElementAt(1), -9.25, 48.5, 251d, start + 1000L);
	}

}
