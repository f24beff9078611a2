/*
 * Turns KML text into a GPSModel with one shared SAX reader and handler, so read is synchronized.
 * FIT sources skip SAX and parse themselves. The handler tracks Folder, LineString and Placemark
 * nesting with flags and gathers element text in a buffer. It builds points from three layouts:
 * LineString coordinate text, placemarks whose description starts with a date, and gx:Track
 * when/coord pairs. read returns whatever model the handler built, which is null if none of these
 * layouts was present.
 */
package de.tallenia.gpstool;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Uses SAX for *fast* parsing of large kml files.
 */
public class GPSModelReader {

	private static final String DATESTR = "'Date: 'yyyy/MM/dd'<br />Time: 'HH:mm:ss"; //$NON-NLS-1$
	/**
	 * Parses only the first DATELEN (36) characters of a placemark description, so any text after
	 * the time is ignored. No time zone is set, so the default zone applies, unlike the handler's
	 * UTC formats.
	 */
	private static final SimpleDateFormat DATEFMT = new SimpleDateFormat(DATESTR);
	// length of a formatted date: the pattern without its quotes, as every field has a fixed width
	private static final int DATELEN = DATESTR.replace("'", "").length(); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Created once at class load; getReader returns this same instance.
	 */
	private static final GPSModelReader INSTANCE = new GPSModelReader();

	private final XMLReader reader; // not thread-safe
	private final Handler contentHandler;

	public static GPSModelReader getReader() throws SAXException {
		return INSTANCE;
	}

	private GPSModelReader() {
		try {
			// A failure here surfaces during class initialization, wrapped as
			// IllegalStateException.
			reader = XMLReaderFactory.createXMLReader();
			// no external entities from loaded files
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final SAXException e) {
			// what or who can do *that*?
			throw new IllegalStateException(e);
		}
		contentHandler = new Handler();
		// The handler is installed once and reused for every parse; startDocument resets its
		// state.
		reader.setContentHandler(contentHandler);
	}

	public synchronized GPSModel read(final InputSource is) throws IOException, SAXException {
		// A FitReader is an InputSource, so it is recognized here and parsed without the XML
		// reader.
		if (is instanceof FitReader) {
			return ((FitReader) is).parse();
		} else {
			reader.parse(is);
			return contentHandler.getModel();
		}
	}

	/**
	 * ContentHandler handles gx:Track extension as well as Google Maps KML.
	 *
	 */
	private static class Handler implements ContentHandler, KMLConstants {

		/**
		 * Queued for a when value that neither format can parse, so later coord values still pair
		 * with the right times.
		 */
		private static final Date ZERO_DATE = new Date(0l);

		/**
		 * SAX may deliver text in several chunks, so it is appended here and cleared only at
		 * element ends; it holds all text since the previous end tag.
		 */
		private final StringBuilder characters = new StringBuilder(512);

		private GPSModel model;
		private String name;
		private boolean inFolder;
		private boolean inLineString;
		private boolean inPlacemark;
		private String coordStr;
		private String description;

		// for Google extensions
		private final Deque<Date> when = new LinkedList<Date>();
		/**
		 * Collects placemark and track points; it is cleared per document and copied whenever it
		 * is handed to a model.
		 */
		private final List<Coordinate> coordList = new ArrayList<Coordinate>(256);
		/**
		 * Track time stamps are tried with milliseconds first, then without them via
		 * secondsFormat.
		 */
		private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// the same time stamps written without fractional seconds
		private final DateFormat secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //$NON-NLS-1$

		public Handler() {
			// Google uses UTC (hard-coded)
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		}
		
		protected GPSModel getModel() {
			return model;
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
			characters.append(ch, start, length);
		}

		@Override
		public void startDocument() throws SAXException {
			// Required because the handler is reused: leftover state from the previous file would
			// otherwise leak into this one.
			model = null;
			name = null;
			inFolder = false;
			inLineString = false;
			inPlacemark = false;
			coordStr = null;
			description = null;
			characters.setLength(0);
			when.clear();
			coordList.clear();
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
			if ("Folder".equals(localName)) {
				inFolder = true;
			} else if ("LineString".equals(localName)) {
				inLineString = true;
			} else if ("Placemark".equals(localName)) {
				inPlacemark = true;
			}
		}

