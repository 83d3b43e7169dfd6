/*
 * Stand-in for the vendor's commercial combo box base, which no registry serves; written from this
 * program's calls. A text field whose text is taken when Enter is pressed or the field loses focus;
 * listeners get an ItemEvent whenever the item changes.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractComboBox extends JPanel implements ItemSelectable {
    protected JTextField field;

    protected AbstractComboBox(int columns) {
        super(new BorderLayout());
        field = new JTextField(columns);
        add(field, BorderLayout.CENTER);
        field.addActionListener(e -> commitText());
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
    }

    protected abstract void commitText();

    protected abstract Object getItem();

    protected void fireItemChanged(Object old, Object item) {
        if (Objects.equals(old, item)) {
            return;
        }
        ItemEvent event = item == null
                ? new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED)
                : new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
        for (ItemListener listener : listenerList.getListeners(ItemListener.class)) {
            listener.itemStateChanged(event);
        }
    }

    public Object[] getSelectedObjects() {
        return getItem() == null ? null : new Object[] {getItem()};
    }

    public void addItemListener(ItemListener listener) {
        listenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener) {
        listenerList.remove(ItemListener.class, listener);
    }
}
