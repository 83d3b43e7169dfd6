/*
 * Stand-in for the vendor's commercial docking frame, which no registry serves; written from this
 * program's calls. A JFrame whose DockingManager lays out the dockable frames in its centre.
 */
package com.jidesoft.docking;

import javax.swing.JFrame;

public class DefaultDockableHolder extends JFrame {
    private DockingManager dockingManager = new DockingManager(this);

    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
