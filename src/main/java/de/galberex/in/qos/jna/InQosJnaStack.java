/*
 * Gives a native QoS stack pointer a typed PbJnaObject handle: wrap serves callers holding a raw
 * Pointer, and the base class calls wrapImpl to create another handle of this type from a
 * PointerByReference.
 */
package de.galberex.in.qos.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

public final class InQosJnaStack extends PbJnaObject< InQosJnaStack > {
    public static InQosJnaStack wrap( final Pointer ptr ) {
        return new InQosJnaStack( ptr );
    }

    private InQosJnaStack( final Pointer ptr ) {
        super( ptr );
    }
    
    private InQosJnaStack( final PointerByReference ptrByRef ) {
        super( ptrByRef );
    }

    @Override
    protected InQosJnaStack wrapImpl( final PointerByReference ptrByRef ) {
        return new InQosJnaStack( ptrByRef );
    }
}
