/*
 * Shows a modal dialog with a message, two radio options, and OK and Cancel, and reports whether
 * the first option was chosen and confirmed. noStupidUser clears the static result, shows the
 * dialog, then waits until it is no longer showing. OK copies the first radio's state into the
 * static flag and disposes the dialog, while Cancel and the close box only dispose it. Texts, icon
 * and action commands come from the application framework's resource map for this class.
 */
package com.galberio.swingx;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import dalmerel.DalmeRelApp;

/**
 * NoStupidDialog: dialog for choosing between two options; noStupidUser reports whether the first one was confirmed
 */
public class NoStupidDialog extends JDialog {
	public NoStupidDialog(Frame parent,boolean modal) {
		super(parent,modal);

		buildUi();
	}

	public static boolean noStupidUser(Frame parent) {
		// Cleared before the dialog is created, so a true left by an earlier call cannot leak into
		// this one.
		noStupidSelected=false;
		NoStupidDialog nsd=new NoStupidDialog(parent,true);
		nsd.setBounds(400,300,357,200);
		// With modal true, setVisible(true) blocks the caller until OK, Cancel or closing hides
		// the dialog, so the loop below usually finds it already gone.
		nsd.setVisible(true);

		// Polls every 100 ms; an interrupt is logged and waiting continues.
		while (nsd.isShowing()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				Logger.getLogger(NoStupidDialog.class.getName()).log(Level.SEVERE,null,ex);
			}
		}

		// Only OK assigns this flag after the reset above, so Cancel or closing the window returns
		// false.
		return noStupidSelected;
	}

    private void buildUi() {
        buttonGroup = new ButtonGroup();
        messageLabel = new JLabel();
        firstOptionRadio = new JRadioButton();
        secondOptionRadio = new JRadioButton();
        okButton = new JButton();
        cancelButton = new JButton();

        // DISPOSE_ON_CLOSE makes the close box dispose the dialog, which fires windowClosed and so
        // hideDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Texts and the icon come from the resource map of this class in the DalmeRelApp
        // application, looked up by the keys below.
        ResourceMap resourceMap = Application.getInstance(DalmeRelApp.class).getContext().getResourceMap(NoStupidDialog.class);
        setTitle(resourceMap.getString("Form.title", new Object[0]));
        setName("Form");
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                hideDialog(evt);
            }
        });

        messageLabel.setIcon(resourceMap.getIcon("jLabel1.icon"));
        messageLabel.setText(resourceMap.getString("NoStupidLabel.text", new Object[0]));
        messageLabel.setIconTextGap(10);
        messageLabel.setName("jLabel1");

        // Both radios share one ButtonGroup, so selecting one clears the other.
        buttonGroup.add(firstOptionRadio);
        firstOptionRadio.setText(resourceMap.getString("jRadioButton1.text", new Object[0]));
        firstOptionRadio.setActionCommand(resourceMap.getString("jRadioButton1.actionCommand", new Object[0]));
        firstOptionRadio.setFocusPainted(false);
        firstOptionRadio.setName("jRadioButton1");

        buttonGroup.add(secondOptionRadio);
        // The second option starts selected, so OK without a change returns false; only picking
        // the first option yields true.
        secondOptionRadio.setSelected(true);
        secondOptionRadio.setText(resourceMap.getString("jRadioButton2.text", new Object[0]));
        secondOptionRadio.setActionCommand(resourceMap.getString("jRadioButton2.actionCommand", new Object[0]));
        secondOptionRadio.setFocusPainted(false);
        secondOptionRadio.setName("jRadioButton2");

        // Button texts use the nostupid-prefixed keys, while action commands use the plain keys.
        okButton.setText(resourceMap.getString("nostupid.jButton1.text", new Object[0]));
        okButton.setActionCommand(resourceMap.getString("jButton1.actionCommand", new Object[0]));
        okButton.setName("jButton1");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmChoice(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("nostupid.jButton2.text", new Object[0]));
        cancelButton.setActionCommand(resourceMap.getString("jButton2.actionCommand", new Object[0]));
        cancelButton.setName("jButton2");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the buttons follow a fixed 104-pixel gap, the label stretches from a
        // 337-pixel preferred width, and the radios sit inside the container gap with 36 pixels on
        // the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(104, 104, 104)
                .addComponent(okButton)
                .addGap(18, 18, 18)
                .addComponent(cancelButton)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(firstOptionRadio, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
                    .addComponent(secondOptionRadio))
                .addGap(36, 36, 36))
        );

        // Gives OK and Cancel the width of the wider one.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {okButton, cancelButton});

        // The flexible gap before the button row takes any extra height, keeping the buttons at
        // the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addGap(18, 18, 18)
                .addComponent(firstOptionRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(secondOptionRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        // pack sizes the dialog to the layout; noStupidUser then replaces that with setBounds, 357
        // by 200 at 400,300.
        pack();
    }

	/**
	 * Static, so it is shared by every instance and holds the result of the most recent OK.
	 */
	static boolean noStupidSelected=false;
	// Variables declaration - do not modify
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel messageLabel;
	private javax.swing.JRadioButton firstOptionRadio;
	private javax.swing.JRadioButton secondOptionRadio;
	// End of variables declaration

	private void closeDialog(ActionEvent evt) {
		dispose();
	}

	private void confirmChoice(ActionEvent evt) {
		// Stores the result before dispose, so it is set by the time noStupidUser stops waiting.
		noStupidSelected=firstOptionRadio.isSelected();
		dispose();
	}

	private void hideDialog(WindowEvent evt) {
		// Runs on windowClosed, which follows dispose.
		setVisible(false);
	}
}
