/*
 * Stand-in for the vendor's commercial date combo box, which no registry serves; written from this
 * program's calls. A text field showing the date in the given format; a typed date is taken when
 * Enter is pressed or the field loses focus, and text that does not parse is put back. Listeners
 * get an ItemEvent whenever the date changes.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class DateComboBox extends JPanel implements ItemSelectable {
    private JTextField field = new JTextField(18);
    private DateFormat format;
    private boolean timeDisplayed;
    private boolean showNoneButton = true;
    private Date date;

    public DateComboBox() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
        field.addActionListener(e -> commitText());
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
    }

    // Empty text clears the date only where a None button would be offered.
    private void commitText() {
        String text = field.getText().trim();
        if (text.isEmpty() && showNoneButton) {
            setDate(null);
            return;
        }
        try {
            setDate(getFormat().parse(text));
        } catch (ParseException e) {
            showDate();
        }
    }

    private DateFormat getFormat() {
        if (format != null) {
            return format;
        }
        return timeDisplayed ? DateFormat.getDateTimeInstance() : DateFormat.getDateInstance();
    }

    private void showDate() {
        field.setText(date == null ? "" : getFormat().format(date));
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Date old = this.date;
        this.date = date;
        showDate();
        if (!Objects.equals(old, date)) {
            ItemEvent event = date == null
                    ? new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED)
                    : new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, date, ItemEvent.SELECTED);
            for (ItemListener listener : listenerList.getListeners(ItemListener.class)) {
                listener.itemStateChanged(event);
            }
        }
    }

    public void setCalendar(Calendar calendar) {
        setDate(calendar == null ? null : calendar.getTime());
    }

    public void setFormat(DateFormat format) {
        this.format = format;
        showDate();
    }

    // The time part is shown and parsed through the format; there is no popup to use this pattern.
    public void setTimeFormat(String timeFormat) {
    }

    public void setTimeDisplayed(boolean timeDisplayed) {
        this.timeDisplayed = timeDisplayed;
        showDate();
    }

    public void setShowNoneButton(boolean showNoneButton) {
        this.showNoneButton = showNoneButton;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    public Object[] getSelectedObjects() {
        return date == null ? null : new Object[] {date};
    }

    public void addItemListener(ItemListener listener) {
        listenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener) {
        listenerList.remove(ItemListener.class, listener);
    }
}
