/*
 * Declares two native functions of the rfc base encoding API and binds the class to its native
 * library. Binding happens either through the module startup and shutdown functions or through
 * _startup and _shutdown, which perform the same registration and unregistration by class.
 */
package de.galberex.xzwo_jna.rfc;

import com.sun.jna.Pointer;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaRfcLibrary {

    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            XzwoJnaUtils.registerXzwoLibrary(JnaRfcLibrary.class, "anynodefe-rfc");
        }
    };
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            XzwoJnaUtils.unregisterXzwoLibrary(JnaRfcLibrary.class);
        }
    };

    /**
     * The same registration as MODULE_STARTUP, for a module that starts this library itself.
     */
    public static void _startup() {
        XzwoJnaUtils.registerXzwoLibrary(JnaRfcLibrary.class, "anynodefe-rfc");
    }

    /**
     * Counterpart of _startup; unregisters by class only, like MODULE_SHUTDOWN.
     */
    public static void _shutdown() {
        XzwoJnaUtils.unregisterXzwoLibrary(JnaRfcLibrary.class);
    }

    /**
     * The long returned here is the form rfcBaseTryDecodeString takes as its encoding argument.
     */
    public static native long rfcBaseEncodingFromString(Pointer str);
    public static native Pointer rfcBaseTryDecodeString(Pointer str,
                                                        long encoding);

}
