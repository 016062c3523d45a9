package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * The entry of the local backend. The local backend has no backend name.
 */
public final class LocalBackendEntry extends BackendEntry<LocalBackend> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LocalBackendEntry.class);

    /**
     * @param backend The local backend; the entry holds its own reference to it.
     */
    public static LocalBackendEntry newInstance(final LocalBackend backend) {
        return new LocalBackendEntry(backend);
    }

    private LocalBackendEntry(final LocalBackend backend) {
        super(SORT, backend);
    }

    /**
     * Two entries are equal if they refer to the same backend object.
     */
    @Override
    public int hashCode() {
        // Zero marks a hash not yet computed, so a backend whose identity hash is 0 is hashed
        // again on every call.
        int result = this.hash;
        if (result == 0) {
            result = System.identityHashCode(this.backend);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalBackendEntry)) {
            return false;
        }
        // Identity, not equals, on the backend, matching identityHashCode in hashCode; entries for
        // two distinct but equal backends are different.
        return this.backend == ((LocalBackendEntry) obj).backend;
    }

    @Override
    public String toString() {
        return "LocalBackendEntry";
    }
}
