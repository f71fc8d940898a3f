/*
 * Checks the image, font, colour and cursor helpers, plus a project label decorator declared in
 * plugin.xml. Pixel colours are read from image data through the palette, and overlays are
 * collected by decorating a project with a proxy IDecoration. The decorator test creates a Java
 * project and a plain one and checks that only the Java one gets the warning overlay. It then adds
 * an error marker and waits for the JDT adornment; both projects are deleted in finally.
 */
package oracle.eclipse.tools.common.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.*;

import oracle.eclipse.tools.common.ui.CommonImages;
import oracle.eclipse.tools.common.ui.internal.CommonUiPlugin;
import oracle.eclipse.tools.common.ui.systemresources.*;
import oracle.eclipse.tools.common.ui.util.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.ui.JavaElementImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * U4 images, fonts, colours, cursors, squiggles; U5 a project decorator from plugin.xml.
 */
public class UtilImagesTest
{
    private static final String DECORATOR = "oracle.eclipse.tools.common.ui.tests.projectDecorator";
    /**
     * Pure red, the colour expected in error overlays and in squiggles.
     */
    private static final RGB RED = new RGB( 255, 0, 0 );

    @Test
    public void imagesAreCachedAndDrawErrorAndWarningOverlays()
    {
        // Every plugin image constant must load; the constant's name becomes the failure message.
        Arrays.stream( CommonUiPlugin.Images.values() ).forEach( i -> assertNotNull( i.getImage(), i.name() ) );
        // Asking twice with one descriptor gives the same Image instance, so createImage caches
        // per descriptor.
        assertSame( CommonImages.createImage( CommonImages.DESC_BUTTON_ADD ), CommonImages.createImage( CommonImages.DESC_BUTTON_ADD ) );
        final ImageCache cache = new ImageCache();
        final Image plain = cache.getImage( CommonImages.DESC_OBJECT_FILE );
        final Image error = cache.getImage( CommonImages.DESC_OBJECT_FILE, ImageCache.getStyle( IStatus.ERROR ) );
        final Image warning = cache.getImage( CommonImages.DESC_OBJECT_FILE, ImageCache.getStyle( IStatus.WARNING ) );
        // getStyle(IStatus.ERROR) and STYLE_ERROR are expected to select the same cached image.
        assertSame( error, cache.getImage( CommonImages.DESC_OBJECT_FILE, ImageCache.STYLE_ERROR ) );
        // Pixel (0,15) is the bottom-left corner of a 16-pixel icon. The error overlay makes it
        // red, while the warning overlay changes it to some colour other than red.
        assertEquals( RED, pixel( error, 0, 15 ) );
        assertNotEquals( pixel( plain, 0, 15 ), pixel( warning, 0, 15 ) );
        assertNotEquals( RED, pixel( warning, 0, 15 ) );
        cache.dispose();
        // Disposing the cache disposes the styled images it made.
        assertTrue( error.isDisposed() && warning.isDisposed() );
    }

    @Test
    public void imageFromPluginIsFoundOrMissing()
    {
        final Image image = ImageUtil.getImageFromPlugin( CommonUiPlugin.getDefault(), new Path( "images/objects/file.png" ) );
        // A found image is 16 pixels wide, and a path with no file yields null instead of
        // throwing.
        assertEquals( 16, image.getBounds().width );
        assertNull( ImageUtil.getImageFromPlugin( CommonUiPlugin.getDefault(), new Path( "images/missing.png" ) ) );
    }

    @Test
    public void fontsColoursAndCursorsAreSharedPerKey()
    {
        assertEquals( SWT.BOLD, FontUtil.getBold().getFontData()[ 0 ].getStyle() );
        assertEquals( SWT.ITALIC, FontUtil.getItalic().getFontData()[ 0 ].getStyle() );
        assertNotNull( FontUtil.getBanner() );
        assertEquals( new RGB( 0, 85, 171 ), LinkConstants.UN_VISISTED_LINK_COLOR.getRGB() );
        // A new ColorKey for RGB (0,85,171) returns the very Color object used for unvisited
        // links, so colours are shared per RGB; cursors are shared per cursor constant.
        assertSame( LinkConstants.UN_VISISTED_LINK_COLOR, new ColorKey( 0, 85, 171 ).getColor() );
        assertSame( LinkConstants.HAND_CURSOR, new CursorKey( SWT.CURSOR_HAND ).getCursor() );
        final FontData bold = FontUtil.getBold().getFontData()[ 0 ];
        // Two keys over equal font data must yield one Font instance.
        assertSame( new FontKey( bold ).getFont(), new FontKey( bold ).getFont() );
    }

