/*
 * Declares static native entry points for the cs native library, bound to a named shared library
 * when the runtime module starts and unbound when it shuts down. Most functions take and return
 * raw pointers that the wrapper classes hold.
 */
package de.galberex.xzwo_jna.cs;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaCsLibrary {

  /**
   * Runtime-module hook that registers this class with its shared library, so the native methods
   * below need the module to be started first.
   */
  public static final RuntimeModule.StartupFunction MODULE_STARTUP =
      new RuntimeModule.StartupFunction()
      {
        @Override
        protected void startup() {
          XzwoJnaUtils.registerXzwoLibrary(JnaCsLibrary.class, "anynodefe-cs");
        }
      };

  /**
   * Shutdown counterpart of the startup hook; it unregisters the same class.
   */
  public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN =
      new RuntimeModule.ShutdownFunction()
      {
        @Override
        protected void shutdown() {
          XzwoJnaUtils.unregisterXzwoLibrary(JnaCsLibrary.class);
        }
      };

  public static native Pointer csModuleOptions();
  public static native void csModuleSetOptions(final Pointer moduleOptions);

  public static native Pointer csOptionsSystemIdentifier(final Pointer options);
  public static native boolean csOptionsIncludePrivateData(final Pointer options);
  /**
   * Gets the caller's pointer reference rather than a plain pointer, so the native side can read
   * and update the pointer the wrapper holds.
   */
  public static native void csOptionsSetIncludePrivateData(final PointerByReference options, final boolean includePrivateData);

  /**
   * Returns a 64-bit native integer, not an object pointer.
   */
  public static native long /* int64 */ csConfigGather();
  public static native Pointer csConfigConfig(final Pointer config);

  public static native Pointer csUpdateCreate(final Pointer previous);
  public static native void csUpdateTableUpdate(final PointerByReference update);
  public static native Pointer csUpdateCurrent(final Pointer update);
}
