/*
 * Stand-in for the vendor's commercial file chooser combo box, which no registry serves; written
 * from this program's calls. It holds a File: a typed path selects that file, and the button picks
 * one through the panel from createPopupComponent.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;

public class FileChooserComboBox extends AbstractComboBox {
    private JButton button = new JButton("...");
    private Object selectedItem;

    public FileChooserComboBox() {
        super(44);
        add(button, BorderLayout.EAST);
        button.addActionListener(e -> {
            PopupPanel panel = createPopupComponent();
            panel.setSelectedObject(selectedItem);
            panel.showPopup(this);
            setSelectedItem(panel.getSelectedObject());
        });
    }

    protected void commitText() {
        String text = field.getText().trim();
        setSelectedItem(text.isEmpty() ? null : new File(text));
    }

    protected Object getItem() {
        return selectedItem;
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
        if (fireEvent) {
            fireItemChanged(old, item);
        }
    }
}
