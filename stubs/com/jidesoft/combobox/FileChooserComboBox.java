/*
 * Stand-in for the vendor's commercial file chooser combo box, which no registry serves; written
 * from this program's calls. It holds a File: a typed path selects that file when Enter is pressed
 * or the field loses focus, and the button picks one through the panel from createPopupComponent.
 * Listeners get an ItemEvent whenever the file changes.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileChooserComboBox extends JPanel implements ItemSelectable {
    private JTextField field = new JTextField(44);
    private JButton button = new JButton("...");
    private Object selectedItem;

    public FileChooserComboBox() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        field.addActionListener(e -> commitText());
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
        button.addActionListener(e -> {
            PopupPanel panel = createPopupComponent();
            panel.setSelectedObject(selectedItem);
            panel.showPopup(this);
            setSelectedItem(panel.getSelectedObject());
        });
    }

    private void commitText() {
        String text = field.getText().trim();
        setSelectedItem(text.isEmpty() ? null : new File(text));
    }

    public PopupPanel createPopupComponent() {
        return new FileChooserPanel();
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        setSelectedItem(item, true);
    }

    public void setSelectedItem(Object item, boolean fireEvent) {
        Object old = selectedItem;
        selectedItem = item;
        field.setText(item == null ? "" : item.toString());
        if (fireEvent && !Objects.equals(old, item)) {
            ItemEvent event = item == null
                    ? new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED)
                    : new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
            for (ItemListener listener : listenerList.getListeners(ItemListener.class)) {
                listener.itemStateChanged(event);
            }
        }
    }

    public Object[] getSelectedObjects() {
        return selectedItem == null ? null : new Object[] {selectedItem};
    }

    public void addItemListener(ItemListener listener) {
        listenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener) {
        listenerList.remove(ItemListener.class, listener);
    }
}
