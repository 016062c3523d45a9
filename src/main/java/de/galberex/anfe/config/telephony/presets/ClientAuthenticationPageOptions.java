/*
 * Holds the settings of a client authentication page: an activation flag, SIP credentials, and two
 * sets of SIP interconnection types that say where the page is shown and where its settings apply.
 * Every instance is made through the nested Builder, starting from defaults, from a copy of an
 * instance or from a PbStore. store writes the same four keys that restore reads: the credentials
 * as a nested store and each set as a string. equals and hashCode cover all four fields and cache
 * the hash lazily, while the Builder's equals, hashCode and toString each go through a fresh
 * build.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import java.util.EnumSet;

/**
 * Immutable options for the client authentication page: an activation flag plus SIP credentials
 * that are never null; both are kept even when the flag is off.
 */
public final class ClientAuthenticationPageOptions {

    /**
     * Built once at class initialization from an untouched Builder, so it is deactivated, holds
     * SipauthCredentials.getDefaultInstance() and lists every SipInterconnectionType in both sets;
     * getDefaultInstance returns this same object on every call.
     */
    private static final ClientAuthenticationPageOptions DEFAULT_INSTANCE = new ClientAuthenticationPageOptions(Builder.newInstance());

    public static ClientAuthenticationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so any key missing from the store falls back to the Builder
     * default rather than failing; a null store is rejected there by PbArguments.checkNotNull.
     */
    public static ClientAuthenticationPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean activated;

    /**
     * store, hashCode and equals call methods on this directly, relying on the builder never
     * holding null here.
     */
    private final SipauthCredentials credentials;

    /** The SIP interconnection types for which the page is shown. */
    private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;

    /** The SIP interconnection types for which the page's settings are applied. */
    private final ImmutableSet<SipInterconnectionType> applyForSipInterconnections;

    /**
     * Lazily filled by hashCode and read by equals for an early reject; it is the only non-final
     * field, and it is not volatile, so separate threads may each compute it themselves.
     */
    private int hash;

