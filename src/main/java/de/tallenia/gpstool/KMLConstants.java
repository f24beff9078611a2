package de.tallenia.gpstool;

/**
 * Names of the KML 2.2 namespaces, elements and attributes that tracks are written with.
 */
public interface KMLConstants {

	/**
	 * Namespace of every plain KML element.
	 */
	String KML_NS = "http://www.opengis.net/kml/2.2"; //$NON-NLS-1$
	/**
	 * Namespace of the Google extension, used only for Track and coord.
	 */
	String GX_NS = "http://www.google.com/kml/ext/2.2"; //$NON-NLS-1$
	/**
	 * Prepended to TRACK and COORD to form their qualified names.
	 */
	String GX_PREFIX = "gx:"; //$NON-NLS-1$

	String KML = "kml"; //$NON-NLS-1$
	String DOCUMENT = "Document"; //$NON-NLS-1$
	String STYLE = "Style"; //$NON-NLS-1$
	String ID = "id"; //$NON-NLS-1$
	String LINE_STYLE = "LineStyle"; //$NON-NLS-1$
	String COLOR = "color"; //$NON-NLS-1$
	String WIDTH = "width"; //$NON-NLS-1$
	String FOLDER = "Folder"; //$NON-NLS-1$
	String NAME = "name"; //$NON-NLS-1$
	String PLACEMARK = "Placemark"; //$NON-NLS-1$
	String STYLE_URL = "styleUrl"; //$NON-NLS-1$
	String TRACK = "Track"; //$NON-NLS-1$
	String WHEN = "when"; //$NON-NLS-1$
	String COORD = "coord"; //$NON-NLS-1$

}
