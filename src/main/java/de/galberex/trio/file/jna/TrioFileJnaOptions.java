/*
 * Java handle for native trio file options. create turns a PbJnaStore into a native options object
 * through the native restore call and wraps the returned pointer, while wrap adopts a pointer
 * obtained elsewhere, such as from TrioFileJna.getOptions.
 */
package de.galberex.trio.file.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

public final class TrioFileJnaOptions
extends PbJnaObject<TrioFileJnaOptions>
{
    public static TrioFileJnaOptions create(
        final PbJnaStore options)
    {
        final Pointer handle = JnaTrioLibrary.trioFileOptionsRestore(PbJnaObject.Internals.ptr(options));
        return new TrioFileJnaOptions(handle);
    }

    public static TrioFileJnaOptions wrap(
        final Pointer handle)
    {
        return new TrioFileJnaOptions(handle);
    }

    private TrioFileJnaOptions(
        final Pointer ptr)
    {
        super(ptr);
    }

    private TrioFileJnaOptions(
        final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    /**
     * Returns a typed TrioFileJnaOptions for a pointer reference handed in by the PbJnaObject
     * base.
     */
    @Override
    protected TrioFileJnaOptions wrapImpl(
        final PointerByReference ptrByRef)
    {
        return new TrioFileJnaOptions(ptrByRef);
    }
}
