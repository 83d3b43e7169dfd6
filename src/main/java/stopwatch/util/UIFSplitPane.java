/*
 * Builds a split pane whose outer border is empty, and under a BasicSplitPaneUI-based look and
 * feel the divider border is emptied too.
 */
package stopwatch.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Creates split panes without borders.
 */
public class UIFSplitPane
{
    public static JSplitPane createStrippedSplitPane(int orientation, Component comp1, Component comp2)
    {
        JSplitPane split = new JSplitPane(orientation, comp1, comp2);
        split.setBorder(BorderFactory.createEmptyBorder());
        // Under other UIs the divider is not reached this way, so its border stays as the look and
        // feel sets it.
        if (split.getUI() instanceof BasicSplitPaneUI)
            ((BasicSplitPaneUI)split.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());

        return split;
    }
}
