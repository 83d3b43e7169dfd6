/*
 * Builds the main window and wires it to the timesheet data. The window holds menus, a toolbar,
 * three dockable views (a sortable clients table, a projects tree table and a timesheet tree
 * table), a status bar and, on Windows, a tray icon. setTimesheet pushes one Timesheet into the
 * three table models and the tray popup. Selecting a client row then hands that client to the
 * projects model, and the actions, each built with this frame, listen to the tables' selection
 * models. The constructor must create the tables and trayPopup before its final setTimesheet call,
 * which also restarts the save and idle timers; StatusEvent and RepaintEvent arrive through the
 * EventBus at onEvent.
 */
package stopwatch;

import static stopwatch.util.JideUtils.createToolBarButton;
import static stopwatch.util.SwingUtils.IS_JAVA_6_OR_LATER;
import static stopwatch.util.SwingUtils.IS_OS_MAC;
import static stopwatch.util.SwingUtils.IS_OS_WINDOWS;
import static stopwatch.util.SwingUtils.createMenuItem;
import static stopwatch.util.SwingUtils.createScrollPane;

import com.jidesoft.docking.DefaultDockableHolder;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.simplericity.macify.eawt.DefaultApplication;

import stopwatch.actions.AboutAction;
import stopwatch.actions.AddClientAction;
import stopwatch.actions.AddPeriodAction;
import stopwatch.actions.AddProjectAction;
import stopwatch.actions.AddTaskAction;
import stopwatch.actions.DeleteClientAction;
import stopwatch.actions.DeletePeriodAction;
import stopwatch.actions.DeleteProjectAction;
import stopwatch.actions.DeleteTaskAction;
import stopwatch.actions.EditClientAction;
import stopwatch.actions.EditPeriodAction;
import stopwatch.actions.EditProjectAction;
import stopwatch.actions.EditTaskAction;
import stopwatch.actions.ExitAction;
import stopwatch.actions.ExportAction;
import stopwatch.actions.IdleTimerAction;
import stopwatch.actions.ImportAction;
import stopwatch.actions.ImportLicenseAction;
import stopwatch.actions.MovePeriodAction;
import stopwatch.actions.MoveTaskAction;
import stopwatch.actions.OptionsAction;
import stopwatch.actions.ReportAction;
import stopwatch.actions.RestoreAction;
import stopwatch.actions.SaveAction;
import stopwatch.actions.SaveTimerAction;
import stopwatch.actions.StartWipTimerAction;
import stopwatch.actions.StopWipTimerAction;
import stopwatch.actions.WipTimerAction;
import stopwatch.domain.Period;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.RepaintEvent;
import stopwatch.eventbus.StatusEvent;
import stopwatch.icons.IconResources;

