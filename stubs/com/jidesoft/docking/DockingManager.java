/*
 * Stand-in for the vendor's commercial docking manager, which no registry serves; written from this
 * program's calls. The west-side frames are stacked by init index in a resizable left column, the
 * workspace with the centre frames fills the rest. The window bounds and divider positions are kept
 * in the preferences node of the profile key.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;

public class DockingManager {
    private static final int SIDE_WEST = 8;
    private static final String LAYOUT = "default";
    private DefaultDockableHolder holder;
    private Workspace workspace = new Workspace();
    private List<DockableFrame> frames = new ArrayList<DockableFrame>();
    private List<JSplitPane> splits = new ArrayList<JSplitPane>();
    private String profileKey = "jide";
    private short version;

    DockingManager(DefaultDockableHolder holder) {
        this.holder = holder;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public void setUsePref(boolean usePref) {
        // layouts are always kept in the preferences here
    }

    /**
     * The hidable flag is ignored in this stub, unlike JIDE, where it decides whether the user can
     * hide the dockable frames.
     */
    public void setHidable(boolean hidable) {
    }

    public void setEasyTabDock(boolean easyTabDock) {
    }

    /**
     * The double-click action is ignored in this stub, unlike JIDE, where it chooses what a
     * double-click on a frame's title bar does.
     */
    public void setDoubleClickAction(int action) {
    }

    public void setInitSplitPriority(int priority) {
    }

    public void setShowInitial(boolean showInitial) {
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void addFrame(DockableFrame frame) {
        frames.add(frame);
    }

    public boolean isLayoutAvailable(String name) {
        return prefs().get(name + ".bounds", null) != null;
    }

    public void beginLoadLayoutData() {
        // the layout is built by loadLayoutData
    }

    public void loadLayoutData() {
        Component west = null;
        List<DockableFrame> sorted = new ArrayList<DockableFrame>(frames);
        sorted.sort(Comparator.comparingInt(DockableFrame::getInitIndex).reversed());
        for (DockableFrame frame : sorted) {
            if (frame.getInitSide() != SIDE_WEST) {
                workspace.add(frame);
            } else if (west == null) {
                west = frame;
            } else {
                west = split(JSplitPane.VERTICAL_SPLIT, frame, west);
            }
        }
        Component centre = west == null ? workspace : split(JSplitPane.HORIZONTAL_SPLIT, west, workspace);
        holder.getContentPane().add(centre, BorderLayout.CENTER);

        int[] stored = parse(prefs().get(LAYOUT + ".bounds", null));
        if (stored.length == 4 && prefs().getInt(LAYOUT + ".version", -1) == version) {
            holder.setBounds(stored[0], stored[1], stored[2], stored[3]);
            int[] dividers = parse(prefs().get(LAYOUT + ".dividers", null));
            for (int i = 0; i < dividers.length && i < splits.size(); i++) {
                splits.get(i).setDividerLocation(dividers[i]);
            }
        } else {
            holder.pack();
        }
    }

    public void saveLayoutData() {
        Rectangle r = holder.getBounds();
        StringBuilder dividers = new StringBuilder();
        for (JSplitPane split : splits) {
            dividers.append(dividers.length() > 0 ? "," : "").append(split.getDividerLocation());
        }
        prefs().put(LAYOUT + ".bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
        prefs().put(LAYOUT + ".dividers", dividers.toString());
        prefs().putInt(LAYOUT + ".version", version);
    }

    private JSplitPane split(int orientation, Component first, Component second) {
        JSplitPane split = new JSplitPane(orientation, true, first, second);
        split.setBorder(null);
        split.setResizeWeight(orientation == JSplitPane.HORIZONTAL_SPLIT ? 0 : 0.5);
        splits.add(0, split);
        return split;
    }

    private Preferences prefs() {
        return Preferences.userRoot().node("/" + profileKey + "/layout");
    }

    private static int[] parse(String text) {
        try {
            String[] parts = text.split(",");
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        } catch (RuntimeException e) {
            return new int[0];
        }
    }
}
