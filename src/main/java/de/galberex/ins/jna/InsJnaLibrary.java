package de.galberex.ins.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

/**
 * Collects the native methods that the ins module needs.
 */
@SuppressWarnings("javadoc")
public class InsJnaLibrary
{
  /**
   * _startup must be called before the first library related methods are used.
   */
  public static void _startup()
  {
    // Must run before any native method of this class is called, since registration binds them.
    PbJnaUtils.registerXzwoLibrary(InsJnaLibrary.class);
  }

  /**
   * _shutdown must be called after the last library references are removed.
   */
  public static void _shutdown()
  {
    // Calling any native method after this point is not supported; only call once all native
    // references are gone.
    PbJnaUtils.unregisterXzwoLibrary(InsJnaLibrary.class);
  }

  // Creates native stack options
  public static native Pointer insStackOptionsCreate();

  // Creates native stack options from existing ones
  public static native Pointer insStackOptionsCreateFrom(Pointer _options);

  // Creates a native stack
  public static native Pointer insStackCreate(Pointer _options, Pointer _callbacks);
}
