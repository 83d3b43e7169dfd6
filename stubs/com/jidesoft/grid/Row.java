/*
 * Stand-in for the vendor's commercial com.jidesoft.grid component, which no registry serves;
 * written from this program's calls. A row of a tree table model.
 */
package com.jidesoft.grid;

public interface Row {

    Object getValueAt(int column);

}
