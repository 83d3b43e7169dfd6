/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. Saves and restores a table's column order and widths as text:
 * "name=width" entries in view order, separated by commas, the names URL-encoded.
 */
package com.jidesoft.grid;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableUtils {

    public static String getTablePreferenceByName(JTable table)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i > 0)
                text.append(',');
            try {
                text.append(URLEncoder.encode(table.getColumnName(i), "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            text.append('=').append(table.getColumnModel().getColumn(i).getWidth());
        }
        return text.toString();
    }

    /**
     * Moves the named columns to the front in the stored order and gives them their stored widths;
     * unknown names and malformed entries are skipped.
     */
    public static void setTablePreferenceByName(JTable table, String preference)
    {
        int target = 0;
        for (String entry : preference.split(",")) {
            String[] parts = entry.split("=", -1);
            if (parts.length != 2)
                continue;
            String name;
            int width;
            try {
                name = URLDecoder.decode(parts[0], "UTF-8");
                width = Integer.parseInt(parts[1].trim());
            }
            catch (RuntimeException | UnsupportedEncodingException e) {
                continue;
            }
            for (int i = target; i < table.getColumnCount(); i++) {
                if (name.equals(table.getColumnName(i))) {
                    table.moveColumn(i, target);
                    TableColumn column = table.getColumnModel().getColumn(target++);
                    column.setPreferredWidth(width);
                    column.setWidth(width);
                    break;
                }
            }
        }
    }

}
