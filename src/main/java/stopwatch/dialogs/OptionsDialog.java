/*
 * Edits the application's stored options in a modal, tabbed JIDE dialog with a single page. The
 * options cover display patterns for dates, times, durations and costs, backup and autosave,
 * idle-time detection and system-tray behaviour. The page's controls are fields of the dialog: the
 * page fills them from the "/stopwatch" preferences node and attaches listeners that show a sample
 * for each chosen pattern. For the date and time patterns, the listeners also keep OK and Apply
 * enabled only while both patterns parse. Apply writes every control back to the node, publishes a
 * RepaintEvent and asks the frame to reload its preferences; OK applies and then disposes, while
 * Cancel or the close box disposes without saving.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.eventbus.RepaintEvent;
import stopwatch.util.CostTool;
import stopwatch.util.DurationTool;
import stopwatch.util.SwingUtils;

public class OptionsDialog extends MultiplePageDialog {

    private ApplicationFrame appFrame;

    /**
     * Absolute node shared with IdleTimerDialog, which reads the date and time patterns saved
     * here.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch"); //$NON-NLS-1$

    private Action okAction = new OKAction();

    private Action cancelAction = new CancelAction();

    private Action applyAction = new ApplyAction();

    /**
     * A single formatter is shared by both pattern listeners and updateActions. Each applies its
     * own pattern just before using it, so whatever pattern the previous caller left behind does
     * no harm.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat();

    private DurationTool durationTool = new DurationTool();

    private CostTool costTool = new CostTool();

    /**
     * Fixed instant from which every date and time sample is formatted, so the samples change only
     * with the chosen pattern.
     */
    private Calendar sampleCal = new GregorianCalendar(2007, Calendar.FEBRUARY, 28, 14, 15, 30);

    private JComboBox dateFormatComboBox = new JComboBox();

    private JComboBox timeFormatComboBox = new JComboBox();

    private JComboBox durationFormatComboBox = new JComboBox();

    private JComboBox costFormatComboBox = new JComboBox();

    private JLabel sampleDateLabel = new JLabel();

    private JLabel sampleTimeLabel = new JLabel();

    private JLabel sampleDurationLabel = new JLabel();

    private JLabel sampleCostLabel = new JLabel();

    private JCheckBox createBackupCheckBox = new JCheckBox(Messages.getString("OptionsDialog.createBackupText"));

    /**
     * A JSpinner built this way has a SpinnerNumberModel holding Integers; the page casts to that
     * model, and applyOptions reads the value back as an Integer.
     */
    private JSpinner autoSaveSpinner = new JSpinner();

    private JCheckBox idleTimeCheckBox = new JCheckBox(Messages.getString("OptionsDialog.idleTimeText"));

    private JSpinner idleTimeSpinner = new JSpinner();

    /**
     * Holds the two tray choices; each button's action command is the exact value stored under
     * option.minimizeToTray.
     */
    private ButtonGroup trayButtonGroup = new ButtonGroup();

    private JRadioButton minimizeToTrayOnCloseRadioButton = new JRadioButton(
            Messages.getString("OptionsDialog.minimizeToTrayOnCloseText"));

    private JRadioButton minimizeToTrayInsteadOfTaskBarRadioButton = new JRadioButton(
            Messages.getString("OptionsDialog.minimizeToTrayInsteadOfTaskBarText"));

    public OptionsDialog(ApplicationFrame frame) {
        super(frame, Messages.getString("OptionsDialog.titleText"), true);

        this.appFrame = frame;

        // Closing the window does nothing by itself; the listener below routes it to Cancel, so
        // the dialog is disposed without saving.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                OptionsDialog.this.cancelAction.actionPerformed(null);
            }
        });

        setStyle(TAB_STYLE);

        PageList pageList = new PageList();
        pageList.append(new GeneralPage(Messages.getString("OptionsDialog.generalPageTitleText"), null));
        setPageList(pageList);
        // The first page is current from the start, so it never gets the event that builds it
        pageList.getPage(0).initialize();

        pack();
        // A null component centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Runs after the superclass has built its panels, so the getters below return them; only their
     * padding is changed here.
     */
    @Override
    protected void initComponents() {
        super.initComponents();

        getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * The superclass's OK, Cancel and Apply buttons are looked up by name and given this dialog's
     * actions, which replace their labels and behaviour. The same OK and Cancel actions are also
     * registered as the dialog's default and default-cancel actions.
     */
    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = super.createButtonPanel();

        ((JButton) buttonPanel.getButtonByName("OK")).setAction(this.okAction);
        ((JButton) buttonPanel.getButtonByName("CANCEL")).setAction(this.cancelAction);
        ((JButton) buttonPanel.getButtonByName("APPLY")).setAction(this.applyAction);
        setDefaultCancelAction(this.cancelAction);
        setDefaultAction(this.okAction);

        return buttonPanel;
    }

    /**
     * The constructor calls initialize on this page directly, and lazyInitialize hands off to
     * initComponents. That method builds the form, fills the controls from the preferences and
     * attaches their listeners.
     */
    class GeneralPage extends AbstractDialogPage {

        public GeneralPage(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public void lazyInitialize() {
            initComponents();
        }

        public void initComponents() {
            setLayout(new BorderLayout());

            // Seven columns: a right-aligned label, a gap, a control, a gap, a second
            // right-aligned label, a gap and a growing last column. append(component, 7) spans all
            // seven, and append("", label) places a sample label with an empty caption in the
            // right half of the row.
            FormLayout formlayout = new FormLayout("right:pref, 4dlu, pref, 4dlu, right:pref, 4dlu, pref:grow", //$NON-NLS-1$
                    "");

            DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
            builder.setBorder(Borders.DIALOG_BORDER);

            builder.appendSeparator(Messages.getString("OptionsDialog.formatSeparator")); //$NON-NLS-1$
            builder.append(Messages.getString("OptionsDialog.dateFormatLabel"), OptionsDialog.this.dateFormatComboBox); //$NON-NLS-1$
            builder.append("", OptionsDialog.this.sampleDateLabel);
            builder.nextLine();

            builder.append(Messages.getString("OptionsDialog.timeFormatLabel"), OptionsDialog.this.timeFormatComboBox); //$NON-NLS-1$
            builder.append("", OptionsDialog.this.sampleTimeLabel);
            builder.nextLine();

            builder.append(Messages.getString("OptionsDialog.workTimeFormatLabel"), //$NON-NLS-1$
                    OptionsDialog.this.durationFormatComboBox);
            builder.append("", OptionsDialog.this.sampleDurationLabel);
            builder.nextLine();

            builder.append(Messages.getString("OptionsDialog.costFormatLabel"), OptionsDialog.this.costFormatComboBox); //$NON-NLS-1$
            builder.append("", OptionsDialog.this.sampleCostLabel);
            builder.nextLine();

            builder.appendSeparator(Messages.getString("OptionsDialog.savingSeparator")); //$NON-NLS-1$
            builder.append(OptionsDialog.this.createBackupCheckBox, 7);
            builder.nextLine();
            builder.append(Messages.getString("OptionsDialog.autosaveAfterLabel"), OptionsDialog.this.autoSaveSpinner); //$NON-NLS-1$
            builder.append("", new JLabel(Messages.getString("OptionsDialog.secondsLabel")));
            builder.nextLine();

            builder.appendSeparator(Messages.getString("OptionsDialog.idleActivitySeparator")); //$NON-NLS-1$
            builder.append(OptionsDialog.this.idleTimeCheckBox, 7);
            builder.nextLine();
            builder.append(Messages.getString("OptionsDialog.forLabel"), OptionsDialog.this.idleTimeSpinner);
            builder.append("", new JLabel(Messages.getString("OptionsDialog.minutesLabel")));
            builder.nextLine();
            builder.append(new JLabel(Messages.getString("OptionsDialog.idleDetectionLabel")), 7);

            // The tray options are shown only on Windows with Java 6 or later. The buttons are
            // still configured and matched to the stored value below in either case, so when
            // hidden, Apply writes back whichever button matched.
            if (SwingUtils.IS_JAVA_6_OR_LATER && SwingUtils.IS_OS_WINDOWS) {
                builder.appendSeparator(Messages.getString("OptionsDialog.systemTraySeparator")); //$NON-NLS-1$
                builder.append(OptionsDialog.this.minimizeToTrayOnCloseRadioButton, 7);
                builder.nextLine();
                builder.append(OptionsDialog.this.minimizeToTrayInsteadOfTaskBarRadioButton, 7);
                builder.nextLine();
            }

            builder.append("");
            add(builder.getPanel(), BorderLayout.CENTER);

            OptionsDialog.this.dateFormatComboBox.addItem("dd/MM/yyyy"); //$NON-NLS-1$
            OptionsDialog.this.dateFormatComboBox.addItem("dd/MM/yy"); //$NON-NLS-1$
            OptionsDialog.this.dateFormatComboBox.addItem("MM/dd/yyyy"); //$NON-NLS-1$
            OptionsDialog.this.dateFormatComboBox.addItem("MM/dd/yy"); //$NON-NLS-1$
            OptionsDialog.this.dateFormatComboBox.addItem("yyyy/MM/dd"); //$NON-NLS-1$

            OptionsDialog.this.timeFormatComboBox.addItem("h:mm:ss a"); //$NON-NLS-1$
            OptionsDialog.this.timeFormatComboBox.addItem("hh:mm:ss a"); //$NON-NLS-1$
            OptionsDialog.this.timeFormatComboBox.addItem("HH:mm:ss"); //$NON-NLS-1$

            OptionsDialog.this.durationFormatComboBox.addItem("h:mm:ss"); //$NON-NLS-1$
            OptionsDialog.this.durationFormatComboBox.addItem("h:mm"); //$NON-NLS-1$
            OptionsDialog.this.durationFormatComboBox.addItem("h"); //$NON-NLS-1$

            OptionsDialog.this.costFormatComboBox.addItem("#,##0.00"); //$NON-NLS-1$
            OptionsDialog.this.costFormatComboBox.addItem("#,##0"); //$NON-NLS-1$

            // Autosave ranges from 0 to 300, in the seconds its label shows; idle time ranges from
            // 1 to 300 minutes.
            SpinnerNumberModel autoSaveSpinnerModel = (SpinnerNumberModel) OptionsDialog.this.autoSaveSpinner
                    .getModel();
            autoSaveSpinnerModel.setMinimum(new Integer(0));
            autoSaveSpinnerModel.setMaximum(new Integer(300));

            SpinnerNumberModel idleTimeSpinnerModel = (SpinnerNumberModel) OptionsDialog.this.idleTimeSpinner
                    .getModel();
            idleTimeSpinnerModel.setMinimum(new Integer(1));
            idleTimeSpinnerModel.setMaximum(new Integer(300));

            // Date and time patterns can be typed freely, which is why the listeners and
            // updateActions validate them; duration and cost are limited to the listed patterns.
            OptionsDialog.this.dateFormatComboBox.setEditable(true);
            OptionsDialog.this.timeFormatComboBox.setEditable(true);
            OptionsDialog.this.durationFormatComboBox.setEditable(false);
            OptionsDialog.this.costFormatComboBox.setEditable(false);

            // Each listener is attached before the matching setSelectedItem below. Setting the
            // selection fires the listener, so the sample label and the state of OK and Apply are
            // filled in from the start.
            OptionsDialog.this.dateFormatComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        // applyPattern throws on a pattern SimpleDateFormat rejects, which skips
                        // the sample text. updateActions runs afterwards in either case, so OK and
                        // Apply always follow the current patterns.
                        OptionsDialog.this.dateFormat.applyPattern((String) OptionsDialog.this.dateFormatComboBox
                                .getSelectedItem());
                        OptionsDialog.this.sampleDateLabel.setText(Messages.getString("OptionsDialog.egLabel")
                                + OptionsDialog.this.dateFormat.format(OptionsDialog.this.sampleCal.getTime()));
                    } catch (Exception e1) {
                        // show the pattern error in place of the sample
                        OptionsDialog.this.sampleDateLabel.setText(e1.getMessage());
                    }
                    updateActions();
                }
            });

            // Because the box is editable, a saved pattern missing from the list is still selected
            // as typed.
            OptionsDialog.this.dateFormatComboBox.setSelectedItem(OptionsDialog.this.preferences.get(
                    "option.dateFormat", "dd/MM/yyyy")); //$NON-NLS-1$ //$NON-NLS-2$

            OptionsDialog.this.timeFormatComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        // Uses the same shared formatter as the date listener, so the time pattern
                        // has to be applied here before formatting.
                        OptionsDialog.this.dateFormat.applyPattern((String) OptionsDialog.this.timeFormatComboBox
                                .getSelectedItem());
                        OptionsDialog.this.sampleTimeLabel.setText(Messages.getString("OptionsDialog.egLabel")
                                + OptionsDialog.this.dateFormat.format(OptionsDialog.this.sampleCal.getTime()));
                    } catch (Exception e1) {
                        // show the pattern error in place of the sample
                        OptionsDialog.this.sampleTimeLabel.setText(e1.getMessage());
                    }
                    updateActions();
                }
            });

            OptionsDialog.this.timeFormatComboBox.setSelectedItem(OptionsDialog.this.preferences.get("option.timeFormat",
                    "h:mm:ss a")); //$NON-NLS-1$ //$NON-NLS-2$

            OptionsDialog.this.durationFormatComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The sample is the fixed value 1201 * 10000L, formatted by DurationTool with
                    // the chosen duration pattern.
                    OptionsDialog.this.sampleDurationLabel.setText(Messages.getString("OptionsDialog.egLabel")
                            + OptionsDialog.this.durationTool.format((String) OptionsDialog.this.durationFormatComboBox
                                    .getSelectedItem(), 1201 * 10000L));
                }
            });

            // The duration and cost boxes are not editable, so a stored pattern missing from their
            // lists leaves the first listed pattern selected.
            OptionsDialog.this.durationFormatComboBox.setSelectedItem(OptionsDialog.this.preferences.get(
                    "option.durationFormat", "h:mm:ss")); //$NON-NLS-1$ //$NON-NLS-2$

            OptionsDialog.this.costFormatComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The cost sample is always 1234.56, formatted by CostTool with the chosen
                    // pattern.
                    OptionsDialog.this.sampleCostLabel.setText(Messages.getString("OptionsDialog.egLabel") //$NON-NLS-1$
                            + OptionsDialog.this.costTool.format((String) OptionsDialog.this.costFormatComboBox
                                    .getSelectedItem(), 1234.56));
                }
            });

            OptionsDialog.this.costFormatComboBox.setSelectedItem(OptionsDialog.this.preferences.get(
                    "option.costFormat", "#,##0.00")); //$NON-NLS-1$ //$NON-NLS-2$

            // Backup defaults to on when no value is stored.
            OptionsDialog.this.createBackupCheckBox.setSelected(OptionsDialog.this.preferences.getBoolean(
                    "option.createBackup", true)); //$NON-NLS-1$
            OptionsDialog.this.createBackupCheckBox.setMnemonic('P');

            // When the key is absent, the default comes from Prefs; the idle time below works the
            // same way.
            OptionsDialog.this.autoSaveSpinner.setValue(OptionsDialog.this.preferences.getInt("option.autoSave", Prefs.autoSaveDefault)); //$NON-NLS-1$

            OptionsDialog.this.idleTimeCheckBox.setMnemonic('W');
            // The listener reacts only to user clicks. setSelected, just below, fires no action
            // event, so the spinner's enabled state is also set directly afterwards.
            OptionsDialog.this.idleTimeCheckBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    OptionsDialog.this.idleTimeSpinner.setEnabled(OptionsDialog.this.idleTimeCheckBox.isSelected());
                }
            });
            OptionsDialog.this.idleTimeCheckBox.setSelected(OptionsDialog.this.preferences.getBoolean(
                    "option.idleTimeCheck", false)); //$NON-NLS-1$

            OptionsDialog.this.idleTimeSpinner.setEnabled(OptionsDialog.this.idleTimeCheckBox.isSelected());
            OptionsDialog.this.idleTimeSpinner
                    .setValue(OptionsDialog.this.preferences.getInt("option.idleTime", Prefs.idleTimeDefault)); //$NON-NLS-1$

            OptionsDialog.this.minimizeToTrayOnCloseRadioButton.setMnemonic('C');
            OptionsDialog.this.minimizeToTrayOnCloseRadioButton.setActionCommand("onClose"); //$NON-NLS-1$

            OptionsDialog.this.minimizeToTrayInsteadOfTaskBarRadioButton.setMnemonic('B');
            OptionsDialog.this.minimizeToTrayInsteadOfTaskBarRadioButton.setActionCommand("insteadOfTaskBar"); //$NON-NLS-1$

            OptionsDialog.this.trayButtonGroup.add(OptionsDialog.this.minimizeToTrayOnCloseRadioButton);
            OptionsDialog.this.trayButtonGroup.add(OptionsDialog.this.minimizeToTrayInsteadOfTaskBarRadioButton);

            // Select the appropriate button for the system-tray option
            Enumeration enumeration = OptionsDialog.this.trayButtonGroup.getElements();
            // The stored value defaults to "insteadOfTaskBar", and the button whose action command
            // equals it is selected; a value matching neither leaves both buttons unselected.
            while (enumeration.hasMoreElements()) {
                JRadioButton radioButton = (JRadioButton) enumeration.nextElement();
                if (radioButton.getActionCommand().equals(
                        OptionsDialog.this.preferences.get("option.minimizeToTray", "insteadOfTaskBar"))) { //$NON-NLS-1$
                    radioButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Validates both editable patterns by applying each to the shared formatter. Any exception,
     * such as the IllegalArgumentException applyPattern throws for a bad pattern, disables OK and
     * Apply until both patterns parse again.
     */
    private void updateActions() {
        try {
            this.dateFormat.applyPattern((String) this.dateFormatComboBox.getSelectedItem());
            this.dateFormat.applyPattern((String) this.timeFormatComboBox.getSelectedItem());

            this.okAction.setEnabled(true);
            this.applyAction.setEnabled(true);
        } catch (Exception e1) {
            this.okAction.setEnabled(false);
            this.applyAction.setEnabled(false);
        }
    }

    /**
     * Writes every control's value to the preferences node, then publishes a RepaintEvent so
     * subscribers redraw with the new formats. The spinner values are cast to Integer, the type
     * their number models hold.
     */
    private void applyOptions() {
        this.preferences.put("option.dateFormat", (String) this.dateFormatComboBox.getSelectedItem()); //$NON-NLS-1$
        this.preferences.put("option.timeFormat", (String) this.timeFormatComboBox.getSelectedItem()); //$NON-NLS-1$
        this.preferences.put("option.durationFormat", (String) this.durationFormatComboBox.getSelectedItem()); //$NON-NLS-1$
        this.preferences.put("option.costFormat", (String) this.costFormatComboBox.getSelectedItem()); //$NON-NLS-1$
        this.preferences.putBoolean("option.createBackup", this.createBackupCheckBox.isSelected()); //$NON-NLS-1$
        this.preferences.putInt("option.autoSave", ((Integer) this.autoSaveSpinner.getValue()).intValue()); //$NON-NLS-1$
        this.preferences.putBoolean("option.idleTimeCheck", this.idleTimeCheckBox.isSelected()); //$NON-NLS-1$
        this.preferences.putInt("option.idleTime", ((Integer) this.idleTimeSpinner.getValue()).intValue()); //$NON-NLS-1$
        this.preferences.put("option.minimizeToTray", this.trayButtonGroup.getSelection().getActionCommand()); //$NON-NLS-1$
        EventBus.publish(new RepaintEvent());
    }

    class OKAction extends AbstractAction {

        public OKAction() {
            putValue(Action.NAME, Messages.getString("OptionsDialog.okActionName")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Reuses Apply so OK saves in exactly the same way before closing; updateActions
            // enables and disables both actions together.
            OptionsDialog.this.applyAction.actionPerformed(null);
            OptionsDialog.this.dispose();
        }
    }

    class ApplyAction extends AbstractAction {

        public ApplyAction() {
            putValue(Action.NAME, Messages.getString("OptionsDialog.applyActionName")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The options are stored first, so the frame reloads the new values.
            applyOptions();
            OptionsDialog.this.appFrame.updateWithPreferences();
        }
    }

    class CancelAction extends AbstractAction {

        public CancelAction() {
            putValue(Action.NAME, Messages.getString("OptionsDialog.cancelActionName")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disposes without writing anything; options already saved by an earlier Apply stay in
            // place.
            OptionsDialog.this.dispose();
        }
    }
}
