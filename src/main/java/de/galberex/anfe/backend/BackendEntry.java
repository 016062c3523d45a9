/*
 * Keeps one retained reference to a backend for as long as a reference-counted entry lives: the
 * constructor retains it and onRelease releases it. backend() lends that reference without
 * changing its count, while getBackend() hands out an extra retained one that the caller must
 * release. Both first check, under the shared monitor, that the entry has not been released.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * A reference counted base class for backend entries.
 */
public abstract class BackendEntry<BACKEND extends Backend<?, ?>> extends BaseReferenceCountedObject {

    /**
     * Only RemoteBackendEntry instances carry a name; any other subclass yields an empty optional.
     */
    public static final PbOptional<AnynodefeBackendName> getName(final BackendEntry<?> backendEntry)
    {
        PbArguments.checkNotNull(backendEntry, "backendEntry");

        return (backendEntry instanceof RemoteBackendEntry) ?
                PbOptional.of(((RemoteBackendEntry) backendEntry).getName())
                : PbOptional.empty();
    }

    protected final BACKEND backend;

    protected int hash;

    protected BackendEntry(final ReferenceCountedObjectSort sort, final BACKEND backend) {
        super(sort);

        PbArguments.checkNotNull(backend, "backend");
        this.backend = References.retain(backend);
    }

    public BACKEND backend() {
        synchronized (isMonitor) {
            checkReleased();
            return backend;
        }
    }

    /**
     * @return (a reference to) the backend (with its reference count incremented)
     */
    public BACKEND getBackend() {
        synchronized (isMonitor) {
            checkReleased();
            return References.retain(backend);
        }
    }

    @Override
    protected void onRelease() {
        // Drops the reference retained in the constructor before the base class finishes its own
        // release.
        References.cleanup(backend);

        super.onRelease();
    }
}
