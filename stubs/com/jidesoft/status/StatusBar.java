/*
 * Stand-in for the vendor's commercial status bar, which no registry serves; written from this
 * program's calls. Items are added with jide-oss JideBoxLayout's constraints "vary", "flexible" or
 * "fix".
 */
package com.jidesoft.status;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.jidesoft.swing.JideBoxLayout;

public class StatusBar extends JPanel {
    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
