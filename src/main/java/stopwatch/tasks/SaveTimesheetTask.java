/*
 * A foxtrot task that writes a Timesheet to a file as XStream XML. Before the first save of a
 * timesheet, it copies any existing file to the same path plus "~", if the createBackup preference
 * allows. After writing, it clears the dirty flag.
 */
package stopwatch.tasks;

import com.thoughtworks.xstream.XStream;

import foxtrot.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.Preferences;

import stopwatch.domain.Timesheet;
import stopwatch.util.FileUtils;
import stopwatch.util.XStreamUtils;

public class SaveTimesheetTask extends Task
{
    private Preferences preferences = Preferences.userRoot().node("/stopwatch");
    private Timesheet timesheet;
    private File file;

    public SaveTimesheetTask(Timesheet timesheet, File file)
    {
        this.timesheet = timesheet;
        this.file = file;
    }

    public Object run() throws Exception
    {
        // Defaults to true when the preference has never been set.
        boolean createBackup = preferences.getBoolean("option.createBackup", true);
        if (createBackup && !timesheet.isBackUpCreated() && file.exists())
        {
            FileUtils.copyFile(file.getAbsolutePath(), file.getAbsolutePath() + "~");
            timesheet.setBackUpCreated(true);
        }

        try (FileOutputStream fos = new FileOutputStream(file))
        {
            XStream xstream = XStreamUtils.createXStreamInstance();
            xstream.toXML(timesheet, fos);
        }
        // Reached only if the write succeeded, so an exception leaves the timesheet dirty.
        timesheet.setDirty(false);

        return null;
    }
}
