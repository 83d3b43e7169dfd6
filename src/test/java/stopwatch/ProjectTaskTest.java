/*
 * Checks the Project and Task menus and the totals that the clients table, projects tree and
 * timesheet table show for the selected client. A fresh timesheet is built before every test in
 * the instance fields and loaded into the one program window started for the class, so each test
 * starts from the same Acme and Beta data. Dialogs are filled and read with helpers shared with
 * ClientTest, and tree cells are looked up by their first-column text. Expected costs follow from
 * the periods: Design 1 hour and Build 30 minutes at Acme's 100 an hour, so Site and Acme total
 * 150.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.all;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.menu;
import static stopwatch.AppHarness.select;
import static stopwatch.ClientTest.HOUR;
import static stopwatch.ClientTest.T0;
import static stopwatch.ClientTest.billing;
import static stopwatch.ClientTest.cell;
import static stopwatch.ClientTest.client;
import static stopwatch.ClientTest.load;
import static stopwatch.ClientTest.okEnabled;
import static stopwatch.ClientTest.renameAndDelete;
import static stopwatch.ClientTest.text;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

/** Projects and tasks of the selected client, and the panes' totals. */
public class ProjectTaskTest {

    /**
     * Shared by all tests; the timesheet fields below are rebuilt before each one.
     */
    static ApplicationFrame frame;

    Timesheet timesheet;
    Client acme;
    Project site;
    Project app;
    Task design;
    Task build;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    /**
     * Acme (100/h, billable, 1 min): Site with Design (1 h) and Build (30 min), App without tasks.
     * Beta: Other. Acme is selected.
     */
    @Before
    public void loadTimesheet() throws Exception {
        timesheet = new Timesheet();
        acme = client("Acme", 100);
        site = new Project("Site");
        app = new Project("App");
        design = new Task();
        design.setName("Design");
        build = new Task();
        build.setName("Build");
        Client beta = client("Beta", 10);
        timesheet.addClient(acme);
        timesheet.addClient(beta);
        acme.addProject(site);
        acme.addProject(app);
        beta.addProject(new Project("Other"));
        site.addTask(design);
        site.addTask(build);
        // Design works one hour from T0, Build half an hour from T0 + 2 h, both on the same day,
        // so the timesheet table holds one day row with Design's period first.
        design.addPeriod(new Period(T0, T0 + HOUR));
        build.addPeriod(new Period(T0 + 2 * HOUR, T0 + 2 * HOUR + HOUR / 2));
        load(frame, timesheet);
        select(frame.getClientsTable(), "Acme");
    }

    private JTable tree() {
        return frame.getProjectsTreeTable();
    }

