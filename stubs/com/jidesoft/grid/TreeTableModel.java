/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. A table model over trees of expandable rows: the original
 * rows are the top-level rows, and the table rows are the rows now visible, in display order.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class TreeTableModel extends AbstractTableModel {

    private final ExpandableRow root = new ExpandableRow() {
        public Object getValueAt(int column)
        {
            return null;
        }
    };

    private List visibleRows = new ArrayList();

    public TreeTableModel()
    {
        root.model = this;
    }

    public ExpandableRow getRoot()
    {
        return root;
    }

    public void setOriginalRows(List rows)
    {
        for (Object row : new ArrayList(root.getChildren()))
            root.removeChild((Row) row);
        for (Object row : rows)
            root.addChild((Row) row);
        refresh();
    }

    public List getOriginalRows()
    {
        return root.getChildren();
    }

    public void addRow(Row row)
    {
        root.addChild(row);
    }

    public void removeRow(Row row)
    {
        root.removeChild(row);
    }

    /**
     * Rebuilds the visible rows after the trees changed.
     */
    public void refresh()
    {
        visibleRows = getRows(false);
        fireTableDataChanged();
    }

    /**
     * Returns the rows in display order: every row, or only those whose ancestors are expanded.
     */
    public List getRows(boolean all)
    {
        List rows = new ArrayList();
        addRows(rows, root, all);
        return rows;
    }

    private void addRows(List rows, ExpandableRow parent, boolean all)
    {
        for (Iterator iter = parent.getChildren().iterator(); iter.hasNext();) {
            Row row = (Row) iter.next();
            rows.add(row);
            if (row instanceof ExpandableRow && (all || ((ExpandableRow) row).isExpanded()))
                addRows(rows, (ExpandableRow) row, all);
        }
    }

    public Row getRowAt(int index)
    {
        return index < 0 || index >= visibleRows.size() ? null : (Row) visibleRows.get(index);
    }

    public int getRowIndex(Row row)
    {
        return visibleRows.indexOf(row);
    }

    public int getRowCount()
    {
        return visibleRows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

}
