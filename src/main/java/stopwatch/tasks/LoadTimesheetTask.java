/*
 * A foxtrot task that parses an XML file with the shared XStream setup and returns the resulting
 * Timesheet. The stream closes when run ends, even on failure.
 */
package stopwatch.tasks;

import com.thoughtworks.xstream.XStream;

import foxtrot.Task;

import java.io.File;
import java.io.FileInputStream;

import stopwatch.domain.Timesheet;
import stopwatch.util.XStreamUtils;

public class LoadTimesheetTask extends Task
{
    private File file;

    public LoadTimesheetTask(File file)
    {
        this.file = file;
    }

    public Object run() throws Exception
    {
        try (FileInputStream fis = new FileInputStream(file))
        {
            XStream xstream = XStreamUtils.createXStreamInstance();
            // The cast throws ClassCastException if the XML root is not a Timesheet.
            return (Timesheet)xstream.fromXML(fis);
        }
    }
}
