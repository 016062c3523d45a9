/*
 * Wraps a native options object, held by pointer, for the cs module. Getters pass the current
 * pointer to the native calls. The setter passes the whole pointer reference, so the native side
 * can change which object this wrapper points to.
 */
package de.galberex.xzwo_jna.cs;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaIdentifier;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.cs.jna.CsJnaLibrary;

public final class CsModuleOptions
    extends PbJnaObject<CsModuleOptions>
{
  public static CsModuleOptions wrap(final Pointer ptr) {
    return new CsModuleOptions(ptr);
  }

  private CsModuleOptions(final Pointer ptr) {
    super(ptr);
  }

  private CsModuleOptions(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  /**
   * Wraps the native identifier pointer on every call, so each call returns a new wrapper.
   */
  public PbJnaIdentifier getIdentifier() {
    return PbJnaIdentifier.wrap(CsJnaLibrary.csOptionsSystemIdentifier(this.ptrByRef.getValue()));
  }

  public boolean isIncludePrivateData() {
    return CsJnaLibrary.csOptionsIncludePrivateData(this.ptrByRef.getValue());
  }

  /**
   * Gives the native call the wrapper's own pointer reference, so any pointer it writes back
   * becomes this wrapper's pointer.
   */
  public void setIncludePrivateData(final boolean value) {
    CsJnaLibrary.csOptionsSetIncludePrivateData(this.ptrByRef, value);
  }

  @Override
  protected CsModuleOptions wrapImpl(final PointerByReference ptrByRef) {
    return new CsModuleOptions(ptrByRef);
  }
}
