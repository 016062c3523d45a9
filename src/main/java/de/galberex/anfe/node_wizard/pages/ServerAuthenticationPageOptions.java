/*
 * Holds the settings of the server authentication wizard page as an immutable value: an activated
 * flag, the Sipauth credentials, and two sets of SIP interconnection types, one for showing the
 * page and one for applying its settings. A mutable Builder gathers the values, starting from
 * defaults, from a copy of an instance, or from a PbStore, and build() copies them into a new
 * instance. store() writes the four values under fixed addresses taken from the Values and Stores
 * enums. Builder.restore reads them back from the same addresses and keeps the builder default for
 * any key that is absent. Equality and hashing cover all four fields, and the builder compares and
 * hashes by building a fresh instance.
 */
package de.galberex.anfe.node_wizard.pages;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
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
 * Immutable options class for the server authentication parameters to be used in the
 * {@link ServerAuthenticationPage server authentication page}.
 * 
 * @see Builder
 */
public final class ServerAuthenticationPageOptions {

    /**
     * Built from a plain builder, so it carries activated = true,
     * SipauthCredentials.getDefaultInstance() and every SipInterconnectionType in both sets.
     */
    private static final ServerAuthenticationPageOptions DEFAULT_INSTANCE = new ServerAuthenticationPageOptions(Builder.newInstance());

    /**
     * Returns the default instance.
     * 
     * @return a default instance
     */
    public static ServerAuthenticationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a {@link Store}.
     * 
     * @param store
     *            the data {@link Store}
     * @return an instance
     */
    public static ServerAuthenticationPageOptions restore(PbStore store) {
        // Any key missing from the store falls back to the builder default, so an empty store
        // yields an instance equal to the default instance.
        return Builder.restore(store).build();
    }

    private final boolean activated;

    private final SipauthCredentials credentials;

    /** The SIP interconnection types for which the page is shown. */
    private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;

    /** The SIP interconnection types for which the page's settings are applied. */
    private final ImmutableSet<SipInterconnectionType> applyForSipInterconnections;

    /**
     * Creates an instance.
     * 
     * @param builder
     *            the builder
     */
    private ServerAuthenticationPageOptions(Builder builder) {
        super();
        // The fields are copied by reference, so later changes to the builder do not affect this
        // instance; the sets are already immutable and need no copy.
        PbArguments.checkNotNull(builder, "builder");
        activated = builder.activated;
        credentials = builder.credentials;
        visibleForSipInterconnections = builder.visibleForSipInterconnections;
        applyForSipInterconnections = builder.applyForSipInterconnections;
    }

