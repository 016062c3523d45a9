/*
 * Declares the native calls behind an LDAP server location object and registers them through the
 * runtime module's startup and shutdown functions. A locate object is created from an optional
 * anchor and signals its end. It then yields a result whose store can be read.
 */
package de.galberex.xzwo_jna.ldap;

import com.sun.jna.Pointer;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaLdapLibrary
{
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP =
        new PbRuntimeModule.StartupFunction() {
            @Override
            protected void startup()
            {
                XzwoJnaUtils.registerXzwoLibrary(
                    JnaLdapLibrary.class, "anynodefe-ldap");
            }
        };

    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN =
        new PbRuntimeModule.ShutdownFunction() {
            @Override
            protected void shutdown()
            {
                XzwoJnaUtils.unregisterXzwoLibrary(JnaLdapLibrary.class);
            }
        };

    public static native
    Pointer ldapLocateServersCreate(Pointer anchor);

    /**
     * Returns the native end flag; the two calls below attach or detach a signalable for that same
     * end.
     */
    public static native
    boolean ldapLocateServersEnd(Pointer locate);

    public static native
    void ldapLocateServersEndAddSignalable(
        Pointer locate, Pointer sigb);

    public static native
    void ldapLocateServersEndDelSignalable(
        Pointer locate, Pointer sigb);

    public static native
    Pointer ldapLocateServersResult(Pointer locate);

    public static native
    Pointer ldapLocateServersResultStore(Pointer result);
}