    @Test
    public void squigglePaintsRedBumpsUnderTheLabel()
    {
        // A 40x12 image holds a 30-pixel line at base y 10, with an untouched strip to its right.
        final Image image = new Image( Display.getCurrent(), 40, 12 );
        final GC gc = new GC( image );
        try
        {
            final SWTGraphics graphics = new SWTGraphics( gc );
            SquiggleLabelPainter.paintHorizontalBumpyLine( graphics, 0, 10, 30 );
            graphics.dispose();
            for( int x = 0; x <= 30; x++ )
            {
                // The line zigzags one pixel per step: even x are painted at y 8 and odd x at y 9,
                // for example x 0 at 8 and x 1 at 9, from 0 through 30.
                assertEquals( RED, pixel( image, x, x % 2 == 0 ? 8 : 9 ) );
            }
            // x 35 lies past the line's end at 30, so it stays unpainted.
            assertNotEquals( RED, pixel( image, 35, 8 ) );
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
            final IProjectDescription description = java.getWorkspace().newProjectDescription( java.getName() );
            // The Java nature is set in the creation description, so the decorator's nature check
            // sees it from the start.
            description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
            java.create( description, null );
            java.open( null );
            plain.create( null );
            plain.open( null );
            // Only checks that the workbench has the decorator enabled; the instance used below is
            // built directly from its extension.
            assertTrue( PlatformUI.getWorkbench().getDecoratorManager().getEnabled( DECORATOR ) );
            // A fresh instance is created from the class attribute of the extension with the
            // matching id, so decorate can be called synchronously.
            final ILightweightLabelDecorator decorator = (ILightweightLabelDecorator) Arrays.stream(
                Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.ui.decorators" ) )
                .filter( e -> DECORATOR.equals( e.getAttribute( "id" ) ) ).findFirst().get()
                .createExecutableExtension( "class" );

            // The Java project gets exactly the warning overlay, and the plain project gets none.
            assertEquals( List.of( CommonImages.DESC_OVERLAY_WARNING ), overlays( decorator, java ) );
            assertEquals( List.of(), overlays( decorator, plain ) );
            // An error-severity problem marker on the project; afterwards the first overlay is
            // expected to become JDT's adorned descriptor.
            java.createMarker( IMarker.PROBLEM ).setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_ERROR );
            // JDT computes the adornment on a job
            Object overlay = null;
            // Polls up to 50 times at 100 ms, dispatching pending UI events each round so the
            // adornment work can finish.
            for( int i = 0; i < 50 && !( overlay instanceof JavaElementImageDescriptor ); i++ )
            {
                Thread.sleep( 100 );
                while( Display.getCurrent().readAndDispatch() )
                {
                }
                overlay = overlays( decorator, java ).get( 0 );
            }
            assertInstanceOf( JavaElementImageDescriptor.class, overlay );
        }
        finally
        {
            // Force-deletes both projects with their contents, even after a failed assertion.
            java.delete( true, true, null );
            plain.delete( true, true, null );
        }
    }

    /** The smallest decorator a caller registers: a warning overlay on Java projects. */
    public static class ProjectDecorator extends AbstractProjectLabelDecorator
    {
        @Override
        protected ImageDescriptor getImageDescriptor()
        {
            // A warning overlay only; shouldDoDecoration limits it to projects with the Java
            // nature.
            return CommonImages.DESC_OVERLAY_WARNING;
        }

        @Override
        protected boolean shouldDoDecoration( final IProject project )
        {
            return JavaProject.hasJavaNature( project );
        }
    }

    private static List<Object> overlays( final ILightweightLabelDecorator decorator, final IProject project )
    {
        final List<Object> overlays = new ArrayList<>();
        // Every IDecoration method except addOverlay returns null. addOverlay stores its first
        // argument, and its List.add result is dropped because the interface method is void.
        decorator.decorate( project, (IDecoration) Proxy.newProxyInstance( IDecoration.class.getClassLoader(),
            new Class<?>[] { IDecoration.class }, ( proxy, method, args ) -> method.getName().equals( "addOverlay" ) ? overlays.add( args[ 0 ] ) : null ) );
        return overlays;
    }

    private static RGB pixel( final Image image, final int x, final int y )
    {
        final ImageData data = image.getImageData();
        // The raw pixel value is mapped through the image's palette, so both direct and indexed
        // palettes give an RGB.
        return data.palette.getRGB( data.getPixel( x, y ) );
    }
}
