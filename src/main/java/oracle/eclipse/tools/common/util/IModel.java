package oracle.eclipse.tools.common.util;

/**
 * A model made of named properties that notifies listeners when a property changes.
 */
public interface IModel
{
    public interface IListener
    {
        public void propertyChanged( String property, Object oldValue, Object newValue );
    }

    /**
     * Adds a listener notified of changes to any property.
     */
    public void addListener( IListener listener );

    /**
     * Adds a listener notified of changes to the given properties; an empty array means all properties.
     */
    public void addListener( IListener listener, String[] properties );

    public void removeListener( IListener listener );

    public Object getProperty( String property );

    public void setProperty( String property, Object value );
}