		@Override
		public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
			// Only a name directly inside a Folder counts, not a placemark's name; the last one
			// seen before the model is built wins.
			if (inFolder && !inPlacemark && "name".equals(localName)) {
				name = characters.toString().trim();
			} else if ("Folder".equals(localName)) {
				inFolder = false;
			} else if (inLineString && "coordinates".equals(localName)) {
				// Builds the model from LineString text, but if placemark or track points were
				// already collected, parseCoordinates returns those instead.
				model = new GPSModel(name, parseCoordinates());
			} else if ("LineString".equals(localName)) {
				inLineString = false;
			} else if (inPlacemark && "coordinates".equals(localName)) {
				// may not be there, so record coordinates for later
				coordStr = characters.toString();
			} else if ("Placemark".equals(localName)) {
				inPlacemark = false;
				// the placemark's description holds the date of its coordinates, whichever came
				// first; only descriptions starting with the full date are used
				if ((coordStr != null) && (description != null) && (description.length() >= DATELEN)) {
					try {
						final Date date = DATEFMT.parse(description.substring(0, DATELEN));
						// Coordinates text such as "7.1,50.2,0" yields x 7.1 and y 50.2; altitude
						// is dropped. A bad date or number silently drops the placemark.
						final StringTokenizer tok = new StringTokenizer(coordStr.trim(), ", ");
						final double x = Double.parseDouble(tok.nextToken());
						final double y = Double.parseDouble(tok.nextToken());
						final Coordinate c = new Coordinate(x, y, date.getTime());
						coordList.add(c);
					} catch (final ParseException e) {
					} catch (final NumberFormatException e) {
					}
				}
				// Cleared so the next placemark cannot reuse these values.
				coordStr = null;
				description = null;
			} 
			// gx:Track elements may be there (Google); time stamps are queued
			// and taken in order by the following coord values
			else if ("when".equals(localName)) {
				// Every when adds exactly one date, falling back to the epoch, so the queue stays
				// aligned with the coord elements.
				try {
					when.add(dateFormat.parse(characters.toString().trim()));
				} catch (final ParseException e) {
					try {
						when.add(secondsFormat.parse(characters.toString().trim()));
					} catch (final ParseException e2) {
						when.add(ZERO_DATE);
					}
				} finally {
					characters.setLength(0);
				}
			} else if ("coord".equals(localName)) {
				final String parts[] = characters.toString().trim().split(" ");
				// Expects "x y altitude" separated by single spaces and takes the oldest queued
				// time stamp, so each coord needs a when queued before it.
				coordList.add(new Coordinate(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), when.removeFirst().getTime()));
				characters.setLength(0);
			} else if ("Track".equals(localName)) {
				// A model built from LineString coordinates takes precedence. Otherwise the points
				// collected so far are copied into a new model.
				if (model == null) {
					model = new GPSModel(name, new ArrayList<Coordinate>(coordList));
				}
			}
			// placemark description, paired with the coordinates when the placemark ends
			else if (inPlacemark && "description".equals(localName)) {
				description = characters.toString().trim();
			}
			// Every end tag clears the buffer so the next element's text starts empty.
			characters.setLength(0);
		}

		@Override
		public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {
		}

		@Override
		public void processingInstruction(final String target, final String data) throws SAXException {
		}

		@Override
		public void setDocumentLocator(final Locator locator) {
		}

		@Override
		public void skippedEntity(final String aName) throws SAXException {
		}

		@Override
		public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
		}

		@Override
		public void endPrefixMapping(final String prefix) throws SAXException {
		}

		/**
		 * When no placemark or track points exist, parses the buffered text as triples separated
		 * by commas, spaces or newlines. Times are made up from the current clock, one second
		 * apart, so three points get now, now+1000 and now+2000. A trailing partial triple is
		 * dropped. Format and count problems are each reported once on stderr.
		 */
		protected List<Coordinate> parseCoordinates() {
			if (coordList.isEmpty()) {
				final List<Coordinate> result = new ArrayList<Coordinate>(256);
				final StringTokenizer tok = new StringTokenizer(characters.toString(), ", \n"); //$NON-NLS-1$
				boolean numbers = true;
				boolean count = true;
				long fakeTime = System.currentTimeMillis();
				while (tok.hasMoreTokens()) {
					try {
						final double x = parseDouble(tok.nextToken());
						final double y = parseDouble(tok.nextToken());
						tok.nextToken(); // let's assume this is altitude
						result.add(new Coordinate(x, y, fakeTime));
						fakeTime += 1000l;
					} catch (final NumberFormatException e) {
						numbers = false;
					} catch (final NoSuchElementException e) {
						count = false;
					}
				}
				if (!numbers) {
					System.err.println("coordinate format problems encountered");
				}
				if (!count) {
					System.err.println("coordinate count problems encountered");
				}
				return result;
			}
			// Copied because coordList is cleared on the next parse, which would otherwise empty
			// the returned model.
			return new ArrayList<Coordinate>(coordList); // make a copy!!!
		}

		private double parseDouble(final String str) {
			// Trims so stray carriage returns or tabs, which are not delimiters, do not break
			// parsing.
			return Double.parseDouble(str.trim());
		}

	}

}
