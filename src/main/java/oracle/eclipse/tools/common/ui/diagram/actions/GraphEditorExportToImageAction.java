/*
 * Exports the diagram shown in a GEF graphical viewer to a BMP or JPEG file. run opens a modal
 * dialog that collects a folder, a file name and an image type, validates them as they are edited
 * and builds the full path when OK is pressed. exportToFile then paints the viewer's printable
 * layers into an SWT image sized to the main figure and saves it with an ImageLoader. The last
 * confirmed folder is kept in a static field shared by every instance, so the next dialog, even
 * for another diagram, starts there if that folder still exists.
 */
package oracle.eclipse.tools.common.ui.diagram.actions;

import java.io.File;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Common action to export a diagram (saving it to an image).
 * </p>
 * 
 */
@SuppressWarnings({ "restriction", "null" })
public class GraphEditorExportToImageAction extends Action
{

    // Holds the raw text of the location box from the last confirmed dialog. It is static, so it
    // outlives the action and is shared across all instances, and it stays null until the first
    // export.
    private static String _lastSelectedFolderLocation = null;

    private static final String BMP_EXTENSION = ".bmp";

    private static final String JPG_EXTENSION = ".jpg";

    // This array sets the combo order; index 0, the BMP extension, is the type selected when the
    // dialog opens.
    private static final String[] IMAGE_TYPES = new String[] { BMP_EXTENSION, JPG_EXTENSION };

    private final GraphicalViewer _viewer;

    private final IFigure _mainFigure;

    private final IProject _project;

    private final String _defaultFileName;
    
    // The three input widgets are tagged under this data key with the public names below, so they
    // can be found through getData("name").
    private static final String WIDGET_NAME_KEY = "name";
    
    public static final String WIDGET_NAME_LOCATION_TEXT = "LocationText";
    
    public static final String WIDGET_NAME_FILENAME_TEXT = "FileNameText";
    
    public static final String WIDGET_NAME_IMAGETYPE_COMBO = "ImageTypeCombo";

    /**
     * <p>
     * Constructs new {@code GraphEditorExportToImageAction} object with specified graphical viewer, main figure. The
     * main figure determines the size of the exported image.
     * </p>
     * 
     * @param viewer
     *            graphical viewer.
     * @param mainFigure
     *            main figure (diagram).
     * @param project
     *            optional parameter. Provides project context. Used to navigate to the default location for export
     *            operation.
     * @param defaultFileName
     *            default file name for export operation.
     */
    public GraphEditorExportToImageAction( GraphicalViewer viewer, IFigure mainFigure, IProject project,
            String defaultFileName )
    {
        // Only viewer and mainFigure are required; project and defaultFileName may be null, and
        // both cases are handled when the dialog is built.
        if (viewer == null)
        {
            throw new IllegalArgumentException("viewer cannot be null");
        }
        else if (mainFigure == null)
        {
            throw new IllegalArgumentException("mainFigure cannot be null");
        }
        this._viewer = viewer;

        this._project = project;
        this._mainFigure = mainFigure;
        this._defaultFileName = defaultFileName;

        this.setText(DiagramActionMessages.exportContextMenuText);
        this.setImageDescriptor(CommonUiPlugin.Images.EXPORT_IMAGE.getImageDescriptor());
    }

    /**
     * <p>
     * Runs action.
     * </p>
     */
    public void run()
    {
        SaveAsImageDialog dlg = new SaveAsImageDialog();
        dlg.create();
        // open blocks until the dialog closes, and it returns Window.OK only when okPressed got
        // past the overwrite check and closed the dialog.
        if (dlg.open() == Window.OK)
        {
            // keep track of the selected location for later usage.
            _lastSelectedFolderLocation = dlg._folderLocation;

            // The stored folder is the text as typed, without any separator okPressed may add,
            // whereas the name passed on is the full path; for example, folder /tmp/out and name
            // chart with .jpg selected give /tmp/out/chart.jpg on Unix.
            exportToFile(dlg.getFullyQualifiedFileName());
        }
    }

