/*
 * Drives the Report wizard end to end against one running frame. A one-time setup fills the
 * frame's timesheet with three billable clients. Each test opens the wizard from the menu bar and
 * ticks tree nodes on the data page. It then sets the time range and output pages through their
 * private fields and presses the wizard's buttons by name. The first test reads the written HTML
 * back as plain text, checks clipped times, costs and totals, then reopens the wizard to see which
 * options it keeps. The second test drives Finish into the error dialog twice and checks that the
 * wizard stays open each time.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.all;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.FileChooserComboBox;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.wizard.WizardDialog;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class ReportWizardTest {

    /** The template as the build ships it beside the jar. */
    private static final File SHIPPED = new File("target/templates/report.html").getAbsoluteFile();
    /**
     * Started once for the class and shared by both tests, along with the data the setup puts into
     * it.
     */
    private static ApplicationFrame frame;

    /** Three clients billed at 60 an hour; Acme's Site project has two tasks, Ads one, Bolt and Cog one. */
    @BeforeClass
    public static void startWithTwoClients() throws Exception {
        frame = AppHarness.start();
        edt(() -> {
            Timesheet sheet = frame.getTimesheet();
            // The task helper always creates a new Task, so Design gets both its periods through
            // this one reference rather than through two calls.
            Task design = task(sheet, "Acme", "Site", "Design");
            // Design runs 9:00-11:00 on 1 March and 9:00-10:00 on 2 March, three hours in all
            // before the range clips it.
            design.addPeriod(period(1, 9, 0, 1, 11, 0));
            design.addPeriod(period(2, 9, 0, 2, 10, 0));
            task(sheet, "Acme", "Site", "Build").addPeriod(period(1, 13, 0, 1, 14, 30));
            task(sheet, "Acme", "Ads", "Print").addPeriod(period(1, 10, 0, 1, 11, 0));
            task(sheet, "Bolt", "App", "Code").addPeriod(period(1, 10, 0, 1, 12, 0));
            // Cog's only period, 6:00-7:00 on 1 March, ends before the custom range used in the
            // first test begins at 10:00.
            task(sheet, "Cog", "Mill", "Grind").addPeriod(period(1, 6, 0, 1, 7, 0));
            return null;
        });
    }

    /**
     * Ticked data, a custom range, a template, Tasks detail and invoice fields give the
     * report; a ticked client whose only period lies outside the range is left out whole.
     */
    @Test
    public void reportWritesTickedDataClippedToRangeWithTotalsAndRemembersOptions() throws Exception {
        WizardDialog wizard = openWizard();
        // Next stays disabled until some data node is ticked.
        assertFalse(button(wizard, "NEXT").isEnabled());
        // Ticks project Site (Build and Design), Bolt's task Code and the client Cog; Acme's Ads
        // project is left unticked.
        tick(wizard, "Site", "Code", "Cog");
        press(wizard, "NEXT");

        // The pages are private fields of the wizard, reached by name through field.
        Object rangePage = field(wizard, "timeRangePage");
        JComboBox preset = field(rangePage, "presetComboBox");
        DateComboBox start = field(rangePage, "startTimeField");
        DateComboBox end = field(rangePage, "endTimeField");
        edt(() -> {
            // A preset other than Custom fills both dates itself and disables them; Yesterday
            // spans 00:00:00.000 to 23:59:59.999, so end minus start is one day less a
            // millisecond.
            preset.setSelectedItem("Yesterday");
            assertFalse(start.isEnabled() || end.isEnabled());
            assertEquals(24 * 3600000L - 1, end.getDate().getTime() - start.getDate().getTime());
            preset.setSelectedItem("Custom");
            assertTrue(start.isEnabled() && end.isEnabled());
            // The range runs from 10:00 on 1 March to 9:30 on 2 March. That cuts Design to
            // 10:00-11:00 plus 9:00-9:30, 1:30 in all, and leaves Build (13:00-14:30) and Code
            // (10:00-12:00) whole.
            start.setDate(date(1, 10, 0));
            end.setDate(date(2, 9, 30));
            return null;
        });
        press(wizard, "NEXT");

        Object outputPage = field(wizard, "outputOptionsPage");
        FileChooserComboBox template = field(outputPage, "templateFileComboBox");
        FileChooserComboBox output = field(outputPage, "outputFileComboBox");
        // Finish stays disabled until a template is chosen.
        assertFalse(button(wizard, "FINISH").isEnabled());
        // Run as from target/stopwatch.jar: the chooser opens target/templates, where the build copies the template.
        String classPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", new File("target/stopwatch.jar").getAbsolutePath());
        try {
            // The combo box's first JButton is the one that opens its file chooser.
            JButton choose = edt(() -> all(template, JButton.class).get(0));
            // Clicked through later rather than edt because the click opens the modal Open dialog,
            // which the next line waits for.
            later(() -> {
                choose.doClick();
                return null;
            });
            JFileChooser chooser = all(dialog("Open"), JFileChooser.class).get(0);
            edt(() -> {
                // The starting folder comes from the jar-relative lookup: target/templates, the
                // parent of SHIPPED.
                assertEquals(SHIPPED.getParentFile(), chooser.getCurrentDirectory());
                chooser.setSelectedFile(SHIPPED);
                chooser.approveSelection();
                return null;
            });
        } finally {
            System.setProperty("java.class.path", classPath);
        }
        // Polled rather than read once, since the approved file reaches the combo box after the
        // chooser closes.
        waitFor(() -> SHIPPED.equals(template.getSelectedItem()));
        // Sets Tasks detail, a due date of 31 March and number INV-7, and clears the open box so
        // the finished report is not opened afterwards.
        File report = edt(() -> {
            ((JRadioButton) field(outputPage, "tasksRadioButton")).setSelected(true);
            ((DateComboBox) field(outputPage, "invoiceDueDateComboBox")).setDate(date(31, 0, 0));
            ((JTextComponent) field(outputPage, "invoiceNumberTextField")).setText("INV-7");
            ((JCheckBox) field(outputPage, "openCheckBox")).setSelected(false);
            return (File) output.getSelectedItem();
        });
        // With no output file chosen, the output defaults to report.html in the user's home
        // folder.
        assertEquals(new File(System.getProperty("user.home"), "report.html"), report);
        press(wizard, "FINISH");
        // Finish closes the wizard; the test waits for that before reading the file.
        AppHarness.closed("Report");

        // Tags and &nbsp; become spaces and runs of whitespace collapse to one, so the asserts
        // match the visible text word by word.
        String text = new String(Files.readAllBytes(report.toPath())).replaceAll("<[^>]*>|&nbsp;", " ")
                .replaceAll("\\s+", " ");
        // The invoice date is today's in the default medium format, and the due date is the one
        // set above.
        assertTrue(text, text.contains("Invoice INV-7 Date: " + medium(new Date()) + " Due: " + medium(date(31, 0, 0))));
        // At 60 an hour, Site is Build 1:30 plus clipped Design 1:30, giving 3:00 and 180.00, and
        // Acme matches it because only Site is ticked. Bolt's Code adds 2:00 and 120.00, for a
        // total of 5:00 and 300.00.
        assertTrue(text, text.contains("Acme 3:00:00 180.00 Site 3:00:00 180.00 Build 1:30:00 90.00 Design 1:30:00 90.00 "
                + "Bolt 2:00:00 120.00 App 2:00:00 120.00 Code 2:00:00 120.00 Total 5:00:00 300.00"));
        // Ads and Print were never ticked. Cog was ticked, but its one period falls outside the
        // range, so neither it nor its project Mill appears.
        assertFalse(text, text.contains("Ads") || text.contains("Print") || text.contains("Cog") || text.contains("Mill"));

        // A fresh wizard must show the template, detail level and invoice number kept from the
        // finished run; ticking any node lets the two presses reach the output page.
        wizard = openWizard();
        tick(wizard, "All");
        press(wizard, "NEXT");
        press(wizard, "NEXT");
        Object page = field(wizard, "outputOptionsPage");
        assertEquals(SHIPPED, ((FileChooserComboBox) field(page, "templateFileComboBox")).getSelectedItem());
        assertTrue(((JRadioButton) field(page, "tasksRadioButton")).isSelected());
        assertEquals("INV-7", ((JTextComponent) field(page, "invoiceNumberTextField")).getText());
        press(wizard, "CANCEL");
        AppHarness.closed("Report");
    }

    /** An empty range and a broken template each show the error dialog and keep the wizard open. */
    @Test
    public void noMatchingPeriodsAndTemplateSyntaxErrorShowErrorAndKeepWizardOpen() throws Exception {
        // The template leaves its #if directive unclosed, so parsing it fails with a message
        // containing Encountered; its parent folders are created first so the write succeeds.
        File broken = new File(System.getProperty("user.home"), "templates/broken.html");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "<p>#if ($timesheet</p>".getBytes());
        WizardDialog wizard = openWizard();
        tick(wizard, "All");
        press(wizard, "NEXT");
        Object rangePage = field(wizard, "timeRangePage");
        // No period lies on 20 or 21 March, so this range matches nothing.
        edt(() -> {
            ((DateComboBox) field(rangePage, "startTimeField")).setDate(date(20, 0, 0));
            ((DateComboBox) field(rangePage, "endTimeField")).setDate(date(21, 0, 0));
            return null;
        });
        press(wizard, "NEXT");
        Object outputPage = field(wizard, "outputOptionsPage");
        edt(() -> {
            ((FileChooserComboBox) field(outputPage, "templateFileComboBox")).setSelectedItem(SHIPPED);
            ((JCheckBox) field(outputPage, "openCheckBox")).setSelected(false);
            return null;
        });
        // Finish shows the error dialog instead of writing a report, and the wizard stays open for
        // the pages to be corrected.
        assertTrue(errorOnFinish(wizard).contains("No periods match"));

        // Back on the range page, Unlimited takes in every period, so the next Finish passes the
        // period check and reaches the broken template.
        press(wizard, "BACK");
        edt(() -> {
            ((JComboBox) field(rangePage, "presetComboBox")).setSelectedItem("Unlimited");
            return null;
        });
        press(wizard, "NEXT");
        edt(() -> {
            ((FileChooserComboBox) field(outputPage, "templateFileComboBox")).setSelectedItem(broken);
            return null;
        });
        assertTrue(errorOnFinish(wizard).contains("Encountered"));
        press(wizard, "CANCEL");
    }

    private static WizardDialog openWizard() throws Exception {
        // Searches every menu of the bar for the item labelled Report...; the click goes through
        // later because it opens the wizard, which is then found by its title.
        JMenuItem item = edt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
                for (JMenuItem m : all(((JMenu) frame.getJMenuBar().getMenu(i)).getPopupMenu(), JMenuItem.class))
                    if ("Report...".equals(m.getText()))
                        return m;
            return null;
        });
        later(() -> {
            item.doClick();
            return null;
        });
        return (WizardDialog) dialog("Report");
    }

    /** Ticks the boxes of the tree nodes with those names, as clicking them does. */
    private static void tick(WizardDialog wizard, String... names) throws Exception {
        // The tree is a private field of the data source page.
        CheckBoxTree tree = field(field(wizard, "dataSourcePage"), "tree");
        edt(() -> {
            // Walks every node, so a name found on several nodes ticks each of them, and a name
            // matching none ticks nothing.
            Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                // Nodes are matched by their toString.
                for (String name : names)
                    if (name.equals(node.toString()))
                        tree.getCheckBoxTreeSelectionModel().addSelectionPath(new TreePath(node.getPath()));
            }
            return null;
        });
    }

    private static JButton button(WizardDialog wizard, String name) throws Exception {
        // Read on the event thread, and may return a disabled button.
        return edt(() -> (JButton) wizard.getButtonPanel().getButtonByName(name));
    }

    private static void press(WizardDialog wizard, String name) throws Exception {
        // Waits until the named button is enabled, since pages enable Next and Finish after their
        // own updates, then clicks it on the event thread.
        JButton button = waitFor(() -> {
            JButton b = (JButton) wizard.getButtonPanel().getButtonByName(name);
            return b.isEnabled() ? b : null;
        });
        edt(() -> {
            button.doClick();
            return null;
        });
    }

    /** Presses Finish, reads the error dialog's text, closes it and checks the wizard stayed open. */
    private static String errorOnFinish(WizardDialog wizard) throws Exception {
        JButton finish = button(wizard, "FINISH");
        // Through later because Finish is expected to open the modal Error dialog, which the next
        // line waits for.
        later(() -> {
            finish.doClick();
            return null;
        });
        JDialog error = dialog("Error");
        String text = edt(() -> {
            // Joins every label's text, one per line, so callers can search it for a phrase.
            StringBuilder all = new StringBuilder();
            for (JLabel label : all(error.getContentPane(), JLabel.class))
                all.append(label.getText()).append('\n');
            return all.toString();
        });
        AppHarness.click(error, "OK");
        AppHarness.closed("Error");
        // Gives the wizard time to close if Finish were going to close it, so the isShowing check
        // means something.
        Thread.sleep(200);
        assertTrue(edt(wizard::isShowing));
        return text;
    }

    /**
     * Finds or creates the client (billable at 60 an hour) and the project by name, but always
     * adds a new task, so two calls with the same names give two tasks.
     */
    private static Task task(Timesheet sheet, String client, String project, String task) {
        Client c = sheet.findClientByName(client);
        if (c == null) {
            c = new Client(client);
            c.setBillable(true);
            c.setHourlyRate(60);
            sheet.addClient(c);
        }
        Project p = c.findProjectByName(project);
        if (p == null) {
            p = new Project(project);
            c.addProject(p);
        }
        Task t = new Task();
        t.setName(task);
        p.addTask(t);
        return t;
    }

    /** A time on day 1, 2, ... of March 2024. */
    private static Date date(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so equal arguments give equal dates; the hour
        // is read in the default time zone.
        cal.clear();
        // For example, date(31, 0, 0) is midnight at the start of 31 March.
        cal.set(2024, Calendar.MARCH, day, hour, minute);
        return cal.getTime();
    }

    private static String medium(Date date) {
        // Formats in the default locale's medium style, to match the dates the first test expects
        // in the invoice header.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    private static Period period(int day1, int h1, int m1, int day2, int h2, int m2) {
        // Both ends are passed in milliseconds.
        return new Period(date(day1, h1, m1).getTime(), date(day2, h2, m2).getTime());
    }
}
