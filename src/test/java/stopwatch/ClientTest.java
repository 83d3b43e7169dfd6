/*
 * Drives the running application frame through its Client menu, Client dialog and clients table to
 * check how clients are added, edited, renamed and deleted, and what the dialog allows. One frame
 * is started once for the class and shared by every test. Each test first loads its own fresh
 * Timesheet into it, so results do not depend on test order. The static helpers find dialog
 * components by name and change or read them on the event thread through the harness, and
 * ProjectTaskTest reuses them for its own dialogs. Timesheets are built directly from domain
 * objects, then checked both in the model and in the frame's tables.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.menu;
import static stopwatch.AppHarness.select;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.dialog.BannerPanel;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

/** Adding, editing and deleting clients, and the rules of the client dialog and edit. */
public class ClientTest {

    /**
     * One hour in milliseconds, 60 × 60 × 1000, used to make periods exactly an hour long.
     */
    static final long HOUR = 3600000L;
    /**
     * A fixed start instant, parsed by Timestamp.valueOf in the JVM's default time zone; the tests
     * only use it as a base, so only differences from it matter.
     */
    static final long T0 = java.sql.Timestamp.valueOf("2024-03-04 09:00:00").getTime();

    /**
     * Shared by every test in the class; set once in startProgram and never replaced here.
     */
    static ApplicationFrame frame;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    // ---- helpers shared with ProjectTaskTest ----

    static void text(JDialog dialog, String name, String text) throws Exception {
        // Looks up the text component by its name in the dialog, then sets the text on the event
        // thread. Setting replaces the whole content, so a call with "Beta2" after "Beta" leaves
        // just "Beta2".
        JTextComponent c = field(dialog, name);
        edt(() -> {
            c.setText(text);
            return null;
        });
    }

    /** Fills the billing fields of a client, project or task dialog. */
    static void billing(JDialog dialog, boolean billable, double rate, int increment) throws Exception {
        // The rate goes in as a Double through setValue on the formatted field and the increment
        // as an Integer on the spinner; all three values are set in one event-thread step.
        JCheckBox box = field(dialog, "billableCheckBox");
        JFormattedTextField rateField = field(dialog, "hourlyRateTextField");
        JSpinner spinner = field(dialog, "billingIncrementSpinner");
        edt(() -> {
            box.setSelected(billable);
            rateField.setValue(rate);
            spinner.setValue(increment);
            return null;
        });
    }

    static boolean okEnabled(JDialog dialog) throws Exception {
        // Reads the dialog's okAction rather than the OK button, on the event thread, because the
        // dialog switches it on and off as the fields change.
        Action ok = field(dialog, "okAction");
        return edt(ok::isEnabled);
    }

    /** Renames the selected client, project or task through its Edit dialog, then deletes it. */
    static void renameAndDelete(ApplicationFrame frame, String kind, String name) throws Exception {
        // Each step waits with closed before the next menu command, so Delete is only issued once
        // the edit dialog is gone. The same flow serves Client, Project and Task because the menu,
        // item and dialog titles are all built from kind.
        menu(frame, kind, "Edit " + kind + "...");
        JDialog dialog = dialog(kind);
        text(dialog, "nameTextField", name);
        click(dialog, "OK");
        closed(kind);
        menu(frame, kind, "Delete " + kind);
        click(dialog("Delete " + kind), "Yes");
        closed("Delete " + kind);
    }

    /**
     * Trimmed because the comparisons in duplicateClientNameDisablesOk expect the message without
     * surrounding whitespace.
     */
    static String subtitle(JDialog dialog) throws Exception {
        BannerPanel banner = field(dialog, "bannerPanel");
        return edt(banner::getSubtitle).trim();
    }

