/*
 * Stand-in for the vendor's commercial dockable frame, which no registry serves; written from this
 * program's calls. A panel showing its title above the content added to it.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DockableFrame extends JPanel {
    private JLabel titleLabel = new JLabel();
    private int initSide;
    private int initIndex;

    public DockableFrame(String key) {
        super(new BorderLayout());
        setName(key);
        titleLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")),
                BorderFactory.createEmptyBorder(3, 5, 3, 5)));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        add(titleLabel, BorderLayout.NORTH);
        setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setTabTitle(String title) {
        // frames are never tabbed here
    }

    public void setSideTitle(String title) {
        // frames are never collapsed to a side here
    }

    public void setInitMode(int mode) {
        // every frame starts docked
    }

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int side) {
        initSide = side;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int index) {
        initIndex = index;
    }
}
