/*
 * Stand-in for the vendor's commercial wizard dialog, which no registry serves; written from this
 * program's calls. Built on jide-oss StandardDialog: a banner with the current page's title and
 * description, the pages one at a time, and the buttons BACK, NEXT, FINISH and CANCEL, which the
 * pages drive through ButtonEvents sent to the jide-oss ButtonPanel.
 */
package com.jidesoft.wizard;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;

public class WizardDialog extends StandardDialog {
    private PageList pageList;
    private BannerPanel bannerPanel;
    private CardLayout cards = new CardLayout();
    private JPanel pagesPanel = new JPanel(cards);
    private ButtonPanel buttonPanel;
    private int index = -1;

    public WizardDialog(JFrame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public void setPageList(PageList pageList) {
        this.pageList = pageList;
    }

    public JComponent createBannerPanel() {
        bannerPanel = new BannerPanel("", "");
        return bannerPanel;
    }

    public JComponent createContentPanel() {
        return pagesPanel;
    }

    public ButtonPanel createButtonPanel() {
        buttonPanel = new ButtonPanel();
        addButton(BACK, "< Back", e -> showPage(index - 1));
        addButton(NEXT, "Next >", e -> {
            if (closeCurrentPage(e.getSource())) {
                showPage(index + 1);
            }
        });
        addButton(FINISH, "Finish", e -> {
            if (closeCurrentPage(e.getSource())) {
                setDialogResult(RESULT_AFFIRMED);
                dispose();
            }
        });
        AbstractAction cancel = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                dispose();
            }
        };
        JButton button = new JButton(cancel);
        button.setName(CANCEL);
        buttonPanel.addButton(button, ButtonPanel.CANCEL_BUTTON);
        setDefaultCancelAction(cancel);
        return buttonPanel;
    }

    private void addButton(String name, String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.setName(name);
        button.addActionListener(listener);
        buttonPanel.addButton(button);
    }

    // The pages are appended after setPageList, so they are wired up once the dialog is built.
    protected void initComponents() {
        super.initComponents();
        for (int i = 0; i < pageList.getPageCount(); i++) {
            pageList.getPage(i).addButtonListener(buttonPanel);
            pagesPanel.add(pageList.getPage(i), String.valueOf(i));
        }
        showPage(0);
    }

    // Lets the page veto with setAllowClosing(false) while handling PAGE_CLOSING.
    private boolean closeCurrentPage(Object button) {
        DefaultWizardPage page = (DefaultWizardPage) pageList.getPage(index);
        page.setAllowClosing(true);
        page.firePageEvent(button, PageEvent.PAGE_CLOSING);
        return page.allowClosing();
    }

    private void showPage(int i) {
        if (i < 0 || i >= pageList.getPageCount()) {
            return;
        }
        index = i;
        DefaultWizardPage page = (DefaultWizardPage) pageList.getPage(i);
        // PageList closes the page left and opens this one with PageEvents of its own.
        pageList.setCurrentPage(page);
        page.initialize();
        bannerPanel.setTitle(page.getTitle());
        bannerPanel.setSubtitle(page.getDescription());
        cards.show(pagesPanel, String.valueOf(i));
        page.setupWizardButtons();
        // A page built later may need more room than pack gave the first one.
        if (isDisplayable()) {
            Dimension size = getSize();
            Dimension preferred = getPreferredSize();
            if (preferred.width > size.width || preferred.height > size.height) {
                setSize(Math.max(size.width, preferred.width), Math.max(size.height, preferred.height));
            }
        }
    }
}
