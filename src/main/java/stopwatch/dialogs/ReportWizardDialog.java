/*
 * Runs a three-page modal wizard that turns a timesheet into a report file rendered by a Velocity
 * template. The first page records which tree paths (All, clients, projects or tasks) are checked.
 * The second page records an optional start and end time. The last page, on Finish, builds a
 * trimmed copy of the timesheet from those paths and clips it to the time range. It then merges
 * that copy with the user's template into the chosen output file. Each page writes its results
 * into the dialog's shared fields when the user leaves it, so the pages must be passed in order.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.FileChooserComboBox;
import com.jidesoft.combobox.FileChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.wizard.DefaultWizardPage;
import com.jidesoft.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.EscapeTool;
import org.apache.velocity.tools.generic.MathTool;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.CostTool;
import stopwatch.util.DurationTool;
import stopwatch.util.FileUtils;
import stopwatch.util.SwingUtils;

/**
 * The outer class owns the state the pages share: the source timesheet, the checked paths and the
 * time bounds. Each inner page writes its part of that state, and OutputOptionsPage reads all of
 * it once Finish is pressed.
 */
public class ReportWizardDialog extends WizardDialog
{
    /**
     * One preferences node serves every page: the date and time formats are read from it, and the
     * report options are read from it and written back to it after a report is produced.
     */
    private Preferences preferences =
            Preferences.userRoot().node("/stopwatch");

    /**
     * The titles are instance fields, not constants, so they must be declared above the page
     * fields below; field initializers run top to bottom, and the pages read these titles when
     * they are built.
     */
    private String DATA_SOURCE_PAGE_TITLE =
            Messages.getString("ReportWizard.dataSourcePageTitleText");
    private String TIME_RANGE_PAGE_TITLE =
            Messages.getString("ReportWizard.timeRangePageTitleText");
    private String OUTPUT_OPTIONS_PAGE_TITLE =
            Messages.getString("ReportWizard.outputOptionsPageTitleText");

    /**
     * The pages are built once with the dialog and reused, so going Back and Next keeps their
     * widgets and the values the user entered.
     */
    private DataSourcePage dataSourcePage =
            new DataSourcePage(DATA_SOURCE_PAGE_TITLE,
                               Messages.getString("ReportWizard.dataSourcePageDescriptionText"));
    private TimeRangePage timeRangePage =
            new TimeRangePage(TIME_RANGE_PAGE_TITLE,
                              Messages.getString("ReportWizard.timeRangePageDescriptionText"));
    private OutputOptionsPage outputOptionsPage =
            new OutputOptionsPage(OUTPUT_OPTIONS_PAGE_TITLE,
                                  Messages.getString("ReportWizard.outputOptionsPageDescriptionText"));

    /**
     * This is the live timesheet. The report never edits it; createTimesheetFromPaths works only
     * on clones of its objects.
     */
    private Timesheet timesheet;
    private TreePath[] selectedPaths; /* Selected tree paths in the
                                       * report wizard dialog.
                                       */
    private Date startTime;
    /**
     * Together with startTime, this holds the range from the time page, or null for an open bound.
     * filterTimesheetByDateRange picks its rules from which of the two bounds is null.
     */
    private Date endTime;

    /**
     * The dialog is modal (the third super argument), so the caller waits until the wizard closes.
     */
    public
    ReportWizardDialog (JFrame    frame,
                        Timesheet timesheet)
    {
        super(frame, Messages.getString("ReportWizard.titleText"), true);

        this.timesheet = timesheet;

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);

        PageList pageList = new PageList();
        setPageList(pageList);

        // The order of appends is the order the user walks through. Each later page relies on the
        // fields the earlier pages fill when Next is pressed.
        pageList.append(dataSourcePage);
        pageList.append(timeRangePage);
        pageList.append(outputOptionsPage);

