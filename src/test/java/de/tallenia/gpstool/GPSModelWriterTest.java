/*
 * Saves a tour with GPSModelWriter and reads the KMZ back the way loading does, then checks that
 * the name and coordinate list match. It also reads doc.kml directly to find the written colour
 * and width.
 */
package de.tallenia.gpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Save, then File > Load of the saved file.
 */
public class GPSModelWriterTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedTourLoadsAgainWithItsStyle() throws Exception {
		// The 123 ms checks that milliseconds survive the round trip, 8.0000001 checks that small
		// decimal digits survive, and the second point has a negative latitude and altitude.
		final GPSModel model = new GPSModel("Evening ride", Arrays.asList(new Coordinate(-122.207881, 37.371915, 156.25, 1275012129123L),
				new Coordinate(8.0000001, -47.5, -3.5, 1275012135000L)));
		final Settings settings = new Settings();
		// Red 0x11, green 0x22, blue 0x33 and alpha 0x44 must be written in aabbggrr order as
		// 44332211.
		settings.setLineColor(new Color(0x11, 0x22, 0x33, 0x44));
		settings.setLineWidth(5);
		final File f = tmp.newFile("ride.kmz");
		GPSModelWriter.getInstance().write(f, model, settings);

		final GPSModel read = GPSModelReader.getReader().read(KMxInputSourceProvider.getInputSource(f));
		assertEquals("Evening ride", read.getName());
		assertEquals(model.getCoordinates(), read.getCoordinates());

		final ZipFile zip = new ZipFile(f);
		final InputStream in = zip.getInputStream(zip.getEntry("doc.kml"));
		final ByteArrayOutputStream kml = new ByteArrayOutputStream();
		// Copies the entry byte by byte until read returns -1.
		for (int b = in.read(); b >= 0; b = in.read()) {
			kml.write(b);
		}
		zip.close();
		final String text = kml.toString("UTF-8");
		assertTrue(text, text.contains("<color>44332211</color>"));
		assertTrue(text, text.contains("<width>5</width>"));
	}

}
