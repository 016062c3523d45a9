/*
 * Wraps native split options for JnaTrioSplit. create rebuilds them from a JnaPbStore through
 * trioSplitOptionsRestore, and wrap adopts a pointer such as the one JnaTrioSplit.getOptions
 * returns.
 */
package de.galberex.xzwo_jna.trio.split;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

public final class JnaTrioSplitOptions extends JnaPbObject<JnaTrioSplitOptions>
{

    public static JnaTrioSplitOptions create(final JnaPbStore options)
    {
        final Pointer ptr = JnaTrioLibrary.trioSplitOptionsRestore(Internals.ptr(options));
        return new JnaTrioSplitOptions(ptr);
    }

    public static JnaTrioSplitOptions wrap(final Pointer ptr)
    {
        return new JnaTrioSplitOptions(ptr);
    }

    private JnaTrioSplitOptions(final Pointer ptr)
    {
        super(ptr);
    }

    private JnaTrioSplitOptions(final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    /**
     * The base class uses this to build instances of this exact type from a PointerByReference.
     */
    @Override
    protected JnaTrioSplitOptions wrapImpl(final PointerByReference ptrByRef)
    {
        return new JnaTrioSplitOptions(ptrByRef);
    }

}
