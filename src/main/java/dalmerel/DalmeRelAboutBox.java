/*
 * Builds the about dialog from the application's resource map. The labels sit in a two-column
 * grid: the title with an empty cell, then the version row and the vendor row. The version text
 * comes from DalmeRelApp.version rather than from the resources, and one button bound to the
 * closeAboutBox action closes it.
 */
package dalmerel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

/**
 * The about dialog: application title, version and vendor.
 */
public class DalmeRelAboutBox extends javax.swing.JDialog {

    public DalmeRelAboutBox(Frame parent) {
        // true makes the dialog modal over the parent frame.
        super(parent, true);
        ResourceMap resourceMap = DalmeRelApp.getApplication().getContext().getResourceMap(DalmeRelAboutBox.class);
        setTitle(resourceMap.getString("title"));
        setName("aboutBox");
        JPanel labels = new JPanel(new GridLayout(0, 2, 12, 4));
        labels.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel appTitle = new JLabel(resourceMap.getString("Application.title"));
        appTitle.setFont(appTitle.getFont().deriveFont(appTitle.getFont().getSize2D() + 4));
        labels.add(appTitle);
        // The empty label fills the second column, so the version label starts a new row.
        labels.add(new JLabel());
        labels.add(new JLabel(resourceMap.getString("versionLabel.text")));
        labels.add(new JLabel(DalmeRelApp.version));
        labels.add(new JLabel(resourceMap.getString("vendorLabel.text")));
        labels.add(new JLabel(resourceMap.getString("Application.vendor")));
        // The action is found by the name of the @Action method, so renaming closeAboutBox breaks
        // this lookup.
        JButton closeButton = new JButton(DalmeRelApp.getApplication().getContext().getActionMap(DalmeRelAboutBox.class, this).get("closeAboutBox"));
        JPanel buttons = new JPanel();
        buttons.add(closeButton);
        add(labels, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // The close button is the default one, so Enter closes the dialog.
        getRootPane().setDefaultButton(closeButton);
        // pack runs after every label is added, so the dialog fits them.
        pack();
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }
}
