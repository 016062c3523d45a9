/*
 * Gives static access to the module-wide options through the native library: getOptions wraps the
 * pointer returned natively, and setOptions passes a wrapper's pointer back. The constructors are
 * private, so new instances come only through wrapImpl.
 */
package de.galberex.xzwo_jna.cs;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;
import de.galberex.cs.jna.CsJnaLibrary;

public final class CsModule
    extends PbJnaObject<CsModule>
{
  public static CsModuleOptions getOptions() {
    return CsModuleOptions.wrap(CsJnaLibrary.csModuleOptions());
  }

  public static void setOptions(final CsModuleOptions options) {
    CsJnaLibrary.csModuleSetOptions(PbJnaObject.Internals.ptr(options));
  }

  private CsModule(final Pointer ptr) {
    super(ptr);
  }

  private CsModule(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  @Override
  protected CsModule wrapImpl(final PointerByReference ptrByRef) {
    return new CsModule(ptrByRef);
  }
}
