/*
 * Declares static native entry points for the cs native library, grouped into module options,
 * configuration gathering, config store load and save, and backend, status and update functions.
 * _startup and _shutdown pass this class to PbJnaUtils for registering and unregistering, and the
 * two module function fields let the runtime module call them.
 */
package de.galberex.cs.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaUtils;
import de.galberex.pb.runtime.PbRuntimeModule;

public class CsJnaLibrary {
  public static void _startup() {
    PbJnaUtils.registerXzwoLibrary(CsJnaLibrary.class);
  }

  public static void _shutdown() {
    PbJnaUtils.unregisterXzwoLibrary(CsJnaLibrary.class);
  }

  /**
   * Module functions for the runtime module that registers this library.
   */
  public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
    @Override
    protected void startup() {
      _startup();
    }
  };

  public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
    @Override
    protected void shutdown() {
      _shutdown();
    }
  };

  public static native Pointer csModuleOptions();

  public static native void csModuleSetOptions(Pointer options);

  public static native Pointer csOptionsSystemIdentifier(Pointer options);

  public static native boolean csOptionsIncludePrivateData(Pointer options);

  /**
   * Takes the options as a PointerByReference, unlike the getters above, which take a plain
   * Pointer.
   */
  public static native void csOptionsSetIncludePrivateData(
      PointerByReference options, boolean includePrivateData);



  public static native long csConfigGather();

  /**
   * CsConfigJna passes the address of a native long holding the value returned by csConfigGather.
   */
  public static native Pointer csConfigConfig(Pointer version);



  /**
   * CsConfigJna treats a null result from either load function as no store.
   */
  public static native Pointer cs___ConfigStoreLoad();

  public static native Pointer cs___ConfigStoreLoadFromFile(Pointer fn);

  public static native boolean cs___ConfigStoreSave(Pointer config);

  public static native boolean cs___ConfigStoreSaveToFile(Pointer config, Pointer fn);



  /**
   * Takes four JNA callbacks and an opaque userdata pointer alongside the options.
   */
  public static native Pointer csModuleBackendCreate(
      Pointer options, Callback dsterminator, Callback fsterminator, Callback testhandlerbc,
      Callback testhandlerslow, Pointer userdata);

  public static native Pointer csStatusItemsStore(Pointer self);

  public static native Pointer csStatusItemsRestore(Pointer store);

  public static native Pointer csUpdateCreate(Pointer id);

  public static native Pointer csUpdateCreateFrom(Pointer id);

  public static native Pointer csUpdateCurrent(Pointer table);

  public static native void csUpdateSetCurrent(PointerByReference table, Pointer current);

  public static native void csUpdateTableUpdate(PointerByReference table);
}
