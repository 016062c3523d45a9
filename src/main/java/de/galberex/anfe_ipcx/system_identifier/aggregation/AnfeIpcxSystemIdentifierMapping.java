/*
 * Holds the link from one channel identifier to an optional system identifier, an optional
 * duplicate flag and an optional system name, and converts it to and from a keyed store. The
 * channel identifier is the one required value: store always writes it, and restore throws when it
 * is absent or cannot be read. The three optional values are written only when present and set
 * only when found, so a restore of a stored mapping gives back the same present and empty values.
 * Instances are made only through the Builder, which is also how copies with changed fields are
 * produced. Equality and hashing go over all four values, with the hash cached lazily.
 */
package de.galberex.anfe_ipcx.system_identifier.aggregation;

import de.galberex.anfe_ipcx.system_identifier.AnfeIpcxAnynodeSystemIdentifier;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import static de.galberex.pb.PbArguments.checkNotNull;

public class AnfeIpcxSystemIdentifierMapping
        implements PbToStoreConvertible {

    /**
     * Store field names, one per value; each constructor turns its text into the address used by
     * both store and restore.
     */
    private enum Values
            implements PbStoreField {
        CHANNEL_IDENTIFIER("channelIdentifier"),
        SYSTEM_IDENTIFIER("systemIdentifier"),
        SYSTEM_IDENTIFIER_IS_DUPLICATE("systemIdentifierIsDuplicate"),
        SYSTEM_NAME("systemName"),
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Copies the three values from the system identifier object as PbOptional values, so values
     * missing there stay empty here.
     */
    public static AnfeIpcxSystemIdentifierMapping newInstance(final PbIdentifier channelIdentifier,
                                                              final AnfeIpcxAnynodeSystemIdentifier systemIdentifier) {
        checkNotNull(channelIdentifier, "channelIdentifier");
        checkNotNull(systemIdentifier, "systemIdentifier");
        return Builder.newInstance(channelIdentifier)
                .setSystemIdentifier(systemIdentifier.getSystemIdentifier())
                .setSystemIdentifierIsDuplicate(systemIdentifier.getSystemIdentifierIsDuplicate())
                .setSystemName(systemIdentifier.getSystemName())
                .build();
    }

    /**
     * Throws PbRestorationException when the store has no readable channel identifier; see
     * Builder.restore.
     */
    public static AnfeIpcxSystemIdentifierMapping restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final PbIdentifier channelIdentifier;
    private final PbOptional<PbIdentifier> systemIdentifier;
    private final PbOptional<Boolean> systemIdentifierIsDuplicate;
    private final PbOptional<String> systemName;

    /**
     * Takes the builder's current field references; later setter calls on the builder reassign the
     * builder's own fields and leave this mapping's fields as they were.
     */
    public AnfeIpcxSystemIdentifierMapping(final Builder builder) {
        checkNotNull(builder, "builder");
        channelIdentifier = builder.channelIdentifier;
        systemIdentifier = builder.systemIdentifier;
        systemIdentifierIsDuplicate = builder.systemIdentifierIsDuplicate;
        systemName = builder.systemName;
    }

    public PbIdentifier getChannelIdentifier() {
        return channelIdentifier;
    }

    public PbOptional<PbIdentifier> getSystemIdentifier() {
        return systemIdentifier;
    }

    public PbOptional<Boolean> getSystemIdentifierIsDuplicate() {
        return systemIdentifierIsDuplicate;
    }

    public PbOptional<String> getSystemName() {
        return systemName;
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        // Example: a mapping with only a channel identifier and a system name present produces a
        // store with just the channelIdentifier and systemName addresses.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.CHANNEL_IDENTIFIER.getAddress(), channelIdentifier.toString());
        if (systemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.get().toString());
        }
        if (systemIdentifierIsDuplicate.isPresent()) {
            storeBuilder.setValueBool(Values.SYSTEM_IDENTIFIER_IS_DUPLICATE.getAddress(), systemIdentifierIsDuplicate.get());
        }
        if (systemName.isPresent()) {
            storeBuilder.setValue(Values.SYSTEM_NAME.getAddress(), systemName.get());
        }
        return storeBuilder.build();
    }

    /**
     * Starts from all four current values, so a caller can change one and build a new mapping
     * while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where zero means not yet computed; a real result of zero is just
     * recomputed on each call and remains correct.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + channelIdentifier.hashCode();
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + systemIdentifierIsDuplicate.hashCode();
            result = prime * result + systemName.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxSystemIdentifierMapping)) {
            return false;
        }
        final AnfeIpcxSystemIdentifierMapping other = (AnfeIpcxSystemIdentifierMapping) obj;
        // Compares cached hashes only when both sides have computed them, as a quick rejection;
        // equal hashes still fall through to the field checks.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!channelIdentifier.equals(other.channelIdentifier)) {
            return false;
        }
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!systemIdentifierIsDuplicate.equals(other.systemIdentifierIsDuplicate)) {
            return false;
        }
        if (!systemName.equals(other.systemName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        /**
         * Channel identifier is the only value needed at start; the three optional values begin
         * empty.
         */
        public static Builder newInstance(final PbIdentifier channelIdentifier) {
            return new Builder(channelIdentifier);
        }

        public static Builder copyOf(final AnfeIpcxSystemIdentifierMapping source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");
            // Example: a store missing the channelIdentifier address yields an empty optional
            // here, and the method throws a missing-address exception naming that address.
            final PbOptional<PbIdentifier> channelIdentifier
                    = PbIdentifier.fromString(store.getValue(Values.CHANNEL_IDENTIFIER.getAddress()));
            if (!channelIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.CHANNEL_IDENTIFIER.getAddress());
            }
            final Builder builder = newInstance(channelIdentifier.get());
            // Missing optional values leave the builder's empty defaults in place rather than
            // failing the restore.
            final PbOptional<PbIdentifier> systemIdentifier
                    = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
            if (systemIdentifier.isPresent()) {
                builder.setSystemIdentifier(systemIdentifier.get());
            }
            final PbOptional<Boolean> systemIdentifierIsDuplicate
                    = store.getValueBool(Values.SYSTEM_IDENTIFIER_IS_DUPLICATE.getAddress());
            if (systemIdentifierIsDuplicate.isPresent()) {
                builder.setSystemIdentifierIsDuplicate(systemIdentifierIsDuplicate.get());
            }
            final PbOptional<String> systemName
                    = store.getValue(Values.SYSTEM_NAME.getAddress());
            if (systemName.isPresent()) {
                builder.setSystemName(systemName.get());
            }
            return builder;
        }

        private PbIdentifier channelIdentifier;
        private PbOptional<PbIdentifier> systemIdentifier = PbOptional.empty();
        private PbOptional<Boolean> systemIdentifierIsDuplicate = PbOptional.empty();
        private PbOptional<String> systemName = PbOptional.empty();

        private Builder(final PbIdentifier channelIdentifier) {
            this.channelIdentifier = channelIdentifier;
        }

        private Builder(final AnfeIpcxSystemIdentifierMapping source) {
            checkNotNull(source, "source");
            channelIdentifier = source.channelIdentifier;
            systemIdentifier = source.systemIdentifier;
            systemIdentifierIsDuplicate = source.systemIdentifierIsDuplicate;
            systemName = source.systemName;
        }

        public PbIdentifier getChannelIdentifier() {
            return channelIdentifier;
        }

        public Builder setChannelIdentifier(final PbIdentifier channelIdentifier) {
            checkNotNull(channelIdentifier, "channelIdentifier");
            this.channelIdentifier = channelIdentifier;
            return this;
        }

        public PbOptional<PbIdentifier> getSystemIdentifier() {
            return systemIdentifier;
        }

        public Builder setSystemIdentifier(final PbOptional<PbIdentifier> systemIdentifier) {
            checkNotNull(systemIdentifier, "systemIdentifier");
            this.systemIdentifier = systemIdentifier;
            return this;
        }

        /**
         * Convenience overload that wraps the value as present; pass an empty PbOptional to the
         * other overload to clear it.
         */
        public Builder setSystemIdentifier(final PbIdentifier systemIdentifier) {
            return setSystemIdentifier(PbOptional.of(systemIdentifier));
        }

        public PbOptional<Boolean> getSystemIdentifierIsDuplicate() {
            return systemIdentifierIsDuplicate;
        }

        public Builder setSystemIdentifierIsDuplicate(final PbOptional<Boolean> systemIdentifierIsDuplicate) {
            checkNotNull(systemIdentifierIsDuplicate, "systemIdentifierIsDuplicate");
            this.systemIdentifierIsDuplicate = systemIdentifierIsDuplicate;
            return this;
        }

        public Builder setSystemIdentifierIsDuplicate(final Boolean systemIdentifierIsDuplicate) {
            return setSystemIdentifierIsDuplicate(PbOptional.of(systemIdentifierIsDuplicate));
        }

        public PbOptional<String> getSystemName() {
            return systemName;
        }

        public Builder setSystemName(final PbOptional<String> systemName) {
            checkNotNull(systemName, "systemName");
            this.systemName = systemName;
            return this;
        }

        public Builder setSystemName(final String systemName) {
            return setSystemName(PbOptional.of(systemName));
        }

        public AnfeIpcxSystemIdentifierMapping build() {
            return new AnfeIpcxSystemIdentifierMapping(this);
        }

        /**
         * Builds a mapping on each call and stores that, so the result reflects the builder's
         * values at the moment of the call.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh mapping for each call, so builders hash and compare by their current
         * field values and can change after being put into a hash-based collection.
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
            return (build().equals(other.build()));
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
