package oracle.eclipse.tools.common.ui.widgets;

import oracle.eclipse.tools.common.util.IModel;

/**
 * An interface encapsulating behavior for binding widgets to models in support
 * of creating compound widgets that can be bound to models.
 */
public interface IModelBindingWidget
{
    /**
     * Binds the receiver to a model property.
     * 
     * @param model
     *            the bean containing the property to which to bind the widget
     * @param property
     *            the name of the property which should be used for binding
     */
    public void bind( final IModel model, final String property );
}
