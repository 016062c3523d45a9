/*
 * Holds a backend's id and display name as an immutable value, and writes it to and reads it from
 * a PbStore under the keys "id" and "displayName". Every instance comes from the nested Builder:
 * newInstance and restore both end in Builder.build, and newBuilder copies the two fields back
 * into a fresh Builder for edits. Equality compares both strings. The hash is computed on first
 * use and cached in the one non-final field, and toString prints the store form.
 */
package de.galberex.anfe_ipcx.backends;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxBackendOptions implements PbToStoreConvertible {

    private final String id;
    private final String displayName;

    private int hash;

    public static AnfeIpcxBackendOptions newInstance( //
            final String id, //
            final String displayName //
    ) {
        // Neither string is null-checked on this path, but hashCode and equals dereference both
        // fields, so callers must pass non-null values.
        return Builder.newInstance(id, displayName).build();
    }

    public static AnfeIpcxBackendOptions restore( //
            final PbStore store //
    ) throws PbRestorationException {
        // Throws PbRestorationException when the store lacks either address, so no half-filled
        // instance is returned.
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's current values, so later setter calls on that builder do not affect
     * this instance.
     */
    private AnfeIpcxBackendOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        id = builder.id;
        displayName = builder.displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public PbStore store( //
            final PbStoreOptions options //
    ) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The options argument is not consulted here, so both fields are written on every call.
        storeBuilder.setValue(Values.ID.getAddress(), id);
        storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means "not yet computed"; a real hash of 0 just gets recomputed each
        // time, with the same result. Example: id "a" (97) and displayName "b" (98) give 31 * (31
        // * 1 + 97) + 98 = 4066.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + displayName.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals( //
            final Object obj //
    ) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxBackendOptions)) {
            return false;
        }
        final AnfeIpcxBackendOptions other = (AnfeIpcxBackendOptions) obj;
        // This shortcut only applies when both hashes are already cached; 0 means "unknown", so it
        // never rejects an equal pair.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!id.equals(other.id)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * These strings are the keys written into the store, so changing one breaks restoring stores
     * that were written with the current keys.
     */
    private enum Values implements PbStoreField {
        ID("id"), //
        DISPLAY_NAME("displayName"), //
        ;

        private final PbStoreAddress address;

        private Values( //
                final String address //
        ) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The setters reject null, but the factory constructors take whatever they are given. build
     * can be called repeatedly, and each call yields a new instance.
     */
    public static final class Builder {

        public static Builder newInstance( //
                final String id, //
                final String displayName //
        ) {
            return new Builder(id, displayName);
        }

        public static Builder copyOf( //
                final AnfeIpcxBackendOptions source //
        ) {
            return new Builder(source);
        }

        public static Builder restore( //
                final PbStore store //
        ) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The id is read first, so a store missing both keys reports the id address in the
            // exception.
            final PbOptional<String> id = store.getValue(Values.ID.getAddress());
            if (!id.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
            }
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (!displayName.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.getAddress());
            }
            return //
            newInstance( //
                    id.get(), //
                    displayName.get() //
            );
        }

        private String id;
        private String displayName;

        private Builder( //
                final String id, //
                final String displayName //
        ) {
            this.id = id;
            this.displayName = displayName;
        }

        private Builder( //
                final AnfeIpcxBackendOptions source //
        ) {
            PbArguments.checkNotNull(source, "source");
            id = source.id;
            displayName = source.displayName;
        }

        public String getId() {
            return id;
        }

        public Builder setId( //
                final String id //
        ) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName( //
                final String displayName //
        ) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public AnfeIpcxBackendOptions build() {
            return new AnfeIpcxBackendOptions(this);
        }

        public PbStore store( //
                final PbStoreOptions options //
        ) {
            // Like hashCode, equals and toString below, this builds a snapshot from the current
            // fields. A builder's hash therefore changes after each setter call, which matters if
            // it is used as a map key.
            return build().store(options);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals( //
                final Object obj //
        ) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
