package stopwatch.util;

public class ObjectUtils
{
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
