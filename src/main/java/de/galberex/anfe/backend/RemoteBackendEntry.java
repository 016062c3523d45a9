package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * The entry of a remote backend: the backend together with the name it is configured under.
 */
public final class RemoteBackendEntry extends BackendEntry<RemoteBackend> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RemoteBackendEntry.class);

    /**
     * @param name The name of the backend.
     * @param backend The remote backend; the entry holds its own reference to it.
     */
    public static RemoteBackendEntry newInstance(final AnynodefeBackendName name, final RemoteBackend backend) {
        return new RemoteBackendEntry(name, backend);
    }

    private final AnynodefeBackendName name;

    private RemoteBackendEntry(final AnynodefeBackendName name, final RemoteBackend backend) {
        // Java needs the super call first, so a null name is rejected only after the base entry
        // has been built.
        super(SORT, backend);

        PbArguments.checkNotNull(name, "name");

        this.name = name;
    }

    public AnynodefeBackendName getName() {
        return this.name;
    }

    /**
     * Two entries are equal if they carry the same name and refer to the same backend object.
     */
    @Override
    public int hashCode() {
        // Zero marks an uncomputed hash. Example: name hash 7 and backend identity hash 100 give
        // 31 * (31 + 7) + 100 = 1278.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.name.hashCode();
            result = prime * result + System.identityHashCode(this.backend);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteBackendEntry)) {
            return false;
        }
        final RemoteBackendEntry other = (RemoteBackendEntry) obj;
        // Name by value, backend by identity: the same name with another backend object is a
        // different entry.
        return this.name.equals(other.name) && this.backend == other.backend;
    }

    @Override
    public String toString() {
        return "RemoteBackendEntry[" + this.name + "]";
    }
}
