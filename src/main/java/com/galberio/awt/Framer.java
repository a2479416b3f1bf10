package com.galberio.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Window placement helpers.
 */
public class Framer {

    /**
     * Gives the component the size width x height and centres it on the screen.
     */
    public static void center(Component c, int width, int height) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        c.setBounds((screen.width - width) / 2, (screen.height - height) / 2, width, height);
    }
}
