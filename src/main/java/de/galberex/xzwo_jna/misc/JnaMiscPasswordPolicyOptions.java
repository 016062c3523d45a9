/*
 * Wraps a native password policy options pointer as a PbJnaObject; only code in this package can
 * construct it, through the protected constructor.
 */
package de.galberex.xzwo_jna.misc;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

public final class JnaMiscPasswordPolicyOptions
    extends PbJnaObject<JnaMiscPasswordPolicyOptions>
{
    @Override
    protected JnaMiscPasswordPolicyOptions wrapImpl(
        PointerByReference ptrByRef)
    {
        return null;
    }

    protected JnaMiscPasswordPolicyOptions(Pointer ptr)
    {
        super(ptr);
    }
}
