/*
 * Builds and runs the main window: a toolbar and File menu bound to named actions, a left column
 * of collapsible task panes, a card area for tools, and a status bar. The constructor fills the
 * Comm pane with port and speed pickers and restores their last choices from a serialized file. It
 * also hooks a TaskMonitor so background tasks drive the progress bar and message label. addTool
 * puts each tool in cardPanel under its name and adds a link that flips to that card;
 * resetTaskPane clears the links and asks the application to register them again. connected and
 * stopped switch which connection controls are enabled, and getPort, getSpeed and getLang expose
 * the user's choices.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.util.OsType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

import ui.VistaHelp;

/**
 * The FrameView base lets the setComponent, setMenuBar, setStatusBar and setToolBar calls at the
 * end of initComponents install these parts into the application's main frame.
 */
public class DalmeRelView extends FrameView {
    /**
     * The four panes are stacked in taskPaneContainer in the order Comm, View, Config, Command;
     * addTool addresses the last three as pane 0, 1 and 2.
     */
    JXTaskPane portPane = new JXTaskPane();
    JXTaskPane viewPane = new JXTaskPane();
    JXTaskPane configPane = new JXTaskPane();
    JXTaskPane commandPane = new JXTaskPane();
    /**
     * Holds the English and Italian menu items in one group so at most one is selected when
     * getLang checks them.
     */
    private ButtonGroup langGroup;

