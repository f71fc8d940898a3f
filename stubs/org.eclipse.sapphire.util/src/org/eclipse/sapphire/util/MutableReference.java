/*
 * Stand-in for org.eclipse.sapphire.util.MutableReference of the Eclipse Sapphire project, which no Maven
 * registry serves. It holds one value that can be read and replaced, e.g. from inside a Runnable.
 */

package org.eclipse.sapphire.util;

public final class MutableReference<T>
{
    private T value;

    public MutableReference()
    {
        this( null );
    }

    public MutableReference( final T value )
    {
        this.value = value;
    }

    public T get()
    {
        return this.value;
    }

    public void set( final T value )
    {
        this.value = value;
    }
}