    /**
     * Gets {@link #activated}.
     * 
     * @return whether server authentication with Sipauth is activated.
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Gets {@link #credentials}.
     * 
     * @return the credentials that represent this SBC for server authentication.
     */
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
     * The key names written here must match the ones Builder.restore reads, because both use the
     * same enum addresses. storeOptions is handed on unchanged to the credentials, which are
     * written as a nested store. The two sets are flattened to strings by PbIdEnumSets.toString.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.store(storeOptions));
        storeBuilder.setValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(visibleForSipInterconnections));
        storeBuilder.setValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(applyForSipInterconnections));
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in the non-final field hash, with 0 meaning "not
        // yet computed". A result that happens to be 0 is therefore recomputed on every call,
        // which is harmless because the fields never change.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            // Folding with 31 gives ((((31 + a) * 31 + c) * 31 + v) * 31 + p). Here a, c, v and p
            // are the hashes of activated, credentials, the visible set and the apply set, taken
            // in that order.
            result = 1;
            result = prime * result + Booleans.hashCode(activated);
            result = prime * result + credentials.hashCode();
            result = prime * result + visibleForSipInterconnections.hashCode();
            result = prime * result + applyForSipInterconnections.hashCode();
            hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerAuthenticationPageOptions)) {
            return false;
        }

        final ServerAuthenticationPageOptions other = (ServerAuthenticationPageOptions) obj;

        // This is a shortcut that is used only when both hashes are already cached. Different
        // cached hashes can only come from different field values, so the object is unequal
        // without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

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
        // Renders through store() with the TO_STRING_INSTANCE options, so the text shows the same
        // keys and values that would be persisted.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * These addresses hold plain values: one boolean and two strings. Renaming an address changes
     * the persisted key, and stores written under the old key would then restore to the defaults.
     */
    private enum Values implements PbStoreField {
        ACTIVATED("activated"),
        VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
        APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections");
        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * This address holds a nested store instead of a single value, which is why it is read with
     * getStore rather than getValue.
     */
    private enum Stores implements PbStoreField {
        CREDENTIALS("credentials");
        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        /**
         * Creates an instance.
         * 
         * @return an instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Restores an instance from {@code source}.
         * 
         * @param source
         *            the source instance
         * @return an instance
         */
        public static Builder copyOf(ServerAuthenticationPageOptions source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from {@code store}.
         * 
         * @param store
         *            the data {@link Store}
         * @return an instance
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Each key is checked separately, so a store can supply any subset of the four values.
            // Values it does not supply keep the newInstance() defaults.
            final Builder builder = newInstance();
            final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentialsStore.isPresent()) {
                builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
            }
            final PbOptional<String> visibleForSipInterconnections = store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (visibleForSipInterconnections.isPresent()) {
                // The stored id string is parsed against SipInterconnectionType.values() back into
                // a set. That set replaces the all-types default only when the key is present.
                builder.setVisibleForSipInterconnections(PbIdEnumSets.parseEnums(visibleForSipInterconnections, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            final PbOptional<String> applyForSipInterconnections = store.getValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (applyForSipInterconnections.isPresent()) {
                builder.setApplyForSipInterconnections(PbIdEnumSets.parseEnums(applyForSipInterconnections, SipInterconnectionType.values(), SipInterconnectionType.class));
            }

            return builder;
        }

        private boolean activated;

        private SipauthCredentials credentials;

        /**
         * The page is shown and applied for every SIP interconnection type unless a preset narrows
         * it; whether it takes effect is then decided by the activated flag.
         */
        private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections = Sets.immutableEnumSet(EnumSet.allOf(SipInterconnectionType.class));

        /**
         * Both sets start with every interconnection type. Because field initializers run before
         * the constructor body, the copy constructor then overwrites them with the source's sets.
         */
        private ImmutableSet<SipInterconnectionType> applyForSipInterconnections = Sets.immutableEnumSet(EnumSet.allOf(SipInterconnectionType.class));

        /**
         * Creates an instance.
         */
        private Builder() {
            super();
            // Server authentication defaults to on. A restored store that has no "activated" key
            // therefore also ends up activated.
            activated = true;
            credentials = SipauthCredentials.getDefaultInstance();
        }

        /**
         * Creates an instance from {@code source}.
         * 
         * @param source
         *            the source
         */
        private Builder(ServerAuthenticationPageOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            activated = source.activated;
            credentials = source.credentials;
            // These sets are shared with the source rather than copied. That is fine only because
            // the source holds ImmutableSets.
            visibleForSipInterconnections = source.visibleForSipInterconnections;
            applyForSipInterconnections = source.applyForSipInterconnections;
        }

        /**
         * Gets {@link #activated}.
         * 
         * @return whether server authentication with Sipauth is activated.
         */
        public boolean isActivated() {
            return activated;
        }

        /**
         * Sets {@link #activated}.
         * 
         * @param activated
         *            whether server authentication with Sipauth is activated.
         * @return the builder
         */
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Gets {@link #credentials}.
         * 
         * @return the credentials that represent this SBC for server authentication.
         */
        public SipauthCredentials getCredentials() {
            return credentials;
        }

        /**
         * Sets {@link #credentials}.
         * 
         * @param credentials
         *            the credentials that represent this SBC for server authentication.
         * @return the builder
         */
        public Builder setCredentials(SipauthCredentials credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
            return visibleForSipInterconnections;
        }

        /**
         * Passing an ImmutableSet picks this overload, because it is more specific than the
         * Iterable one. The set is stored as given and is not copied.
         */
        public Builder setVisibleForSipInterconnections(final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections) {
            PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
            this.visibleForSipInterconnections = visibleForSipInterconnections;
            return this;
        }

        public Builder setVisibleForSipInterconnections(final Iterable<SipInterconnectionType> visibleForSipInterconnections) {
            PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
            // Copies any Iterable into an immutable enum set. An empty Iterable gives an empty
            // set, and Guava rejects null elements. For example, a List holding the same type
            // twice becomes a one-element set.
            return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections));
        }

        public Builder setVisibleForSipInterconnections(final SipInterconnectionType visibleForSipInterconnections0, final SipInterconnectionType... otherVisibleForSipInterconnections) {
            PbArguments.checkNotNull(visibleForSipInterconnections0, "visibleForSipInterconnections0");
            PbArguments.checkNotNull(otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");
            // The first argument makes at least one type required. The varargs are added to it,
            // and duplicates collapse, so passing A, A, B yields the set {A, B}.
            return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections0, otherVisibleForSipInterconnections));
        }

        public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
            return applyForSipInterconnections;
        }

        public Builder setApplyForSipInterconnections(final ImmutableSet<SipInterconnectionType> applyForSipInterconnections) {
            PbArguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
            this.applyForSipInterconnections = applyForSipInterconnections;
            return this;
        }

        public Builder setApplyForSipInterconnections(final Iterable<SipInterconnectionType> applyForSipInterconnections) {
            PbArguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
            // Behaves like the Iterable overload for the visible set: the values are copied into
            // an immutable enum set and duplicates are dropped.
            return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections));
        }

        public Builder setApplyForSipInterconnections(final SipInterconnectionType applyForSipInterconnections0, final SipInterconnectionType... otherApplyForSipInterconnections) {
            PbArguments.checkNotNull(applyForSipInterconnections0, "applyForSipInterconnections0");
            PbArguments.checkNotNull(otherApplyForSipInterconnections, "otherApplyForSipInterconnections");
            // Behaves like the varargs overload for the visible set. At least one type is
            // required, and repeated types collapse.
            return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections0, otherApplyForSipInterconnections));
        }

        /**
         * Builds the actual instance.
         * 
         * @return the instance
         */
        public ServerAuthenticationPageOptions build() {
            // Every call returns a new instance that reflects the builder at that moment. Later
            // setter calls do not change instances built earlier.
            return new ServerAuthenticationPageOptions(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            // Serializes the builder's current values without needing a separate build() step.
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // A fresh instance is built on each call, so the result is never cached. If a builder
            // is mutated while it is used as a hash key, its hash changes and the builder can no
            // longer be found.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ServerAuthenticationPageOptions.Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when the instances built from them are equal, that is, when
            // all four current field values match. Builder identity does not matter.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Produces the same text as the instance it would build.
            return build().toString();
        }
    }

}
