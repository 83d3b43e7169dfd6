/*
 * Checks a cold start. After clearing state it writes a one-client timesheet with XStream to the
 * data file, launches the program and waits until the clients table shows that client. It then
 * checks the menu names, the title and the three panes.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.Test;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.XStreamUtils;

public class StartTest {

    /** The main window with its menus and panes, loading ~/.stopwatch/data.xml. */
    @Test
    public void startsWithMenusAndPanesAndLoadsTheDataFile() throws Exception {
        AppHarness.clean();
        // After AppHarness.clean the application folder is created again, so the data file can be
        // written there before launch.
        new File(Application.appHome).mkdirs();
        Timesheet timesheet = new Timesheet();
        Client client = new Client("Acme");
        Project project = new Project("Site");
        Task task = new Task();
        task.setName("Design");
        timesheet.addClient(client);
        client.addProject(project);
        project.addTask(task);
        // The first hour after the epoch, giving the Timesheet pane one day row and one period
        // row.
        task.addPeriod(new Period(0, 3600000));
        try (OutputStream out = new FileOutputStream(Application.appData)) {
            XStreamUtils.createXStreamInstance().toXML(timesheet, out);
        }

        ApplicationFrame frame = AppHarness.launch();
        // Polled, so the asserts below run only once the file's client is showing.
        waitFor(() -> frame.getClientsTable().getRowCount() == 1);

        List<String> menus = edt(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
                names.add(((JMenu) frame.getJMenuBar().getMenu(i)).getText());
            return names;
        });
        assertEquals("[File, Client, Project, Task, Period, Tools, Help]", menus.toString());
        assertEquals("Stopwatch", frame.getTitle());
        assertEquals("Acme", edt(() -> frame.getClientsTable().getValueAt(0, 0).toString()));
        assertEquals("Site", edt(() -> frame.getProjectsTreeTable().getValueAt(0, 0).toString()));
        // Two rows: the day the period falls on, and the period under it.
        assertEquals(2, (int) edt(() -> frame.getTimesheetTreeTable().getRowCount()));
    }
}