public class ApplicationFrame extends DefaultDockableHolder implements EventSubscriber {
    /**
     * Passed to the docking manager's setVersion just before loadLayoutData, so the layout data
     * being loaded is tied to this number.
     */
    private static final short LAYOUT_VERSION = 1;
    private LabelStatusBarItem labelStatusBarItem = new LabelStatusBarItem();
    /**
     * Called from a field initializer, before the constructor body runs; this works because the
     * factory method reads no other field of the frame.
     */
    private ProgressStatusBarItem progressStatusBarItem = createProgressStatusBarItem();
    /**
     * Field initializers run in textual order before the constructor body, so every action
     * receives a frame whose tables and timesheet are still null; an action that called
     * getTimesheet or a table getter from its own constructor would get null.
     */
    private SaveAction saveAction = new SaveAction(this);
    private ImportAction importAction = new ImportAction(this);
    private ExportAction exportAction = new ExportAction(this);
    private ExitAction exitAction = new ExitAction(this);
    private AddClientAction addClientAction = new AddClientAction(this);
    private EditClientAction editClientAction = new EditClientAction(this);
    private DeleteClientAction deleteClientAction = new DeleteClientAction(this);
    private AddProjectAction addProjectAction = new AddProjectAction(this);
    private EditProjectAction editProjectAction = new EditProjectAction(this);
    private DeleteProjectAction deleteProjectAction = new DeleteProjectAction(this);
    private AddTaskAction addTaskAction = new AddTaskAction(this);
    private EditTaskAction editTaskAction = new EditTaskAction(this);
    private DeleteTaskAction deleteTaskAction = new DeleteTaskAction(this);
    private MoveTaskAction moveTaskAction = new MoveTaskAction(this);
    private AddPeriodAction addPeriodAction = new AddPeriodAction(this);
    private EditPeriodAction editPeriodAction = new EditPeriodAction(this);
    private DeletePeriodAction deletePeriodAction = new DeletePeriodAction(this);
    private MovePeriodAction movePeriodAction = new MovePeriodAction(this);
    private SaveTimerAction saveTimerAction = new SaveTimerAction(this);
    private StartWipTimerAction startWipTimerAction = new StartWipTimerAction(this);
    private StopWipTimerAction stopWipTimerAction = new StopWipTimerAction(this);
    private WipTimerAction wipTimerAction = new WipTimerAction(this);
    private IdleTimerAction idleTimerAction = new IdleTimerAction(this);
    private ReportAction reportAction = new ReportAction(this);
    private OptionsAction optionsAction = new OptionsAction(this);
    private ImportLicenseAction importLicenseAction = new ImportLicenseAction(this);
    private AboutAction aboutAction = new AboutAction(this);
    /**
     * Stays null until the constructor's closing setTimesheet call; the clients selection listener
     * dereferences it, so no client row may be selected before that call.
     */
    private Timesheet timesheet = null;
    /**
     * The three models are created once and kept for the frame's lifetime; setTimesheet and the
     * client selection listener swap the data inside them rather than replacing the models.
     */
    private ClientsTableModel clientsTableModel = new ClientsTableModel();
    private ProjectsTreeTableModel projectsTreeTableModel = new ProjectsTreeTableModel(null);
    private TimesheetTreeTableModel timesheetTreeTableModel = new TimesheetTreeTableModel(null);
    private SortableTable clientsTable;
    private TreeTable projectsTreeTable;
    private TreeTable timesheetTreeTable;
    /**
     * One instance renders both the start and end columns of the timesheet, so a single setPattern
     * call reformats both.
     */
    private TimeRenderer timeRenderer = new TimeRenderer();
    private DurationRenderer durationRenderer = new DurationRenderer();
    /**
     * Absolute node under the user root that holds the options, saved table preferences and the
     * last selected client row.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch");
    /**
     * The preference is in seconds and Timer wants milliseconds, so an option.autoSave of 120
     * gives a 120000 ms period firing saveTimerAction; preferences must be initialized above this
     * line for the lookup to work.
     */
    private Timer saveTimer = new Timer(preferences.getInt("option.autoSave", Prefs.autoSaveDefault) * 1000, saveTimerAction);
    /**
     * Both timers tick once a second; setTimesheet restarts idleTimer, while wipTimer is not
     * started in this class and is handed out through getWipTimer.
     */
    private Timer wipTimer = new Timer(1000, wipTimerAction);
    private Timer idleTimer = new Timer(1000, idleTimerAction);
    private Period currentPeriod;
    /**
     * trayPopup is created on every platform, but trayIcon is assigned only on Windows with Java 6
     * or later and stays null elsewhere.
     */
    private TrayPopup trayPopup;
    private TrayIcon trayIcon;

