/*
 * Configures XStream for timesheet files. The domain classes get short element names, these
 * classes together with TreeSet and Date are explicitly permitted types, and TreeSet uses a plain
 * collection converter.
 */
package stopwatch.util;

import java.util.Date;
import java.util.TreeSet;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class XStreamUtils
{
    /**
     * Creates the XStream instance that reads and writes timesheet files.
     */
    public static XStream createXStreamInstance()
    {
        XStream xstream = new XStream();
        // The aliases set the XML element names, so renaming one changes which elements the files
        // map to these classes.
        xstream.alias("timesheet", Timesheet.class);
        xstream.alias("client", Client.class);
        xstream.alias("project", Project.class);
        xstream.alias("task", Task.class);
        xstream.alias("period", Period.class);
        // Only these classes are added to the permitted types for reading, so a new class stored
        // in a timesheet file has to be listed here.
        xstream.allowTypes(new Class[] { Timesheet.class, Client.class, Project.class, Task.class, Period.class,
                TreeSet.class, Date.class });

        // The default TreeSet converter needs reflective access into java.util
        xstream.registerConverter(new CollectionConverter(xstream.getMapper(), TreeSet.class));

        return xstream;
    }
}
