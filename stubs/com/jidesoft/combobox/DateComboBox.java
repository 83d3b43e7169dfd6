/*
 * Stand-in for the vendor's commercial date combo box, which no registry serves; written from this
 * program's calls. A text field showing the date in the given format; text that does not parse as
 * a date is put back.
 */
package com.jidesoft.combobox;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateComboBox extends AbstractComboBox {
    private DateFormat format;
    private boolean timeDisplayed;
    private boolean showNoneButton = true;
    private Date date;

    public DateComboBox() {
        super(18);
    }

    // Empty text clears the date only where a None button would be offered.
    protected void commitText() {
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

    protected Object getItem() {
        return date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Date old = this.date;
        this.date = date;
        showDate();
        fireItemChanged(old, date);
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
}
