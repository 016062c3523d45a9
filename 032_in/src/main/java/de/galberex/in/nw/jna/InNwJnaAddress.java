/*
 * Wraps a native network-address object reached through InJnaLibrary calls over JNA. The static
 * factories turn native pointers into wrappers, and each instance method passes the held pointer
 * to a native function and wraps or converts the result. The methods that take a PbJnaReturnType
 * return a native-backed wrapper. The no-argument versions convert that wrapper to a plain Java
 * value and release it in a finally block.
 */
package de.galberex.in.nw.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.in.nw.InNwAddress;
import de.galberex.in.nw.InNwAddressType;
import de.galberex.in.nw.InNwMacAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.rc.PbRcReferences;

public final class InNwJnaAddress
  extends PbJnaObject<InNwJnaAddress> {

  /* *********************
  * Static attributes: *
  ********************** */

  public static WrapFunction<InNwJnaAddress> WRAP_FUNCTION = new WrapFunction<InNwJnaAddress>() {
    @Override
    protected InNwJnaAddress wrap(final Pointer objPtr) {
      // The generic object pointer is first converted by inNwAddressFrom before being wrapped as
      // an address.
      return InNwJnaAddress.wrap(InJnaLibrary.inNwAddressFrom(objPtr));
    }
  };

  /* ***************************
   * Static constructors:      *
   ***************************** */

  public static InNwJnaAddress createMac(final InNwJnaMacAddress ma) {
    PbArguments.checkNotNull(ma, "ma");

    return wrap(InJnaLibrary.inNwAddressCreateMac(PbJnaObject.Internals.ptr(ma)));
  }

  public static PbOptional<InNwJnaAddress> tryRestore(final PbJnaStore store) {
    // A null result from the native restore means the store held no usable address, and it is
    // reported as an empty optional.
    final Pointer ptr = InJnaLibrary.inNwAddressTryRestore(PbJnaObject.Internals.ptr(store));
    if (ptr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(wrap(ptr));
  }

  /* ***************************
   * Static wrapper:           *
   ***************************** */

  /**
   * Wraps a pointer pointing at a {@link PbJnaObject}
   * type object.
   *
   * @param ptr A pointer pointing at an {@link PbJnaObject}
   *            type object.
   * @return A new wrapper instance.
   */
  public static InNwJnaAddress wrap(final Pointer ptr) {
    return new InNwJnaAddress(ptr);
  }

  /* **************
   * Constructors *
   *************** */

  private InNwJnaAddress(final Pointer ptr) {
    super(ptr);
  }

  private InNwJnaAddress(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  /* *********
   * Methods *
   ********** */

  public PbJnaStore store() {
    return PbJnaStore.wrap(InJnaLibrary.inNwAddressStore(ptrByRef.getValue()));
  }

  public InNwAddressType type() {
    // Maps the native enum value onto the InNwAddressType constants.
    return PbJnaEnumUtils.fromJna(InJnaLibrary.inNwAddressType(ptrByRef.getValue()), InNwAddressType.values());
  }

  public InNwJnaMacAddress mac(final PbJnaReturnType type) {
    return InNwJnaMacAddress.wrap(InJnaLibrary.inNwAddressMac(ptrByRef.getValue()));
  }

  public InNwMacAddress mac() {
    // The wrapper is released in the finally block, so its native reference is dropped even when
    // the conversion throws.
    final InNwJnaMacAddress mac = this.mac(PbJnaReturnType.USE);
    try {
      return mac.toMacAddress();
    } finally {
      PbRcReferences.cleanup(mac);
    }
  }

  public boolean hasMac() {
    return InJnaLibrary.inNwAddressHasMac(ptrByRef.getValue());
  }

  public InNwAddress toAddress() {
    // Builds a plain address from the native type and the converted MAC address.
    return InNwAddress.Builder.newInstance(type()).setMac(this.mac()).build();
  }

  /* *********************
   * PbJnaObject methods *
   ********************** */

  @Override
  protected InNwJnaAddress wrapImpl(final PointerByReference ptrByRef) {
    // Used by PbJnaObject to create a wrapper of this type from a pointer reference.
    return new InNwJnaAddress(ptrByRef);
  }
}
