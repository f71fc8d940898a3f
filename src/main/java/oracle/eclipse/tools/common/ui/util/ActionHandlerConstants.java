package oracle.eclipse.tools.common.ui.util;

/**
 * ActionHandlerConstants - Any registered action handlers done in plugin.xml 
 * should be added to this interface as a constant so that others can reference 
 * them easily.
 *
 */
public interface ActionHandlerConstants
{
    /**
     * Must match the handler id registered in plugin.xml.
     */
    public static final String MANAGED_BEAN_FACTORY_ACTION_HANDLER = "managed.bean.action.handler";
}