    /**
     * The tree lists projects by name, each followed by its own tasks, so for Acme this gives
     * [App, Site, Build, Design].
     */
    private List<String> treeRows() throws Exception {
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < tree().getRowCount(); i++)
                rows.add(String.valueOf(tree().getValueAt(i, 0)));
            return rows;
        });
    }

    private String selectedTreeRow() throws Exception {
        return edt(() -> String.valueOf(tree().getValueAt(tree().getSelectedRow(), 0)));
    }

    private void override(JDialog dialog, String checkBox) throws Exception {
        JCheckBox box = field(dialog, checkBox);
        edt(() -> {
            box.doClick();
            return null;
        });
    }

    /** Project > Add adds a project, inheriting the client's billing, to the selected client. */
    @Test
    public void addsProjectToSelectedClient() throws Exception {
        menu(frame, "Project", "Add Project...");
        JDialog dialog = dialog("Project");
        text(dialog, "nameTextField", "Docs");
        text(dialog, "descriptionTextArea", "Manual");
        click(dialog, "OK");
        closed("Project");

        Project docs = acme.findProjectByName("Docs");
        assertEquals("Manual", docs.getDescription());
        assertSame(acme, docs.getClient());
        // A null billable flag means the project takes its billing from the client.
        assertNull(docs.getBillable());
        assertTrue(treeRows().contains("Docs"));
        // The added project becomes the selected tree row.
        assertEquals("Docs", selectedTreeRow());
    }

    /** Project > Edit changes the selected project; overriding the rate changes its cost. */
    @Test
    public void editsProject() throws Exception {
        select(tree(), "Site");
        menu(frame, "Project", "Edit Project...");
        JDialog dialog = dialog("Project");
        text(dialog, "descriptionTextArea", "Website");
        override(dialog, "overrideClientSettingsCheckBox");
        billing(dialog, true, 200, 1);
        click(dialog, "OK");
        closed("Project");

        assertEquals("Website", site.getDescription());
        assertEquals(200.0, site.getHourlyRate(), 0);
        // With the override at 200 an hour, Site's 1.5 hours cost 300; Acme's total is also 300
        // since App has no periods.
        assertEquals(300.0, cell(tree(), "Site", 2));
        assertEquals(300.0, edt(() -> frame.getClientsTable().getValueAt(0, 2)));
    }

    /** Project > Delete removes the project with its tasks and their periods, stopping a timed one. */
    @Test
    public void deletesProject() throws Exception {
        select(tree(), "Design");
        // Starting the timer on Design makes the delete below also check that deleting its project
        // stops the timer.
        menu(frame, "Period", "Start Timer");
        select(tree(), "Site");
        menu(frame, "Project", "Delete Project");
        click(dialog("Delete Project"), "Yes");
        closed("Delete Project");

        assertEquals("[App]", treeRows().toString());
        assertNull(acme.findProjectByName("Site"));
        assertEquals(0, design.getPeriodCount() + site.getTaskCount());
        // Site held every period of the timesheet, so the timesheet table is left empty.
        assertEquals(0, (int) edt(frame.getTimesheetTreeTable()::getRowCount));
        assertEquals(0.0, edt(() -> frame.getClientsTable().getValueAt(0, 2)));
        assertFalse(edt(frame.getWipTimer()::isRunning));
    }

    /** Task > Add adds a task to the selected project. */
    @Test
    public void addsTaskToSelectedProject() throws Exception {
        select(tree(), "App");
        menu(frame, "Task", "Add Task...");
        JDialog dialog = dialog("Task");
        text(dialog, "nameTextField", "Test");
        click(dialog, "OK");
        closed("Task");

        assertSame(app, app.findTaskByName("Test").getProject());
        List<String> rows = treeRows();
        // The new task is listed directly under its project.
        assertEquals(rows.indexOf("App") + 1, rows.indexOf("Test"));
        assertEquals("Test", selectedTreeRow());
    }

    /** Task > Edit changes the selected task; overriding the rate changes its cost. */
    @Test
    public void editsTask() throws Exception {
        select(tree(), "Design");
        menu(frame, "Task", "Edit Task...");
        JDialog dialog = dialog("Task");
        text(dialog, "descriptionTextArea", "Mock-ups");
        override(dialog, "overrideProjectSettingsCheckBox");
        billing(dialog, true, 40, 1);
        click(dialog, "OK");
        closed("Task");

        assertEquals("Mock-ups", design.getDescription());
        assertEquals(40.0, cell(tree(), "Design", 2));
        // Design at 40 for 1 hour plus Build at the client's 100 for 30 minutes gives Site 40 + 50
        // = 90.
        assertEquals(90.0, cell(tree(), "Site", 2));
    }

    /** Task > Move offers the client's projects and moves the task with its periods. */
    @Test
    public void movesTaskToAnotherProjectOfItsClient() throws Exception {
        select(tree(), "Design");
        menu(frame, "Task", "Move Task...");
        JDialog dialog = dialog("Move Task");
        // Only Acme's two projects are offered; Beta's Other is not.
        JComboBox<?> combo = all(dialog.getContentPane(), JComboBox.class).get(0);
        assertEquals(2, (int) edt(combo::getItemCount));
        edt(() -> {
            combo.setSelectedItem(app);
            return null;
        });
        click(dialog, "OK");
        closed("Move Task");

        assertSame(app, design.getProject());
        assertEquals("[Build]", site.getTasks().toString());
        assertEquals("[Design]", app.getTasks().toString());
        List<String> rows = treeRows();
        assertEquals(rows.indexOf("App") + 1, rows.indexOf("Design"));
        // Design's hour now counts under App at the client's 100.
        assertEquals(100.0, cell(tree(), "App", 2));
        // Row 0 is the day and row 1 Design's period, the earlier of the two, now under its new
        // path.
        assertEquals("Acme / App / Design", String.valueOf(edt(() -> frame.getTimesheetTreeTable().getValueAt(1, 0))));
    }

    /** Task > Delete removes the task and its periods, stopping the timer on one of them. */
    @Test
    public void deletesTaskWithItsPeriods() throws Exception {
        select(tree(), "Design");
        menu(frame, "Period", "Start Timer");
        menu(frame, "Task", "Delete Task");
        click(dialog("Delete Task"), "Yes");
        closed("Delete Task");

        assertFalse(treeRows().contains("Design"));
        assertEquals("[Build]", site.getTasks().toString());
        assertEquals(0, design.getPeriodCount());
        // The day row and Build's period remain.
        assertEquals(2, (int) edt(frame.getTimesheetTreeTable()::getRowCount));
        // Only Build's half hour at 100 is left in Site.
        assertEquals(50.0, cell(tree(), "Site", 2));
        assertFalse(edt(frame.getWipTimer()::isRunning));
    }

    /**
     * Selecting a client shows its projects and tasks; clients, projects, tasks and days
     * total their work time and cost.
     */
    @Test
    public void panesShowSelectedClientAndTotals() throws Exception {
        assertEquals("[App, Site, Build, Design]", treeRows().toString());
        assertEquals(HOUR, cell(tree(), "Design", 1));
        assertEquals(50.0, cell(tree(), "Build", 2));
        assertEquals(HOUR * 3 / 2, cell(tree(), "Site", 1));
        assertEquals(150.0, cell(tree(), "Site", 2));
        assertEquals(0L, cell(tree(), "App", 1));
        assertEquals(HOUR * 3 / 2, cell(frame.getClientsTable(), "Acme", 1));
        assertEquals(150.0, cell(frame.getClientsTable(), "Acme", 2));
        // T0 falls on 4 March 2024, so that day row holds both periods and totals them.
        assertEquals(HOUR * 3 / 2, cell(frame.getTimesheetTreeTable(), "04/03/2024", 3));
        assertEquals(150.0, cell(frame.getTimesheetTreeTable(), "04/03/2024", 4));

        select(frame.getClientsTable(), "Beta");
        assertEquals("[Other]", treeRows().toString());
    }

    // ---- rules ----

    /** Billing falls back task -> project -> client, in rate, increment and billable flag. */
    @Test
    public void costFallsBackFromTaskToProjectToClient() throws Exception {
        // Acme keeps its rate of 100 but bills in 45-minute steps; Site sets its own rate and flag
        // but no increment, and Build turns billing off for itself.
        acme.setBillingIncrement(45);
        site.setBillable(true);
        site.setHourlyRate(60.0);
        site.setBillingIncrement(null);
        build.setBillable(false);
        Task inherits = new Task();
        inherits.setName("Inherits");
        app.addTask(inherits);
        inherits.addPeriod(new Period(T0, T0 + HOUR / 6));
        // Reloading makes the panes recompute with the changed billing settings.
        load(frame, timesheet);
        select(frame.getClientsTable(), "Acme");

        // Design's 60 minutes are rounded up to 90 (two 45-minute steps) at Site's 60: 1.5 × 60 =
        // 90.
        assertEquals(90.0, cell(tree(), "Design", 2));     // site's rate, client's 45 min increment
        assertEquals(0.0, cell(tree(), "Build", 2));       // task not billable
        // App and Inherits set nothing, so the client's 100 and 45-minute step apply: 10 minutes
        // become 45, 0.75 × 100 = 75.
        assertEquals(75.0, cell(tree(), "Inherits", 2));   // client's rate, 10 min billed as 45
        // 90 + 0 + 75 = 165.
        assertEquals(165.0, cell(frame.getClientsTable(), "Acme", 2));
    }

    /** Project names are unique within the client, task names within the project. */
    @Test
    public void duplicateProjectOrTaskNameDisablesOk() throws Exception {
        menu(frame, "Project", "Add Project...");
        JDialog dialog = dialog("Project");
        // App already belongs to Acme, so the name is refused.
        text(dialog, "nameTextField", "App");
        assertFalse(okEnabled(dialog));
        // Other exists only under Beta, so the name is allowed for Acme.
        text(dialog, "nameTextField", "Other");
        assertTrue(okEnabled(dialog));
        click(dialog, "Cancel");
        closed("Project");
        assertNull(acme.findProjectByName("Other"));

        select(tree(), "Design");
        menu(frame, "Task", "Edit Task...");
        dialog = dialog("Task");
        text(dialog, "nameTextField", "Build");
        assertFalse(okEnabled(dialog));
        // A task keeping its own name does not count as a duplicate.
        text(dialog, "nameTextField", "Design");
        assertTrue(okEnabled(dialog));
        click(dialog, "Cancel");
        closed("Task");
    }

    /** A renamed task can still be deleted from its project, and a renamed project from its client. */
    @Test
    public void renamedTaskCanBeDeleted() throws Exception {
        select(tree(), "Build");
        // Renames Build to Zeta and then deletes it, checking that the rename does not stop the
        // task from being removed from its project.
        renameAndDelete(frame, "Task", "Zeta");
        assertEquals("[Design]", site.getTasks().toString());
        assertNull(build.getProject());

        select(tree(), "App");
        renameAndDelete(frame, "Project", "Zoo");
        // Only Site and its remaining task are left once App, renamed Zoo, is deleted.
        assertEquals("[Site, Design]", treeRows().toString());
        assertNull(acme.findProjectByName("Zoo"));
    }

    /** Answering No or cancelling leaves projects and tasks as they were. */
    @Test
    public void refusedDeletesAndCancelledMovesChangeNothing() throws Exception {
        select(tree(), "Site");
        menu(frame, "Project", "Delete Project");
        click(dialog("Delete Project"), "No");
        closed("Delete Project");
        select(tree(), "Design");
        menu(frame, "Task", "Delete Task");
        click(dialog("Delete Task"), "No");
        closed("Delete Task");
        menu(frame, "Task", "Move Task...");
        click(dialog("Move Task"), "Cancel");
        closed("Move Task");

        // Tree rows, the task's project and its period are all unchanged after No and Cancel.
        assertEquals("[App, Site, Build, Design]", treeRows().toString());
        assertSame(site, design.getProject());
        assertEquals(1, design.getPeriodCount());
    }
}
