package de.tallenia.gpstool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.InputSource;

/**
 * Opens a KML, KMZ or FIT file as the InputSource that GPSModelReader reads.
 */
public final class KMxInputSourceProvider {

	private KMxInputSourceProvider() {
	}

	/**
	 * Chooses by the file's extension, in any case: ".fit" gives a FitReader, ".kmz" the zip's KML
	 * entry, anything else the file itself.
	 *
	 * @throws IOException if the file cannot be opened, or a KMZ holds no KML entry
	 */
	public static InputSource getInputSource(final File aFile) throws IOException {
		// Lower case, so ride.KMZ is treated as a KMZ.
		final String name = aFile.getName().toLowerCase();
		if (name.endsWith(".fit")) { //$NON-NLS-1$
			return new FitReader(new FileInputStream(aFile));
		} else if (name.endsWith(".kmz")) { //$NON-NLS-1$
			final ZipInputStream zip = new ZipInputStream(new FileInputStream(aFile));
			ZipEntry entry;
			// Entries are scanned in zip order, and the first one ending in .kml is used. Entries
			// before it, such as images, are skipped.
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.getName().toLowerCase().endsWith(".kml")) { //$NON-NLS-1$
					// The zip stays open and positioned at that entry. Reading through the
					// InputSource ends where the entry ends.
					return new InputSource(zip);
				}
			}
			// Closed here only when no entry matched.
			zip.close();
			throw new IOException("no KML entry in " + aFile); //$NON-NLS-1$
		} else {
			// A system id rather than a stream, so the parser opens the file itself.
			return new InputSource(aFile.toURI().toString());
		}
	}

}
