package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;
import oracle.eclipse.tools.common.ui.systemresources.ColorKey;
import oracle.eclipse.tools.common.ui.systemresources.CursorKey;
import oracle.eclipse.tools.common.ui.systemresources.FontKey;
import oracle.eclipse.tools.common.ui.util.FontUtil;
import oracle.eclipse.tools.common.ui.util.ImageCache;
import oracle.eclipse.tools.common.ui.util.ImageUtil;
import oracle.eclipse.tools.common.ui.util.LinkConstants;
import oracle.eclipse.tools.common.ui.util.SquiggleLabelPainter;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * U4 images, fonts, colours, cursors, squiggles; U5 a project label decorator registered in plugin.xml.
 */
public class UtilImagesTest
{
    @Test
    public void pluginImagesLoadAndCommonImagesAreCached()
    {
        for( final CommonUiPlugin.Images image : CommonUiPlugin.Images.values() )
        {
            assertNotNull( image.getImage(), image.name() );
        }
        final Image add = CommonImages.createImage( CommonImages.DESC_BUTTON_ADD );
        assertEquals( 16, add.getBounds().width );
        assertSame( add, CommonImages.createImage( CommonImages.DESC_BUTTON_ADD ) );
    }

    @Test
    public void imageCacheDrawsErrorAndWarningOverlays()
    {
        final ImageCache cache = new ImageCache();
        final Image plain = cache.getImage( CommonImages.DESC_OBJECT_FILE );
        final Image error = cache.getImage( CommonImages.DESC_OBJECT_FILE, ImageCache.getStyle( IStatus.ERROR ) );
        final Image warning = cache.getImage( CommonImages.DESC_OBJECT_FILE, ImageCache.getStyle( IStatus.WARNING ) );
        assertSame( error, cache.getImage( CommonImages.DESC_OBJECT_FILE, ImageCache.STYLE_ERROR ) );
        assertEquals( new RGB( 255, 0, 0 ), bottomLeft( error ) );
        assertNotEquals( bottomLeft( plain ), bottomLeft( warning ) );
        assertNotEquals( bottomLeft( error ), bottomLeft( warning ) );
        assertEquals( ImageCache.STYLE_NONE, ImageCache.getStyle( IStatus.INFO ) );
        cache.dispose();
        assertTrue( error.isDisposed() && warning.isDisposed() );
    }

    @Test
    public void imageFromPluginIsFoundOrLoggedMissing()
    {
        final Image image = ImageUtil.getImageFromPlugin( CommonUiPlugin.getDefault(), new Path( "images/objects/file.png" ) );
        assertNotNull( image );
        assertSame( image, ImageUtil.getImageFromPlugin( CommonUiPlugin.getDefault(), new Path( "images/objects/file.png" ) ) );

        final List<IStatus> logged = new ArrayList<>();
        final ILogListener listener = ( status, plugin ) -> logged.add( status );
        Platform.addLogListener( listener );
        try
        {
            assertNull( ImageUtil.getImageFromPlugin( CommonUiPlugin.getDefault(), new Path( "images/missing.png" ) ) );
        }
        finally
        {
            Platform.removeLogListener( listener );
        }
        assertEquals( IStatus.ERROR, logged.get( 0 ).getSeverity() );
        assertTrue( logged.get( 0 ).getMessage().contains( "images/missing.png" ) );
    }

    @Test
    public void fontsColoursAndCursorsAreSharedPerKey()
    {
        assertTrue( ( FontUtil.getBold().getFontData()[ 0 ].getStyle() & SWT.BOLD ) != 0 );
        assertTrue( ( FontUtil.getItalic().getFontData()[ 0 ].getStyle() & SWT.ITALIC ) != 0 );
        assertNotNull( FontUtil.getBanner() );
        assertEquals( new RGB( 0, 85, 171 ), LinkConstants.UN_VISISTED_LINK_COLOR.getRGB() );
        assertSame( LinkConstants.UN_VISISTED_LINK_COLOR, new ColorKey( 0, 85, 171 ).getColor() );
        assertNotEquals( new ColorKey( 0, 85, 172 ), new ColorKey( 0, 85, 171 ) );
        assertSame( LinkConstants.HAND_CURSOR, new CursorKey( SWT.CURSOR_HAND ).getCursor() );
        final FontData data = new FontData( "Sans", 11, SWT.BOLD );
        assertSame( new FontKey( data ).getFont(), new FontKey( new FontData( "Sans", 11, SWT.BOLD ) ).getFont() );
    }

    @Test
    public void squigglePaintsRedBumpsUnderTheLabel()
    {
        final Image image = new Image( Display.getCurrent(), 40, 12 );
        final GC gc = new GC( image );
        final SWTGraphics graphics = new SWTGraphics( gc );
        try
        {
            SquiggleLabelPainter.paintHorizontalBumpyLine( graphics, 0, 10, 30 );
            graphics.dispose();
            final ImageData data = image.getImageData();
            for( int x = 0; x <= 30; x++ )
            {
                assertEquals( new RGB( 255, 0, 0 ), data.palette.getRGB( data.getPixel( x, x % 2 == 0 ? 8 : 9 ) ), "x " + x );
            }
            assertNotEquals( new RGB( 255, 0, 0 ), data.palette.getRGB( data.getPixel( 35, 8 ) ) );
        }
        finally
        {
            gc.dispose();
            image.dispose();
        }
    }

    @Test
    public void projectDecoratorOverlaysJavaProjectsAndShowsErrors() throws Exception
    {
        final IProject java = ResourcesPlugin.getWorkspace().getRoot().getProject( "UtilDecoratedJava" );
        final IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject( "UtilPlain" );
        try
        {
            java.create( null );
            java.open( null );
            final IProjectDescription description = java.getDescription();
            description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
            java.setDescription( description, null );
            plain.create( null );
            plain.open( null );
            final ILightweightLabelDecorator decorator = (ILightweightLabelDecorator) PlatformUI.getWorkbench()
                .getDecoratorManager().getBaseLabelProvider( "oracle.eclipse.tools.common.ui.tests.projectDecorator" );

            assertEquals( List.of( CommonImages.DESC_OVERLAY_WARNING ), overlays( decorator, java ) );
            assertEquals( List.of(), overlays( decorator, plain ) );
            java.createMarker( IMarker.PROBLEM ).setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_ERROR );
            assertInstanceOf( JavaElementImageDescriptor.class, overlays( decorator, java ).get( 0 ) );
        }
        finally
        {
            java.delete( true, true, null );
            plain.delete( true, true, null );
        }
    }

    private static List<Object> overlays( final ILightweightLabelDecorator decorator, final IProject project )
    {
        final List<Object> overlays = new ArrayList<>();
        decorator.decorate( project, (IDecoration) Proxy.newProxyInstance( IDecoration.class.getClassLoader(),
            new Class<?>[] { IDecoration.class }, ( proxy, method, args ) -> {
                if( method.getName().equals( "addOverlay" ) )
                {
                    overlays.add( args[ 0 ] );
                }
                return null;
            } ) );
        return overlays;
    }

    private static RGB bottomLeft( final Image image )
    {
        final ImageData data = image.getImageData();
        return data.palette.getRGB( data.getPixel( 0, data.height - 1 ) );
    }
}
