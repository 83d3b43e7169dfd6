/*
 * Holds the key names used in the application's Preferences node, together with default values for
 * the options. The keys fall into four groups: window state, table layouts, report settings and
 * general options. The two minimize-to-tray strings are possible values of the minimizeToTray
 * option, not keys, and the first of them is its default. Application reads windowStateKey and
 * windowVisibleKey at startup to restore the main window.
 */
package stopwatch;

/**
 * Changing any key string orphans whatever was already saved under the old name, so existing
 * values would silently fall back to defaults; for that reason the key names must stay exactly as
 * they are, including the timesheet tree table key. The format defaults are pattern strings: with
 * a comma grouping separator, costFormatDefault renders 1234.5 as 1,234.50, and timeFormatDefault
 * is a 12-hour clock followed by an AM/PM marker.
 */
public class Prefs {

    // ==========================
    // == Application Constants ==
    // ==========================

    /** Preference constant to minimize the main window to the tray on close .*/
    public static final String minimizeToTrayOnClose = "onClose";

    /** Preference constant to minimize the main window to the tray instead of the task bar. */
    public static final String minimizeToTrayInsteadOfTaskBar = "insteadOfTaskBar";

    /** Whether the main application window is visible. */
    public static final String windowVisibleKey = "window.visible";

    /** The current state of the main application window. */
    public static final String windowStateKey = "window.state";

    /** The current selected row on the "clients" table. */
    public static final String clientsTableSelectedRow = "clientsTable.selectedRow";

    /** The users preferences for the clients table. */
    public static final String clientsTablePrefs = "clientsTable.prefs";

    /** The users preferences for the projects tree table. */
    public static final String projectsTreeTablePrefs = "projectsTreeTable.prefs";

    /** The users preferences for the timesheet tree table. */
    public static final String timesheetTreeTablePrefs = "timesheetTreeTableTable.prefs";

    /** The name of the preference that stores the last used report template. */
    public static final String reportTemplateKey = "report.template";

    /** The report "Include Clients" key name. */
    public static final String reportIncludeClientsKey = "report.includeClients";

    /** The report "Include Projects" key name. */
    public static final String reportIncludeProjectsKey = "report.includeProjects";

    /** The report "Include Tasks" key name. */
    public static final String reportIncludeTasksKey = "report.includeTasks";

    /** The report "Include Periods" key name. */
    public static final String reportIncludePeriodsKey = "report.includePeriods";

    /** The report invoice number key name. */
    public static final String reportInvoiceNumberKey = "report.invoiceNumber";

    /** The report "Open Output" key name. */
    public static final String reportOpenOutputKey = "report.openOutput";

    /** The "option.dateFormat" key name. */
    public static final String dateFormatKey = "option.dateFormat";

    /** The "option.timeFormat" key name. */
    public static final String timeFormatKey = "option.timeFormat";

    /** The "option.durationFormat" key name. */
    public static final String durationFormatKey = "option.durationFormat";

    /** The "option.costFormat" key name. */
    public static final String costFormatKey = "option.costFormat";

    /** The "option.createBackup" key name. */
    public static final String createBackupKey = "option.createBackup";

    /** The "option.autoSave" key name. */
    public static final String autoSaveKey = "option.autoSave";

    /** The "option.idleTimeCheck" key name. */
    public static final String idleTimeCheckKey = "option.idleTimeCheck";

    /** The "option.idleTime" key name. */
    public static final String idleTimeKey = "option.idleTime";

    /** The "option.minimizeToTray" key name. */
    public static final String minimizeToTrayKey = "option.minimizeToTray";

    /** The "option.dateFormat" default value. */
    public static final String dateFormatDefault = "dd/MM/yyyy"; //$NON-NLS-1$

    /** The time format default value. */
    public static final String timeFormatDefault = "h:mm:ss a"; //$NON-NLS-1$

    /** The "option.durationFormat" default value. */
    public static final String durationFormatDefault = "h:mm:ss"; //$NON-NLS-1$

    /** The "option.costFormat" default value. */
    public static final String costFormatDefault = "#,##0.00"; //$NON-NLS-1$

    /** The "option.createBackup" default value. */
    public static final boolean createBackupDefault = true;

    /** The "option.autoSave" default value. */
    public static final int autoSaveDefault = 30;

    /** The "option.idleTimeCheck" default value. */
    public static final boolean idleTimeCheckDefault = false;

    /** The "option.idleTime" default value. */
    public static final int idleTimeDefault = 15;

    /** The "option.minimizeToTray" default value. */
    public static final String minimizeToTrayDefault = minimizeToTrayInsteadOfTaskBar;

}
