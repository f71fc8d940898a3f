package oracle.eclipse.tools.common.util.jdt;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

public final class JavaUtil
{
    private JavaUtil()
    {
    }

    /**
     * Tells whether the container is a package of a Java source or class folder.
     */
    public static boolean isJavaPackage( final IContainer container )
    {
        return JavaCore.create( container ) instanceof IPackageFragment;
    }
}
