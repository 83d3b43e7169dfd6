/*
 * Stand-in for the vendor's commercial progress status bar item, which no registry serves; written
 * from this program's calls. Wraps a JProgressBar.
 */
package com.jidesoft.status;

import javax.swing.JProgressBar;

public class ProgressStatusBarItem extends StatusBarItem {
    private JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressStatusBarItem() {
        add(progressBar);
    }

    public void setProgress(int progress) {
        progressBar.setValue(progress);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
}
