/*
 * Stand-in for org.eclipse.jface.util.Assert, which JFace had until 3.x and JFace 4.34 no longer has. GEF 3.2, the
 * only GEF that Maven Central serves, still calls it (ActionRegistry, ZoomManager, GraphicalViewerImpl). This fragment
 * of org.eclipse.jface puts the class back with the members GEF 3.2 calls, so GEF runs unchanged.
 */

package org.eclipse.jface.util;

public final class Assert
{
    private Assert()
    {
    }

    public static void isNotNull( final Object object )
    {
        isNotNull( object, "" ); //$NON-NLS-1$
    }

    public static void isNotNull( final Object object, final String message )
    {
        if( object == null )
        {
            throw new AssertionFailedException( "null argument: " + message ); //$NON-NLS-1$
        }
    }

    public static boolean isTrue( final boolean expression )
    {
        return isTrue( expression, "" ); //$NON-NLS-1$
    }

    public static boolean isTrue( final boolean expression, final String message )
    {
        if( ! expression )
        {
            throw new AssertionFailedException( "assertion failed: " + message ); //$NON-NLS-1$
        }

        return expression;
    }

    private static final class AssertionFailedException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        AssertionFailedException( final String message )
        {
            super( message );
        }
    }
}
