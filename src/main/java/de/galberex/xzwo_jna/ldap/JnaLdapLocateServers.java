/*
 * Owns a native LDAP server location object through PbJnaObject and forwards each operation to
 * JnaLdapLibrary. Callers create it, optionally with a trace anchor, and can register signalables
 * for its end. They then ask for a result, which may be absent. Every call reads the current
 * pointer from ptrByRef at the moment of the call.
 */
package de.galberex.xzwo_jna.ldap;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.trace.jna.TrJnaAnchor;

public final class JnaLdapLocateServers
    extends PbJnaObject<JnaLdapLocateServers>
{
    /**
     * Passes a null anchor to the native create call.
     */
    public static JnaLdapLocateServers create()
    {
        return wrap(JnaLdapLibrary.ldapLocateServersCreate(null));
    }

    public static JnaLdapLocateServers create(
        TrJnaAnchor anchor)
    {
        return wrap(JnaLdapLibrary.ldapLocateServersCreate(
                        PbJnaObject.Internals.ptr(anchor)));
    }

    /**
     * Wraps the given pointer as is, without any native call.
     */
    public static JnaLdapLocateServers wrap(Pointer ptr)
    {
        return new JnaLdapLocateServers(ptr);
    }

    @Override
    protected JnaLdapLocateServers wrapImpl(
        PointerByReference ptrByRef)
    {
        return new JnaLdapLocateServers(ptrByRef);
    }

    private JnaLdapLocateServers(Pointer ptr)
    {
        super(ptr);
    }

    private JnaLdapLocateServers(PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public boolean end()
    {
        return JnaLdapLibrary.ldapLocateServersEnd(
            this.ptrByRef.getValue());
    }

    public void endAddSignalable(PbJnaSignalable sigb)
    {
        JnaLdapLibrary.ldapLocateServersEndAddSignalable(
            this.ptrByRef.getValue(), PbJnaObject.Internals.ptr(sigb));
    }

    public void endDelSignalable(PbJnaSignalable sigb)
    {
        JnaLdapLibrary.ldapLocateServersEndDelSignalable(
            this.ptrByRef.getValue(), PbJnaObject.Internals.ptr(sigb));
    }

    public PbOptional<JnaLdapLocateServersResult> result()
    {
        Pointer pb = JnaLdapLibrary.ldapLocateServersResult(
            this.ptrByRef.getValue());

        // A null pointer from the native side is mapped to an empty optional rather than to a
        // wrapper around null.
        if (pb == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(JnaLdapLocateServersResult.wrap(pb));
    }
}
