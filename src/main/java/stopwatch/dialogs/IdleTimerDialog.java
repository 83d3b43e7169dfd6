/*
 * Asks the user, in a modal dialog, what to do about time the running timer counted after the last
 * detected activity, and then carries out that choice. The constructor stores the owning frame and
 * the last-active instant, builds the message and choices, and wires Enter, Escape and the
 * window's close box to the OK and Cancel actions. OK does one of three things: nothing, run the
 * frame's stop-timer action, or stop the timer and move the current period's end back to the
 * last-active instant. In the last case it also marks the timesheet dirty and publishes a
 * PeriodEvent. Each action ends by disposing the dialog.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.eventbus.PeriodEvent;

public class IdleTimerDialog extends JDialog {

    private ApplicationFrame appFrame;

    /**
     * Instant of the last detected activity, in epoch milliseconds. It is shown in the message and
     * becomes the period's new end time when the stop-and-adjust choice is taken.
     */
    private long lastActiveTimeMillis;

    private JRadioButton doNothingRadioButton = new JRadioButton(Messages
            .getString("IdleTimerDialog.doNothingButtonText")); //$NON-NLS-1$

    private JRadioButton stopRadioButton = new JRadioButton(Messages.getString("IdleTimerDialog.stopTimerButtonText")); //$NON-NLS-1$

    private JRadioButton stopAndAdjustRadioButton = new JRadioButton(Messages
            .getString("IdleTimerDialog.stopTimeAndAdjustButtonText")); //$NON-NLS-1$

    private Action okAction = new OKAction();

    private Action cancelAction = new CancelAction();

    /**
     * Same absolute node that OptionsDialog writes, so the date and time patterns chosen there
     * shape the message here.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch"); //$NON-NLS-1$

    public IdleTimerDialog(ApplicationFrame appFrame, long lastActiveTimeMillis) {
        super(appFrame);

        this.appFrame = appFrame;
        this.lastActiveTimeMillis = lastActiveTimeMillis;

        setTitle("Stopwatch"); //$NON-NLS-1$
        // Being modal, showing the dialog blocks the caller until one of the actions disposes it.
        setModal(true);
        initComponents();
        pack();

        setLocationRelativeTo(appFrame);
    }

    private void initComponents() {
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.setBorder(Borders.DIALOG_BORDER);

        JButton okButton = new JButton(this.okAction);
        JButton cancelButton = new JButton(this.cancelAction);
        JPanel buttonBar = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);

        contentPanel.add(createPanel(), BorderLayout.CENTER);
        contentPanel.add(buttonBar, BorderLayout.SOUTH);
        add(contentPanel, BorderLayout.CENTER);

        // The group makes the three choices mutually exclusive; "do nothing" is preselected, so
        // pressing Enter straight away leaves the timer alone.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.doNothingRadioButton);
        buttonGroup.add(this.stopAndAdjustRadioButton);
        buttonGroup.add(this.stopRadioButton);

        this.doNothingRadioButton.setSelected(true);

        getRootPane().setDefaultButton(okButton);
        // The bindings sit on the root pane for any focused child, so Enter and Escape reach the
        // OK and Cancel actions even while a radio button has focus.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction");
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        getRootPane().getActionMap().put("okAction", this.okAction);
        getRootPane().getActionMap().put("cancelAction", this.cancelAction);

        // Closing the window is routed through Cancel, so it leaves the timer untouched just like
        // the Cancel button.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                IdleTimerDialog.this.cancelAction.actionPerformed(null);
            }
        });
    }

    private Component createPanel() {
        FormLayout layout = new FormLayout("pref:grow", ""); //$NON-NLS-1$ //$NON-NLS-2$
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setRowGroupingEnabled(true);
        @SuppressWarnings("unused")
        CellConstraints cc = new CellConstraints();

        // The patterns come from the options saved by OptionsDialog, falling back to the same
        // defaults it uses when nothing is stored.
        SimpleDateFormat dateFormat = new SimpleDateFormat(this.preferences.get("option.dateFormat", "dd/MM/yyyy")); //$NON-NLS-1$ //$NON-NLS-2$
        SimpleDateFormat timeFormat = new SimpleDateFormat(this.preferences.get("option.timeFormat", "h:mm:ss a")); //$NON-NLS-1$ //$NON-NLS-2$

        Calendar lastActive = new GregorianCalendar();
        lastActive.setTimeInMillis(this.lastActiveTimeMillis);
        
        builder.appendTitle(Messages.getString("IdleTimerDialog.message1")); //$NON-NLS-1$

        StringBuffer sb = new StringBuffer(Messages.getString("IdleTimerDialog.message2"));
        sb.append(" ");
        // Only the day-of-month fields of now and the last-active instant are compared. For
        // example, now on the 15th and last active on the 14th gives message2, a space, the date,
        // two spaces and then the time; on the same day only the time follows the space.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != lastActive.get(Calendar.DAY_OF_MONTH)) {
            sb.append(dateFormat.format(lastActive.getTime()) + "  "); //$NON-NLS-1$
        }
        sb.append(timeFormat.format(lastActive.getTime()));

        builder.append(sb.toString());
        builder.append(Messages.getString("IdleTimerDialog.13")); //$NON-NLS-1$
        builder.append(this.doNothingRadioButton);
        builder.append(this.stopRadioButton);
        builder.append(this.stopAndAdjustRadioButton);

        return builder.getPanel();
    }

    class OKAction extends AbstractAction {

        public OKAction() {
            putValue(Action.NAME, Messages.getString("IdleTimerDialog.okActionName")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (IdleTimerDialog.this.stopRadioButton.isSelected()) {
                IdleTimerDialog.this.appFrame.getStopTimerAction().actionPerformed(null);
            } else if (IdleTimerDialog.this.stopAndAdjustRadioButton.isSelected()) {
                // The current period is captured before the stop action runs, and its end time is
                // read only after the stop.
                Period period = IdleTimerDialog.this.appFrame.getCurrentPeriod();
                IdleTimerDialog.this.appFrame.getStopTimerAction().actionPerformed(null);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(IdleTimerDialog.this.lastActiveTimeMillis);
                int lastActiveDate = cal.get(Calendar.DAY_OF_MONTH);

                // Day-of-month of the last activity is compared with that of the period's end. For
                // example, last active on the 14th with an end on the 15th takes the
                // remove-and-reinsert branch, while both on the 15th only moves the end time.
                cal.setTimeInMillis(period.getEndTimeInMillis());
                if (lastActiveDate != cal.get(Calendar.DAY_OF_MONTH)) {
                    // last activity was on another day: end the period there and reinsert it, so its rows are rebuilt
                    IdleTimerDialog.this.appFrame.getTimesheetTreeTable().clearSelection();

                    TimesheetTreeTableModel model = (TimesheetTreeTableModel) IdleTimerDialog.this.appFrame
                            .getTimesheetTreeTable().getModel();
                    model.removePeriod(period);
                    period.setEndTimeInMillis(IdleTimerDialog.this.lastActiveTimeMillis);
                    model.addPeriod(period);

                    List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
                    IdleTimerDialog.this.appFrame.getTimesheetTreeTable().setSelectedRow(
                            periodRows.get(periodRows.size() - 1));
                } else { // stop at the appropriate time
                    period.setEndTimeInMillis(IdleTimerDialog.this.lastActiveTimeMillis);
                }

                // Both branches change the period outside the timer, so the timesheet is flagged
                // dirty and a PeriodEvent announces the changed period.
                IdleTimerDialog.this.appFrame.getTimesheet().setDirty(true);
                EventBus.publish(new PeriodEvent(period));
            }
            IdleTimerDialog.this.dispose();
        }
    }

    /**
     * Dismisses the dialog without touching the timer or the timesheet.
     */
    class CancelAction extends AbstractAction {

        public CancelAction() {
            putValue(Action.NAME, Messages.getString("IdleTimerDialog.cancelActionName")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            IdleTimerDialog.this.dispose();
        }
    }

}
