/*
 * Lets an object add its own items to a JFace context menu.
 */
package oracle.eclipse.tools.common.ui.diagram.model;

import org.eclipse.jface.action.IMenuManager;

public interface IMenuProvider
{
	/**
	 * Fill context menu items
	 */
	public void buildContextMenu(IMenuManager manager);
}
