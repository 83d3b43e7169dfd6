/*
 * Runs the licence import from the Help menu and the About box against a frame that has no valid
 * licence. The import test writes a file that is not a licence and lets FileTest.choose pick it.
 * It then checks the error, the copy and that Save and Export end up disabled.
 */
package stopwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.all;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.later;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** Importing a licence file and the About box, with no valid licence anywhere. */
public class LicenseTest {

    static ApplicationFrame frame;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    /** The chosen file is copied to license.dat, refused, and Save/Export re-check and stay disabled. */
    @Test
    public void importedLicenceIsCopiedRefusedAndRechecked() throws Exception {
        File chosen = FileTest.write("chosen.dat", "not a licence\n");
        JMenuItem save = AppHarness.item(frame, "File", "Save");
        JMenuItem export = AppHarness.item(frame, "File", "Export...");
        // Save and Export are forced on first, so their being off afterwards shows the import
        // checked the licence again.
        edt(() -> {
            save.getAction().setEnabled(true);
            export.getAction().setEnabled(true);
            return null;
        });
        JMenuItem importLicense = AppHarness.item(frame, "Help", "Import License...");
        later(() -> {
            importLicense.doClick();
            return null;
        });
        FileTest.choose(chosen);

        JDialog error = dialog("Error");
        assertEquals("The license file could not be imported.",
                edt(() -> all(error, JOptionPane.class).get(0).getMessage()));
        click(error, "OK");
        closed("Error");
        // The file at Application.licData holds exactly the chosen file's bytes, even though the
        // licence was refused.
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(new File(Application.licData).toPath()));
        // Polled until both are off rather than asserted at once.
        AppHarness.waitFor(() -> !save.isEnabled() && !export.isEnabled());
    }

    /** Help > About shows the version and that the product is unlicensed. */
    @Test
    public void aboutShowsVersionAndUnlicensedState() throws Exception {
        JMenuItem about = AppHarness.item(frame, "Help", "About...");
        later(() -> {
            about.doClick();
            return null;
        });
        JDialog dialog = dialog("About");
        JTextArea licence = field(dialog, "textArea");
        // The licence text is waited for instead of read once; the version is then read from the
        // whole document of the dialog's first text pane.
        AppHarness.waitFor(() -> licence.getText().contains("This product is unlicensed."));
        JTextPane pane = all(dialog, JTextPane.class).get(0);
        String text = edt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
        assertTrue(text, text.contains("version " + Application.version));
        click(dialog, "OK");
        closed("About");
    }
}
