package oracle.eclipse.tools.common.util;

public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /**
     * Null-safe equality test: two nulls are equal.
     */
    public static boolean equals( final Object a, final Object b )
    {
        return a == null ? b == null : a.equals( b );
    }
}
