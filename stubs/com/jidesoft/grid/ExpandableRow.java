/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. A row with child rows that can be expanded or collapsed; the
 * top of each tree is the model's root row.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRow implements Row {

    private ExpandableRow parent;
    private List children = new ArrayList();
    private boolean expanded = true;

    TreeTableModel model;

    public ExpandableRow getParent()
    {
        return parent;
    }

    public List getChildren()
    {
        return children;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public void addChild(Row child)
    {
        children.add(child);
        if (child instanceof ExpandableRow)
            ((ExpandableRow) child).parent = this;
    }

    public void removeChild(Row child)
    {
        if (children.remove(child) && child instanceof ExpandableRow)
            ((ExpandableRow) child).parent = null;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        TreeTableModel m = getModel();
        if (m != null)
            m.refresh();
    }

    public int getLevel()
    {
        return parent == null ? -1 : parent.getLevel() + 1;
    }

    TreeTableModel getModel()
    {
        return parent == null ? model : parent.getModel();
    }

    /**
     * Repaints this row in its model, where the row is now visible.
     */
    public void rowUpdated()
    {
        TreeTableModel m = getModel();
        int index = m == null ? -1 : m.getRowIndex(this);
        if (index != -1)
            m.fireTableRowsUpdated(index, index);
    }

}
