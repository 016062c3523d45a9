/*
 * Holds one site entry as an immutable value with two optional settings, a telephony stack record
 * name and an FQDN, plus any store entries it does not recognise. Builder.restore reads the known
 * values out of a PbStore and keeps the rest as unknown options; store() writes the present
 * settings and merges the unknown options back, so a read-write cycle keeps foreign keys. equals
 * and hashCode cover all three fields, and the hash is cached after its first computation.
 * newBuilder and Builder.copyOf convert between the value and its builder.
 */
package de.galberex.xzwo.telteams.tenant;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.teamssn.TeamssnFqdn;

/**
 * Immutable site of a Microsoft Teams tenant: the telephony stack that serves the site and the
 * fully qualified domain name the site is reached under.
 */
public final class TelteamsTenantSite {

    /**
     * Built from an empty builder, so both settings are absent and the unknown options are empty.
     */
    private static final TelteamsTenantSite DEFAULT_INSTANCE = new TelteamsTenantSite(Builder.newInstance());

    public static TelteamsTenantSite getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelteamsTenantSite restore(final PbStore store) {
        // Known values that are missing or do not parse stay empty instead of raising an error.
        return Builder.restore(store).build();
    }

    /**
     * Keys of the plain values; restore() deletes each of these addresses from the unknown
     * options, so a new constant here also needs matching read and write code.
     */
    public enum Values implements PbStoreField {
        TEL_STACK_NAME("telStackName"),
        FQDN("fqdn");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address string is wrapped once, when the enum is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelteamsTenantSite source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from the whole input store; the deletions below leave only keys this class
            // does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                // A known key is removed even when its value fails to parse below, so such a value
                // is neither set nor kept, and store() does not write it back.
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An absent key and a malformed value both give an empty optional, leaving the
            // builder's empty default.
            final PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
            if ( telStackName.isPresent() ) {
                builder.setTelStackName(telStackName.get());
            }

            final PbOptional<TeamssnFqdn> fqdn = TeamssnFqdn.fromString(store.getValue(Values.FQDN.getAddress()));
            if ( fqdn.isPresent() ) {
                builder.setFqdn(fqdn.get());
            }

            // Set after the known fields are read, so the builder holds exactly the leftover
            // entries.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * All three fields start empty, the same state the default instance has.
         */
        private PbOptional<CsObjectRecordName> telStackName = PbOptional.empty();
        private PbOptional<TeamssnFqdn> fqdn = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final TelteamsTenantSite source) {
            PbArguments.checkNotNull(source, "source");
            // The source's field values are taken over as they are; later setter calls replace
            // them rather than change the source.
            this.telStackName = source.telStackName;
            this.fqdn = source.fqdn;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getTelStackName() {
            return this.telStackName;
        }

        /**
         * Passing PbOptional.empty() clears the setting; null itself is rejected.
         */
        public Builder setTelStackName(final PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telStackName = telStackName;
            return this;
        }

        public Builder setTelStackName(final CsObjectRecordName telStackName) {
            // Convenience overload that wraps the value with PbOptional.of; restore() uses this
            // form.
            return setTelStackName(PbOptional.of(telStackName));
        }

        public PbOptional<TeamssnFqdn> getFqdn() {
            return this.fqdn;
        }

        public Builder setFqdn(final PbOptional<TeamssnFqdn> fqdn) {
            PbArguments.checkNotNull(fqdn, "fqdn");
            this.fqdn = fqdn;
            return this;
        }

        public Builder setFqdn(final TeamssnFqdn fqdn) {
            return setFqdn(PbOptional.of(fqdn));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelteamsTenantSite build() {
            return new TelteamsTenantSite(this);
        }

        public PbStore store() {
            // Builds a fresh object first, so the result reflects every setter called so far.
            return build().store();
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the objects they would build are equal, even if they are
            // distinct builders.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> telStackName;
    private final PbOptional<TeamssnFqdn> fqdn;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private TelteamsTenantSite(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.telStackName = builder.telStackName;
        this.fqdn = builder.fqdn;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getTelStackName() {
        return this.telStackName;
    }

    public PbOptional<TeamssnFqdn> getFqdn() {
        return this.fqdn;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // Starts from an empty store, so an absent setting leaves no key at all.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.telStackName.isPresent() ) {
            // Written as the name's text form, which restore() reads back with
            // CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), this.telStackName.get().toString());
        }

        if ( this.fqdn.isPresent() ) {
            storeBuilder.setValue(Values.FQDN.getAddress(), this.fqdn.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store() {
        return store(false);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Worked example: with field hashes a, b and c the result is 29791 + 961a + 31b + c,
        // wrapping on int overflow. A result of exactly 0 is never cached, so it is computed again
        // on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.telStackName.hashCode();
            result = prime * result + this.fqdn.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof TelteamsTenantSite) ) {
            return false;
        }
        final TelteamsTenantSite other = (TelteamsTenantSite) obj;
        // Equal objects always have equal hashes, so two computed hashes that differ prove
        // inequality without comparing fields; an uncomputed hash of 0 skips this shortcut.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Fields are compared in the order they enter the hash, and the first difference ends the
        // check; unknown options take part too.
        if ( !this.telStackName.equals(other.telStackName) ) {
            return false;
        }
        if ( !this.fqdn.equals(other.fqdn) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
