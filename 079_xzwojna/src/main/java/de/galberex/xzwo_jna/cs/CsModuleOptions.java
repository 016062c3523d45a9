package de.galberex.xzwo_jna.cs;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbIdentifier;
import de.galberex.xzwo_jna.pb.JnaPbObject;

/**
 * Wraps a native options object; getters pass the current pointer value, while the setter passes
 * the reference itself.
 */
public final class CsModuleOptions
    extends JnaPbObject<CsModuleOptions>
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
   * Wraps the identifier pointer returned for these options.
   */
  public JnaPbIdentifier getIdentifier() {
    return JnaPbIdentifier.wrap(JnaCsLibrary.csOptionsSystemIdentifier(this.ptrByRef.getValue()));
  }

  public boolean isIncludePrivateData() {
    return JnaCsLibrary.csOptionsIncludePrivateData(this.ptrByRef.getValue());
  }

  /**
   * The whole PointerByReference is handed over, so the native call can replace the pointer this
   * object then refers to.
   */
  public void setIncludePrivateData(final boolean value) {
    JnaCsLibrary.csOptionsSetIncludePrivateData(this.ptrByRef, value);
  }

  @Override
  protected CsModuleOptions wrapImpl(final PointerByReference ptrByRef) {
    return new CsModuleOptions(ptrByRef);
  }
}
