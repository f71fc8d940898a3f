/*
 * Supplies shared image descriptors for overlays, buttons, object icons and a few other pictures,
 * each resolved once when the class loads from a file under images/ in the bundle
 * oracle.eclipse.tools.common.ui. It also turns descriptors into SWT images through one
 * synchronized cache. Callers pick a constant and pass it to createImage, which returns the same
 * Image object on every later call with that descriptor, so all callers share one instance per
 * descriptor.
 */
package oracle.eclipse.tools.common.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * <p>
 * General usage common images.
 * </p>
 */
@SuppressWarnings("nls")
public final class CommonImages
{

    /**
     * The error overlay is a GIF while the warning overlay is a PNG, so each path must match the
     * exact file name and extension inside the bundle.
     */
    public static final ImageDescriptor DESC_OVERLAY_ERROR = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/overlays/error.gif");

    public static final ImageDescriptor DESC_OVERLAY_WARNING = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/overlays/warning.png");

    /**
     * Every button descriptor down to DESC_BUTTON_DYNAMIC_BINDING comes from images/buttons/. Each
     * constant is built once at class initialization and then shared, which is what lets
     * createImage use it as a stable cache key.
     */
    public static final ImageDescriptor DESC_BUTTON_ADD = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/add.png");

    public static final ImageDescriptor DESC_BUTTON_EDIT = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/edit.png");

    public static final ImageDescriptor DESC_BUTTON_DELETE = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/delete.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_UP = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-up.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_DOWN = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-down.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_TO_TOP = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-to-top.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_TO_BOTTOM = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-to-bottom.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_RIGHT = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-right.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_LEFT = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-left.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_ALL_RIGHT = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-all-right.png");

    public static final ImageDescriptor DESC_BUTTON_MOVE_ALL_LEFT = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/move-all-left.png");

    public static final ImageDescriptor DESC_BUTTON_EXPAND_ALL = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/expand-all.png");

    public static final ImageDescriptor DESC_BUTTON_COLLAPSE_ALL = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/collapse-all.png");

    public static final ImageDescriptor DESC_BUTTON_RESTORE_DEFAULTS = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/restore-defaults.png");

    public static final ImageDescriptor DESC_BUTTON_BROWSE = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/browse.png");

    public static final ImageDescriptor DESC_BUTTON_BROWSE_MINI = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/browse-mini.png");

    public static final ImageDescriptor DESC_BUTTON_SELECT_ALL = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/select-all.png");

    public static final ImageDescriptor DESC_BUTTON_DESELECT_ALL = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/deselect-all.png");

    public static final ImageDescriptor DESC_BUTTON_DYNAMIC_BINDING = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/buttons/dynamic-binding.png");

    /**
     * Object descriptors come from images/objects/ and mix PNG and GIF files, so the extension in
     * each path is part of the lookup.
     */
    public static final ImageDescriptor DESC_OBJECT_FILE = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/file.png");

    public static final ImageDescriptor DESC_OBJECT_FOLDER = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/folder.png");

    public static final ImageDescriptor DESC_OBJECT_TIME_ZONE = AbstractUIPlugin.imageDescriptorFromPlugin(
             "oracle.eclipse.tools.common.ui", "images/objects/timeZone.gif");

    public static final ImageDescriptor DESC_OBJECT_PACKAGE = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/package.png");

    public static final ImageDescriptor DESC_OBJECT_STYLE_CLASS_SELECTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/class_selector.gif");

    public static final ImageDescriptor DESC_ELEMENT_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/element_obj.gif");

    public static final ImageDescriptor DESC_ATTRIBUTE_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/attribute_obj.gif");

    public static final ImageDescriptor DESC_WEB_PAGE_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/objects/web-page.png");
    
    /**
     * This is the only descriptor taken from images/diagram/.
     */
    public static final ImageDescriptor DESC_DIAGRAM_REFRESH = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/diagram/refresh.png");

    /**
     * This one sits at the images/ root rather than in a subfolder.
     */
    public static final ImageDescriptor DESC_WIZBAN_ORACLE = AbstractUIPlugin.imageDescriptorFromPlugin(
            "oracle.eclipse.tools.common.ui", "images/wizban-oracle.gif");

    /**
     * Maps each descriptor passed to createImage to the one Image built for it. Entries are never
     * removed here, so an image lives as long as this class. A holder must not dispose an image it
     * got from createImage, because other callers share it.
     */
    private static Map<ImageDescriptor, Image> cache = new HashMap<ImageDescriptor, Image>();

    /**
     * Returns the cached image for the descriptor and builds it on the first request; for example,
     * two calls with DESC_BUTTON_ADD yield the same Image object. A null descriptor misses the map
     * and then throws a NullPointerException at desc.createImage().
     */
    public static Image createImage(final ImageDescriptor desc)
    {
        // Lookup and insert happen under one lock, so two threads asking for the same descriptor
        // at once cannot each build and store their own image.
        synchronized (cache) {
            Image image = cache.get(desc);
            if (image == null) {
                // JFace's no-argument createImage returns a default placeholder image when the
                // data cannot be loaded, and that placeholder is then cached for this descriptor
                // like any other image.
                image = desc.createImage();
                cache.put(desc, image);
            }
            return image;
        }
    }
}
