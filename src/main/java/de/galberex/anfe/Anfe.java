package de.galberex.anfe;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.References;

/**
 * Native entry points of the anfe library.
 */
public final class Anfe {

    /**
     * Returns the native module.
     *
     * @return the module
     */
    public static PbJnaModule module() {
        return PbJnaModule.wrap(AnfeJnaLibrary.j_anfeModule());
    }

    /**
     * Restores the anynodefe frontend options from {@code config} (or from an
     * empty store if absent) and passes them to the native module.
     * 
     * @param config options to update
     * @return the result of the native call
     */
    public static boolean updateShortcutOptions(PbOptional<WebBackendOptions> config) {
        // An absent config is not an error; the native side then restores its options from an
        // empty store.
        PbStore configStore = PbStore.getEmptyInstance();
        if (config.isPresent()) {
            configStore = config.get().store(PbStoreOptions.SERIALIZATION_INSTANCE);
        }

        PbJnaStore anynodefeFrontendOptionsStore = PbJnaStore.createFrom(configStore);
        try {
            // The native options object is restored here and must be released below, whether or
            // not the store call throws.
            Pointer anynodefeFrontendOptionsPtr = AnynodefeJnaLibrary.anynodefeFrontendOptionsRestore(anynodefeFrontendOptionsStore._ptr());
            try {
                return AnynodefeJnaLibrary.anynodefeModuleShowFrontendOptionsStore(anynodefeFrontendOptionsPtr);
            } finally {
                // The cleanup call takes the pointer by reference, so the raw pointer is wrapped
                // for it.
                PointerByReference anynodefeFrontendOptionsPtrByRef = new PointerByReference(anynodefeFrontendOptionsPtr);
                PbJnaLibrary.jadptObjectCleanup(anynodefeFrontendOptionsPtrByRef);
            }
        } finally {
            // Runs after the inner finally, so the native options object is released before the
            // store it was restored from.
            References.cleanup(anynodefeFrontendOptionsStore);
        }
    }

    /** Instantiation not possible. */
    private Anfe() {
    }

}
