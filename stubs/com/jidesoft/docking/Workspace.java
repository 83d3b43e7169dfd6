/*
 * Stand-in for the vendor's commercial docking workspace, which no registry serves; written from
 * this program's calls. The area right of the side column that holds the centre frames.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class Workspace extends JPanel {
    public Workspace() {
        super(new BorderLayout());
    }

    public void setAcceptDockableFrame(boolean accept) {
        // centre frames always go into the workspace here
    }
}
