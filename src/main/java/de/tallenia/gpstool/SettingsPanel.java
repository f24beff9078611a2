/*
 * Modal dialog that edits a Settings object through a colour button and a width spinner. The
 * button's background holds the pending colour, and the spinner holds the pending width. Every
 * time the dialog opens, both are reloaded from Settings, so edits from an earlier cancelled
 * session are dropped. A single listener serves all three buttons, and only OK copies the pending
 * values back.
 */
package de.tallenia.gpstool;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog to edit the settings: the line colour and width of saved tracks. OK keeps the
 * values shown, closing the dialog otherwise leaves the settings as they were.
 */
public class SettingsPanel extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1000L;

	private final Settings settings;
	private final JButton color;
	private final JSpinner width;
	private final JButton ok;
	private final JButton cancel;

	public SettingsPanel(final JFrame anOwner, final Settings aSettings) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is hidden.
		super(anOwner, Messages.getString("SettingsPanel.title"), true); //$NON-NLS-1$
		settings = aSettings;
		color = new JButton();
		// The width range runs from 1 to Integer.MAX_VALUE in steps of 1. The starting 1 is
		// replaced by the stored width when the dialog opens.
		width = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		ok = new JButton(Messages.getString("SettingsPanel.ok")); //$NON-NLS-1$
		cancel = new JButton(Messages.getString("SettingsPanel.cancel")); //$NON-NLS-1$
		// Two columns hold the label and field pairs, and OK and Cancel share the last row.
		final JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		fields.add(new JLabel(Messages.getString("SettingsPanel.color"))); //$NON-NLS-1$
		fields.add(color);
		fields.add(new JLabel(Messages.getString("SettingsPanel.width"))); //$NON-NLS-1$
		fields.add(width);
		fields.add(ok);
		fields.add(cancel);
		color.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		getContentPane().add(fields);
		pack();
		setLocationRelativeTo(anOwner);
	}

	/**
	 * Shows the current settings each time the dialog opens.
	 */
	@Override
	public void setVisible(final boolean aVisible) {
		// The fields are reloaded only on showing; hiding keeps whatever they show.
		if (aVisible) {
			color.setBackground(settings.getLineColor());
			width.setValue(settings.getLineWidth());
		}
		super.setVisible(aVisible);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object src = e.getSource();
		if (src == color) {
			// showDialog returns null when the chooser is cancelled, and then the pending colour
			// stays.
			final Color chosen = JColorChooser.showDialog(this, Messages.getString("SettingsPanel.color"), color.getBackground()); //$NON-NLS-1$
			if (chosen != null) {
				color.setBackground(chosen);
			}
		} else {
			// Both OK and Cancel close the dialog, but only OK writes to Settings.
			if (src == ok) {
				settings.setLineColor(color.getBackground());
				// The cast holds because the spinner model was built from int values.
				settings.setLineWidth(((Integer) width.getValue()).intValue());
			}
			setVisible(false);
		}
	}

}
