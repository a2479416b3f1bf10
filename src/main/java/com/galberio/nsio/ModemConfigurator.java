/*
 * Shows a dialog for editing the modem settings. Building either layout loads the saved ModemData,
 * creates the same widgets with fixed pixel positions and fills them from the loaded values. OK
 * runs saveSettings, which copies the widgets back, shifts the phone history, writes the file and
 * closes the dialog. Cancel and closing the window only dispose it.
 */
package com.galberio.nsio;

import com.galberio.awt.Framer;
import com.galberio.util.OsType;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * Graphical dialog for modem configuration
 */
public class ModemConfigurator extends Dialog {

    /**
     * Loaded from disk when a layout is built and written back by saveSettings; every widget's
     * starting value comes from it, and every saved value goes into it.
     */
    ModemData modemData;
    private Label portLabel;
    private Choice portChoice;
    private Choice typeChoice;
    private Label initLabel;
    private Label dialLabel;
    private TextField initField;
    private TextField dialField;
    private Label telLabel;
    private TextField telField;
    private List telList;

    /**
     * The mini flag picks a narrow single-column layout centred at 245 by 295, or a wide
     * two-column one at 480 by 190; both builders create the same widgets and listeners, so a
     * change in behaviour must be made in both.
     */
    public ModemConfigurator(Frame parent, boolean modal, boolean mini) {
        super(parent, modal);
        if (mini) {
            buildMiniLayout();
            Framer.center(this, 245, 295);
        } else {
            buildFullLayout();
            Framer.center(this, 480, 190);
        }
    }

    private void buildMiniLayout() {
        // Creating ModemData reads the saved settings file, so the fields filled near the end of
        // this method show the last saved values, or empty strings if nothing could be read.
        modemData = new ModemData();

// add items to choice of modem type
        Label typeLabel = new Label(ResourceBundle.getBundle("i18n/UPSMechanic").getString("sceglimodem"));
        typeChoice = new Choice();
        typeChoice.add("Standard modem");
        typeChoice.add("Nokia phone");
        // The listener reads initField, which is only created further down; this works because the
        // listener runs on user selection after construction, not when the saved type is selected
        // programmatically below.
        typeChoice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Picking Nokia phone replaces the init string with a fixed one and locks the
                // field; picking anything else resets it to AT and unlocks it, so switching type
                // discards any init text the user typed.
                if (event.getItem().equals("Nokia phone")) {
                    initField.setText("AT&FX4&C1&D3S7=60S34=2");
                    initField.setEnabled(false);
                } else {
                    initField.setText("AT");
                    initField.setEnabled(true);
                }
            }
        });

        portLabel = new Label();
        portChoice = new Choice();
        initLabel = new Label();
        dialLabel = new Label();
        initField = new TextField();
        dialField = new TextField();
        telLabel = new Label();
        telList = new List();
        telField = new TextField();
// add items to choice of com port
        String[] comports = OsType.getComPortName();
        for (int i = 0; i < comports.length; i++) {
            portChoice.add(comports[i]);
        }

        // With no layout manager, the setBounds calls below fix every widget's position and size
        // in pixels.
        setLayout(null);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                handleWindowClosing(evt);
            }
        });

        portLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_port"));
        add(portLabel);
        portLabel.setBounds(10, 40, 100, 20);
        add(portChoice);
        portChoice.setBounds(120, 40, 120, 20);
        add(typeLabel);
        typeLabel.setBounds(10, 70, 90, 20);
        add(typeChoice);
        typeChoice.setBounds(120, 70, 120, 20);
        initLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_init"));
        add(initLabel);
        initLabel.setBounds(10, 100, 100, 20);
        dialLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_dial"));
        add(dialLabel);
        dialLabel.setBounds(10, 130, 90, 20);
        add(initField);
        initField.setBounds(120, 100, 70, 20);
        add(dialField);
        dialField.setBounds(120, 130, 70, 20);
        telLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_tel"));
        add(telLabel);
        telLabel.setBounds(10, 160, 70, 20);
        add(telField);
        telField.setBounds(120, 160, 120, 20);
        add(telList);
        telList.setBounds(120, 190, 120, 60);
        // Clicking an earlier number in the history list copies it into the phone field, where OK
        // will save it as the current number.
        telList.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                telField.setText(telList.getSelectedItem());
            }
        });

        Button button = new Button(ResourceBundle.getBundle("i18n/UPSMechanic").getString("OK"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                saveSettings();
            }
        });
        button.setBounds(10, 260, 110, 30);
        add(button);
        button = new Button(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Cancel"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        button.setBounds(120, 260, 110, 30);
        add(button);
        // Choice.select with a string that is not in the list changes nothing, so a saved port
        // that is no longer present, or the empty default, leaves the first port selected.
        if (modemData.port != null) {
            portChoice.select(modemData.port);
        }
        initField.setText(modemData.init);
        dialField.setText(modemData.dial);
        telField.setText(modemData.tel);
        // Selecting the saved type this way raises no item event, so the loaded init string is
        // kept rather than replaced by the listener's default.
        if (modemData.type != null) {
            typeChoice.select(modemData.type);
        }

        // The four older numbers always fill four rows, even when they are empty strings.
        telList.add(modemData.tel2);
        telList.add(modemData.tel3);
        telList.add(modemData.tel4);
        telList.add(modemData.tel5);
        pack();
    }

    /**
     * Same widgets, listeners and loading as the mini layout, arranged in two columns; outside
     * Windows the text fields are 30 pixels tall instead of 20.
     */
    private void buildFullLayout() {
        modemData = new ModemData();

// add items to choice of modem type
        Label typeLabel = new Label(ResourceBundle.getBundle("i18n/UPSMechanic").getString("sceglimodem"));
        typeChoice = new Choice();
        typeChoice.add("Standard modem");
        typeChoice.add("Nokia phone");
        typeChoice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (event.getItem().equals("Nokia phone")) {
                    initField.setText("AT&FX4&C1&D3S7=60S34=2");
                    initField.setEnabled(false);
                } else {
                    initField.setText("AT");
                    initField.setEnabled(true);
                }
            }
        });

        portLabel = new Label();
        portChoice = new Choice();
        initLabel = new Label();
        dialLabel = new Label();
        initField = new TextField();
        dialField = new TextField();
        telLabel = new Label();
        telList = new List();
        telField = new TextField();
