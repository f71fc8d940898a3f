package oracle.eclipse.tools.common.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * Central place for fonts. Do not dispose these fonts, they are managed by the FontRegistry.
 *
 */
public class FontUtil
{
    /**
     * Returns the font used by Eclipse for bolding dialog texts.
     */
    public static Font getBold()
    {
        // Derived from the dialog font, so it follows the user's dialog font setting.
        return JFaceResources.getFontRegistry().getBold( JFaceResources.DIALOG_FONT );
    }

    /**
     * Returns the font used by Eclipse for italicizing dialog texts.
     */
    public static Font getItalic()
    {
        return JFaceResources.getFontRegistry().getItalic( JFaceResources.DIALOG_FONT );
    }

    /**
     * Returns the font used by Eclipse for banners.
     */
    public static Font getBanner()
    {
        // Also owned by the JFace registry; callers must not dispose it.
        return JFaceResources.getBannerFont();
    }
}
