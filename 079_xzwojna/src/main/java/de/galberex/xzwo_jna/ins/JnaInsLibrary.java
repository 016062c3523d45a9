/*
 * Declares native entry points for creating stack options, copying them and building a stack from
 * options plus an anchor. Its startup hook registers the backing native library for this class and
 * its shutdown hook unregisters it, so the hooks bracket the period in which these declarations
 * are usable.
 */
package de.galberex.xzwo_jna.ins;

import com.sun.jna.Pointer;

import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaInsLibrary {

    public static final RuntimeModule.StartupFunction MODULE_STARTUP = new RuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            XzwoJnaUtils.registerXzwoLibrary(JnaInsLibrary.class, "anynodefe-ins");
        }
    };

    public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new RuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            XzwoJnaUtils.unregisterXzwoLibrary(JnaInsLibrary.class);
        }
    };

    /**
     * The native declarations have no Java body; calls go to the library bound to this class at
     * module startup.
     */
    public static native Pointer insStackOptionsCreate();

    public static native Pointer insStackOptionsCreateFrom(Pointer options);

    /**
     * Both arguments are raw native pointers, and the result is a raw pointer for the caller to
     * wrap.
     */
    public static native Pointer insStackCreate(Pointer options, Pointer anchor);

}
