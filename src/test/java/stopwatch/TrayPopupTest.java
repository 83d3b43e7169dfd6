package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.select;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import stopwatch.domain.Period;

/**
 * The tray icon's menu. No tray shows here, so its items are driven as the tray would: an
 * ActionEvent to each item's listeners, on the event thread.
 */
public class TrayPopupTest {

    static ApplicationFrame frame;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    /** The menu as text: labels, a submenu's items in brackets, disabled items marked. */
    static String describe(Menu menu) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            text.append(i == 0 ? "" : ", ").append(item.getLabel()).append(item.isEnabled() ? "" : " (off)");
            if (item instanceof Menu)
                text.append('[').append(describe((Menu) item)).append(']');
        }
        return text.toString();
    }

    static String tray() throws Exception {
        return edt(() -> describe(frame.getTrayPopup().getPopupMenu()));
    }

    /** Chooses the item at the path of labels, as a click in the tray menu does. */
    static void choose(String... path) throws Exception {
        edt(() -> {
            fire(path);
            return null;
        });
    }

    /** As choose, for a caller already on the event thread. */
    static void fire(String... path) {
        MenuItem item = frame.getTrayPopup().getPopupMenu();
        for (String label : path)
            for (int i = 0; i < ((Menu) item).getItemCount(); i++)
                if (((Menu) item).getItem(i).getLabel().equals(label)) {
                    item = ((Menu) item).getItem(i);
                    break;
                }
        assertEquals(path[path.length - 1], item.getLabel());
        assertTrue(item.getLabel() + " enabled", item.isEnabled());
        for (ActionListener listener : item.getActionListeners())
            listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    /** Runs the command, enters the name in its dialog (titled as the menu) and clicks OK. */
    static void named(String menu, String item, String name) throws Exception {
        AppHarness.menu(frame, menu, item);
        JDialog dialog = dialog(menu);
        edt(() -> {
            ((JTextField) field(dialog, "nameTextField")).setText(name);
            return null;
        });
        click(dialog, "OK");
        closed(menu);
    }

    /**
     * After adding, renaming, moving and deleting clients, projects and tasks the menu holds
     * the new structure; a task chosen from it, of a client not selected, is timed; choosing it again
     * leaves its period whole, choosing another task times that one instead, and Stop Timer stops it.
     */
    @Test
    public void menuFollowsTheTimesheetAndStartsAndStopsTheTimer() throws Exception {
        assertEquals("Restore, -, Stop Timer (off), -, Exit", tray());
        named("Client", "Add Client...", "Acme");
        named("Project", "Add Project...", "Site");
        named("Task", "Add Task...", "Design");
        named("Project", "Add Project...", "Shop");
        assertEquals("Restore, -, Acme[Shop[], Site[Design]], -, Stop Timer (off), -, Exit", tray());

        select(frame.getProjectsTreeTable(), "Design");
        named("Task", "Edit Task...", "Draw");
        select(frame.getProjectsTreeTable(), "Draw");
        AppHarness.menu(frame, "Task", "Move Task...");
        JDialog move = dialog("Move Task");
        edt(() -> {
            JComboBox projects = AppHarness.all(move, JComboBox.class).get(0);
            for (int i = 0; i < projects.getItemCount(); i++)
                if (projects.getItemAt(i).toString().equals("Shop"))
                    projects.setSelectedIndex(i);
            return null;
        });
        click(move, "OK");
        closed("Move Task");
        select(frame.getProjectsTreeTable(), "Shop");
        named("Task", "Add Task...", "Paint");
        select(frame.getProjectsTreeTable(), "Site");
        AppHarness.menu(frame, "Project", "Delete Project");
        click(dialog("Delete Project"), "Yes");
        closed("Delete Project");
        named("Client", "Edit Client...", "Acme Ltd");
        named("Client", "Add Client...", "Bolt");
        assertEquals("Restore, -, Acme Ltd[Shop[Draw, Paint]], Bolt[], -, Stop Timer (off), -, Exit", tray());

        select(frame.getClientsTable(), "Bolt");
        choose("Acme Ltd", "Shop", "Draw");
        Period running = edt(frame::getCurrentPeriod);
        assertEquals("Draw", running.getTask().getName());
        assertEquals("Acme Ltd", edt(() -> frame.getClientsTable().getValueAt(frame.getClientsTable().getSelectedRow(), 0).toString()));
        JTable timesheet = frame.getTimesheetTreeTable();
        assertEquals(running, edt(() -> timesheet.getValueAt(timesheet.getSelectedRow(), 0)));
        assertTrue(edt(() -> frame.getWipTimer().isRunning()));
        assertEquals("Restore, -, Acme Ltd[Shop[Draw, Paint]], Bolt[], -, Stop Timer, -, Exit", tray());

        choose("Acme Ltd", "Shop", "Draw");
        assertSame(running, edt(frame::getCurrentPeriod));
        assertEquals(1, running.getTask().getPeriodCount());
        choose("Acme Ltd", "Shop", "Paint");
        assertEquals("Paint", edt(frame::getCurrentPeriod).getTask().getName());
        assertEquals(1, running.getTask().getPeriodCount());
        assertTrue(edt(() -> frame.getWipTimer().isRunning()));

        choose("Stop Timer");
        assertFalse(edt(() -> frame.getWipTimer().isRunning() || frame.getCurrentPeriod() != null));

        select(frame.getClientsTable(), "Bolt");
        AppHarness.menu(frame, "Client", "Delete Client");
        click(dialog("Delete Client"), "Yes");
        closed("Delete Client");
        assertEquals("Restore, -, Acme Ltd[Shop[Draw, Paint]], -, Stop Timer (off), -, Exit", tray());
    }

    /** Restore shows the hidden window again; Exit ends the program. */
    @Test
    public void restoreShowsTheWindowAndExitEndsTheProgram() throws Exception {
        edt(() -> {
            frame.setVisible(false);
            return null;
        });
        choose("Restore");
        assertTrue(edt(() -> frame.isShowing()));

        assertEquals(0, FileTest.exitStatus(() -> fire("Exit")));
    }
}
