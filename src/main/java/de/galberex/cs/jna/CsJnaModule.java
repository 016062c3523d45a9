/*
 * Gives static access to the native module options and is a PbJnaObject wrapper whose private
 * constructors are reached through wrapImpl.
 */
package de.galberex.cs.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

public final class CsJnaModule extends PbJnaObject<CsJnaModule> {
  public static CsJnaModuleOptions getOptions() {
    return CsJnaModuleOptions.wrap(CsJnaLibrary.csModuleOptions());
  }

  public static void setOptions(CsJnaModuleOptions options) {
    // Hands the options' raw pointer to the native setter.
    CsJnaLibrary.csModuleSetOptions(PbJnaObject.Internals.ptr(options));
  }

  private CsJnaModule(Pointer ptr) {
    super(ptr);
  }

  private CsJnaModule(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  @Override
  protected CsJnaModule wrapImpl(PointerByReference ptrByRef) {
    return new CsJnaModule(ptrByRef);
  }
}