    /**
     * Takes the builder's current values by reference; later setter calls on the same builder
     * replace the builder's own fields and do not reach this instance.
     */
    private ClientAuthenticationPageOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.activated = builder.activated;
        this.credentials = builder.credentials;
        this.visibleForSipInterconnections = builder.visibleForSipInterconnections;
        this.applyForSipInterconnections = builder.applyForSipInterconnections;
    }

    public boolean isActivated() {
        return activated;
    }

    public SipauthCredentials getCredentials() {
        return credentials;
    }

    public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
        return visibleForSipInterconnections;
    }

    public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
        return applyForSipInterconnections;
    }

    /**
     * storeOptions is passed on to the credentials, so the caller decides how they are rendered;
     * toString uses TO_STRING_INSTANCE.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Four keys are written: "activated" as a boolean, "credentials" as a nested store, and
        // each set as a string under its field name; Builder.restore reads the same four
        // addresses.
        storeBuilder.setValueBool(ClientAuthenticationPageOptions.Values.ACTIVATED.getAddress(), this.activated);
        storeBuilder.setStore(ClientAuthenticationPageOptions.Stores.CREDENTIALS.getAddress(), this.credentials.store(storeOptions));
        // The sets go out through PbIdEnumSets.toString and come back through
        // PbIdEnumSets.parseEnums in restore, so the two must stay in step for a store and restore
        // round trip to give an equal instance.
        storeBuilder.setValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(visibleForSipInterconnections));
        storeBuilder.setValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(applyForSipInterconnections));
        return storeBuilder.build();
    }

    /**
     * Returns a Builder preset with this instance's four values, so a caller can change one field
     * and build a new instance while this one stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Cached hash code, where 0 means not computed yet; Booleans.hashCode folds the flag in
        // before the credentials, so the order of the fields affects the result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + credentials.hashCode();
            result = prime * result + visibleForSipInterconnections.hashCode();
            result = prime * result + applyForSipInterconnections.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // same reference?
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClientAuthenticationPageOptions)) {
            return false;
        }
        ClientAuthenticationPageOptions other = (ClientAuthenticationPageOptions) obj;
        // Early exit only when both hashes are already cached and differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Field comparisons run flag first, then credentials, then the two sets; all four must
        // match, the same fields that hashCode mixes in.
        if (activated != other.activated) {
            return false;
        }
        if (!credentials.equals(other.credentials)) {
            return false;
        }
        if (!visibleForSipInterconnections.equals(other.visibleForSipInterconnections)) {
            return false;
        }
        if (!applyForSipInterconnections.equals(other.applyForSipInterconnections)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through store, so the text lists the same four keys as the persisted form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Addresses of nested stores; CREDENTIALS is the only constant, under the key "credentials".
     */
    private enum Stores implements PbStoreField {
        CREDENTIALS("credentials");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of plain values, one for each field other than the credentials; each constant
     * wraps its key in a PbStoreAddress once, when the enum is initialized.
     */
    private enum Values implements PbStoreField {
        ACTIVATED("activated"),
        VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
        APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Mutable and not synchronized; it holds defaults until setters or restore replace them, and
     * each build() creates a new instance from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source throws through PbArguments.checkNotNull in the private constructor.
         */
        public static Builder copyOf(final ClientAuthenticationPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each key is optional: a missing "activated" leaves the flag false and a missing
         * "credentials" sub-store leaves the default credentials, so a partial store still
         * restores.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            {
                // Only a boolean that is present overrides the false default of the activated
                // field.
                final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
                if (activated.isPresent()) {
                    builder.setActivated(activated.get());
                }
            }
            {
                final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
                if (credentialsStore.isPresent()) {
                    // The nested store is handed whole to SipauthCredentials.restore, which
                    // rebuilds the credentials from it.
                    builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
                }
            }

            final PbOptional<String> visibleForSipInterconnections = store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (visibleForSipInterconnections.isPresent()) {
                // parseEnums is given every SipInterconnectionType constant and the enum class to
                // map the stored string back to a set; a present key replaces the all-types
                // default instead of adding to it.
                builder.setVisibleForSipInterconnections(PbIdEnumSets.parseEnums(visibleForSipInterconnections, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            final PbOptional<String> applyForSipInterconnections = store.getValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (applyForSipInterconnections.isPresent()) {
                // Handled like the visible set but read from its own key, so either set can be
                // restored without the other.
                builder.setApplyForSipInterconnections(PbIdEnumSets.parseEnums(applyForSipInterconnections, SipInterconnectionType.values(), SipInterconnectionType.class));
            }

            return builder;
        }

        /**
         * Starts false, so the default instance and restores without the key are deactivated.
         */
        private boolean activated;

        /**
         * Starts from the credentials default, so a builder that never sees setCredentials or a
         * credentials store still builds with non-null credentials.
         */
        private SipauthCredentials credentials = SipauthCredentials.getDefaultInstance();

        /**
         * The page is shown and applied for every SIP interconnection type unless a preset narrows
         * it; whether it takes effect is then decided by the activated flag.
         */
        private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections = Sets.immutableEnumSet(EnumSet.allOf(SipInterconnectionType.class));

        /**
         * Defaults to every SipInterconnectionType constant, the same as the visible set's
         * default.
         */
        private ImmutableSet<SipInterconnectionType> applyForSipInterconnections = Sets.immutableEnumSet(EnumSet.allOf(SipInterconnectionType.class));

        private Builder() {
            super();
        }

        private Builder(final ClientAuthenticationPageOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.activated = source.activated;
            // Shares the credentials reference with the source instead of copying it.
            this.credentials = source.credentials;
            this.visibleForSipInterconnections = source.visibleForSipInterconnections;
            this.applyForSipInterconnections = source.applyForSipInterconnections;
        }

        public boolean isActivated() {
            return activated;
        }

        public Builder setActivated(final boolean activated) {
            this.activated = activated;
            return this;
        }

        public SipauthCredentials getCredentials() {
            return credentials;
        }

        /**
         * A null argument throws before the field is touched, which keeps the built instance free
         * of null credentials.
         */
        public Builder setCredentials(final SipauthCredentials credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
            return visibleForSipInterconnections;
        }

        /**
         * Keeps the given immutable set as it is; the Iterable and varargs overloads copy into an
         * immutable enum set and then end here.
         */
        public Builder setVisibleForSipInterconnections(final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections) {
            PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
            this.visibleForSipInterconnections = visibleForSipInterconnections;
            return this;
        }

        public Builder setVisibleForSipInterconnections(final Iterable<SipInterconnectionType> visibleForSipInterconnections) {
            PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
            // Sets.immutableEnumSet copies the elements, so later changes to the passed Iterable
            // do not reach the builder, and a null element makes it throw.
            return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections));
        }

        public Builder setVisibleForSipInterconnections(final SipInterconnectionType visibleForSipInterconnections0, final SipInterconnectionType... otherVisibleForSipInterconnections) {
            PbArguments.checkNotNull(visibleForSipInterconnections0, "visibleForSipInterconnections0");
            PbArguments.checkNotNull(otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");
            // The signature demands at least one type, so an empty set can only be given through
            // the ImmutableSet or Iterable overloads.
            return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections0, otherVisibleForSipInterconnections));
        }

        public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
            return applyForSipInterconnections;
        }

        /**
         * Replaces the whole set; as with the visible setter, the other overloads copy into an
         * immutable enum set and finish here.
         */
        public Builder setApplyForSipInterconnections(final ImmutableSet<SipInterconnectionType> applyForSipInterconnections) {
            PbArguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
            this.applyForSipInterconnections = applyForSipInterconnections;
            return this;
        }

        public Builder setApplyForSipInterconnections(final Iterable<SipInterconnectionType> applyForSipInterconnections) {
            PbArguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
            return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections));
        }

        public Builder setApplyForSipInterconnections(final SipInterconnectionType applyForSipInterconnections0, final SipInterconnectionType... otherApplyForSipInterconnections) {
            PbArguments.checkNotNull(applyForSipInterconnections0, "applyForSipInterconnections0");
            PbArguments.checkNotNull(otherApplyForSipInterconnections, "otherApplyForSipInterconnections");
            return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections0, otherApplyForSipInterconnections));
        }

        /**
         * Can be called repeatedly; each call returns a new instance and leaves the builder
         * usable.
         */
        public ClientAuthenticationPageOptions build() {
            return new ClientAuthenticationPageOptions(this);
        }

        /**
         * Snapshot through build(), so it reflects the builder's state at the moment of the call.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Hash and equality are computed from a fresh build, so they change whenever the builder
         * is modified.
         */
        @Override
        public int hashCode() {
            // Nothing is cached, so each call builds a new instance and computes its hash from
            // scratch.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // same reference?
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Compares the values of two snapshots, so different builder objects with equal fields
            // are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
