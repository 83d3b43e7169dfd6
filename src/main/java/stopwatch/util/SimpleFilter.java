/*
 * A file chooser filter that accepts directories and files whose lowercased names end with one of
 * its extensions. It also carries a numeric type and a description, which doubles as its display
 * text.
 */
package stopwatch.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SimpleFilter extends FileFilter
{
    /**
     * Only returned by getType; accept does not use it.
     */
    private short type;
    private String description = null;
    private String[] extensions = null;

    public SimpleFilter(short type, String extension, String description)
    {
        this.type = type;
        this.description = description;
        this.extensions = new String[1];
        // Wraps the single extension in a one-element array, so accept and getExtension handle
        // both constructors alike.
        this.extensions[0] = extension;
    }

    public SimpleFilter(short type, String[] extensions, String description)
    {
        this.type = type;
        this.description = description;
        this.extensions = extensions;
    }

    public short getType()
    {
        return type;
    }

    public String getExtension()
    {
        if (extensions == null)
            return null;

        // Returns the first extension only; an empty array throws here.
        return extensions[0];
    }

    public String[] getExtensions()
    {
        return extensions;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean accept(File f)
    {
        if (f == null)
            return false;

        // Directories always pass so the user can still navigate folders.
        if (f.isDirectory())
            return true;

        for (int i = 0; i < extensions.length; i++)
        {
            // Only the file name is lowercased, so extensions must be given in lower case; they
            // match as plain suffixes, so "xml" would also accept "notexml".
            if (f.getName().toLowerCase().endsWith(extensions[i]))
                return true;
        }

        return false;
    }

    public String toString()
    {
        return getDescription();
    }
}
