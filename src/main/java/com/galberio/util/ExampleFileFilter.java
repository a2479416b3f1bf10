/*
 * A Swing file chooser filter in which both the stored extensions and the file name are
 * lowercased, so matching ignores case; directories always pass so the user can browse.
 */
package com.galberio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files with one of the given extensions.
 */
public class ExampleFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<String>();
    private String description = "";

    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String extension : extensions) {
            // The dot is added here, so extensions are given without it: "ups" accepts "a.UPS" but
            // not a file named "ups".
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        String list = "";
        for (String extension : extensions) {
            list += (list.isEmpty() ? "*." : ", *.") + extension;
        }
        // For example, "UPS files" with ups and txt gives "UPS files (*.ups, *.txt)"; with no
        // extensions it gives "UPS files ()".
        return description + " (" + list + ")";
    }
}
