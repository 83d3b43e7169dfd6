/*
 * Stand-in for the vendor's commercial time status bar item, which no registry serves; written from
 * this program's calls. Shows the current time in its format, refreshed every second while shown.
 */
package com.jidesoft.status;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.Timer;

public class TimeStatusBarItem extends LabelStatusBarItem {
    private DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
    private Timer timer = new Timer(1000, e -> updateTime());

    public TimeStatusBarItem() {
        updateTime();
    }

    public void setTextFormat(DateFormat format) {
        this.format = format;
        updateTime();
    }

    private void updateTime() {
        setText(format.format(new Date()));
    }

    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
