/*
 * Stand-in for the vendor's commercial file chooser panel, which no registry serves; written from
 * this program's calls. It picks the file with the JFileChooser from createFileChooser, which
 * subclasses override to start it elsewhere.
 */
package com.jidesoft.combobox;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class FileChooserPanel extends PopupPanel {
    protected JFileChooser createFileChooser() {
        return new JFileChooser();
    }

    public void showPopup(Component invoker) {
        JFileChooser fileChooser = createFileChooser();
        if (getSelectedObject() != null) {
            fileChooser.setSelectedFile((File) getSelectedObject());
        }
        if (fileChooser.showOpenDialog(invoker) == JFileChooser.APPROVE_OPTION) {
            setSelectedObject(fileChooser.getSelectedFile());
        }
    }
}
