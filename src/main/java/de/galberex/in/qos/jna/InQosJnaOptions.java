/*
 * Gives a native QoS options pointer a typed PbJnaObject handle: callers holding a raw Pointer use
 * wrap, while the base class calls wrapImpl to make another handle of this type from a
 * PointerByReference.
 */
package de.galberex.in.qos.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

public final class InQosJnaOptions extends PbJnaObject< InQosJnaOptions > {
    public static InQosJnaOptions wrap( final Pointer ptr ) {
        return new InQosJnaOptions( ptr );
    }

    private InQosJnaOptions( final Pointer ptr ) {
        super( ptr );
    }
    
    private InQosJnaOptions( final PointerByReference ptrByRef ) {
        super( ptrByRef );
    }

    @Override
    protected InQosJnaOptions wrapImpl( final PointerByReference ptrByRef ) {
        return new InQosJnaOptions( ptrByRef );
    }
}
