/*
 * Wraps a native signal pointer as a reference-counted object; wrap adopts an existing pointer,
 * and retainReference goes through wrapImpl to give the copy its own PointerByReference.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public final class PbJnaSignal extends PbJnaObject<PbJnaSignal> {

  public static PbJnaSignal wrap( final Pointer ptr ) {
    return new PbJnaSignal( ptr );
  }

  private PbJnaSignal( final Pointer ptr ) {
    super( ptr );
  }

  private PbJnaSignal( final PointerByReference ptrByRef ) {
    super( ptrByRef );
  }

  @Override
  protected PbJnaSignal wrapImpl( final PointerByReference ptrByRef ) {
    return new PbJnaSignal( ptrByRef );
  }

}
