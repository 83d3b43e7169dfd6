/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. Maps between view rows and the rows of the actual model; the
 * program's tables do not wrap their models, so both maps are the identity.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {

    public static int getActualRowAt(TableModel model, int row)
    {
        return row;
    }

    public static int getRowAt(TableModel model, int actualRow)
    {
        return actualRow;
    }

}