    // Width and height come from the main figure's bounds, but the content painted is the viewer's
    // printable layers, so any part of those layers beyond that size falls outside the image. The
    // bounds need a positive width and height, because SWT's Image constructor rejects zero or
    // negative sizes, and that exception is thrown before the try block.
    private void exportToFile( String fileName )
    {
        int width = -1;
        int height = -1;

        // get main figure's size (diagram object)
        Rectangle bounds = this._mainFigure.getBounds();
        width = bounds.width;
        height = bounds.height;

        // image of the diagram's size to paint into
        Display display = Display.getDefault();
        Image image = new Image(display, width, height);
        GC graphicContext = new GC(image);

        // we can either create an SWTGraphics or a PrinterGraphics instance
        SWTGraphics graphics = new SWTGraphics(graphicContext);

        // The root edit part is fetched from the edit-part registry by LayerManager.ID and cast,
        // so the viewer's root must implement LayerManager; PRINTABLE_LAYERS then gives the layer
        // stack painted below.
        LayerManager lm = (LayerManager) this._viewer.getEditPartRegistry().get(LayerManager.ID);

        IFigure f = lm.getLayer(LayerConstants.PRINTABLE_LAYERS);

        // call the paint method
        f.paint(graphics);

        // save the graphics output to file
        ImageLoader imageLoader = new ImageLoader();
        // The pixel data is taken from the image before anything is disposed. Disposal then goes
        // graphics, its GC, and finally the image the GC draws on, and only the ImageData array is
        // used afterwards.
        imageLoader.data = new ImageData[] { image.getImageData() };
        graphics.dispose();
        graphicContext.dispose();
        image.dispose();
        imageLoader.logicalScreenWidth = width;
        imageLoader.logicalScreenHeight = height;

        try
        {
            // The extension picks the format. okPressed always ends the name with the extension
            // chosen in the combo, so a typed name chart.jpg with .bmp selected becomes
            // chart.jpg.bmp and is saved as BMP.
            if (fileName.endsWith(JPG_EXTENSION))
            {
                // JPEG output
                imageLoader.save(fileName, SWT.IMAGE_JPEG);
            }
            else if (fileName.endsWith(BMP_EXTENSION))
            {
                // BMP
                imageLoader.save(fileName, SWT.IMAGE_BMP);
            }
            else
            {
                assert false : "Unexpected image format for file: " + fileName;
            }
        }
        catch (Exception x)
        {
            // Any exception from saving, such as a folder that cannot be written, is shown through
            // DialogService with the export failure message instead of propagating.
            DialogService.showErrorDialog(DiagramActionMessages.exportFailureMsg, x);
        }
    }

    /**
     * <p>
     * Export to image preference dialog.
     * </p>
     * 
     */
    private class SaveAsImageDialog extends StatusDialog
    {

        private Button _browseButton;

        private Text _fileNameText;

        private Combo _imageTypeCombo;

        private Text _locationText;

        /**
         * This flag is true once the user has edited the file name, or from the start when a
         * non-empty default name was given. It decides whether an empty name is reported as an
         * error or only as an info status with no message.
         */
        private boolean _hasFilenameBeenModified;

        private String _fileName = null;

        /**
         * okPressed sets this from the location box, and run reads it after the dialog closes.
         */
        private String _folderLocation = null;

        private SaveAsImageDialog()
        {
            super(Display.getDefault().getActiveShell());

            setTitle(DiagramActionMessages.exportShellTitle);
            setHelpAvailable(false);

            // right now set it to modified if the filename was provided
            _hasFilenameBeenModified = (_defaultFileName != null && _defaultFileName.length() != 0);
        }

