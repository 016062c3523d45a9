/*
 * Wraps a native LDAP location result and exposes its store, either as a native PbJnaStore wrapper
 * or converted into a Java PbStore.
 */
package de.galberex.xzwo_jna.ldap;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbStore;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;

public final class JnaLdapLocateServersResult
    extends PbJnaObject<JnaLdapLocateServersResult>
{
    public static JnaLdapLocateServersResult wrap(Pointer ptr)
    {
        return new JnaLdapLocateServersResult(ptr);
    }

    public PbJnaStore store(XzwoJnaReturnType ret)
    {
        return PbJnaStore.wrap(
            JnaLdapLibrary.ldapLocateServersResultStore(this.ptrByRef.getValue()));
    }

    /**
     * Obtains the native store with XzwoJnaReturnType.USE and converts it with toStore. It passes
     * the intermediate wrapper to References.cleanup in finally, so that step runs even when the
     * conversion throws.
     */
    public PbStore store()
    {
        PbJnaStore store = this.store(XzwoJnaReturnType.USE);

        try {
            return store.toStore();
        } finally {
            References.cleanup(store);
        }
    }

    @Override
    protected JnaLdapLocateServersResult wrapImpl(
        PointerByReference ptrByRef)
    {
        return new JnaLdapLocateServersResult(ptrByRef);
    }

    private JnaLdapLocateServersResult(Pointer ptr)
    {
        super(ptr);
    }

    private JnaLdapLocateServersResult(PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }
}