    public DalmeRelView(SingleFrameApplication app) {
        super(app);
        // Must run first: every later step in the constructor uses widgets that initComponents
        // creates, such as portCombo, speedCombo and taskPaneContainer.
        initComponents();
        // Maps action names, such as "admin" below, to Action objects bound to this view instance.
        ActionMap actionMap = Application.getInstance(DalmeRelApp.class).getContext().getActionMap(DalmeRelView.class, this);

        portPane.setTitle("Comm");
        portPane.add(new JLabel("Port"));
        portPane.add(portCombo);
        // These names are appended after the two fixed entries USB and NET that initComponents put
        // in the model, so the first OS port sits at index 2.
        String[] ports = OsType.getComPortName();
        for (int i = 0; i < ports.length; i++) {
            portCombo.addItem(ports[i]);
        }
        java.awt.event.ItemListener portListener = new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Only an OS port needs a speed. Index 0 (USB) and index 1 (NET) hide the speed
                // widgets, and index 2 or higher shows them. The event is never read, which lets
                // the constructor call this with null.
                boolean showSpeed = portCombo.getSelectedIndex() > 1;
                speedCombo.setVisible(showSpeed);
                speedLabel.setVisible(showSpeed);
            }
        };
        // Registered before the saved selection is restored, so a restore that changes the port
        // also fires this listener.
        portCombo.addItemListener(portListener);

        // A blank label in a 5-point plain font acts as a small vertical gap inside the
        // pane.
        JLabel gap = new JLabel(" ");
        gap.setFont(new Font("Dialog", Font.PLAIN, 5));
        portPane.add(gap);
        // Replaces the speedLabel built in initComponents with a new label reading Speed; the port
        // listener toggles this new one, not the old one.
        portPane.add(speedLabel = new JLabel("Speed"));
        portPane.add(speedCombo);

        // Restores the last speed and port from DalmeRel.ser. The read order is speed index, then
        // port index. Any failure, such as a missing file, a wrong type or an out-of-range index,
        // is swallowed and the defaults stay. If the second read fails, the speed choice already
        // made is kept.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("DalmeRel.ser"))) {
            speedCombo.setSelectedIndex((Integer) in.readObject());
            portCombo.setSelectedIndex((Integer) in.readObject());
        } catch (Exception ex) {
        }
        // Syncs the speed widgets' visibility with the restored or default port even when
        // setSelectedIndex fired no change event.
        portListener.itemStateChanged(null);

        gap = new JLabel(" ");
        gap.setFont(new Font("Dialog", Font.PLAIN, 5));
        portPane.add(gap);
        // An admin session shows a ticked Password label at once. Otherwise the "admin" action is
        // shown in that place until showPasswordLabel replaces it.
        if (DalmeRelApp.isAdmin) {
            portPane.add(new JLabel("Password",
                    new javax.swing.ImageIcon(
                    java.awt.Toolkit.getDefaultToolkit().getImage(DalmeRelApp.class.getResource("resources/check.png"))),
                    JLabel.LEFT));
        } else {
            // The action becomes a clickable entry at content index 6 of portPane, the position
            // that showPasswordLabel removes.
            portPane.add(actionMap.get("admin"));
        }

        // Marks the Comm pane as the special one so JXTaskPane draws it apart from the tool panes.
        portPane.setSpecial(true);

        taskPaneContainer.add(portPane);
        viewPane.setTitle("View");
        configPane.setTitle("Config");
        // The three tool panes start collapsed and empty; the Comm pane stays open until
        // resetTaskPane collapses it after a connection.
        viewPane.setCollapsed(true);
        configPane.setCollapsed(true);
        commandPane.setCollapsed(true);

        taskPaneContainer.add(viewPane);
        taskPaneContainer.add(configPane);

        commandPane.setTitle("Command");
        taskPaneContainer.add(commandPane);

        // Adding the container again moves it, because Swing takes a child out of its old parent
        // slot before adding it, so it ends up in WEST.
        mainPanel.add(taskPaneContainer, BorderLayout.WEST);
        // The CardLayout panel fills the rest of the window and shows one tool card at a time.
        mainPanel.add(cardPanel, BorderLayout.CENTER);

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // Delay in milliseconds, read from the view's resource bundle, before a status message is
        // wiped.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clears only the text; the icon set by connected or stopped stays.
                statusMessageLabel.setText("");
            }
        });
        // One-shot, so a message is wiped once per timeout and the timer does not keep firing on
        // an empty label.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads the keys StatusBar.busyIcons[0] to StatusBar.busyIcons[14], one per slot of the
        // 15-element array.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyAnimationTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Steps through the frames and wraps round: at index 14, (14 + 1) % 15 gives 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        // Disabled until a task reports "started" or "progress".
        progressBar.setEnabled(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    progressBar.setEnabled(true);
                    // A task that has started but has reported no progress yet shows a running bar
                    // with no value.
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    progressBar.setEnabled(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message clears the label. Each restart starts the timeout again from
                    // the newest message, so a quick burst is wiped only after the last one has
                    // been shown for the full delay.
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The first progress report switches the bar to a fixed value. Its default
                    // range is 0 to 100, and a value such as 40 fills it to 40 percent.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setEnabled(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /**
     * Gives the folder part of a help path, such as "it/" when Italian is selected. English is
     * returned when English is selected and also as a fallback if neither item is selected.
     */
    public String getLang() {
        if (englishRadioItem.isSelected()) {
            return "en/";
        } else if (italianRadioItem.isSelected()) {
            return "it/";
        }
        return "en/";
    }

    /**
     * pane must be 0 (View), 1 (Config) or 2 (Command); any other value leaves tpane null. The
     * tool's name is both the card's key in cardPanel and the link's text, and the link looks the
     * card up by that name.
     */
    public void addTool(int pane, ToolInterface tool) {
        cardPanel.add(new ToolContainer(tool), tool.getToolName());
        JXTaskPane tpane = null;
        switch (pane) {
            case 0:
                tpane = viewPane;
                break;
            case 1:
                tpane = configPane;
                break;
            case 2:
                tpane = commandPane;
                break;
        }
        // JXTaskPane turns the action into a link labelled with the tool's name and small icon.
        // The anonymous class reads tool, which is effectively final.
        tpane.add(new AbstractAction(tool.getToolName(), tool.getIconSmall()) {

            public void actionPerformed(ActionEvent e) {
                // The cast holds because initComponents sets a CardLayout on cardPanel.
                CardLayout cl = (CardLayout) (cardPanel.getLayout());
                cl.show(cardPanel, tool.getToolName());
            }
        });
    }

    /**
     * Called once a connection is up: Connect is disabled on both the toolbar and the menu, and
     * Stop and Reload are enabled there.
     */
    public void connected() {
        connectButton.setEnabled(false);
        stopReadButton.setEnabled(true);
        reloadButton.setEnabled(true);
        connectMenuItem.setEnabled(false);
        stopReadMenuItem.setEnabled(true);
        reloadMenuItem.setEnabled(true);
        statusMessageLabel.setIcon(new ImageIcon(DalmeRelApp.class.getResource("resources/play1.png")));
        // Starting at index 0 makes the first tick show frame 1, so each connection plays the
        // animation from the same place.
        busyIconIndex = 0;
        busyAnimationTimer.start();
    }

    /**
     * Collapses the port pane and empties the three tool panes before passing vu to refreshPane.
     * Cards already in cardPanel are left in place. The tools are refreshed on the event thread,
     * as Swing needs, while Connect's task waits.
     */
    public void resetTaskPane(final VirtualVUps vu) {
        // Collapsing the Comm pane and removing every link from the three tool panes leaves them
        // empty for refreshPane to fill. vu is passed on unchanged.
        portPane.setCollapsed(true);
        viewPane.removeAll();
        configPane.removeAll();
        commandPane.removeAll();
        try {
            // invokeAndWait runs refreshPane on the event thread and blocks the caller until it
            // returns, so this must be called from a thread other than the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    DalmeRelApp.getApplication().refreshPane(vu);
                }
            });
        } catch (Exception e) {
            // An interruption or an exception thrown by refreshPane is printed and the method
            // returns; links added before the failure stay.
            e.printStackTrace();
        }
    }

    /**
     * Mirror of connected: restores Connect, disables Stop and Reload, and stops the busy timer
     * before the idle icon could be overwritten by another tick.
     */
    public void stopped() {
        connectButton.setEnabled(true);
        stopReadButton.setEnabled(false);
        reloadButton.setEnabled(false);
        connectMenuItem.setEnabled(true);
        stopReadMenuItem.setEnabled(false);
        reloadMenuItem.setEnabled(false);
        statusAnimationLabel.setIcon(idleIcon);
        statusMessageLabel.setIcon(new ImageIcon(DalmeRelApp.class.getResource("resources/stop1.png")));
        busyAnimationTimer.stop();

        // Leaves the bar empty and determinate. A later "started" event sets it back to
        // indeterminate.
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
    }

    @Action
    public void showAboutBox() {
        // The dialog is built once, centred on the main frame, and reused on every later call.
        if (aboutBox == null) {
            JFrame mainFrame = DalmeRelApp.getApplication().getMainFrame();
            aboutBox = new DalmeRelAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        DalmeRelApp.getApplication().show(aboutBox);
    }

    /**
     * Returns the chosen entry's text, for example "USB", "NET" or an OS port name from OsType.
     */
    String getPort() {
        return (String) portCombo.getSelectedItem();
    }

    /**
     * Parses the speed entry's text, so "9600" gives 9600. The model holds only numeric strings,
     * so parsing them always succeeds.
     */
    int getSpeed() {
        return Integer.parseInt((String) speedCombo.getSelectedItem());
    }

    /**
     * Index 6 is the seventh entry the constructor adds to portPane: Port label, port combo, gap,
     * Speed label, speed combo, gap, then the admin entry. Adding anything to portPane before it
     * would shift that position.
     */
    void showPasswordLabel() {
        portPane.remove(6);
        portPane.add(new JLabel("Password",
                new javax.swing.ImageIcon(
                java.awt.Toolkit.getDefaultToolkit().getImage(DalmeRelApp.class.getResource("resources/check.png"))),
                JLabel.LEFT));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings(value = "unchecked")
    private void initComponents() {

        // Creates every widget before any is configured, because later steps refer to each other,
        // such as the separators added to the toolbar.
        mainPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        connectButton = new javax.swing.JButton();
        stopReadButton = new javax.swing.JButton();
        reloadButton = new javax.swing.JButton();
        toolBarSeparator1 = new javax.swing.JToolBar.Separator();
        loadButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        toolBarSeparator2 = new javax.swing.JToolBar.Separator();
        sendNoExitButton = new javax.swing.JButton();
        sendAndExitButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        taskPaneContainer = new JXTaskPaneContainer();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        connectMenuItem = new javax.swing.JMenuItem();
        stopReadMenuItem = new javax.swing.JMenuItem();
        reloadMenuItem = new javax.swing.JMenuItem();
        fileMenuSeparator2 = new javax.swing.JSeparator();
        loadMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        printMenuItem = new javax.swing.JMenuItem();
        fileMenuSeparator = new javax.swing.JSeparator();
        sendNoExitMenuItem = new javax.swing.JMenuItem();
        sendAndExitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        helpMenuSeparator2 = new javax.swing.JSeparator();
        englishRadioItem = new javax.swing.JRadioButtonMenuItem();
        italianRadioItem = new javax.swing.JRadioButtonMenuItem();
        helpMenuSeparator = new javax.swing.JSeparator();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        phantom = new javax.swing.JButton();
        phantomResetHistory = new javax.swing.JButton();
        phantomResetClock = new javax.swing.JButton();
        phantomResetCounters = new javax.swing.JButton();
        phantomDownloadHist = new javax.swing.JButton();
        cardPanel = new javax.swing.JPanel();
        speedCombo = new javax.swing.JComboBox<String>();
        portCombo = new javax.swing.JComboBox<String>();
        speedLabel = new javax.swing.JLabel();
        langGroup = new javax.swing.ButtonGroup();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new java.awt.BorderLayout());

        toolBar.setRollover(true);
        toolBar.setName("jToolBar1"); // NOI18N

        // Buttons and menu items share one Action per name, so enabling or disabling an action
        // affects both the toolbar and the menu.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getActionMap(DalmeRelView.class, this);
        connectButton.setAction(actionMap.get("connect")); // NOI18N
        connectButton.setFocusable(false);
        connectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        connectButton.setName("jButton1"); // NOI18N
        connectButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(connectButton);

        stopReadButton.setAction(actionMap.get("stopRead")); // NOI18N
        stopReadButton.setFocusable(false);
        stopReadButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        stopReadButton.setName("jButton2"); // NOI18N
        stopReadButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(stopReadButton);

        reloadButton.setAction(actionMap.get("reload")); // NOI18N
        reloadButton.setFocusable(false);
        reloadButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        reloadButton.setName("jButton3"); // NOI18N
        reloadButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(reloadButton);

        toolBarSeparator1.setName("jSeparator3"); // NOI18N
        toolBar.add(toolBarSeparator1);

        loadButton.setAction(actionMap.get("load")); // NOI18N
        loadButton.setFocusable(false);
        loadButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        loadButton.setName("jButton4"); // NOI18N
        loadButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(loadButton);

        saveButton.setAction(actionMap.get("save")); // NOI18N
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveButton.setName("jButton5"); // NOI18N
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(saveButton);

        // The print button and print menu item both use the action named "stampa".
        printButton.setAction(actionMap.get("stampa")); // NOI18N
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setName("jButton6"); // NOI18N
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(printButton);

        toolBarSeparator2.setName("jSeparator4"); // NOI18N
        toolBar.add(toolBarSeparator2);

        sendNoExitButton.setAction(actionMap.get("sendNoExit")); // NOI18N
        sendNoExitButton.setFocusable(false);
        sendNoExitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        sendNoExitButton.setName("jButton7"); // NOI18N
        sendNoExitButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(sendNoExitButton);

        sendAndExitButton.setAction(actionMap.get("sendAndExit")); // NOI18N
        sendAndExitButton.setFocusable(false);
        sendAndExitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        sendAndExitButton.setName("jButton8"); // NOI18N
        sendAndExitButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(sendAndExitButton);

        quitButton.setAction(actionMap.get("quit")); // NOI18N
        quitButton.setFocusable(false);
        quitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        quitButton.setName("jButton9"); // NOI18N
        quitButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(quitButton);

        mainPanel.add(toolBar, java.awt.BorderLayout.PAGE_START);

        taskPaneContainer.setName("taskPaneContainer"); // NOI18N
        mainPanel.add(taskPaneContainer, java.awt.BorderLayout.LINE_START);

        menuBar.setName("menuBar"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(dalmerel.DalmeRelApp.class).getContext().getResourceMap(DalmeRelView.class);
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        connectMenuItem.setAction(actionMap.get("connect")); // NOI18N
        // Text set after setAction replaces the action's own name on this menu item only; the
        // toolbar button keeps the action's text.
        connectMenuItem.setText(resourceMap.getString("jMenuItem6.text")); // NOI18N
        connectMenuItem.setName("jMenuItem6"); // NOI18N
        fileMenu.add(connectMenuItem);

        stopReadMenuItem.setAction(actionMap.get("stopRead")); // NOI18N
        stopReadMenuItem.setText(resourceMap.getString("jMenuItem7.text")); // NOI18N
        stopReadMenuItem.setName("jMenuItem7"); // NOI18N
        fileMenu.add(stopReadMenuItem);

        reloadMenuItem.setAction(actionMap.get("reload")); // NOI18N
        reloadMenuItem.setText(resourceMap.getString("jMenuItem8.text")); // NOI18N
        reloadMenuItem.setName("jMenuItem8"); // NOI18N
        fileMenu.add(reloadMenuItem);

        fileMenuSeparator2.setName("jSeparator2"); // NOI18N
        fileMenu.add(fileMenuSeparator2);

        loadMenuItem.setAction(actionMap.get("load")); // NOI18N
        loadMenuItem.setName("jMenuItem3"); // NOI18N
        fileMenu.add(loadMenuItem);

        saveMenuItem.setAction(actionMap.get("save")); // NOI18N
        saveMenuItem.setName("jMenuItem4"); // NOI18N
        fileMenu.add(saveMenuItem);

        printMenuItem.setAction(actionMap.get("stampa")); // NOI18N
        printMenuItem.setName("jMenuItem5"); // NOI18N
        fileMenu.add(printMenuItem);

        fileMenuSeparator.setName("jSeparator1"); // NOI18N
        fileMenu.add(fileMenuSeparator);

        sendNoExitMenuItem.setAction(actionMap.get("sendNoExit")); // NOI18N
        sendNoExitMenuItem.setName("jMenuItem1"); // NOI18N
        fileMenu.add(sendNoExitMenuItem);

        sendAndExitMenuItem.setAction(actionMap.get("sendAndExit")); // NOI18N
        sendAndExitMenuItem.setName("jMenuItem2"); // NOI18N
        fileMenu.add(sendAndExitMenuItem);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        helpMenuItem.setText(resourceMap.getString("jMenuItem9.text")); // NOI18N
        helpMenuItem.setName("jMenuItem9"); // NOI18N
        // Help uses a plain listener rather than a named action, so it has no toolbar button.
        helpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHelp(evt);
            }
        });
        helpMenu.add(helpMenuItem);

        helpMenuSeparator2.setName("jSeparator6"); // NOI18N
        helpMenu.add(helpMenuSeparator2);

        langGroup.add(englishRadioItem);
        // English is selected from the start, which matches getLang's fallback.
        englishRadioItem.setSelected(true);
        englishRadioItem.setText(resourceMap.getString("jRadioButtonMenuItem1.text")); // NOI18N
        englishRadioItem.setName("jRadioButtonMenuItem1"); // NOI18N
        helpMenu.add(englishRadioItem);

        langGroup.add(italianRadioItem);
        italianRadioItem.setText(resourceMap.getString("jRadioButtonMenuItem2.text")); // NOI18N
        italianRadioItem.setName("jRadioButtonMenuItem2"); // NOI18N
        helpMenu.add(italianRadioItem);

        helpMenuSeparator.setName("jSeparator5"); // NOI18N
        helpMenu.add(helpMenuSeparator);

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setIcon(resourceMap.getIcon("statusMessageLabel.icon")); // NOI18N
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 669, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 483, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        // These buttons get actions from the map but are added to no container in this file.
        phantom.setAction(actionMap.get("sendTask")); // NOI18N
        phantom.setName("phantom"); // NOI18N

        phantomResetHistory.setAction(actionMap.get("resetHistoryTask")); // NOI18N
        phantomResetHistory.setName("phantomResetHistory"); // NOI18N

        phantomResetClock.setAction(actionMap.get("resetClocksTask")); // NOI18N
        phantomResetClock.setName("phantomResetClock"); // NOI18N

        phantomResetCounters.setAction(actionMap.get("resetCounterTask")); // NOI18N
        phantomResetCounters.setName("phantomResetCounters"); // NOI18N

        phantomDownloadHist.setAction(actionMap.get("downloadHistory")); // NOI18N
        phantomDownloadHist.setName("phantomDownloadHist"); // NOI18N

        cardPanel.setName("jp"); // NOI18N
        // Needed by addTool's links, which cast this layout to CardLayout.
        cardPanel.setLayout(new java.awt.CardLayout());

        // Only numeric strings, so getSpeed can parse any selection.
        speedCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "1200", "9600" }));
        speedCombo.setName("jComboBox1"); // NOI18N

        // The constructor appends OS port names after these two fixed entries, and the port
        // listener treats indexes 0 and 1 as these two.
        portCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "USB", "NET" }));
        portCombo.setName("jComboBox2"); // NOI18N

        speedLabel.setText(resourceMap.getString("speedLabel.text")); // NOI18N
        speedLabel.setName("speedLabel"); // NOI18N

        // Installs the built parts in the frame; the constructor then adds taskPaneContainer and
        // cardPanel to mainPanel after this.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
        setToolBar(toolBar);
    }

    private void showHelp(java.awt.event.ActionEvent evt) {
        // Builds a path such as "help/en/index.html" from getLang, read through the application's
        // view.
        VistaHelp help = new VistaHelp("help/"+DalmeRelApp.getApplication().getView().getLang()+"index.html");
        help.showHelp();
    }

    private javax.swing.JButton connectButton;
    private javax.swing.JButton stopReadButton;
    private javax.swing.JButton reloadButton;
    private javax.swing.JButton loadButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton sendNoExitButton;
    private javax.swing.JButton sendAndExitButton;
    private javax.swing.JButton quitButton;
    /**
     * Public and raw-typed; the constructor fills portCombo from OsType after the model is set.
     */
    public javax.swing.JComboBox speedCombo;
    public javax.swing.JComboBox portCombo;
    private javax.swing.JMenuItem sendNoExitMenuItem;
    private javax.swing.JMenuItem sendAndExitMenuItem;
    private javax.swing.JMenuItem loadMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenuItem printMenuItem;
    private javax.swing.JMenuItem connectMenuItem;
    private javax.swing.JMenuItem stopReadMenuItem;
    private javax.swing.JMenuItem reloadMenuItem;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JRadioButtonMenuItem englishRadioItem;
    private javax.swing.JRadioButtonMenuItem italianRadioItem;
    private javax.swing.JSeparator fileMenuSeparator;
    private javax.swing.JSeparator fileMenuSeparator2;
    private javax.swing.JToolBar.Separator toolBarSeparator1;
    private javax.swing.JToolBar.Separator toolBarSeparator2;
    private javax.swing.JSeparator helpMenuSeparator;
    private javax.swing.JSeparator helpMenuSeparator2;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    /**
     * Static, so each new view's initComponents replaces the buttons held here.
     */
    public static javax.swing.JButton phantom;
    public static javax.swing.JButton phantomDownloadHist;
    public static javax.swing.JButton phantomResetClock;
    public static javax.swing.JButton phantomResetCounters;
    public static javax.swing.JButton phantomResetHistory;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel speedLabel;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private JXTaskPaneContainer taskPaneContainer;
    /**
     * Final and set only in the constructor: messageTimer clears messages, and busyAnimationTimer
     * runs the animation between connected and stopped.
     */
    private final Timer messageTimer;
    private final Timer busyAnimationTimer;
    private final Icon idleIcon;
    /**
     * The length 15 fixes both the number of StatusBar.busyIcons keys loaded and the modulus used
     * by the animation.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Frame shown by the animation; connected resets it to 0.
     */
    private int busyIconIndex = 0;
    /**
     * Null until the first showAboutBox call creates the dialog.
     */
    private JDialog aboutBox;
}
