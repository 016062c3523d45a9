/*
 * Declares the static native entry points of the resource API over raw JNA pointers: directory
 * listings, file operations and resource names. Module startup hands this class and a native
 * library name to XzwoJnaUtils, and module shutdown unregisters the same class. Methods returning
 * a Pointer pass handles back that the Java wrappers adopt.
 */
package de.galberex.xzwo_jna.res;

import com.sun.jna.Pointer;

import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaResLibrary {

    /**
     * Registration is keyed by the class object; the shutdown function below removes it using only
     * that class and no library name.
     */
    public static final RuntimeModule.StartupFunction MODULE_STARTUP = new RuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            XzwoJnaUtils.registerXzwoLibrary(JnaResLibrary.class, "anynodefe-res");
        }
    };
    public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new RuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            XzwoJnaUtils.unregisterXzwoLibrary(JnaResLibrary.class);
        }
    };

    public static native Pointer resDirectoryCreate(Pointer name);
    /**
     * Returns the number of name components in the directory reference. The index-based accessors
     * below take a long position, and the documented range is 0 up to this count minus one.
     */
    public static native long resDirectoryLength(Pointer directory);
    public static native Pointer resDirectoryNameComponentAt(Pointer directory,
                                                             long idx);
    public static native Pointer resDirectoryEntryAt(Pointer directory,
                                                     long idx);

    public static native boolean resDirectoryEntryDirectory(Pointer entry);

    public static native Pointer resFileReadBuffer(Pointer fileName,
                                                   long maxBytes);
    public static native boolean resFileWriteBuffer(Pointer fileName,
                                                    Pointer buf);
    public static native Pointer resFileOpenByteSource(Pointer fileName);
    public static native Pointer resFileOpenByteSink(Pointer fileName);
    public static native boolean resFileExists(Pointer fileName);
    public static native boolean resFileDelete(Pointer fileName);
    public static native long resFileSize(Pointer fileName);
    public static native boolean resFileIsDirectory(Pointer fileName);
    public static native Pointer resFileListDirectory(Pointer fileName);
    public static native boolean resFileCreateDirectory(Pointer path);
    public static native boolean resFileDeleteDirectory(Pointer path,
                                                        boolean recursive);

    /**
     * JnaResName.tryCreate treats a null result here as an undecodable name, and getPath treats a
     * null from resNameTryResolve as an unresolvable path. In both cases they return an empty
     * Optional instead of wrapping the pointer.
     */
    public static native Pointer resNameTryDecode(Pointer src);
    public static native Pointer resNameTryResolve(Pointer name);

}
