/*
 * Static helpers that copy one file with a FileChannel transfer, or copy a whole tree by recursing
 * into each entry. Missing target directories are created on the way.
 */
package stopwatch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils
{
    public static void copyFile(String sourceName, String destName) throws IOException
    {
        File sourceFile = new File(sourceName);
        File destFile = new File(destName);
        copyFile(sourceFile, destFile);
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException
    {
        // The destination is created or truncated before the copy starts, and both streams close
        // even on failure.
        try (FileInputStream sourceStream = new FileInputStream(sourceFile);
             FileOutputStream destStream = new FileOutputStream(destFile))
        {
            FileChannel source = sourceStream.getChannel();
            source.transferTo(0, sourceFile.length(), destStream.getChannel());
        }
    }

    /**
     * Recursive copy of directory.
     */
    public static void copyDirectory(File sourcePath, File destPath) throws IOException
    {
        // A non-directory source falls through to copyFile, so a plain file can be passed too.
        if (sourcePath.isDirectory())
        {
            if (!destPath.exists())
                destPath.mkdir();

            String[] files = sourcePath.list();
            for (int i = 0; i < files.length; i++)
                copyDirectory(new File(sourcePath, files[i]), new File(destPath, files[i]));
        }
        else
            copyFile(sourcePath, destPath);
    }
}
