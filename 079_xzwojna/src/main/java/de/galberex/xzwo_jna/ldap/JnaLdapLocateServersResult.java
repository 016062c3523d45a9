package de.galberex.xzwo_jna.ldap;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Store;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;

public final class JnaLdapLocateServersResult
    extends JnaPbObject<JnaLdapLocateServersResult>
{
    /**
     * Wraps a raw pointer, such as the one returned by the locator's result call.
     */
    public static JnaLdapLocateServersResult wrap(Pointer ptr)
    {
        return new JnaLdapLocateServersResult(ptr);
    }

    /**
     * The return type argument is not passed on to the native call; the returned store wraps
     * whatever pointer the library hands back.
     */
    public JnaPbStore store(XzwoJnaReturnType ret)
    {
        return JnaPbStore.wrap(
            JnaLdapLibrary.ldapLocateServersResultStore(this.ptrByRef.getValue()));
    }

    /**
     * Converts the native store into a plain Store, then releases the native store even when the
     * conversion throws.
     */
    public Store store()
    {
        JnaPbStore store = this.store(XzwoJnaReturnType.USE);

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