        // pack sizes the window from the pages' preferred sizes. Because setResizable is on, the
        // user can still enlarge it.
        pack();
    }

    /**
     * Used only from the Finish handler. It copies the checked part of the timesheet first, so the
     * time filter clips and prunes the copy and never the live data.
     */
    private Timesheet
    getReportTimesheet ()
    {
        Timesheet reportTimesheet = createTimesheetFromPaths();

        filterTimesheetByDateRange(reportTimesheet);

        return reportTimesheet;
    }

    /**
     * This assumes selectedPaths was set by DataSourcePage's Next handler. Each checked node is
     * copied by its type: the String root copies every client, while a client, project or task is
     * deep-cloned. A selected project or task is placed under its parent, which is found by name
     * in the new timesheet or else added as a plain clone(). For example, checking two tasks of
     * one project creates one client copy and one project copy, and both tasks go under that
     * project.
     */
    private Timesheet
    createTimesheetFromPaths ()
    {
        Timesheet newTimesheet = new Timesheet();

        // Only the name of the timesheet is carried over; its contents come from the selected
        // paths alone.
        newTimesheet.setName(timesheet.getName());
        try {
            /* Create a new sparse data structure; the timesheet to be passed
             * to the reporting engine. It will only contain the selected items
             * in the report wizard.
             */
            for (int i = 0; i < selectedPaths.length; i++) {
                TreePath path = selectedPaths[i];
                DefaultMutableTreeNode treeNode =
                        (DefaultMutableTreeNode) path.getLastPathComponent();

                // Only the root holds a String (the "All" label built in createTreeModel), so this
                // branch means every client is included.
                if (treeNode.getUserObject() instanceof String) { // "All"
                    Iterator clientIter = timesheet.clientIterator();

                    while (clientIter.hasNext()) {
                        Client client = (Client) clientIter.next();
                        Client clientClone = (Client) client.deepClone();

                        newTimesheet.addClient(clientClone);
                    }
                } else if (treeNode.getUserObject() instanceof Client) {
                    Client client = (Client) treeNode.getUserObject();
                    Client clientClone = (Client) client.deepClone();

                    newTimesheet.addClient(clientClone);
                } else if (treeNode.getUserObject() instanceof Project) {
                    Project project = (Project) treeNode.getUserObject();
                    Project projectClone = (Project) project.deepClone();
                    // The parent is matched by name, so a client added earlier for another
                    // selected project is reused rather than added twice.
                    Client clientClone =
                            newTimesheet.findClientByName(project.getClient().getName());
                    if (clientClone == null) {
                        // For the parent, clone() is used instead of deepClone(), unlike the
                        // selected project itself.
                        clientClone = (Client) project.getClient().clone();

                        newTimesheet.addClient(clientClone);
                    }

                    clientClone.addProject(projectClone);
                } else if (treeNode.getUserObject() instanceof Task) {
                    Task task = (Task) treeNode.getUserObject();
                    Task taskClone = (Task) task.deepClone();
                    // For a task, two levels may be missing: the client, then the project inside
                    // it. Each is looked up by name before it is created.
                    Client clientClone =
                            newTimesheet.findClientByName(task.getProject().getClient().getName());
                    if (clientClone == null) {
                        // Client
                        clientClone = (Client) task.getProject().getClient().clone();
                        newTimesheet.addClient(clientClone);
                        // Project
                        Project projectClone = (Project) task.getProject().clone();
                        clientClone.addProject(projectClone);
                        // Task
                        projectClone.addTask(taskClone);
                    } else {
                        // The client already exists, so only the project may need creating. A
                        // second task of the same project then lands in the same project copy.
                        Project projectClone =
                                clientClone.findProjectByName(task.getProject().getName());
                        if (projectClone == null) {
                            projectClone = (Project) task.getProject().clone();
                            clientClone.addProject(projectClone);
                        }

                        projectClone.addTask(taskClone);
                    }
                }
            }
        } catch (CloneNotSupportedException e) {}
        // If a clone throws CloneNotSupportedException, the empty catch ends the loop early, and
        // the timesheet holds only what was copied up to that point.
        return newTimesheet;
    }

    /**
     * This changes the timesheet passed in. Periods are clipped to the bounds or removed, and then
     * any task, project or client left with nothing is removed too. Example with both bounds set,
     * 09:00 to 17:00: a period from 08:00 to 10:00 becomes 09:00 to 10:00, while a period from
     * 18:00 to 19:00 is removed. If its task has no other period, the task goes, and so on upward.
     */
    private void
    filterTimesheetByDateRange (Timesheet timesheet)
    {
        // On this early return no pruning happens either, so tasks with no periods stay in the
        // report.
        if ((startTime == null) && (endTime == null)) {
            // No date range has been set, don't filter.
            return;
        }

        // All four loops count down from the end, so removing the current item never moves an item
        // that hasn't been visited yet.
        for (int i = timesheet.getClientCount() - 1; i >= 0; i--) {
            Client client = timesheet.getClient(i);

            for (int j = client.getProjectCount() - 1; j >= 0; j--) {
                Project project = client.getProject(j);

                for (int k = project.getTaskCount() - 1; k >= 0; k--) {
                    Task task = project.getTask(k);

                    for (int l = task.getPeriodCount() - 1; l >= 0; l--) {
                        Period period = task.getPeriod(l);

                        /* Drop periods outside the range and clip the
                         * ones overlapping a bound, depending on which
                         * bounds are set.
                         */
                        if (startTime == null) {
                            // Only an end bound is set. A period starting after it is dropped. One
                            // that straddles it is cut: for example, 16:00 to 18:00 with end 17:00
                            // becomes 16:00 to 17:00.
                            if (period.getStartTime().after(endTime)) {
                                task.removePeriod(period);
                            } else if (period.getEndTime().after(endTime)) {
                                period.setEndTime(endTime);
                            }
                        } else if (endTime == null) {
                            // Only a start bound is set. This mirrors the case above: a period
                            // ending before the start is dropped, and one that began earlier is
                            // moved forward to begin at the start.
                            if (period.getEndTime().before(startTime)) {
                                task.removePeriod(period);
                            } else if (period.getStartTime().before(startTime)) {
                                period.setStartTime(startTime);
                            }
                        } else {
                            // A period touching the range on only one side fails both tests here,
                            // so it is kept and clipped at the bound it crosses; one that covers
                            // the whole range is clipped at both ends.
                            if (period.getEndTime().before(startTime) || period.getStartTime().after(endTime)) {
                                task.removePeriod(period);
                            } else {
                                if (period.getStartTime().before(startTime)) {
                                    period.setStartTime(startTime);
                                }

                                if (period.getEndTime().after(endTime)) {
                                    period.setEndTime(endTime);
                                }
                            }
                        }
                    }

                    // The empty checks run after the inner loop is done, so a task is judged only
                    // on the periods left after clipping and removal.
                    if (task.getPeriodCount() == 0) {
                        project.removeTask(task);
                    }
                }

                if (project.getTaskCount() == 0) {
                    client.removeProject(project);
                }
            }

            if (client.getProjectCount() == 0) {
                timesheet.removeClient(client);
            }
        }
    }

    /**
     * The first page. It shows the timesheet as a check-box tree. While nothing is checked, Next
     * stays disabled, and the checked paths are copied to selectedPaths only when the user leaves
     * by Next.
     */
    class DataSourcePage extends DefaultWizardPage implements PageListener
    {
        /**
         * The tree is created with the page, but it gets its model only in createWizardContent, so
         * getting its selection before the content is built finds no timesheet nodes.
         */
        private CheckBoxTree tree = new CheckBoxTree();

        public
        DataSourcePage (String title,
                        String description)
        {
            super(title, description);

            addPageListener(this);
        }

        /**
         * Called by the wizard to build the page's UI. The renderer drops all icons, so only the
         * checkboxes and the objects' text are shown.
         */
        public JComponent
        createWizardContent ()
        {
            DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();
            cellRenderer.setLeafIcon(null);
            cellRenderer.setOpenIcon(null);
            cellRenderer.setClosedIcon(null);
            tree.setCellRenderer(cellRenderer);

            tree.setModel(createTreeModel(ReportWizardDialog.this.timesheet));
            // The listener is on the check-box selection model, not the tree's normal row
            // selection. Checking or unchecking any box re-evaluates the Next button.
            tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
                {
                    public void
                    valueChanged (TreeSelectionEvent e)
                    {
                        updateNextButton();
                    }
                });

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(SwingUtils.createScrollPane(tree), BorderLayout.CENTER);
            panel.setBorder(getContentThinBorder());

            return panel;
        }

        public void
        setupWizardButtons ()
        {
            // On the first page Back is disabled.
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
            fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");

            updateNextButton();
        }

        /**
         * Paths are read only when leaving via Next, so selections made after that are not seen
         * until the user comes back and presses Next again.
         */
        public void
        pageEventFired (PageEvent evt)
        {
            // Remember the checked paths when leaving the page via Next.
            if ((evt.getID() == PageEvent.PAGE_CLOSING) &&
                (evt.getSource() == ReportWizardDialog.this.getButtonPanel().getButtonByName("NEXT"))) {
                    // getSelectionPaths gives the checked paths as the check-box model stores
                    // them. createTimesheetFromPaths reads only the last node of each path.
                    selectedPaths =
                            tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
                }
        }

        private void
        updateNextButton ()
        {
            if (tree.getCheckBoxTreeSelectionModel().isSelectionEmpty()) {
                fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
            } else {
                fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            }
        }

        /**
         * Builds a root, client, project and task hierarchy that mirrors the timesheet. Each node
         * holds the domain object itself, which createTimesheetFromPaths later reads back through
         * getUserObject.
         */
        private TreeModel
        createTreeModel (Timesheet timesheet)
        {
            /* Construct the data structure to display in the tree
             * from the current timesheet.
             */
            DefaultMutableTreeNode root =
                    new DefaultMutableTreeNode(Messages.getString("ReportWizard.dataSourcePageAllText"));

            // Iteration order from the timesheet and its children is the order nodes are shown in
            // the tree.
            Iterator clientIter = timesheet.clientIterator();

            while (clientIter.hasNext()) {
                Client client = (Client) clientIter.next();
                DefaultMutableTreeNode clientNode =
                        new DefaultMutableTreeNode(client);
                root.add(clientNode);

                Iterator projectIter = client.projectIterator();

                while (projectIter.hasNext()) {
                    Project project = (Project) projectIter.next();
                    DefaultMutableTreeNode projectNode =
                            new DefaultMutableTreeNode(project);
                    clientNode.add(projectNode);

                    Iterator taskIter = project.taskIterator();

                    while (taskIter.hasNext()) {
                        Task task = (Task) taskIter.next();
                        DefaultMutableTreeNode taskNode =
                                new DefaultMutableTreeNode(task);
                        projectNode.add(taskNode);
                    }
                }
            }

            // The model is subclassed so that leaf status depends on the node's type, not on
            // whether it has children. A client or project with no children still shows as an
            // expandable branch, and only tasks are leaves.
            return new DefaultTreeModel(root)
            {
                @Override
                public boolean
                isLeaf (Object node)
                {
                    DefaultMutableTreeNode treeNode =
                            (DefaultMutableTreeNode) node;

                    if (treeNode.getUserObject() instanceof Task) {
                        // If this is a task, then it is a leaf.
                        return true;
                    } else {
                        return false;
                    }
                }
            };
        }
    }

    /**
     * The second page. A preset list either fills and locks the two date fields, or, for Custom,
     * unlocks them for editing. Whatever the fields hold is copied to startTime and endTime when
     * the user presses Next.
     */
    class TimeRangePage extends DefaultWizardPage implements PageListener
    {
        private String CUSTOM =
                Messages.getString("ReportWizard.timeRangePageCustom");
        private String UNLIMITED =
                Messages.getString("ReportWizard.timeRangePageUnlimited");
        private String LAST_MONTH =
                Messages.getString("ReportWizard.timeRangePageLastMonth");
        private String LAST_WEEK =
                Messages.getString("ReportWizard.timeRangePageLastWeek");
        private String YESTERDAY =
                Messages.getString("ReportWizard.timeRangePageYesterday");
        private String THIS_MONTH =
                Messages.getString("ReportWizard.timeRangePageThisMonth");
        private String THIS_WEEK =
                Messages.getString("ReportWizard.timeRangePageThisWeek");
        private String TODAY =
                Messages.getString("ReportWizard.timeRangePageToday");

        /**
         * The array order is the combo order, so Custom is at index 0 and is what the combo shows
         * at first.
         */
        private String[] presetItems = {CUSTOM, UNLIMITED, LAST_MONTH,
                                        LAST_WEEK, YESTERDAY, THIS_MONTH,
                                        THIS_WEEK, TODAY};
        /**
         * The combo compares its items with equals against these message strings. Two presets with
         * the same text would be read as the first one matched in presetComboBox_itemStateChanged.
         */
        private JComboBox presetComboBox = new JComboBox(presetItems);
        private DateComboBox startTimeField = new DateComboBox();
        private DateComboBox endTimeField = new DateComboBox();

        public
        TimeRangePage (String title,
                       String description)
        {
            super(title, description);

            addPageListener(this);
        }

        /**
         * The listener is attached before setSelectedItem below, so the preset handler can run for
         * the initial choice. The default fields cover today, from midnight up to the last
         * millisecond.
         */
        public JComponent
        createWizardContent ()
        {
            presetComboBox.addItemListener(new ItemListener()
                {
                    public void
                    itemStateChanged (ItemEvent e)
                    {
                        presetComboBox_itemStateChanged(e);
                    }
                });

            // The same pattern is used for showing and parsing. If the user has saved no format,
            // it falls back to day/month/year and a 12-hour clock with seconds.
            String dateFormat =
                    preferences.get("option.dateFormat", "dd/MM/yyyy");
            String timeFormat =
                    preferences.get("option.timeFormat", "h:mm:ss a");

            // The start is today's midnight. The end is built from it by adding a day and taking
            // off one millisecond, giving 23:59:59.999 today, so the whole day is inside the
            // range.
            Calendar startCal = Calendar.getInstance();
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            Calendar endCal = (Calendar) startCal.clone();
            endCal.add(Calendar.DATE, 1); // Add a day.
            endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.

            // The None button is hidden, so the user can't clear a field by hand; only the
            // Unlimited preset sets them to no calendar.
            startTimeField.setShowNoneButton(false);
            endTimeField.setShowNoneButton(false);

            startTimeField.setTimeDisplayed(true);
            endTimeField.setTimeDisplayed(true);

            startTimeField.setFormat(new SimpleDateFormat(dateFormat + " " +
                                                          timeFormat));
            startTimeField.setTimeFormat(timeFormat);
            endTimeField.setFormat(new SimpleDateFormat(dateFormat + " " +
                                                        timeFormat));
            endTimeField.setTimeFormat(timeFormat);

            startTimeField.setCalendar(startCal);
            endTimeField.setCalendar(endCal);

            presetComboBox.setSelectedItem(CUSTOM); // Trigger event.

            // On Mac set the date combo boxes to match the preset
            // combo box width.
            if (SwingUtils.IS_OS_MAC) {
                // The size is borrowed from an empty editable JComboBox, so the date fields line
                // up with the preset combo's height and width.
                JComboBox box = new JComboBox();
                box.setEditable(true);
                Dimension preferredSize = box.getPreferredSize();

                startTimeField.setPreferredSize(preferredSize);
                endTimeField.setPreferredSize(preferredSize);
            }


            // Build the panel using the JGoodies FormBuilder:
            FormLayout formlayout =
                    new FormLayout("right:pref, 4dlu, pref:grow", "");
            // The layout has three columns: right-aligned labels, a 4dlu gap, and a growing field
            // column. Each append fills one label and field pair.
            DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
            builder.setBorder(getContentThinBorder());
            builder.append(Messages.getString("ReportWizard.timeRangePagePresetPeriodLabel"),
                           presetComboBox);
            builder.nextLine();
            builder.appendSeparator(Messages.getString("ReportWizard.timeRangePageCustomSeparator"));
            builder.append(Messages.getString("ReportWizard.timeRangePagePeriodStartLabel"),
                           startTimeField);
            builder.nextLine();
            builder.append(Messages.getString("ReportWizard.timeRangePagePeriodEndLabel"),
                           endTimeField);
            builder.nextLine();

            return builder.getPanel();
        }

        /**
         * On this page both Back and Next are enabled.
         */
        public void
        setupWizardButtons ()
        {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
            fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");

            updateNextButton();
        }

        /**
         * Any range is allowed, including none, so Next is always enabled here.
         */
        private void
        updateNextButton ()
        {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        }

        /**
         * The fields' dates are copied only when the user leaves by Next. Going Back from this
         * page keeps the earlier startTime and endTime.
         */
        public void
        pageEventFired (PageEvent evt)
        {
            if ((evt.getID() == PageEvent.PAGE_CLOSING) &&
                (evt.getSource() == ReportWizardDialog.this.getButtonPanel().getButtonByName("NEXT"))) {
                    startTime = startTimeField.getDate();
                    endTime = endTimeField.getDate();
                }
        }

        /**
         * Runs whenever the preset changes. It works out the bounds of the chosen period from
         * local midnight today and writes them into the two date fields, which it also disables.
         */
        protected void
        presetComboBox_itemStateChanged (ItemEvent e)
        {
            // A JComboBox change fires one DESELECTED event for the old item and one SELECTED
            // event for the new one. Skipping DESELECTED makes the work run once per change.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }

            // The cast holds because the combo holds only the String preset labels.
            String item = (String) presetComboBox.getSelectedItem();

            if (item.equals(CUSTOM)) {
                startTimeField.setEnabled(true);
                endTimeField.setEnabled(true);
            } else { // Predefined choice.
                startTimeField.setEnabled(false);
                endTimeField.setEnabled(false);

                // Every preset starts from midnight today. Each branch then moves the start and
                // builds the end from a clone, so the two calendars never share state.
                Calendar startCal = Calendar.getInstance();
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);
                Calendar endCal = null;

                // The end is built from the 1st of this month minus one millisecond, which is the
                // last instant of last month. Only then is the start moved back a month, so it
                // lands on the 1st of last month.
                if (item.equals(LAST_MONTH)) {
                    startCal.set(Calendar.DAY_OF_MONTH, 1);

                    endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.

                    startCal.add(Calendar.MONTH, -1);
                } else if (item.equals(LAST_WEEK)) {
                    // Calendar numbers Sunday as 1 and Monday as 2. On a Wednesday (4) delta is 2,
                    // and the add moves back 2+7=9 days to last week's Monday. On a Sunday (1)
                    // delta is -1+7=6, so it moves back 13 days. The end is seven days later minus
                    // a millisecond: that Sunday at 23:59:59.999.
                    int dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
                    int delta = dayOfWeek - Calendar.MONDAY;

                    // Without this wrap a Sunday would give -1, and the week would start on the
                    // following Monday instead of six days back.
                    if (delta < 0) {
                        delta += 7;
                    }

                    delta *= -1;
                    startCal.add(Calendar.DAY_OF_WEEK, (delta - 7));

                    endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.DATE, 7);
                    endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.
                } else if (item.equals(YESTERDAY)) {
                    endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.

                    startCal.add(Calendar.DATE, -1);
                } else if (item.equals(THIS_MONTH)) {
                    // The start is the 1st of this month at midnight. Adding a month and taking
                    // off a millisecond makes the end the last instant of the month, whatever its
                    // length.
                    startCal.set(Calendar.DAY_OF_MONTH, 1);

                    endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.MONTH, 1);
                    endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.
                } else if (item.equals(THIS_WEEK)) {
                    int dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
                    int delta = dayOfWeek - Calendar.MONDAY;

                    if (delta < 0) {
                        delta += 7;
                    }

                    delta *= -1;
                    // This is the Monday of the current week. On a Monday delta is 0, so the start
                    // stays at today's midnight.
                    startCal.add(Calendar.DAY_OF_WEEK, delta);

                    endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.DATE, 7);
                    endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.
                } else if (item.equals(TODAY)) {
                    // Today covers from midnight to 23:59:59.999, the same range the page sets by
                    // default.
                    endCal = (Calendar) startCal.clone();
                    endCal.add(Calendar.DATE, 1);
                    endCal.add(Calendar.MILLISECOND, -1); // Take away a millisecond.
                } else { // 'Unlimited' chosen
                    // Unlimited clears both fields. Of all the choices, only this one leaves the
                    // fields with no calendar.
                    startCal = null;
                    endCal = null;
                }

                // Each preset branch fills endCal, so the end is non-null here unless Unlimited
                // was chosen.
                startTimeField.setCalendar(startCal);
                endTimeField.setCalendar(endCal);
            }
        }
    }

    /**
     * The last page. It picks the template and output files, the report detail level, the invoice
     * values and whether to open the result. On Finish it builds the report timesheet, renders it
     * and copies any folder that goes with the template. The options are saved only after a report
     * has been written.
     */
    class OutputOptionsPage extends DefaultWizardPage implements PageListener
    {
        /**
         * The engine is created in createWizardContent and initialised at each Finish, after the
         * log property has been set on it.
         */
        private VelocityEngine ve;
        /**
         * The template chooser is a special combo whose file dialog opens in the templates folder
         * beside the jar. The output chooser is a plain combo.
         */
        private FileChooserComboBox templateFileComboBox =
                createTemplateChooserComboBox();
        private FileChooserComboBox outputFileComboBox =
                new FileChooserComboBox();
        private JRadioButton clientsRadioButton =
                SwingUtils.createRadioButton(Messages.getString("ReportWizard.outputOptionsPageIncludeClientsButtonText"));
        private JRadioButton projectsRadioButton =
                SwingUtils.createRadioButton(Messages.getString("ReportWizard.outputOptionsPageIncludeProjectsButtonText"));
        private JRadioButton tasksRadioButton =
                SwingUtils.createRadioButton(Messages.getString("ReportWizard.outputOptionsPageIncludeTasksButtonText"));
        private JRadioButton periodsRadioButton =
                SwingUtils.createRadioButton(Messages.getString("ReportWizard.outputOptionsPageIncludePeriodsButtonText"));
        private JCheckBox openCheckBox =
                SwingUtils.createCheckBox(Messages.getString("ReportWizard.outputOptionsPageOpenCheckBoxText"));
        private JTextField invoiceNumberTextField = new JTextField();
        private DateComboBox invoiceDateComboBox =
                new DateComboBox();
        private DateComboBox invoiceDueDateComboBox =
                new DateComboBox();

        public
        OutputOptionsPage (String title,
                           String description)
        {
            super(title, description);

            addPageListener(this);
        }

        /**
         * On the last page Back is enabled and Next is hidden. The wizard's FINISH button is shown
         * and focused, and its enabled state then depends on updateFinishButton.
         */
        public void
        setupWizardButtons ()
        {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
            fireButtonEvent(ButtonEvent.HIDE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.SHOW_BUTTON, "FINISH");
            fireButtonEvent(ButtonEvent.CHANGE_BUTTON_FOCUS, "FINISH");

            updateFinishButton();
        }

        /**
         * Finish is disabled until both a template and an output file are chosen. It is
         * called from setupWizardButtons and from both combos' listeners, so it tracks every
         * change.
         */
        private void
        updateFinishButton ()
        {
            File templateFile = (File) templateFileComboBox.getSelectedItem();
            File outputFile = (File) outputFileComboBox.getSelectedItem();

            if ((templateFile == null) || (outputFile == null)) {
                fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
            } else {
                fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
            }
        }

        public JComponent
        createWizardContent ()
        {
            // A new engine is created each time the content is built, so properties set below
            // apply to this engine alone.
            ve = new VelocityEngine();

            // On Mac set the file chooser combo boxes to match the preset
            // combo box width.
            if (SwingUtils.IS_OS_MAC) {
                JComboBox box = new JComboBox();
                box.setEditable(true);
                Dimension preferredSize = box.getPreferredSize();

                templateFileComboBox.setPreferredSize(preferredSize);
                outputFileComboBox.setPreferredSize(preferredSize);
            }

            // Picking a template proposes an output file with the same name in the user's home
            // folder. For example, a template named report.html proposes home/report.html. The
            // user can then change it in the output combo.
            templateFileComboBox.addItemListener(new ItemListener()
                {
                    public void
                    itemStateChanged (ItemEvent e)
                    {
                        /* Update the output filename based on the
                         * selected template file.
                         */
                        File templateFile =
                                (File) templateFileComboBox.getSelectedItem();

                        // When the template is cleared, the output choice is kept as it is, and
                        // only the Finish state is checked again.
                        if (templateFile != null) {
                            File outputFile =
                                    new File(System.getProperty("user.home"),
                                                                templateFile.getName());
                            outputFileComboBox.setSelectedItem(outputFile);
                        }

                        updateFinishButton();
                    }
                });

            outputFileComboBox.addItemListener(new ItemListener()
                {
                    public void
                    itemStateChanged (ItemEvent e)
                    {
                        updateFinishButton();
                    }
                });

            openCheckBox.setMnemonic(KeyEvent.VK_O);

            // Preselect the last used report template
            String lastSelection = preferences.get("report.template", null);
            if (lastSelection != null) {
                // This runs after the listener above is attached. Restoring the last template
                // therefore also fills the output file and re-checks Finish.
                templateFileComboBox.setSelectedItem(new File(lastSelection),
                                                     true);
            }

            // Preselect openCheckBox with last value
            boolean openOutput = preferences.getBoolean("report.openOutput",
                                                        true);
            // The option to open the file defaults to checked the first time, when no preference
            // has been stored.
            openCheckBox.setSelected(openOutput);

            // Velocity's log output is routed to its null log system. This must be set before
            // ve.init, which runs when Finish is pressed.
            ve.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS,
                           "org.apache.velocity.runtime.log.NullLogSystem");

            // Build the panel using the JGoodies FormBuilder:
            FormLayout formlayout =
                    new FormLayout("pref, 4dlu, pref:g, 4dlu, pref:g, 4dlu, pref:g",
                                   "");
            DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
            CellConstraints cc = new CellConstraints();

            builder.setBorder(getContentThinBorder());
            // The template and output rows each use one label cell and span 5 columns (field, gap,
            // field, gap, field), so they run the full width.
            builder.append(Messages.getString("ReportWizard.outputOptionsPageTemplateText"),
                           templateFileComboBox,
                           5);
            builder.nextLine();
            builder.append(Messages.getString("ReportWizard.outputOptionsPageOutputFileText"),
                           outputFileComboBox,
                           5);
            builder.nextLine();
            builder.append(" ");
            builder.nextLine();
            // The row is top-aligned so the two side-by-side panels line up at the top even when
            // their heights differ.
            builder.appendRow(new RowSpec("top:p"));
            // The include panel spans 3 columns from the current column. The invoicing panel
            // starts 4 columns further on, skipping the include panel's columns and the gap after
            // them.
            builder.add(createIncludePanel(),
                        cc.xyw(builder.getColumn(),
                               builder.getRow(),
                               3));
            builder.add(createInvoicingPanel(),
                        cc.xyw(builder.getColumn() + 4,
                               builder.getRow(),
                               3));
            builder.nextLine();
            builder.append(" ");
            builder.nextLine();
            builder.append(openCheckBox, 5);

            return builder.getPanel();
        }

        /**
         * The chooser's popup is replaced by a FileChooserPanel whose JFileChooser starts in
         * getDefaultTemplatesDir. When that returns null, the JFileChooser falls back to the
         * user's default folder.
         */
        private FileChooserComboBox
        createTemplateChooserComboBox ()
        {
            return new FileChooserComboBox()
                {
                    public PopupPanel
                    createPopupComponent ()
                    {
                        return new FileChooserPanel()
                                {
                                    protected JFileChooser
                                    createFileChooser ()
                                    {
                                        return new JFileChooser(getDefaultTemplatesDir());
                                    }
                                };
                    }
                };
        }

        /**
         * Finds the templates folder from the first class-path entry that ends in "jar". For
         * example, /opt/app/stopwatch.jar gives /opt/app/templates. If no entry ends in "jar", for
         * instance when running from class folders, it returns null.
         */
        private File
        getDefaultTemplatesDir ()
        {
            /* Get the default 'templates' directory (contained in the
             * same directory as the stopwatch jar file)
             */
            String classPath = System.getProperty("java.class.path");
            StringTokenizer tokenizer =
                    new StringTokenizer(classPath, File.pathSeparator);

            while (tokenizer.hasMoreTokens()) {
                String path = tokenizer.nextToken();

                // The test is on the text "jar" without a dot, and the first entry that matches
                // wins, so the order of the class path decides which jar is used.
                if (path.endsWith("jar")) {
                    File file = new File(path);

                    // On Mac the folder is looked for four levels above the jar instead of beside
                    // it.
                    if (SwingUtils.IS_OS_MAC) {
                        // On Mac OS X, stopwatch is packaged in an app bundle
                        return new File(file.getParentFile().getParentFile().getParentFile().getParentFile(),
                                        "templates");
                    } else {
                        return new File(file.getParentFile(), "templates");
                    }
                }
            }

            return null;
        }

        /**
         * The four options form one ButtonGroup, so exactly one level of detail is chosen. Each
         * level implies the coarser ones; the Finish handler turns the choice into the include
         * flags.
         */
        private JPanel
        createIncludePanel ()
        {
            FormLayout formlayout = new FormLayout("pref:grow", "");
            DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
            builder.setBorder(BorderFactory.createTitledBorder(Messages.getString("ReportWizard.outputOptionsPageIncludeTitleText")));

            builder.append(clientsRadioButton);
            builder.append(projectsRadioButton);
            builder.append(tasksRadioButton);
            builder.append(periodsRadioButton);

            clientsRadioButton.setMnemonic(KeyEvent.VK_I);
            projectsRadioButton.setMnemonic(KeyEvent.VK_J);
            tasksRadioButton.setMnemonic(KeyEvent.VK_T);
            periodsRadioButton.setMnemonic(KeyEvent.VK_E);

            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(clientsRadioButton);
            buttonGroup.add(projectsRadioButton);
            buttonGroup.add(tasksRadioButton);
            buttonGroup.add(periodsRadioButton);

            // Preselect the last used option
            boolean includeClients =
                    preferences.getBoolean("report.includeClients", true);
            // Each button is set from its own saved flag. Since Finish saves all four from one
            // group, at most one flag is true. On a first run only Clients defaults to true.
            clientsRadioButton.setSelected(includeClients);
            boolean includeProjects =
                    preferences.getBoolean("report.includeProjects", false);
            projectsRadioButton.setSelected(includeProjects);
            boolean includeTasks =
                    preferences.getBoolean("report.includeTasks", false);
            tasksRadioButton.setSelected(includeTasks);
            boolean includePeriods =
                    preferences.getBoolean("report.includePeriods", false);
            periodsRadioButton.setSelected(includePeriods);

            JPanel panel = builder.getPanel();
            panel.setOpaque(false);

            return panel;
        }

        private JPanel
        createInvoicingPanel ()
        {
            // Invoice values are passed to the template as they are and are not checked. The
            // invoice number is restored from the last report, while the invoice date always
            // starts as today.
            FormLayout formlayout = new FormLayout("pref, 4dlu, pref:grow", "");
            DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
            builder.setBorder(BorderFactory.createTitledBorder(Messages.getString("ReportWizard.outputOptionsPageInvoicingTitleText")));

            builder.append(Messages.getString("ReportWizard.outputOptionsPageInvoiceNumberLabel"),
                           invoiceNumberTextField);
            builder.append(Messages.getString("ReportWizard.outputOptionsPageInvoiceDateLabel"),
                           invoiceDateComboBox);
            builder.append(Messages.getString("ReportWizard.outputOptionsPageInvoiceDueDateLabel"),
                           invoiceDueDateComboBox);

            invoiceNumberTextField.setText(preferences.get("report.invoiceNumber",
                                                          ""));
            invoiceDateComboBox.setDate(new Date());

            if (SwingUtils.IS_OS_MAC) {
                JComboBox box = new JComboBox();
                box.setEditable(true);
                Dimension preferredSize = box.getPreferredSize();

                invoiceDateComboBox.setPreferredSize(preferredSize);
                invoiceDueDateComboBox.setPreferredSize(preferredSize);
            }

            JPanel panel = builder.getPanel();
            panel.setOpaque(false);

            return panel;
        }

        /**
         * This does the work for Finish. It builds and checks the report timesheet, fills the
         * Velocity context, renders the template into the output file, copies any folder that goes
         * with the template, optionally opens the result and saves the options. Any exception
         * along the way shows the error dialog.
         */
        public void
        pageEventFired (PageEvent evt)
        {
            if ((evt.getID() == PageEvent.PAGE_CLOSING) &&
                (evt.getSource() == ReportWizardDialog.this.getButtonPanel().getButtonByName("FINISH"))) {
                    try {
                        // This reads the selectedPaths, startTime and endTime filled in by the
                        // earlier pages' Next handlers.
                        Timesheet reportTimesheet = getReportTimesheet();

                        /* Raise an error and abort if the template weren't going to
                         * display any data because no matching period times were found.
                         */
                        if (reportTimesheet.getWorkTime() == 0) {
                            // This check runs before any file is opened, so an empty selection or
                            // range leaves the output file untouched. The message reaches the user
                            // through the catch below.
                            throw new Exception(Messages.getString("ReportWizard.outputOptionsPageNoMatchingPeriodsError"));
                        }

                        // The engine is initialised here, after the log property was set when the
                        // page was built; the same engine is initialised again on each Finish.
                        ve.init();

                        /* Create the context and add data objects to it.
                         */
                        VelocityContext context = new VelocityContext();

                        // These tool objects and the data below are the names a template can use,
                        // for example $timesheet and $esc. Renaming a key here breaks any template
                        // that refers to it.
                        context.put("esc", new EscapeTool());
                        context.put("date", new DateTool());
                        context.put("math", new MathTool());
                        context.put("duration", new DurationTool());
                        context.put("cost", new CostTool());
                        context.put("timesheet", reportTimesheet);

                        // The invoice dates come from the combos as they are, so the due date may
                        // be null if none was picked.
                        context.put("invoiceNumber",
                                    invoiceNumberTextField.getText());
                        context.put("invoiceDate",
                                    invoiceDateComboBox.getDate());
                        context.put("invoiceDueDate",
                                    invoiceDueDateComboBox.getDate());

                        // A flag is added only when it is true, so templates must treat a missing
                        // key as false. Choosing Periods sets all three flags, Tasks sets two,
                        // Projects sets one, and Clients sets none.
                        if (projectsRadioButton.isSelected() ||
                            tasksRadioButton.isSelected() ||
                            periodsRadioButton.isSelected()) {
                                context.put("includeProjects", true);
                            }

                        if (tasksRadioButton.isSelected() ||
                            periodsRadioButton.isSelected()) {
                                context.put("includeTasks", true);
                            }

                        if (periodsRadioButton.isSelected()) {
                            context.put("includePeriods", true);
                        }

                        /* Process the template and send the output to the
                         * specified writer.
                         */
                        // Finish is enabled only when both combos hold a file, so neither is null
                        // here.
                        File templateFile =
                                (File) templateFileComboBox.getSelectedItem();
                        File outputFile =
                                (File) outputFileComboBox.getSelectedItem();

                        // FileReader and FileWriter use the platform's default character set, so a
                        // template is read and written in that encoding. evaluate renders the
                        // template text straight from the reader. The string "Stopwatch" is only
                        // the name shown in Velocity errors. Template syntax errors are thrown and
                        // land in the catch below. Both files are closed when rendering ends, so
                        // the output is complete on disk before the file is opened below.
                        try (Reader reader = new FileReader(templateFile);
                             FileWriter writer = new FileWriter(outputFile)) {
                            ve.evaluate(context, writer, "Stopwatch", reader);
                        }

                        /* Check for an associated directory in the template directory,
                         * and copy it over to the same location as the report file
                         * if one exists.
                         */
                        int dotIndex = templateFile.getName().lastIndexOf('.');

                        // Only templates whose name has an extension are checked for a matching
                        // folder. The name without its last extension is used to match, so
                        // report.html looks for "report" or "report_files".
                        if (dotIndex != -1) {
                            String name = templateFile.getName().substring(0, dotIndex);
                            // Every item beside the template is scanned, but only folders are
                            // checked for a match.
                            List<File> fileList = Arrays.asList(templateFile.getParentFile().listFiles());
                            Iterator fileIter = fileList.iterator();

                            while (fileIter.hasNext()) {
                                File file = (File) fileIter.next();

                                // Folder names are compared without regard to case. The folder is
                                // copied under its own name next to the output file, so the
                                // report's relative links to it still work.
                                if (file.isDirectory() &&
                                    (file.getName().equalsIgnoreCase(name) ||
                                     file.getName().equalsIgnoreCase(name + "_files"))) {
                                        FileUtils.copyDirectory(file,
                                                                new File(outputFile.getParentFile(), file.getName()));
                                        // Only the first matching folder is copied, in whatever
                                        // order listFiles returns the items.
                                        break;
                                    }
                            }
                        }

                        // Opening happens only after rendering and copying are done, so the viewer
                        // sees the complete report and its folder.
                        if (openCheckBox.isSelected()) {
                            SwingUtils.openFile(outputFile);
                        }

                        /* Save selections in Preferences
                         */
                        preferences.put("report.template",
                                        templateFile.getAbsolutePath());
                        // Options are saved only when no exception was thrown above, so a failed
                        // run keeps the options of the last run that succeeded.
                        preferences.putBoolean("report.includeClients",
                                               clientsRadioButton.isSelected());
                        preferences.putBoolean("report.includeProjects",
                                               projectsRadioButton.isSelected());
                        preferences.putBoolean("report.includeTasks",
                                               tasksRadioButton.isSelected());
                        preferences.putBoolean("report.includePeriods",
                                               periodsRadioButton.isSelected());
                        preferences.put("report.invoiceNumber",
                                        invoiceNumberTextField.getText());
                        preferences.putBoolean("report.openOutput",
                                               openCheckBox.isSelected());
                    } catch (Exception e) {
                        // The same dialog shows the no-matching-periods message and I/O or
                        // template errors.
                        ExceptionDialog.showDialog(this, e);
                        // This stops the wizard from closing after a failed Finish, so the user
                        // can change options and try again without starting over.
                        setAllowClosing(false);
                    }
                }
        }
    }
}
