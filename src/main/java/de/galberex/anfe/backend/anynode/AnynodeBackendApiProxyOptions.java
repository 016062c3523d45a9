/*
 * Immutable options value that carries no settings, created, copied and restored only through its
 * nested Builder. store() always produces an empty PbStore, and restore() only rejects a null
 * store before building a fresh instance, so a store/restore round trip yields an instance equal
 * to every other one. The Builder's hashCode, equals and toString each build a throwaway instance
 * and delegate to it.
 */
package de.galberex.anfe.backend.anynode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeBackendApiProxyOptions {
    // finals

    private static final AnynodeBackendApiProxyOptions DEFAULT_INSTANCE = new AnynodeBackendApiProxyOptions(Builder.newInstance());

    // variables

    private int hash;

    // methods

    public static AnynodeBackendApiProxyOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeBackendApiProxyOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Only the null check runs, because there is no builder state to copy into the instance.
     */
    private AnynodeBackendApiProxyOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");


    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // implementation of Object

    @Override
    public int hashCode() {
        // No fields are folded in, so the computed value is always 1; it is cached in hash so
        // later calls skip the branch.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeBackendApiProxyOptions)) {
            return false;
        }

        final AnynodeBackendApiProxyOptions other = (AnynodeBackendApiProxyOptions)obj;

        // The cached hashes act as a quick inequality test only when both sides have computed
        // theirs; with no fields to compare, any two instances are otherwise equal.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // inner classes

    public static final class Builder {
        // static methods

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeBackendApiProxyOptions source) {
            return new Builder(source);
        }

        /**
         * Nothing is read from the store beyond the null check, so the result matches
         * newInstance().
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();


            return builder;
        }

        // methods

        private Builder() {
        }

        private Builder(final AnynodeBackendApiProxyOptions source) {
            PbArguments.checkNotNull(source, "source");


        }

        public AnynodeBackendApiProxyOptions build() {
            final AnynodeBackendApiProxyOptions object = new AnynodeBackendApiProxyOptions(this);


            return object;
        }

        public PbStore store() {
            return build().store();
        }

        // implementation of Object

        @Override
        public int hashCode() {
            // Each call builds a new instance, so hashing and comparing builders costs a build per
            // call.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