    /**
     * Default constructor
     */
    public ApplicationFrame() {
        // set title
        setTitle("Stopwatch");

        // set icon
        ImageIcon icon = (ImageIcon) IconResources.getIcon("stopwatch_48.png");
        // The cast assumes the icon resource is an ImageIcon; any other Icon type would throw
        // ClassCastException here.
        setIconImage(icon.getImage());

        // prevent default window close, we handle this ourselves
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // set the main menu
        setJMenuBar(createMenuBar());

        // setup docking manager
        getDockingManager().setProfileKey("stopwatch");
        // layoutAvailable is read before loading starts, so it reflects whether a saved "default"
        // layout existed; it later decides whether to centre the window.
        getDockingManager().setUsePref(false);
        boolean layoutAvailable = getDockingManager().isLayoutAvailable("default");
        // Frames are added between beginLoadLayoutData and loadLayoutData so the loaded layout can
        // place them by their keys.
        getDockingManager().beginLoadLayoutData();
        getDockingManager().getWorkspace().setAcceptDockableFrame(true);
        getDockingManager().setHidable(false);
        getDockingManager().setEasyTabDock(true);
        getDockingManager().setDoubleClickAction(1);
        getDockingManager().setInitSplitPriority(0);

        // add dockable frames
        getDockingManager().addFrame(createClientsFrame());
        getDockingManager().addFrame(createProjectsFrame());
        getDockingManager().addFrame(createTimesheetFrame());

        // load initial layout
        getDockingManager().setShowInitial(false);
        getDockingManager().setVersion(LAYOUT_VERSION);
        getDockingManager().loadLayoutData();

        // add toolbar
        Component toolBar = createToolBar();
        // The toolbar and status bar are added around the docking workspace after the layout has
        // been loaded.
        add(toolBar, BorderLayout.NORTH);

        // setup statusbar
        TimeStatusBarItem timeStatusBarItem = new TimeStatusBarItem();
        // The clock shows hours and minutes with an AM/PM marker, for example "3:07 PM".
        timeStatusBarItem.setTextFormat(new SimpleDateFormat("h:mm a"));
        StatusBar statusBar = new StatusBar();
        // The label takes the leftover width, while the progress item keeps its fixed 100-pixel
        // preferred width from createProgressStatusBarItem.
        statusBar.add(labelStatusBarItem, "vary");
        statusBar.add(timeStatusBarItem, "flexible");
        statusBar.add(progressStatusBarItem, "fix");
        add(statusBar, BorderLayout.SOUTH);

        // if no saved layout, centre the window
        if (!layoutAvailable && !IS_OS_MAC) {
            JideSwingUtilities.centerWindow(this);
        }

        // add window listener
        addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e) {
                ApplicationFrame.this.this_windowIconified(e);
            }

