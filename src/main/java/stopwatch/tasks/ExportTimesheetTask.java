package stopwatch.tasks;

import com.thoughtworks.xstream.XStream;

import foxtrot.Task;

import java.io.File;
import java.io.FileOutputStream;

import stopwatch.domain.Timesheet;
import stopwatch.util.XStreamUtils;

/**
 * Writes the serialized timesheet to the export file. The difference in
 * behaviour between this task and the SaveTimesheetTask is that no data is
 * set by this class on the timesheet object, it is simply saved to file.
 *
 */
public class ExportTimesheetTask extends Task
{
    private Timesheet timesheet;
    private File file;

    public ExportTimesheetTask(Timesheet timesheet, File file)
    {
        this.timesheet = timesheet;
        this.file = file;
    }

    public Object run() throws Exception
    {
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            XStream xstream = XStreamUtils.createXStreamInstance();
            xstream.toXML(timesheet, fos);
        }

        return null;
    }
}
