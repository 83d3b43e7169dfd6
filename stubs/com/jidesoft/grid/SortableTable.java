/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. A table whose rows keep the model's order: the program maps
 * view rows to model rows with TableModelWrapperUtils, the identity here.
 */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

    public SortableTable(TableModel model)
    {
        super(model);
    }

    public void setSortable(boolean sortable)
    {
        // the rows are never sorted here
    }

    public void scrollRowToVisible(int row)
    {
        scrollRectToVisible(getCellRect(row, 0, true));
    }

}
