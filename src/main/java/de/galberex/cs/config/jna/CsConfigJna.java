/*
 * Wraps the native config-store functions of CsJnaLibrary for Java callers. Each operation comes
 * in two forms: one that works on native PbJnaStore and PbJnaString handles and maps a null result
 * pointer to an empty optional, and a convenience form that converts between Java PbStore or
 * String values and native handles, calls the first form and releases every handle it created in
 * finally blocks.
 */
package de.galberex.cs.config.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class CsConfigJna {
  public static PbOptional<PbJnaStore> storeLoad(PbJnaReturnType type) {
    Pointer resultPtr = CsJnaLibrary.cs___ConfigStoreLoad();
    if (resultPtr == null) {
      return PbOptional.empty();
    }

    return PbOptional.of(PbJnaStore.wrap(resultPtr));
  }

  public static PbStore getCsConfigurationStore() {
    // The gathered version number is placed in a native long so that csConfigConfig can be given
    // its address.
    var configVersion = new LongByReference(CsJnaLibrary.csConfigGather());
    var jnaConfigStore = PbJnaStore.wrap(CsJnaLibrary.csConfigConfig(configVersion.getPointer()));
    // toStore converts the native store into a Java PbStore, and the native wrapper is released
    // afterwards even if that conversion throws.
    try {
      return jnaConfigStore.toStore();
    } finally {
      References.cleanup(jnaConfigStore);
    }
  }

  public static PbOptional<PbStore> storeLoad() {
    var storeJna = CsConfigJna.storeLoad(PbJnaReturnType.USE);
    try {
      if (!storeJna.isPresent()) {
        return PbOptional.empty();
      }

      return PbOptional.of(storeJna.get().toStore());
    } finally {
      References.cleanup(storeJna);
    }
  }

  public static PbOptional<PbJnaStore> storeLoadFromFile(
      PbJnaReturnType type, PbJnaString fn) {
    PbArguments.checkNotNull(fn, "fn");

    Pointer resultPtr = CsJnaLibrary.cs___ConfigStoreLoadFromFile(fn._ptr());
    if (resultPtr == null) {
      return PbOptional.empty();
    }

    return PbOptional.of(PbJnaStore.wrap(resultPtr));
  }

  public static PbOptional<PbStore> storeLoadFromFile(String fn) {
    var fnJna = PbJnaString.createFrom(fn);
    try {
      var storeJna = CsConfigJna.storeLoadFromFile(PbJnaReturnType.USE, fnJna);
      // The inner try releases the loaded store before the outer one releases the file name, in
      // reverse order of creation.
      try {
        if (!storeJna.isPresent()) {
          return PbOptional.empty();
        }

        return PbOptional.of(storeJna.get().toStore());
      } finally {
        References.cleanup(storeJna);
      }
    } finally {
      References.cleanup(fnJna);
    }
  }

  public static boolean storeSave(PbJnaStore config) {
    PbArguments.checkNotNull(config, "config");
    // Returns the native function's result unchanged; the handle is not released here and stays
    // with the caller.
    return CsJnaLibrary.cs___ConfigStoreSave(config._ptr());
  }

  public static boolean storeSave(PbStore config) {
    var storeJna = PbJnaStore.createFrom(config);
    try {
      return CsConfigJna.storeSave(storeJna);
    } finally {
      References.cleanup(storeJna);
    }
  }

  public static boolean storeSaveToFile(PbJnaStore config, PbJnaString fn) {
    PbArguments.checkNotNull(config, "config");
    PbArguments.checkNotNull(fn, "fn");
    return CsJnaLibrary.cs___ConfigStoreSaveToFile(config._ptr(), fn._ptr());
  }

  public static boolean storeSaveToFile(PbStore config, String fn) {
    var fnJna = PbJnaString.createFrom(fn);
    try {
      // Both temporary native handles are released whether saving succeeds, fails or throws.
      var storeJna = PbJnaStore.createFrom(config);
      try {
        return CsConfigJna.storeSaveToFile(storeJna, fnJna);
      } finally {
        References.cleanup(storeJna);
      }
    } finally {
      References.cleanup(fnJna);
    }
  }

  private CsConfigJna() {}
}