// add items to choice of com port
        String[] comports = OsType.getComPortName();
        for (int i = 0; i < comports.length; i++) {
            portChoice.add(comports[i]);
        }

        setLayout(null);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                handleWindowClosing(evt);
            }
        });

        portLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_port"));
        add(portLabel);
        portLabel.setBounds(10, 40, 100, 20);
        add(portChoice);
        portChoice.setBounds(120, 40, 120, 20);
        add(typeLabel);
        typeLabel.setBounds(250, 40, 90, 20);
        add(typeChoice);
        typeChoice.setBounds(340, 40, 120, 20);
        initLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_init"));
        add(initLabel);
        initLabel.setBounds(10, 70, 100, 20);
        dialLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_dial"));
        add(dialLabel);
        dialLabel.setBounds(10, 100, 90, 20);
        add(initField);
        if (OsType.isWindows()) {
            initField.setBounds(120, 70, 70, 20);
        } else {
            initField.setBounds(120, 70, 70, 30);
        }
        add(dialField);
        if (OsType.isWindows()) {
            dialField.setBounds(120, 100, 70, 20);
        } else {
            dialField.setBounds(120, 100, 70, 30);
        }
        telLabel.setText(ResourceBundle.getBundle("i18n/UPSMechanic").getString("choosem_tel"));
        add(telLabel);
        telLabel.setBounds(250, 70, 70, 20);
        add(telField);
        if (OsType.isWindows()) {
            telField.setBounds(340, 70, 120, 20);
        } else {
            telField.setBounds(340, 70, 120, 30);
        }
        add(telList);
        telList.setBounds(340, 100, 120, 70);
        telList.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                telField.setText(telList.getSelectedItem());
            }
        });

        Button button = new Button(ResourceBundle.getBundle("i18n/UPSMechanic").getString("OK"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                saveSettings();
            }
        });
        button.setBounds(10, 140, 130, 30);
        add(button);
        button = new Button(ResourceBundle.getBundle("i18n/UPSMechanic").getString("Cancel"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        button.setBounds(150, 140, 130, 30);
        add(button);
        if (modemData.port != null) {
            portChoice.select(modemData.port);
        }
        initField.setText(modemData.init);
        dialField.setText(modemData.dial);
        telField.setText(modemData.tel);
        if (modemData.type != null) {
            typeChoice.select(modemData.type);
        }

        telList.add(modemData.tel2);
        telList.add(modemData.tel3);
        telList.add(modemData.tel4);
        telList.add(modemData.tel5);
        pack();
    }

    /**
     * Called only from the OK button: copies the widgets into modemData, writes it to disk and
     * closes the dialog.
     */
    private void saveSettings() {
        modemData.port = portChoice.getSelectedItem();
        modemData.type = typeChoice.getSelectedItem();
        modemData.init = initField.getText();
        modemData.dial = dialField.getText();
        // The history is shifted starting from the oldest slot, so each value is copied before it
        // is overwritten: with tel A and tel2 to tel5 B to E, saving F gives F, A, B, C, D and
        // drops E. The shift happens on every save, even when the number is unchanged, so the same
        // number can fill several slots.
        modemData.tel5 = modemData.tel4;
        modemData.tel4 = modemData.tel3;
        modemData.tel3 = modemData.tel2;
        modemData.tel2 = modemData.tel;
        modemData.tel = telField.getText();

        // A failed write is reported; the dialog closes anyway.
        modemData.saveModemData();
        dispose();
    }

    /**
     * Closing the window, like Cancel, discards edits because nothing is written to modemData or
     * the file.
     */
    private void handleWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
