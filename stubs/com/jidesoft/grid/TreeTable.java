/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. A table over a TreeTableModel whose first column draws the
 * tree: each row indented by its level, with a toggle that expands or collapses rows with children.
 */
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TreeTable extends SortableTable {

    private static final int INDENT = 16;

    private final DefaultTableCellRenderer treeRenderer = new DefaultTableCellRenderer();

    public TreeTable(TableModel model)
    {
        super(model);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (SwingUtilities.isLeftMouseButton(e) && row != -1 && column != -1
                        && convertColumnIndexToModel(column) == 0)
                    toggle(row, e.getX() - getCellRect(row, column, false).x);
            }
        });
    }

    private TreeTableModel getTreeTableModel()
    {
        return (TreeTableModel) getModel();
    }

    public Row getRowAt(int row)
    {
        return getTreeTableModel().getRowAt(TableModelWrapperUtils.getActualRowAt(getModel(), row));
    }

    private int getViewRow(Row row)
    {
        int index = getTreeTableModel().getRowIndex(row);
        return index == -1 ? -1 : TableModelWrapperUtils.getRowAt(getModel(), index);
    }

    /**
     * Selects the row, expanding its ancestors and scrolling to it.
     */
    public void setSelectedRow(Row row)
    {
        List<ExpandableRow> ancestors = new ArrayList<>();
        for (ExpandableRow p = row instanceof ExpandableRow ? ((ExpandableRow) row).getParent() : null; p != null; p = p.getParent())
            ancestors.add(0, p);
        for (ExpandableRow p : ancestors)
            if (!p.isExpanded())
                p.setExpanded(true);
        int index = getViewRow(row);
        if (index != -1) {
            setRowSelectionInterval(index, index);
            scrollRowToVisible(index);
        }
    }

    /**
     * Flips the row's expanded state when x, from the cell's left edge, lies on its toggle; the
     * selected rows still visible stay selected, else the toggled row is.
     */
    private void toggle(int viewRow, int x)
    {
        Row row = getRowAt(viewRow);
        if (!(row instanceof ExpandableRow) || !((ExpandableRow) row).hasChildren())
            return;
        ExpandableRow expandable = (ExpandableRow) row;
        x -= expandable.getLevel() * INDENT;
        if (x < 0 || x > INDENT + 2)
            return;
        List<Row> selected = new ArrayList<>();
        for (int i : getSelectedRows())
            selected.add(getRowAt(i));
        expandable.setExpanded(!expandable.isExpanded());
        for (Row r : selected) {
            int index = getViewRow(r);
            if (index != -1)
                addRowSelectionInterval(index, index);
        }
        if (getSelectedRowCount() == 0)
            setSelectedRow(expandable);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        boolean tree = convertColumnIndexToModel(column) == 0;
        if (tree && getColumnModel().getColumn(column).getCellRenderer() == null)
            renderer = treeRenderer;
        Component c = super.prepareRenderer(renderer, row, column);
        if (tree && c instanceof JLabel) {
            Row r = getRowAt(row);
            ExpandableRow expandable = r instanceof ExpandableRow ? (ExpandableRow) r : null;
            int state = expandable == null || !expandable.hasChildren() ? 0 : expandable.isExpanded() ? 2 : 1;
            JLabel label = (JLabel) c;
            label.setIcon(new ToggleIcon(state));
            int level = expandable == null ? 0 : expandable.getLevel();
            label.setBorder(new CompoundBorder(label.getBorder(), new EmptyBorder(0, level * INDENT, 0, 0)));
        }
        return c;
    }

    /**
     * The expand/collapse toggle: the look's tree icon, or a drawn triangle; blank for leaf rows.
     */
    private static class ToggleIcon implements Icon {

        private final int state;

        ToggleIcon(int state)
        {
            this.state = state;
        }

        public int getIconWidth()
        {
            return INDENT;
        }

        public int getIconHeight()
        {
            return INDENT;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            if (state == 0)
                return;
            Icon icon = UIManager.getIcon(state == 2 ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            if (icon != null) {
                icon.paintIcon(c, g, x + (INDENT - icon.getIconWidth()) / 2, y + (INDENT - icon.getIconHeight()) / 2);
                return;
            }
            g.setColor(c.getForeground() == null ? Color.GRAY : c.getForeground());
            if (state == 2)
                g.fillPolygon(new int[] {x + 4, x + 12, x + 8}, new int[] {y + 6, y + 6, y + 11}, 3);
            else
                g.fillPolygon(new int[] {x + 6, x + 6, x + 11}, new int[] {y + 4, y + 12, y + 8}, 3);
        }

    }

}
