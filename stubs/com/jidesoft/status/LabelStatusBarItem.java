/*
 * Stand-in for the vendor's commercial label status bar item, which no registry serves; written
 * from this program's calls.
 */
package com.jidesoft.status;

import javax.swing.JLabel;

public class LabelStatusBarItem extends StatusBarItem {
    private JLabel label = new JLabel(" ");

    public LabelStatusBarItem() {
        add(label);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
