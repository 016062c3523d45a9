/*
 * Wraps a single ODBC driver name string in an immutable value object that can be created from a
 * possibly absent string, edited through a mutable Builder, and converted to and from a PbStore
 * holding one field. Instances come only from Builder.build, so fromString, restore and newBuilder
 * all go through a Builder. Storing writes the name under the address of Values.NAME and restoring
 * reads that same address back, so the two must stay in step. Equality and hashing depend only on
 * the name, and the hash is computed lazily and cached.
 */
package de.galberex.db;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class OdbcDriverName {
    /**
     * Returns empty when the optional is absent or holds an empty string, so this path never
     * yields a driver name with no characters; an optional of "" gives empty, while "x" gives a
     * wrapped name.
     */
    public static PbOptional<OdbcDriverName> fromString(final PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");

        if (name.isPresent() && !name.get().isEmpty()) {
            return PbOptional.of(Builder.newInstance(name.get()).build());
        }
        else {
            return PbOptional.empty();
        }
    }

    /**
     * Wraps the string and applies the same empty-string rule as the optional overload.
     */
    public static PbOptional<OdbcDriverName> fromString(final String name) {
        return fromString(PbOptional.of(name));
    }

    /**
     * Throws PbRestorationException when the store has no value at the name address.
     */
    public static OdbcDriverName restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final String name;

    private OdbcDriverName(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        name = builder.name;
    }

    public String getName() {
        return name;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // This is the only field written, and Builder.restore reads it back from the same address.
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Maps each stored field to the PbStoreAddress used as its key in the store.
     */
    private enum Values implements PbStoreField {
        NAME("name");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Lazily cached hash, where 0 means not yet computed.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        // A name whose hash works out to 0 looks uncomputed, so it is recomputed on every call;
        // otherwise the result is 31 + name.hashCode(), stored for later calls.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + name.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OdbcDriverName)) {
            return false;
        }
        final OdbcDriverName other = (OdbcDriverName) obj;
        // This shortcut applies only when both hashes are already cached, because differing hashes
        // prove the names differ; in every other case the code falls through to the string
        // comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form as the text form, so the output matches what store() would persist.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance(final String name) {
            return new Builder(name);
        }

        public static Builder copyOf(final OdbcDriverName source) {
            return new Builder(source);
        }

        /**
         * Rejects a store without a name, but unlike fromString it accepts an empty string.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> name = store.getValue(Values.NAME.getAddress());

            if (!name.isPresent()) {
                throw PbRestorationException.newInstance("Name is missing");
            }

            return Builder.newInstance(name.get());
        }

        private String name;

        private Builder(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        private Builder(final OdbcDriverName source) {
            PbArguments.checkNotNull(source, "source");
            name = source.name;
        }

        public String getName() {
            return name;
        }

        public Builder setName(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public OdbcDriverName build() {
            return new OdbcDriverName(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance on each call, so the value follows the current name and changes
         * after setName.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            // Compares the names the two builders currently hold, by building both.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