        @Override
        protected Control createDialogArea( Composite parent )
        {
            // main composite
            Composite parentComposite = new Composite(parent, SWT.NONE);
            // The grid has three columns. The first row holds a label, the location box and the
            // browse button; in the other two rows the text box or combo spans the last two
            // columns.
            GridLayout layout = new GridLayout(3, false);
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
            parentComposite.setLayout(layout);
            parentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            applyDialogFont(parentComposite);

            // location components
            Label label = new Label(parentComposite, SWT.NONE);
            label.setText(DiagramActionMessages.exportLocationLabelText);

            // location text box, 1 column
            _locationText = new Text(parentComposite, SWT.BORDER);
            _locationText.setData(WIDGET_NAME_KEY, WIDGET_NAME_LOCATION_TEXT);
            String location;
            
            // The remembered folder is used only if it still exists on disk; otherwise the
            // project's file-system location is used, and with neither the box starts empty.
            boolean lastLocationExists = false;
            if (_lastSelectedFolderLocation != null) {
                File f = new File(_lastSelectedFolderLocation);
                lastLocationExists = f.exists();
            }
            
            if (_lastSelectedFolderLocation != null && lastLocationExists == true)
            {
                location = _lastSelectedFolderLocation;
            }
            else if (_project != null)
            {
                location = _project.getLocation().toOSString();
            }
            else
            {
                location = "";
            }
            // The text is set before the listener is attached, so filling in the default does not
            // run validate, and the dialog opens with no status shown.
            _locationText.setText(location);
            _locationText.addModifyListener(new ModifyListener()
            {

                public void modifyText(ModifyEvent e)
                {
                    validate();
                }
            });

            // text box will grab all the data
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.widthHint = 260;
            _locationText.setLayoutData(gd);

            // browse button, 1 column
            _browseButton = new Button(parentComposite, SWT.PUSH);
            _browseButton.setText(DiagramActionMessages.exportBrowseButtonText);
            _browseButton.addSelectionListener(new SelectionListener()
            {

                public void widgetSelected(SelectionEvent e)
                {
                    // prompt user for a location
                    DirectoryDialog dd = new DirectoryDialog(getShell());
                    // The directory dialog starts at whatever the location box holds. On cancel,
                    // open returns null and the box is left alone; a chosen folder goes through
                    // setText and so triggers validate through the modify listener.
                    dd.setFilterPath(_locationText.getText());

                    String dir = dd.open();
                    if (dir != null)
                    {
                        _locationText.setText(dir);
                    }
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });

            // filename components
            label = new Label(parentComposite, SWT.NONE);
            label.setText(DiagramActionMessages.fileNameLabelText);

            // filename text box, two columns
            _fileNameText = new Text(parentComposite, SWT.BORDER);
            _fileNameText.setData(WIDGET_NAME_KEY, WIDGET_NAME_FILENAME_TEXT);
            // As with the location box, the default name is set before the listener is added, so
            // it does not count as a user edit.
            _fileNameText.setText(_defaultFileName != null ? _defaultFileName : "");
            _fileNameText.addModifyListener(new ModifyListener()
            {

                public void modifyText(ModifyEvent e)
                {
                    // Any edit, even one that clears the box, marks the name as modified, so from
                    // then on an empty name is an error.
                    _hasFilenameBeenModified = true;
                    validate();
                }
            });
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 2;
            _fileNameText.setLayoutData(gd);

            // image type components
            label = new Label(parentComposite, SWT.NONE);
            label.setText(DiagramActionMessages.imageTypeLabelText);

            // combo containing image types
            _imageTypeCombo = new Combo(parentComposite, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
            _imageTypeCombo.setData(WIDGET_NAME_KEY, WIDGET_NAME_IMAGETYPE_COMBO);
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 2;
            _imageTypeCombo.setLayoutData(gd);

            // add combo items
            for (String imageType : IMAGE_TYPES)
                _imageTypeCombo.add(imageType);
            // The first entry is selected before the listener is added, so this selection does not
            // run validate; with a read-only combo, the listener fires when the user picks another
            // type.
            _imageTypeCombo.select(0);
            _imageTypeCombo.addModifyListener(new ModifyListener()
            {

                public void modifyText(ModifyEvent e)
                {
                    validate();
                }
            });

            return parentComposite;
        }

        /**
         * Checks run in this order and stop at the first problem: empty location, location not
         * existing, empty file name, forbidden characters in the name. An OK status is set only
         * when all of them pass. StatusDialog disables the OK button only for an ERROR status, so
         * the INFO status for an untouched empty name leaves OK enabled.
         */
        protected void validate()
        {
            // make sure location is not empty
            String location = _locationText.getText();
            if (location == null || location.trim().length() == 0)
            {
                IStatus status = new Status(IStatus.ERROR, "oracle.eclipse.tools.common.ui", 0,
                        DiagramActionMessages.locationRequiredMsg, null);
                updateStatus(status);
                return;
            }

            // make sure location exists
            File f = new File(location);
            if (f.exists() == false)
            {
                IStatus status = new Status(IStatus.ERROR, "oracle.eclipse.tools.common.ui", 0,
                        DiagramActionMessages.invalidLocationMsg, null);
                updateStatus(status);
                return;
            }

            // make sure file name is not empty
            String filename = _fileNameText.getText();
            IStatus status = null;
            if (filename == null || filename.trim().length() == 0)
            {
                if (_hasFilenameBeenModified)
                {
                    status = new Status(IStatus.ERROR, "oracle.eclipse.tools.common.ui", 0,
                            DiagramActionMessages.fileNameRequiredMsg, null);
                }
                else
                {
                    status = new Status(IStatus.INFO, "oracle.eclipse.tools.common.ui", 0, "", null);
                }
                updateStatus(status);
                return;
            }

            // make sure file name does not contain invalid characters
            if (hasInvalidChars(filename))
            {
                status = new Status(IStatus.ERROR, "oracle.eclipse.tools.common.ui", 0,
                        DiagramActionMessages.invalidFileNameMsg, null);
                updateStatus(status);
                return;
            }

            // we are ok to proceed
            status = new Status(IStatus.OK, "oracle.eclipse.tools.common.ui", "");
            updateStatus(status);
        }

        /**
         * Builds the full path from folder, separator, name and extension, then asks before
         * overwriting an existing file. Declining keeps the dialog open with focus on the name,
         * and only super.okPressed closes it with Window.OK. Validation is not repeated here.
         */
        protected void okPressed()
        {
            _folderLocation = _locationText.getText();
            StringBuilder sb = new StringBuilder(_folderLocation);

            // A trailing slash or backslash is kept as is; otherwise File.separator is added, so
            // /tmp/out becomes /tmp/out/ on Unix before the name is appended.
            if (_folderLocation.endsWith("/") || _folderLocation.endsWith("\\"))
                ;
            else
            {
                sb.append(File.separator); // add dir separator
            }

            // add filename
            String fn = _fileNameText.getText();
            sb.append(fn);

            // add filename extension if it is not already there
            String ext = _imageTypeCombo.getText();
            // The extension is appended unless the name already ends with the selected one; for
            // example, chart.bmp with .bmp stays chart.bmp, while chart with .jpg becomes
            // chart.jpg.
            if (fn.endsWith(ext))
                ;
            else
                sb.append(ext);

            // This is assigned before the overwrite prompt, so it may hold a path the user then
            // declined; run reads it only after Window.OK.
            _fileName = sb.toString();

            // confirm overwrite existing file
            File f = new File(_fileName);
            if (f.exists())
            {
                boolean okPressed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                        DiagramActionMessages.imageFileExistsTitle, DiagramActionMessages.imageFileExistsMsg);
                if (!okPressed)
                {
                    _fileNameText.setFocus();
                    return;
                }
            }

            super.okPressed();
        }

        public String getFullyQualifiedFileName()
        {
            return _fileName;
        }
    }

    /**
     * <p>
     * A helper method that checks to see if the name has invalid characters.
     * </p>
     * 
     * @param path
     *            the string to check
     * @return <code>true</code> if the path has invalid characters, otherwise <code>false</code>
     */
    public static final boolean hasInvalidChars( String path )
    {
        // Seventeen punctuation characters are rejected; for example, my#diagram returns true and
        // my-diagram_1 returns false. A null path throws a NullPointerException at indexOf.
        char[] invChars = new char[] { '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '<', '>', '?', '~',
                ';' };
        for (int i = 0; i < invChars.length; i++)
        {
            if (path.indexOf(invChars[i]) != -1)
                return true;
        }
        return false;
    }
}