    /** The value in a column of the row whose first column shows the text, or null if none. */
    static Object cell(JTable table, String text, int column) throws Exception {
        // Rows are scanned on the event thread in view order. String.valueOf turns a null first
        // cell into "null" instead of failing, and the first matching row wins when names repeat.
        return edt(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (String.valueOf(table.getValueAt(i, 0)).equals(text))
                    return table.getValueAt(i, column);
            return null;
        });
    }

    static boolean showing(String title) throws Exception {
        // True as soon as one showing JDialog has exactly this title; hidden dialogs with the same
        // title do not count.
        return edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return true;
            return false;
        });
    }

    static void load(ApplicationFrame frame, Timesheet timesheet) throws Exception {
        // The frame's timesheet is swapped on the event thread, like every other change these
        // tests make to Swing state.
        edt(() -> {
            frame.setTimesheet(timesheet);
            return null;
        });
    }

    static Client client(String name, double rate) {
        // Only the rate is set; billable and increment keep whatever a new Client has.
        Client client = new Client(name);
        client.setHourlyRate(rate);
        return client;
    }

    /** Client > Add stores name, address and billing, and lists and selects the client. */
    @Test
    public void addsClientFromClientMenu() throws Exception {
        // A fresh, empty timesheet, so the added client is the only one.
        load(frame, new Timesheet());
        menu(frame, "Client", "Add Client...");
        JDialog dialog = dialog("Client");
        text(dialog, "nameTextField", "Acme");
        text(dialog, "addressTextArea", "1 Main St");
        // Billable is off, yet the rate 55.5 and increment 15 are still stored, as the asserts
        // below check.
        billing(dialog, false, 55.5, 15);
        click(dialog, "OK");
        closed("Client");

        Client acme = frame.getTimesheet().findClientByName("Acme");
        assertEquals("1 Main St", acme.getAddress());
        assertFalse(acme.isBillable());
        assertEquals(55.5, acme.getHourlyRate(), 0);
        assertEquals(15, acme.getBillingIncrement());
        // The new client must also be the selected row of the clients table.
        assertEquals("Acme", edt(() -> frame.getClientsTable().getValueAt(frame.getClientsTable().getSelectedRow(), 0)));
        // Adding through the dialog marks the timesheet as having unsaved changes.
        assertTrue(frame.getTimesheet().isDirty());
    }

    /** Client > Edit changes the selected client; without projects nothing is asked. */
    @Test
    public void editsClientFromClientMenu() throws Exception {
        Timesheet timesheet = new Timesheet();
        timesheet.addClient(client("Acme", 50));
        load(frame, timesheet);
        select(frame.getClientsTable(), "Acme");
        menu(frame, "Client", "Edit Client...");
        JDialog dialog = dialog("Client");
        // The Edit dialog opens filled with the selected client's current name.
        assertEquals("Acme", edt(((JTextComponent) field(dialog, "nameTextField"))::getText));
        text(dialog, "nameTextField", "Acme Ltd");
        billing(dialog, true, 60, 30);
        click(dialog, "OK");
        closed("Client");

        // No dialog titled "Stopwatch" appears, since the billing question is only asked for a
        // client with projects (see billingChangeAsksWhetherProjectsKeepOldSettings).
        assertFalse(showing("Stopwatch"));
        // The same Client object is changed in place, at index 0 of the loaded timesheet.
        Client client = timesheet.getClient(0);
        assertEquals("Acme Ltd", client.getName());
        assertEquals(60, client.getHourlyRate(), 0);
        assertEquals(30, client.getBillingIncrement());
        assertEquals("Acme Ltd", edt(() -> frame.getClientsTable().getValueAt(0, 0)));
    }

    /** Client > Delete removes the client with its projects, tasks and periods, stopping a timed one. */
    @Test
    public void deletesClientWithItsProjectsTasksAndPeriods() throws Exception {
        Timesheet timesheet = new Timesheet();
        Client acme = client("Acme", 50);
        Project site = new Project("Site");
        Task design = new Task();
        design.setName("Design");
        // One hour long, starting at T0.
        Period period = new Period(T0, T0 + HOUR);
        timesheet.addClient(acme);
        // Beta stays behind to show that only the selected client goes.
        timesheet.addClient(client("Beta", 10));
        acme.addProject(site);
        site.addTask(design);
        design.addPeriod(period);
        load(frame, timesheet);
        select(frame.getClientsTable(), "Acme");
        assertEquals(2, (int) edt(frame.getTimesheetTreeTable()::getRowCount));
        // Design is selected in the projects tree and its timer started, so the delete has a
        // running timer to stop.
        select(frame.getProjectsTreeTable(), "Design");
        menu(frame, "Period", "Start Timer");

        menu(frame, "Client", "Delete Client");
        click(dialog("Delete Client"), "Yes");
        closed("Delete Client");

        assertNull(timesheet.findClientByName("Acme"));
        assertEquals(1, (int) edt(frame.getClientsTable()::getRowCount));
        assertEquals("Beta", edt(() -> frame.getClientsTable().getValueAt(0, 0)));
        assertEquals(0, (int) edt(frame.getTimesheetTreeTable()::getRowCount));
        assertEquals(0, (int) edt(frame.getProjectsTreeTable()::getRowCount));
        // The removed objects are emptied as well as unlisted: their project, task and period
        // counts add up to 0.
        assertEquals(0, acme.getProjectCount() + site.getTaskCount() + design.getPeriodCount());
        // The period's link back to its task is cleared too.
        assertNull(period.getTask());
        // The timer returned by getWipTimer, started above, has stopped.
        assertFalse(edt(frame.getWipTimer()::isRunning));
    }

    // ---- rules ----

    /**
     * A client name must be unique: OK is disabled and the banner explains while the name is taken
     * by another client; the edited client's own name is allowed. Cancel changes nothing.
     */
    @Test
    public void duplicateClientNameDisablesOk() throws Exception {
        Timesheet timesheet = new Timesheet();
        timesheet.addClient(client("Acme", 50));
        timesheet.addClient(client("Beta", 50));
        load(frame, timesheet);

        // Add case: the name of another existing client is refused, and a fresh name is accepted.
        menu(frame, "Client", "Add Client...");
        JDialog dialog = dialog("Client");
        text(dialog, "nameTextField", "Beta");
        assertFalse(okEnabled(dialog));
        // The banner subtitle switches between the error and the normal prompt as the name
        // changes.
        assertEquals("A client with this name already exists.", subtitle(dialog));
        text(dialog, "nameTextField", "Beta2");
        assertTrue(okEnabled(dialog));
        assertEquals("Enter the details of the new client.", subtitle(dialog));
        click(dialog, "Cancel");
        closed("Client");
        // Cancel added nothing: still only Acme and Beta.
        assertEquals(2, timesheet.getClientCount());

        // Edit case: renaming Beta to Acme is refused, but keeping its own name Beta is allowed.
        select(frame.getClientsTable(), "Beta");
        menu(frame, "Client", "Edit Client...");
        dialog = dialog("Client");
        text(dialog, "nameTextField", "Acme");
        assertFalse(okEnabled(dialog));
        text(dialog, "nameTextField", "Beta");
        assertTrue(okEnabled(dialog));
        billing(dialog, true, 99, 5);
        click(dialog, "Cancel");
        closed("Client");
        // Cancel discarded the billing change to rate 99, so Beta still has 50.
        assertEquals(50, timesheet.findClientByName("Beta").getHourlyRate(), 0);
    }

    /** A renamed client can still be deleted from the timesheet and the table. */
    @Test
    public void renamedClientCanBeDeleted() throws Exception {
        Timesheet timesheet = new Timesheet();
        // Acme comes first; after it is renamed to Zed and deleted, the list must be exactly Beta
        // then Cat, and the table must shrink to two rows.
        for (String name : new String[] {"Acme", "Beta", "Cat"})
            timesheet.addClient(client(name, 50));
        load(frame, timesheet);
        select(frame.getClientsTable(), "Acme");
        renameAndDelete(frame, "Client", "Zed");
        assertEquals("[Beta, Cat]", timesheet.getClients().toString());
        assertEquals(2, (int) edt(frame.getClientsTable()::getRowCount));
    }

    /**
     * A billing change of a client with projects asks whether they keep the old settings (reached by
     * double-click): No lets inheriting projects follow the new rate; Yes fixes the old settings on
     * them. Projects with their own settings are left alone either way.
     */
    @Test
    public void billingChangeAsksWhetherProjectsKeepOldSettings() throws Exception {
        Timesheet timesheet = new Timesheet();
        Client acme = client("Acme", 50);
        Project inheriting = new Project("Inheriting");
        Project own = new Project("Own");
        // Own has billable, rate and increment set itself, so it does not take them from the
        // client.
        own.setBillable(true);
        own.setHourlyRate(80.0);
        own.setBillingIncrement(1);
        timesheet.addClient(acme);
        acme.addProject(inheriting);
        acme.addProject(own);
        // Each project gets one task named Work with a single one-hour period.
        for (Project p : new Project[] {inheriting, own}) {
            Task task = new Task();
            task.setName("Work");
            p.addTask(task);
            task.addPeriod(new Period(T0, T0 + HOUR));
        }
        load(frame, timesheet);
        select(frame.getClientsTable(), "Acme");

        // First edit makes the client billable at 60 with increment 1. Answering No leaves
        // Inheriting's billable unset (null), and its tree row shows the new 60.0 in column 2.
        editRateByDoubleClick(60);
        click(dialog("Stopwatch"), "No");
        closed("Stopwatch");
        assertNull(inheriting.getBillable());
        assertEquals(60.0, cell(frame.getProjectsTreeTable(), "Inheriting", 2));

        // Second edit to 70, answered Yes: the client's previous settings (billable, 60) are
        // written onto Inheriting, so its row keeps 60.0 instead of following 70, while Own keeps
        // 80.0.
        editRateByDoubleClick(70);
        click(dialog("Stopwatch"), "Yes");
        closed("Stopwatch");
        assertSame(Boolean.TRUE, inheriting.getBillable());
        assertEquals(60.0, inheriting.getHourlyRate(), 0);
        assertEquals(60.0, cell(frame.getProjectsTreeTable(), "Inheriting", 2));
        assertEquals(80.0, cell(frame.getProjectsTreeTable(), "Own", 2));
        // 140.0 in the client's row equals one hour at 60 plus one hour at 80, so the client's new
        // rate of 70 reaches neither project.
        assertEquals(140.0, edt(() -> frame.getClientsTable().getValueAt(0, 2)));
    }

    /**
     * Double-clicks cell (0,0) of the clients table, which holds Acme as the only client, to open
     * the Client dialog. It then sets the client billable with the given rate and increment 1 and
     * confirms. The caller answers the question dialog that follows.
     */
    private void editRateByDoubleClick(double rate) throws Exception {
        JTable table = frame.getClientsTable();
        later(() -> {
            java.awt.Rectangle r = table.getCellRect(0, 0, true);
            // A MOUSE_CLICKED event with click count 2 and button 1, placed 5 pixels inside the
            // cell, is dispatched straight to the table instead of going through the system event
            // queue.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        JDialog dialog = dialog("Client");
        billing(dialog, true, rate, 1);
        click(dialog, "OK");
        closed("Client");
    }
}
