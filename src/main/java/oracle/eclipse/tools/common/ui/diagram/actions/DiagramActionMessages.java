/*
 * Holds the localized strings for the diagram zoom, link style, export, print and refresh actions
 * as public static fields, which are filled in once when the class is first used.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Predefined diagram related message string resources.
 * </p>
 * 
 */
@SuppressWarnings("nls")
public class DiagramActionMessages
{

    /**
     * Each field's name is its key in the message bundle, so renaming a field without renaming its
     * key leaves the field unfilled.
     */
    public static String zoomText;

    public static String zoomContextMenuText;

    public static String fitToWindow;

    public static String fitToWindowContextMenu;

    public static String splineLinkText;

    public static String straightLinkText;

    public static String orthogonalLinkText;

    public static String exportText;

    public static String exportContextMenuText;

    public static String printText;

    public static String printContextMenuText;

    public static String refreshText;

    public static String refreshContextMenuText;

    public static String exportLocationLabelText;

    public static String exportBrowseButtonText;

    public static String fileNameLabelText;

    public static String imageTypeLabelText;

    public static String bmpImageTypeLabel;

    public static String jpgImageTypeLabel;

    public static String exportShellTitle;

    public static String fileNameRequiredMsg;

    public static String invalidLocationMsg;

    public static String invalidFileNameMsg;

    public static String exportFailureMsg;

    public static String imageFileExistsTitle;

    public static String imageFileExistsMsg;

    /** Missing location message. */
    public static String locationRequiredMsg;

    public static String printModeDlgTitle;

    public static String printTile;

    public static String printFitPage;

    public static String printFitWidth;

    public static String printFitHeight;
    
    public static String addChildIllegalStateMsg;

    /**
     * NLS.initializeMessages loads the properties bundle named after this class and assigns every
     * field whose key it finds; a field with no matching key gets a missing-message placeholder
     * instead of staying null.
     */
    static
    {
        NLS.initializeMessages(DiagramActionMessages.class.getName(), DiagramActionMessages.class);
    }

}
