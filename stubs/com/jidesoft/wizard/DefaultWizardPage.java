/*
 * Stand-in for the vendor's commercial wizard page, which no registry serves; written from this
 * program's calls. The page builds its content from createWizardContent the first time the wizard
 * shows it (jide-oss AbstractPage calls lazyInitialize once), and the wizard calls
 * setupWizardButtons each time it is shown.
 */
package com.jidesoft.wizard;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

import com.jidesoft.dialog.AbstractDialogPage;

public abstract class DefaultWizardPage extends AbstractDialogPage {
    public DefaultWizardPage(String title, String description) {
        super(title, description);
        // Built only when the wizard shows the page, not on the first paint or repaint.
        setInvokeCondition(INVOKE_ON_NONE);
    }

    public abstract JComponent createWizardContent();

    public abstract void setupWizardButtons();

    public void lazyInitialize() {
        setLayout(new BorderLayout());
        add(createWizardContent(), BorderLayout.CENTER);
    }

    public Border getContentThinBorder() {
        return BorderFactory.createEmptyBorder(6, 12, 6, 12);
    }
}
