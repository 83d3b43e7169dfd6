package stopwatch.util;

public class Base64
{
    /**
     * Decodes base-64 data, which may be broken into lines.
     */
    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