            public void windowClosing(WindowEvent e) {
                ApplicationFrame.this.this_windowClosing(e);
            }
        });

        // register for OS X application events
        if (IS_OS_MAC) {
            // On macOS the application listener gets a reference to this frame, and the system
            // preferences menu item is disabled.
            OSXListener osxListener = new OSXListener();
            osxListener.setApplicationFrame(this);
            DefaultApplication osxApp = new DefaultApplication();
            osxApp.setEnabledPreferencesMenu(false);
            osxApp.addApplicationListener(osxListener);
        }

        // initialise tray popup
        trayPopup = new TrayPopup();
        trayPopup.setApplicationFrame(this);

        // add tray popup if we are in windows
        if (IS_JAVA_6_OR_LATER && IS_OS_WINDOWS) {
            trayIcon = new TrayIcon(((ImageIcon) IconResources.getIcon("stopwatch_16.png")).getImage());
            trayIcon.setImageAutoSize(true);
            trayIcon.setToolTip("Stopwatch");
            // The tray icon's action event runs RestoreAction, while its right-click menu is the
            // same popup menu that TrayPopup builds.
            trayIcon.addActionListener(new RestoreAction(this));
            trayIcon.setPopupMenu(trayPopup.getPopupMenu());
            try {
                // If the tray is unavailable, AWTException is printed and startup continues;
                // trayIcon then stays non-null but is not shown in the tray.
                SystemTray.getSystemTray().add(trayIcon);
            } catch (AWTException e) {
                e.printStackTrace();
            }
        }

        // subscribe to Application Events
        EventBus.subscribe(StatusEvent.class, this);
        EventBus.subscribe(RepaintEvent.class, this);

        // start with an empty timesheet
        setTimesheet(new Timesheet());
    }

    /**
     * Menus appear left to right in the order they are added here.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createFileMenu());
        menuBar.add(createClientMenu());
        menuBar.add(createProjectMenu());
        menuBar.add(createTaskMenu());
        menuBar.add(createPeriodMenu());
        menuBar.add(createToolsMenu());
        menuBar.add(createHelpMenu());
        return menuBar;
    }

    private JMenu createHelpMenu() {
        JMenu helpMenu = new JideMenu(Messages.getString("ApplicationFrame.helpMenuText"));
        helpMenu.setMnemonic('H');

        // create help contents lookup
        try {
            // The contents item is added before the help set loads, so if HelpSetException is
            // thrown it stays in the menu with no listener attached.
            JMenuItem contentsMenuItem = new JMenuItem(Messages.getString("ApplicationFrame.helpContentsMenuItemText"));
            contentsMenuItem.setMnemonic('C');
            contentsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            helpMenu.add(contentsMenuItem);

            // The help set is looked up by resource name on the classpath through Application's
            // class loader.
            ClassLoader cl = Application.class.getClassLoader();
            URL hsURL = HelpSet.findHelpSet(cl, "helpset.hs");
            HelpSet hs = new HelpSet(null, hsURL);
            hs.setTitle("Stopwatch");
            HelpBroker hb = hs.createHelpBroker("presentation");
            // Registers the help key on this frame so that it opens the "Introduction" topic, and
            // the contents item also carries an F1 accelerator.
            hb.enableHelpKey(this, "Introduction", null);
            contentsMenuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
        } catch (HelpSetException e) {
            e.printStackTrace();
        }

        helpMenu.add(createMenuItem(importLicenseAction));
        helpMenu.add(createMenuItem(aboutAction));
        return helpMenu;
    }

    private JMenu createToolsMenu() {
        JMenu toolsMenu = new JideMenu(Messages.getString("ApplicationFrame.toolsMenuText"));
        // Uses 'O' for its mnemonic because 'T' is already taken by the Task menu.
        toolsMenu.setMnemonic('O');
        toolsMenu.add(createMenuItem(reportAction));
        toolsMenu.add(createMenuItem(optionsAction));
        return toolsMenu;
    }

    private JMenu createPeriodMenu() {
        JMenu periodMenu = new JideMenu(Messages.getString("ApplicationFrame.periodMenuText"));
        // Uses 'E' for its mnemonic because 'P' and 'T' are already taken by the Project and Task
        // menus.
        periodMenu.setMnemonic('E');
        periodMenu.add(createMenuItem(addPeriodAction));
        periodMenu.add(createMenuItem(editPeriodAction));
        periodMenu.add(createMenuItem(movePeriodAction));
        periodMenu.add(createMenuItem(deletePeriodAction));
        periodMenu.addSeparator();
        // The separator sets the two timer actions apart from the edit actions.
        periodMenu.add(createMenuItem(startWipTimerAction));
        periodMenu.add(createMenuItem(stopWipTimerAction));
        return periodMenu;
    }

    private JMenu createTaskMenu() {
        JMenu taskMenu = new JideMenu(Messages.getString("ApplicationFrame.taskMenuText"));
        taskMenu.setMnemonic('T');
        taskMenu.add(createMenuItem(addTaskAction));
        taskMenu.add(createMenuItem(editTaskAction));
        taskMenu.add(createMenuItem(moveTaskAction));
        taskMenu.add(createMenuItem(deleteTaskAction));
        return taskMenu;
    }

    private JMenu createProjectMenu() {
        JMenu projectMenu = new JideMenu(Messages.getString("ApplicationFrame.projectMenuText"));
        projectMenu.setMnemonic('P');
        projectMenu.add(createMenuItem(addProjectAction));
        projectMenu.add(createMenuItem(editProjectAction));
        projectMenu.add(createMenuItem(deleteProjectAction));
        return projectMenu;
    }

    private JMenu createClientMenu() {
        JMenu clientMenu = new JideMenu(Messages.getString("ApplicationFrame.clientMenuText"));
        clientMenu.setMnemonic('C');
        clientMenu.add(createMenuItem(addClientAction));
        clientMenu.add(createMenuItem(editClientAction));
        clientMenu.add(createMenuItem(deleteClientAction));
        return clientMenu;
    }

    private JMenu createFileMenu() {
        JMenu fileMenu = new JideMenu(Messages.getString("ApplicationFrame.fileMenuText"));
        fileMenu.setMnemonic('F');
        fileMenu.add(createMenuItem(saveAction));
        fileMenu.addSeparator();
        fileMenu.add(createMenuItem(importAction));
        fileMenu.add(createMenuItem(exportAction));
        fileMenu.addSeparator();
        fileMenu.add(createMenuItem(exitAction));
        return fileMenu;
    }

    private Component createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        // The toolbar buttons receive the same action instances as the menu items and popups, so
        // each command has one object behind all its controls.
        toolBar.add(createToolBarButton(saveAction));
        toolBar.add(createToolBarButton(addProjectAction));
        toolBar.add(createToolBarButton(addTaskAction));
        toolBar.add(createToolBarButton(addPeriodAction));
        toolBar.addSeparator();
        toolBar.add(createToolBarButton(startWipTimerAction));
        toolBar.add(createToolBarButton(stopWipTimerAction));
        return toolBar;
    }

    private DockableFrame createClientsFrame() {
        // draw table and models
        clientsTable = createSortableTable(clientsTableModel);
        clientsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        clientsTable.setAutoResizeMode(100);
        clientsTable.getColumnModel().getColumn(ClientsTableModel.WORK_TIME_COL).setCellRenderer(new DurationRenderer());
        clientsTable.getColumnModel().getColumn(ClientsTableModel.COST_COL).setCellRenderer(new CostRenderer());
        clientsTable.getColumnModel().getColumn(ClientsTableModel.NAME_COL).setPreferredWidth(100);
        clientsTable.getColumnModel().getColumn(ClientsTableModel.WORK_TIME_COL).setPreferredWidth(75);
        clientsTable.getColumnModel().getColumn(ClientsTableModel.COST_COL).setPreferredWidth(75);
        // The saved column preferences are applied after the default widths, so a stored layout
        // overrides the 100/75/75 defaults.
        String pref = preferences.get("clientsTable.prefs", null);
        if (pref != null) {
            TableUtils.setTablePreferenceByName(clientsTable, pref);
        }
        // These actions are notified of every selection change in the clients table.
        clientsTable.getSelectionModel().addListSelectionListener(editClientAction);
        clientsTable.getSelectionModel().addListSelectionListener(deleteClientAction);
        clientsTable.getSelectionModel().addListSelectionListener(addProjectAction);

        // add listener for selection
        clientsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // should work with whole row, but we are in SINGLE Mode
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // set selected row as preference
                int row = clientsTable.getSelectedRow();
                // Stores the view index, which is -1 when the selection is cleared; setTimesheet
                // later ignores negative or out-of-range values.
                preferences.putInt("clientsTable.selectedRow", row);
                if (row == -1) {
                    projectsTreeTableModel.setClient(null);
                } else {
                    // The table is sortable, so the view index must be mapped back to the model:
                    // with three clients sorted in reverse, view row 0 maps to model row 2, which
                    // is the index the timesheet expects.
                    int actualRow = TableModelWrapperUtils.getActualRowAt(clientsTable.getModel(), row);
                    // If the newly selected client equals the one already shown, the projects
                    // model is left untouched and is not reloaded.
                    if (timesheet.getClient(actualRow).equals(projectsTreeTableModel.getClient())) {
                        return;
                    }
                    projectsTreeTableModel.setClient(timesheet.getClient(actualRow));
                }
            }
        });

        // add popupmenu
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(createMenuItem(addClientAction));
        popupMenu.add(createMenuItem(editClientAction));
        popupMenu.add(createMenuItem(deleteClientAction));
        clientsTable.add(popupMenu);

        // add listener for double click and popup
        clientsTable.addMouseListener(new MouseAdapter() {
            // A double-click runs the edit action with a null event, without checking whether the
            // action is enabled.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editClientAction.actionPerformed(null);
                }
            }

            // Both press and release are checked because the popup trigger fires on press on some
            // platforms and on release on others. The row under the pointer is selected first so
            // that the menu's actions apply to it, and a click below the last row (index -1) keeps
            // the current selection.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = clientsTable.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        clientsTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = clientsTable.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        clientsTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // create dockable frame
        DockableFrame frame = new DockableFrame("clients");
        frame.setTitle(Messages.getString("ApplicationFrame.clientsFrameTitleText"));
        frame.setTabTitle(Messages.getString("ApplicationFrame.clientsFrameTitleText"));
        frame.setSideTitle(Messages.getString("ApplicationFrame.clientsFrameTitleText"));
        frame.setInitMode(4);
        frame.setInitSide(8);
        frame.setInitIndex(1);
        frame.setPreferredSize(new Dimension(200, 200));
        frame.add(createScrollPane(clientsTable));
        return frame;
    }

    private DockableFrame createProjectsFrame() {
        // draw table and models
        projectsTreeTable = createTreeTable(projectsTreeTableModel);
        projectsTreeTable.setShowGrid(false);
        projectsTreeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectsTreeTable.setAutoResizeMode(100);
        projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.WORK_TIME_COL).setCellRenderer(new DurationRenderer());
        projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.COST_COL).setCellRenderer(new CostRenderer());
        projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.NODE_COL).setPreferredWidth(100);
        projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.WORK_TIME_COL).setPreferredWidth(75);
        projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.COST_COL).setPreferredWidth(75);
        // The saved preferences are applied after the default widths, so they take precedence over
        // them.
        String pref = preferences.get("projectsTreeTable.prefs", null);
        if (pref != null) {
            TableUtils.setTablePreferenceByName(projectsTreeTable, pref);
        }
        // Project, task, timer and period actions all follow this table's selection, since a row
        // here can be a project or a task node.
        projectsTreeTable.getSelectionModel().addListSelectionListener(editProjectAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(deleteProjectAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(addTaskAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(editTaskAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(deleteTaskAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(moveTaskAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(startWipTimerAction);
        projectsTreeTable.getSelectionModel().addListSelectionListener(addPeriodAction);

        // add popupmenu
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(createMenuItem(addProjectAction));
        popupMenu.add(createMenuItem(editProjectAction));
        popupMenu.add(createMenuItem(deleteProjectAction));
        popupMenu.addSeparator();
        popupMenu.add(createMenuItem(addTaskAction));
        popupMenu.add(createMenuItem(editTaskAction));
        popupMenu.add(createMenuItem(moveTaskAction));
        popupMenu.add(createMenuItem(deleteTaskAction));
        popupMenu.addSeparator();
        popupMenu.add(createMenuItem(addPeriodAction));
        popupMenu.add(createMenuItem(startWipTimerAction));
        projectsTreeTable.add(popupMenu);

        // add listener for double click and popup
        projectsTreeTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The double-click edits only when editTaskAction reports itself enabled, so a
                // double-click on a row where it is disabled does nothing.
                if (e.getClickCount() == 2 && editTaskAction.isEnabled()) {
                    editTaskAction.actionPerformed(null);
                }
            }

            // Same press/release popup handling as in the clients table: the row under the pointer
            // is selected first, and -1 keeps the current selection.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = projectsTreeTable.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        projectsTreeTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = projectsTreeTable.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        projectsTreeTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // create dockable frame
        DockableFrame frame = new DockableFrame("projects");
        frame.setTitle(Messages.getString("ApplicationFrame.projectsFrameTitleText"));
        frame.setTabTitle(Messages.getString("ApplicationFrame.projectsFrameTitleText"));
        frame.setSideTitle(Messages.getString("ApplicationFrame.projectsFrameTitleText"));
        frame.setInitMode(4);
        frame.setInitSide(8);
        frame.setInitIndex(2);
        frame.setPreferredSize(new Dimension(200, 400));
        frame.add(createScrollPane(projectsTreeTable));
        return frame;
    }

    private DockableFrame createTimesheetFrame() {
        timesheetTreeTable = createTreeTable(timesheetTreeTableModel);
        timesheetTreeTable.setShowGrid(false);
        // Sorting is turned off for this view, so its rows keep the order the model gives them.
        timesheetTreeTable.setSortable(false);
        // Multiple intervals may be selected here, unlike the single-selection clients and
        // projects views.
        timesheetTreeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        timesheetTreeTable.setAutoResizeMode(100);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.NODE_COL).setPreferredWidth(200);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.START_COL).setPreferredWidth(70);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.END_COL).setPreferredWidth(70);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.WORK_TIME_COL).setPreferredWidth(70);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.COST_COL).setPreferredWidth(70);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.DESCRIPTION_COL).setPreferredWidth(200);
        // Both time columns share timeRenderer, and the duration column uses the shared
        // durationRenderer field, so updateWithPreferences can reformat them through these fields.
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.START_COL).setCellRenderer(timeRenderer);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.END_COL).setCellRenderer(timeRenderer);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.WORK_TIME_COL).setCellRenderer(durationRenderer);
        timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.COST_COL).setCellRenderer(new CostRenderer());
        // Reads the column preferences under the key spelled exactly as stored,
        // "timesheetTreeTableTable.prefs".
        String pref = preferences.get("timesheetTreeTableTable.prefs", null);
        if (pref != null) {
            TableUtils.setTablePreferenceByName(timesheetTreeTable, pref);
        }
        timesheetTreeTable.getSelectionModel().addListSelectionListener(editPeriodAction);
        timesheetTreeTable.getSelectionModel().addListSelectionListener(deletePeriodAction);
        timesheetTreeTable.getSelectionModel().addListSelectionListener(movePeriodAction);
        // Formats are read from preferences with defaults, for example "h:mm:ss a", which renders
        // a time as "9:05:30 AM"; updateWithPreferences repeats these two calls when the options
        // change.
        timesheetTreeTableModel.setDayFormatPattern(preferences.get("option.dateFormat", "dd/MM/yyyy"));
        timeRenderer.setPattern(preferences.get("option.timeFormat", "h:mm:ss a"));

        // add popupmenu
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(createMenuItem(addPeriodAction));
        popupMenu.add(createMenuItem(editPeriodAction));
        popupMenu.add(createMenuItem(movePeriodAction));
        popupMenu.add(createMenuItem(deletePeriodAction));
        timesheetTreeTable.add(popupMenu);

        // add listener for double click and popup
        timesheetTreeTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Editing on double-click happens only when editPeriodAction is enabled.
                if (e.getClickCount() == 2 && editPeriodAction.isEnabled()) {
                    editPeriodAction.actionPerformed(null);
                }
            }

            // The same press/release popup pattern as the other two views, so right-clicking a
            // period row selects only that row before the menu opens.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = timesheetTreeTable.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        timesheetTreeTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = timesheetTreeTable.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        timesheetTreeTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // create dockable frame
        DockableFrame frame = new DockableFrame("timesheet");
        frame.setTitle(Messages.getString("ApplicationFrame.timesheetFrameTitleText"));
        frame.setTabTitle(Messages.getString("ApplicationFrame.timesheetFrameTitleText"));
        frame.setSideTitle(Messages.getString("ApplicationFrame.timesheetFrameTitleText"));
        frame.setInitMode(4);
        frame.setInitSide(16);
        frame.setInitIndex(1);
        frame.add(createScrollPane(timesheetTreeTable));
        return frame;
    }

    /**
     * Pins the preferred width at 100 pixels whatever the item's content, while keeping the height
     * the status bar computes.
     */
    private ProgressStatusBarItem createProgressStatusBarItem() {
        return new ProgressStatusBarItem() {
            public Dimension getPreferredSize() {
                return new Dimension(100, super.getPreferredSize().height);
            }
        };
    }

    /**
     * Returns true only inside a viewport taller than the rows, so the table is stretched to the
     * viewport's height: three 16-pixel rows (48 px) in a 300-pixel viewport give true and a
     * 300-pixel table. Once the rows outgrow the viewport it returns false and scrolling takes
     * over.
     */
    private SortableTable createSortableTable(TableModel model) {
        return new SortableTable(model) {
            public boolean getScrollableTracksViewportHeight() {
                return getParent() instanceof JViewport
                        && getPreferredSize().height < getParent().getHeight();
            }
        };
    }

    /**
     * Same viewport-filling rule as createSortableTable, applied to the tree tables.
     */
    private TreeTable createTreeTable(TableModel model) {
        return new TreeTable(model) {
            public boolean getScrollableTracksViewportHeight() {
                return getParent() instanceof JViewport
                        && getPreferredSize().height < getParent().getHeight();
            }
        };
    }

    /**
     * On Windows with Java 6+, when option.minimizeToTray is "insteadOfTaskBar" or unset,
     * minimizing hides the frame, so it can only be brought back through the tray icon's
     * RestoreAction.
     */
    public void this_windowIconified(WindowEvent e) {
        if (IS_JAVA_6_OR_LATER && IS_OS_WINDOWS
                && preferences.get("option.minimizeToTray", "insteadOfTaskBar").equals("insteadOfTaskBar")) {
            setVisible(false);
        }
    }

    /**
     * On Windows with Java 6+, an option value of "insteadOfTaskBar" (or an unset option) makes
     * closing run exitAction, and any other value only hides the window. On every other platform,
     * closing always runs exitAction.
     */
    public void this_windowClosing(WindowEvent e) {
        if (IS_JAVA_6_OR_LATER && IS_OS_WINDOWS) {
            if (preferences.get("option.minimizeToTray", "insteadOfTaskBar").equals("insteadOfTaskBar")) {
                exitAction.actionPerformed(null);
            } else {
                setVisible(false);
            }
        } else {
            exitAction.actionPerformed(null);
        }
    }

    /**
     * Re-applies the options after they change, reading the same keys and defaults as the
     * constructor.
     */
    public void updateWithPreferences() {
        // update formats
        timeRenderer.setPattern(preferences.get("option.timeFormat", "h:mm:ss a"));
        timesheetTreeTableModel.setDayFormatPattern(preferences.get("option.dateFormat", "dd/MM/yyyy"));
        // refresh is needed so that rows already on screen are redrawn with the new day pattern.
        timesheetTreeTableModel.refresh();

        // reset autosave
        saveTimer.setDelay(preferences.getInt("option.autoSave", Prefs.autoSaveDefault) * 1000);
        saveTimer.setInitialDelay(saveTimer.getDelay());
        saveTimer.restart();
    }

    /**
     * The frame only holds wipTimer and does not start it; callers start and stop it through this
     * reference.
     */
    public Timer getWipTimer() {
        return wipTimer;
    }

    public Timesheet getTimesheet() {
        return timesheet;
    }

    /**
     * Replaces the data shown everywhere with one timesheet, then restores the client selection
     * and restarts the timers. Projects start empty and are refilled when the restored selection
     * fires the clients listener.
     */
    public void setTimesheet(Timesheet timesheet) {
        this.timesheet = timesheet;
        clientsTableModel.setTimesheet(timesheet);
        projectsTreeTableModel.setClient(null);
        timesheetTreeTableModel.setTimesheet(timesheet);
        trayPopup.setTimesheet(timesheet);
        // Defaults to row 0 when nothing is stored, so the first client is selected on first use.
        int row = preferences.getInt("clientsTable.selectedRow", 0);
        // A stored row outside the current table is ignored: with a stored 5 and only three
        // clients, no row is selected and the projects view stays empty.
        if (clientsTable.getRowCount() > 0 && row >= 0 && row < clientsTable.getRowCount()) {
            // Selecting the row fires the clients selection listener. Because the projects client
            // was just set to null, the equality check fails and the selected client is loaded
            // into the projects model.
            clientsTable.setRowSelectionInterval(row, row);
        }
        // Selects the last flattened row and then clears the selection, so the timesheet view ends
        // with no rows selected.
        if (timesheetTreeTable.getRowCount() > 0) {
            List flattenedRows = timesheetTreeTableModel.getRows(true);
            timesheetTreeTable.setSelectedRow((Row) flattenedRows.get(flattenedRows.size() - 1));
            timesheetTreeTable.clearSelection();
        }
        // Timer.restart starts a stopped timer too, so this is also what first starts autosave and
        // idle checking after the constructor.
        saveTimer.restart();
        idleTimer.restart();
    }

    public StartWipTimerAction getStartTimerAction() {
        return startWipTimerAction;
    }

    public StopWipTimerAction getStopTimerAction() {
        return stopWipTimerAction;
    }

    /**
     * Only this getter and setter touch the field in this class; other code stores and reads the
     * current period through them.
     */
    public Period getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(Period currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public SortableTable getClientsTable() {
        return clientsTable;
    }

    public ClientsTableModel getClientsTableModel() {
        return clientsTableModel;
    }

    public TreeTable getProjectsTreeTable() {
        return projectsTreeTable;
    }

    public ProjectsTreeTableModel getProjectsTreeTableModel() {
        return projectsTreeTableModel;
    }

    public TreeTable getTimesheetTreeTable() {
        return timesheetTreeTable;
    }

    public TimesheetTreeTableModel getTimesheetTreeTableModel() {
        return timesheetTreeTableModel;
    }

    public AboutAction getAboutAction() {
        return aboutAction;
    }

    public OptionsAction getOptionsAction() {
        return optionsAction;
    }

    public ExitAction getExitAction() {
        return exitAction;
    }

    /**
     * Returns null on platforms other than Windows with Java 6+, and callers must check for that.
     */
    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    public TrayPopup getTrayPopup() {
        return trayPopup;
    }

    /**
     * Receives both subscribed event types. The two checks are independent, so an event that
     * matched both types would run both branches.
     */
    public void onEvent(Object event) {
        if (event instanceof StatusEvent) {
            StatusEvent statusEvent = ((StatusEvent) event);
            // A null or empty status resets the bar to "Ready" with the progress cleared. Any
            // other text, such as "Saving", shows that text with an indeterminate progress bar
            // until a later empty status resets it.
            if (statusEvent.getStatus() == null || statusEvent.getStatus().length() == 0) {
                labelStatusBarItem.setText("Ready");
                progressStatusBarItem.setProgress(0);
                progressStatusBarItem.setIndeterminate(false);
            } else {
                labelStatusBarItem.setText(statusEvent.getStatus());
                progressStatusBarItem.setProgress(1);
                progressStatusBarItem.setIndeterminate(true);
            }
        }

        // A RepaintEvent repaints the whole frame, so every view picks up model changes made
        // elsewhere.
        if (event instanceof RepaintEvent) {
            repaint();
        }
    }
}
