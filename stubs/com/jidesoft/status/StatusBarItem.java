/*
 * Stand-in for the vendor's commercial status bar item, which no registry serves; written from this
 * program's calls. The sunken cell the items share.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StatusBarItem extends JPanel {
    public StatusBarItem() {
        super(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(1, 3, 1, 3)));
    }
}
