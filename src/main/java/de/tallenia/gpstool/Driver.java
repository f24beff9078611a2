/*
 * Main Swing window. The upper list holds loaded tours, the lower list holds the points of the
 * selected tour, and a PathPanel with zoom and fit buttons draws that tour. Loading a file adds
 * its model to the tour list and selects it. valueChanged then calls setModel, which gives the
 * model to the point list and the path panel and enables saving. The Delete key removes the
 * selected tour or the selected points. The Settings object is shared by the settings dialog and
 * the save action.
 */
package de.tallenia.gpstool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Driver extends JFrame implements ListSelectionListener, KeyListener, ActionListener {

	private static final long serialVersionUID = 1000L;

	private static final String TITLE = "GPSTool";
	/**
	 * Placeholder shown when no tour is selected; setModel disables saving while it is displayed.
	 */
	private static final GPSModel EMPTY = GPSModel.EMPTY;

	private final JList<GPSModel> kmls;
	private final JList<Coordinate> kml;
	private final PathPanel path;
	private final JButton zi;
	private final JButton zo;
	private final JButton fit;

	private final Settings settings = new Settings();

	/**
	 * Assigned in createMenuBar rather than in the field declaration, so the constructor must
	 * build the menu bar before anything can call setModel.
	 */
	private SaveAction saveAction;

	public Driver() {
		super(TITLE);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Runs first so that saveAction exists before any list listener can reach setModel.
		setJMenuBar(createMenuBar(new SettingsPanel(this, settings)));
		final JSplitPane root = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		final JSplitPane models = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		models.setDividerLocation(.5);
		kmls = new JList<GPSModel>();
		kmls.setModel(new TourList());
		kmls.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		kmls.addListSelectionListener(this);
		kmls.addKeyListener(this);
		models.add(describe(Messages.getString("Driver.tours"), new JScrollPane(kmls))); //$NON-NLS-1$
		// Starts on the EMPTY model, so getModel's cast to GPSModel holds from the start.
		kml = new JList<Coordinate>(EMPTY);
		kml.setCellRenderer(new GPSCellRenderer());
		kml.addListSelectionListener(this);
		kml.addKeyListener(this);
		models.add(describe(Messages.getString("Driver.paths"), new JScrollPane(kml))); //$NON-NLS-1$
		root.add(models);
		path = new PathPanel();
		zi = new JButton(Messages.getString("Driver.zoomi")); //$NON-NLS-1$
		zo = new JButton(Messages.getString("Driver.zoomo")); //$NON-NLS-1$
		fit = new JButton(Messages.getString("Driver.fit")); //$NON-NLS-1$
		// The three buttons are created just above because createControls registers listeners on
		// them and lays them out.
		root.add(createControls());
		getContentPane().add(root);
		pack();
		// Called after pack; if reading the manifest fails, the plain TITLE set by super stays.
		try {
			setTitle(determineVersionedTitle());
		} catch (final IOException e) {
			// manifest not readable, just go with the simple title
		}
	}

	/**
	 * Scans the manifest line by line and uses the first line starting with "X-Version: ". For
	 * example, "X-Version: 1.2" yields "GPSTool v1.2". If there is no manifest or no such line, it
	 * returns TITLE. The reader is closed in finally even when the method returns early.
	 */
	private String determineVersionedTitle() throws IOException {
		final InputStream is = getClass().getResourceAsStream("/META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (is != null) {
			final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try {
				String line;
				final String version = "X-Version: "; //$NON-NLS-1$
				while ((line = br.readLine()) != null) {
					if (line.startsWith(version)) {
						return new StringBuilder(TITLE)
								.append(" v") //$NON-NLS-1$
								.append(line.substring(version.length()))
								.toString();
					}
				}
			} finally {
				br.close();
			}
		}
		return TITLE;
	}

	/**
	 * Builds the File menu: load, save, settings and exit, each with a localized mnemonic and a
	 * Ctrl accelerator (O, S, P, Q).
	 */
	protected JMenuBar createMenuBar(final SettingsPanel aSettings) {
		final JMenuBar result = new JMenuBar();
		JMenu menu = new JMenu(Messages.getString("Driver.file")); //$NON-NLS-1$
		menu.setMnemonic(getMnemo("Driver.file.m")); //$NON-NLS-1$
		JMenuItem item = new JMenuItem(new LoadAction(this));
		item.setMnemonic(getMnemo("Driver.load.m")); //$NON-NLS-1$
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
		menu.add(item);
		saveAction = new SaveAction(this);
		item = new JMenuItem(saveAction);
		item.setMnemonic(getMnemo("Driver.save.m")); //$NON-NLS-1$
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
		menu.add(item);
		menu.add(new JSeparator());
		item = new JMenuItem(new SettingsAction(aSettings));
		item.setMnemonic(getMnemo("Driver.settings.m")); //$NON-NLS-1$
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK, false));
		menu.add(item);
		menu.add(new JSeparator());
		item = new JMenuItem(new ExitAction());
		item.setMnemonic(getMnemo("Driver.exit.m")); //$NON-NLS-1$
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK, false));
		menu.add(item);
		result.add(menu);
		return result;
	}

	/**
	 * Takes the first character of the localized string, so an empty message would throw
	 * StringIndexOutOfBoundsException.
	 */
	private char getMnemo(final String key) {
		final String r = Messages.getString(key);
		return r.charAt(0);
	}

	/**
	 * Stacks a centered title label above the given component.
	 */
	protected Component describe(final String title, final Component c) {
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.add(new JLabel(title, SwingUtilities.CENTER));
		result.add(c);
		return result;
	}

	protected Component createControls() {
		final JPanel result = new JPanel();
		result.setLayout(new BorderLayout());
		// The path drawing fills the center and the zoom and fit buttons sit in a row below it.
		result.add(BorderLayout.CENTER, path);
		final JPanel ctrls = new JPanel();
		zi.addActionListener(this);
		ctrls.add(zi);
		zo.addActionListener(this);
		ctrls.add(zo);
		fit.addActionListener(this);
		ctrls.add(fit);
		result.add(BorderLayout.SOUTH, ctrls);
		return result;
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// Intermediate events during a drag are skipped, so a tour is loaded only once per settled
		// selection.
		if (!e.getValueIsAdjusting()) {
			final Object src = e.getSource();
			// With single selection on the tour list, getSelectedValue is the only selected tour;
			// a null selection is ignored.
			if (src == kmls) {
				final GPSModel model = kmls.getSelectedValue();
				if (model != null) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						setModel(model);
					} finally {
						this.setCursor(Cursor.getDefaultCursor());
					}
				}
			} else if (src == kml) {
				// Passes the point list's current selection model so the path panel can highlight
				// the selected points.
				path.setSelectionModel(kml.getSelectionModel());
				path.repaint();
			}
		}
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		if (KeyEvent.VK_DELETE == e.getKeyCode()) {
			final Object src = e.getSource();
			// Removing the tour also shows EMPTY in place of it, which disables saving.
			if (src == kmls) {
				final GPSModel model = kmls.getSelectedValue();
				if (model != null) {
					final TourList tl = getTourList();
					tl.remove(model);
					setModel(EMPTY);
				}
			} else if (src == kml) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					final GPSModel model = kmls.getSelectedValue();
					if (model != null) {
						// Drops the selected point indices from the tour. Calling setModel again
						// afterwards refreshes the path panel and reattaches the selection model.
						model.remove(kml.getSelectedIndices());
						setModel(model);
					}
				} finally {
					this.setCursor(Cursor.getDefaultCursor());
				}
			}
		}
	}

	/**
	 * Only key releases are acted on; presses and typed keys are ignored.
	 */
	@Override
	public void keyPressed(final KeyEvent e) {
	}

	@Override
	public void keyTyped(final KeyEvent e) {
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object src = e.getSource();
		if (src == zi) {
			// true zooms in and false zooms out.
			path.zoom(true);
		} else if (src == zo) {
			path.zoom(false);
		} else if (src == fit) {
			path.fit();
		}
	}

	/**
	 * Rejects null with IllegalArgumentException. Saving is enabled for any model except EMPTY.
	 * The selection model is handed over before the model so the panel never pairs a new model
	 * with a stale selection.
	 */
	protected void setModel(final GPSModel aModel) {
		if (aModel != null) {
			kml.setModel(aModel);
			saveAction.setEnabled(aModel != EMPTY);
			path.setSelectionModel(kml.getSelectionModel());
			path.setModel(aModel);
		} else {
			throw new IllegalArgumentException("model argument must not be null"); //$NON-NLS-1$
		}
	}

	protected GPSModel getModel() {
		// The cast holds because the point list only receives models from its constructor and from
		// setModel.
		return (GPSModel) kml.getModel();
	}

	protected TourList getTourList() {
		return (TourList) kmls.getModel();
	}
	
	public static void main(final String[] args) {
		// Builds and shows the window on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new Driver().setVisible(true);
			}
		});
	}

	/**
	 * The dialog is created once and reused, so it reopens in the last directory used.
	 */
	private static class LoadAction extends AbstractAction {

		private final Driver drv;
		private final FileDialog dialog;
		
		private static String INITIAL_FILES = "*.kml;*.kmz;*.fit";
		
		public LoadAction(final Driver d) {
			super(Messages.getString("Driver.load")); //$NON-NLS-1$
			drv = d;
			dialog = new FileDialog(d, Messages.getString("Driver.load"), FileDialog.LOAD); //$NON-NLS-1$
			dialog.setFilenameFilter(Filter.INSTANCE);
			dialog.setFile(INITIAL_FILES);
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			// The file dialog is modal, so this blocks until it closes; getFile returns null on
			// cancel.
			dialog.setVisible(true);
			final String filename = dialog.getFile();
			if (filename != null) {
				final File f = new File(dialog.getDirectory(), filename);
				if (f.exists()) {
					try {
						drv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// The reader returns the parsed model; the file name is stored so the tour
						// list shows it and saving can suggest a name.
						final GPSModel model = GPSModelReader.getReader().read(KMxInputSourceProvider.getInputSource(f));
						model.setFilename(filename);
						final TourList tl = drv.getTourList();
						tl.add(model);
						// Selecting the newly appended last entry fires valueChanged, which
						// displays the new tour.
						drv.kmls.setSelectedIndex(tl.getSize() - 1);
					} catch (final SAXException ex) {
						ex.printStackTrace();
					} catch (final IOException ex) {
						ex.printStackTrace();
					} finally {
						drv.setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		}

	}

	/**
	 * Starts disabled and is enabled by setModel only for a real tour.
	 */
	private static class SaveAction extends AbstractAction {

		private final Driver drv;
		private final FileDialog dialog;
		
		public SaveAction(final Driver d) {
			super(Messages.getString("Driver.save")); //$NON-NLS-1$
			drv = d;
			dialog = new FileDialog(d, Messages.getString("Driver.save"), FileDialog.SAVE); //$NON-NLS-1$
			dialog.setFilenameFilter(Filter.INSTANCE);
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			final GPSModel model = drv.getModel();
			String suggest = model.getFilename();
			// Suggests a .kmz name, e.g. "ride.kml" becomes "ride.kmz". Names with no dot, or only
			// a leading dot, are kept as they are.
			if (!suggest.endsWith(".kmz")) {
				final int cut = suggest.lastIndexOf('.');
				if (cut > 0) {
					suggest = suggest.substring(0, cut) + ".kmz";
				}
			}
			dialog.setFile(suggest);
			dialog.setVisible(true);
			final String filename = dialog.getFile();
			if (filename != null) {
				final File f = new File(dialog.getDirectory(), filename);
				final GPSModelWriter writer = GPSModelWriter.getInstance();
				try {
					// The shared settings are passed to the writer along with the file and model.
					writer.write(f, model, drv.settings);
				} catch (final TransformerException | IOException ex) {
					ex.printStackTrace();
					// Failures are printed and also shown to the user in an error dialog.
					JOptionPane.showMessageDialog(drv, ex.getLocalizedMessage(), Messages.getString("Driver.saveError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}
			}
		}

	}

	private static class ExitAction extends AbstractAction {
		public ExitAction() {
			super(Messages.getString("Driver.exit")); //$NON-NLS-1$
		}
		@Override
		public void actionPerformed(final ActionEvent e) {
			System.exit(0);
		}
	}

	private static class SettingsAction extends AbstractAction {
		private final SettingsPanel panel;
		public SettingsAction(final SettingsPanel aPanel) {
			super(Messages.getString("Driver.settings"));
			panel = aPanel;
		}
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Shows the settings panel that was built with this window's Settings.
			panel.setVisible(true);
		}
	}

	/**
	 * Single instance shared by the load and save dialogs.
	 */
	private static class Filter implements FilenameFilter {
		public static final Filter INSTANCE = new Filter();
		private final Set<String> extensions = new HashSet<String>();
		private Filter() {
			extensions.add(".kml");
			extensions.add(".kmz");
			extensions.add(".fit");
		}
		@Override
		public boolean accept(final File dir, final String name) {
			// Compares the lowercased text from the last dot on. For example, "Track.KMZ" gives
			// ".kmz" and is accepted. A name without a dot keeps its whole text and is rejected
			// unless that text is itself one of the extensions.
			String ext = name.toLowerCase();
			final int cut = ext.lastIndexOf('.');
			if (cut > 0) {
				ext = ext.substring(cut);
			}
			return extensions.contains(ext);
		}
	}
	
}
