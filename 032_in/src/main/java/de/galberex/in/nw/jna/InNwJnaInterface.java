/*
 * Wraps a native network-interface object reached through InJnaLibrary calls over JNA. The held
 * pointer is passed to native functions that return the interface identifier and state as native
 * wrappers. The no-argument accessors convert those wrappers to a Java String and an
 * InNwInterfaceState and release the wrappers in a finally block.
 */
package de.galberex.in.nw.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.in.nw.InNwInterfaceState;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.rc.PbRcReferences;

public final class InNwJnaInterface
  extends PbJnaObject<InNwJnaInterface> {

  /* *********************
    * Static attributes: *
    ********************** */

  public static  WrapFunction<InNwJnaInterface> WRAP_FUNCTION = new WrapFunction<InNwJnaInterface>() {
    @Override
    protected InNwJnaInterface wrap(final Pointer objPtr) {
      // The generic object pointer is converted by inNwInterfaceFrom before being wrapped as an
      // interface.
      return InNwJnaInterface.wrap(InJnaLibrary.inNwInterfaceFrom(objPtr));
    }
  };

  /* ***************************
   * Static wrapper:           *
   ***************************** */

  /**
   * Wraps a pointer pointing at a {@link PbJnaObject}
   * type object.
   *
   * @param ptr A pointer pointing at an {@link PbJnaObject}
   *            type object.
   *
   * @return A new wrapper instance.
   */
  public static InNwJnaInterface wrap(final Pointer ptr) {
    return new InNwJnaInterface(ptr);
  }

  /* **************
   * Constructors *
   *************** */

  private InNwJnaInterface(final Pointer ptr) {
    super(ptr);
  }

  private InNwJnaInterface(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  /* *********
   * Methods *
   ********** */

  public PbJnaString identifier(final PbJnaReturnType type) {
    return PbJnaString.wrap(InJnaLibrary.inNwInterfaceIdentifier(ptrByRef.getValue()));
  }

  public String identifier() {
    // The identifier wrapper is released in the finally block, so its native reference is dropped
    // even when toString throws.
    final PbJnaString identifier = identifier(PbJnaReturnType.USE);
    try {
      return identifier.toString();
    } finally {
      PbRcReferences.cleanup(identifier);
    }
  }

  public InNwJnaInterfaceState state(final PbJnaReturnType type) {
    return InNwJnaInterfaceState.wrap(InJnaLibrary.inNwInterfaceState(ptrByRef.getValue()));
  }

  public InNwInterfaceState state() {
    // The state wrapper is released in the finally block after its conversion to a Java value,
    // even when that conversion throws.
    final InNwJnaInterfaceState state = state(PbJnaReturnType.USE);
    try {
      return state.toInterfaceState();
    } finally {
      PbRcReferences.cleanup(state);
    }
  }

  /* *********************
   * PbJnaObject methods *
   ********************** */

  @Override
  protected InNwJnaInterface wrapImpl(final PointerByReference ptrByRef) {
    // Used by PbJnaObject to create a wrapper of this type from a pointer reference.
    return new InNwJnaInterface(ptrByRef);
  }
}
