/*
 * Builds a KML document in memory and stores it as the only entry of a new zip file. write creates
 * kml, then Document, which holds a Style carrying the line colour and width from Settings and a
 * Folder named after the tour; the Folder's Placemark points to that style by its id and holds a
 * gx:Track. The Track lists every when element first and every gx:coord element after, both in the
 * model's point order, so the n-th time belongs to the n-th coordinate. append makes each child in
 * the KML namespace, and plain prints the numbers of each coordinate.
 */
package de.tallenia.gpstool;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a tour as KMZ: a zip holding doc.kml, in which the tour is a gx:Track styled with the
 * line colour and width of the settings.
 */
public class GPSModelWriter implements KMLConstants {

	private static final String ENTRY = "doc.kml"; //$NON-NLS-1$
	private static final String STYLE_ID = "track"; //$NON-NLS-1$

	/**
	 * The writer keeps no per-call state, so this one instance serves every call to write.
	 */
	private static final GPSModelWriter INSTANCE = new GPSModelWriter();

	public static GPSModelWriter getInstance() {
		return INSTANCE;
	}

	private GPSModelWriter() {
	}

	public void write(final File aFile, final GPSModel aModel, final Settings aSettings) throws TransformerException, IOException {
		final Document doc;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().newDocument();
		} catch (final ParserConfigurationException e) {
			// Rethrown unchecked, so write declares only the transform and I/O failures.
			throw new IllegalStateException(e);
		}
		final Element kml = doc.createElementNS(KML_NS, KML);
		doc.appendChild(kml);
		final Element document = append(kml, DOCUMENT);
		final Element style = append(document, STYLE);
		// The styleUrl of the Placemark refers to this id as "#track".
		style.setAttribute(ID, STYLE_ID);
		final Element line = append(style, LINE_STYLE);
		// Colour example: new Color(0x11, 0x22, 0x33, 0x44) has alpha 44, blue 33, green 22 and
		// red 11, and is written as 44332211.
		final Color c = aSettings.getLineColor();
		// KML colours are aabbggrr
		append(line, COLOR).setTextContent(String.format("%02x%02x%02x%02x", //$NON-NLS-1$
				c.getAlpha(), c.getBlue(), c.getGreen(), c.getRed()));
		append(line, WIDTH).setTextContent(Integer.toString(aSettings.getLineWidth()));
		final Element folder = append(document, FOLDER);
		append(folder, NAME).setTextContent(aModel.getName());
		final Element placemark = append(folder, PLACEMARK);
		append(placemark, STYLE_URL).setTextContent('#' + STYLE_ID);
		// The qualified name carries the gx prefix, while the when children made by append stay in
		// the KML namespace.
		final Element track = doc.createElementNS(GX_NS, GX_PREFIX + TRACK);
		placemark.appendChild(track);
		// the form GPSModelReader parses; Google uses UTC
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //$NON-NLS-1$
		// Without UTC the local time would be printed before the literal Z; with it, time
		// 1275012129123 becomes 2010-05-28T02:02:09.123Z.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		for (final Coordinate p : aModel.getCoordinates()) {
			append(track, WHEN).setTextContent(dateFormat.format(new Date(p.getTime())));
		}
		// This loop must follow the when loop, because the track pairs the two lists by position.
		for (final Coordinate p : aModel.getCoordinates()) {
			final Element coord = doc.createElementNS(GX_NS, GX_PREFIX + COORD);
			// Order is longitude, latitude, altitude, separated by single spaces.
			coord.setTextContent(plain(p.getX()) + ' ' + plain(p.getY()) + ' ' + plain(p.getAltitude()));
			track.appendChild(coord);
		}
		// Opening the stream creates the file or empties an existing one before anything is
		// written.
		final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(aFile));
		try {
			zip.putNextEntry(new ZipEntry(ENTRY));
			// A default transformer copies the DOM unchanged into the open zip entry.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(zip));
			zip.closeEntry();
		} finally {
			// Runs even when the transform fails, so the file handle is released either way.
			zip.close();
		}
	}

	/**
	 * Appends a new KML element of the given name to the parent.
	 */
	private static Element append(final Element aParent, final String aName) {
		// Taking the parent's owner document keeps the new element in the same DOM tree.
		final Element result = aParent.getOwnerDocument().createElementNS(KML_NS, aName);
		aParent.appendChild(result);
		return result;
	}

	/**
	 * The number in full digits, without an exponent.
	 */
	private static String plain(final double aValue) {
		// Example: 1.0E-7, which Double.toString prints with an exponent, becomes 0.00000010 here.
		return BigDecimal.valueOf(aValue).toPlainString();
	}

}
