/*
 * Stand-in for the vendor's commercial popup panel, which no registry serves; written from this
 * program's calls. A combo box hands the panel its current item, shows it, and takes back the
 * object selected in it.
 */
package com.jidesoft.combobox;

import java.awt.Component;

import javax.swing.JPanel;

public abstract class PopupPanel extends JPanel {
    private Object selectedObject;

    public Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(Object selectedObject) {
        this.selectedObject = selectedObject;
    }

    // Shows the panel from the invoker and returns once the user has chosen or cancelled.
    public abstract void showPopup(Component invoker);
}
