/*
 * Immutable settings for the whitelist page: seven boolean switches plus an InFilterEntryList of
 * entries. Instances come only from the nested Builder, which starts fresh, copies an existing
 * instance through newBuilder, or reads one back from a Store through restore. store() writes
 * every field under fixed addresses, and restore reads those same addresses, so restore(x.store())
 * reproduces x. The Builder's equals, hashCode and toString build a snapshot and delegate to it.
 * The hash code is computed lazily and cached, and equals also uses the cache to reject quickly.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.filter.InFilterEntryList;

public final class WhitelistPageOptions {

    public static WhitelistPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(), so any key missing from the store falls back to
     * the Builder defaults.
     */
    public static WhitelistPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WhitelistPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each known address is read on its own, and a missing value leaves the Builder default in
         * place rather than failing, so a partial store still restores. Example: a store holding
         * only proxyActivated=true yields activated true, allowOnlyNegotiatedPeersForRtp true,
         * empty entries, proxyActivated true and the other three switches false. Keys other than
         * these addresses are never read.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder retval = newInstance();

            final Optional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                retval.setActivated(activated.get());
            }

            final Optional<Boolean> allowOnlyNegotiatedPeersForRtp
                = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
            if (allowOnlyNegotiatedPeersForRtp.isPresent()) {
                retval.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
            }

            final Optional<Store> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            if (entriesStore.isPresent()) {
                // Entries are kept as a nested Store rather than a value, so they are read with
                // getStore and rebuilt through InFilterEntryList.restore.
                retval.setEntries(InFilterEntryList.restore(entriesStore.get()));
            }

            final Optional<Boolean> proxyActivated = store.getValueBool(Values.PROXY_ACTIVATED.getAddress());
            if (proxyActivated.isPresent()) {
                retval.setProxyActivated(proxyActivated.get());
            }

            final Optional<Boolean> remoteSipDomainActivated
                = store.getValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress());
            if (remoteSipDomainActivated.isPresent()) {
                retval.setRemoteSipDomainActivated(remoteSipDomainActivated.get());
            }

            final Optional<Boolean> sipRegistrarActivated
                = store.getValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress());
            if (sipRegistrarActivated.isPresent()) {
                retval.setSipRegistrarActivated(sipRegistrarActivated.get());
            }

            final Optional<Boolean> remoteStationActivated
                = store.getValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress());
            if (remoteStationActivated.isPresent()) {
                retval.setRemoteStationActivated(remoteStationActivated.get());
            }

            final Optional<Boolean> ownSubnetActivated = store.getValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress());
            if (ownSubnetActivated.isPresent()) {
                retval.setOwnSubnetActivated(ownSubnetActivated.get());
            }

            return retval;
        }

        /**
         * These fields mirror the option fields one to one. A new field must also be added to both
         * constructors, restore, store, hashCode and equals, or it will silently drop out of
         * copies and round trips.
         */
        private boolean activated;
        private boolean allowOnlyNegotiatedPeersForRtp;
        private InFilterEntryList entries;
        private boolean proxyActivated;
        private boolean remoteSipDomainActivated;
        private boolean sipRegistrarActivated;
        private boolean remoteStationActivated;
        private boolean ownSubnetActivated;

        /**
         * Defaults: activated and allowOnlyNegotiatedPeersForRtp start true, and the other five
         * switches stay false by Java field default. Entries start as the empty list rather than
         * null, because store, hashCode and equals call methods on entries without a null check.
         */
        private Builder() {
            activated = true;
            allowOnlyNegotiatedPeersForRtp = true;
            entries = InFilterEntryList.getEmptyInstance();
        }

        private Builder(final WhitelistPageOptions source) {
            Arguments.checkNotNull(source, "source");

            activated = source.activated;
            allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
            // The entry list is shared by reference with the source, not copied.
            entries = source.entries;
            proxyActivated = source.proxyActivated;
            remoteSipDomainActivated = source.remoteSipDomainActivated;
            sipRegistrarActivated = source.sipRegistrarActivated;
            remoteStationActivated = source.remoteStationActivated;
            ownSubnetActivated = source.ownSubnetActivated;
        }

        public boolean isActivated() {
            return activated;
        }

        public Builder setActivated(final boolean activated) {
            this.activated = activated;
            return this;
        }

        public boolean isAllowOnlyNegotiatedPeersForRtp() {
            return allowOnlyNegotiatedPeersForRtp;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtp(final boolean allowOnlyNegotiatedPeersForRtp) {
            this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;
            return this;
        }

        public InFilterEntryList getEntries() {
            return entries;
        }

        /**
         * Rejecting null keeps the non-null entries invariant that store, hashCode and equals
         * depend on.
         */
        public Builder setEntries(final InFilterEntryList entries) {
            Arguments.checkNotNull(entries, "entries");

            this.entries = entries;
            return this;
        }

        public boolean isProxyActivated() {
            return proxyActivated;
        }

        public Builder setProxyActivated(final boolean proxyActivated) {
            this.proxyActivated = proxyActivated;
            return this;
        }

        public boolean isRemoteSipDomainActivated() {
            return remoteSipDomainActivated;
        }

        public Builder setRemoteSipDomainActivated(final boolean remoteSipDomainActivated) {
            this.remoteSipDomainActivated = remoteSipDomainActivated;
            return this;
        }

        public boolean isSipRegistrarActivated() {
            return sipRegistrarActivated;
        }

        public Builder setSipRegistrarActivated(final boolean sipRegistrarActivated) {
            this.sipRegistrarActivated = sipRegistrarActivated;
            return this;
        }

        public boolean isRemoteStationActivated() {
            return remoteStationActivated;
        }

        public Builder setRemoteStationActivated(final boolean remoteStationActivated) {
            this.remoteStationActivated = remoteStationActivated;
            return this;
        }

        public boolean isOwnSubnetActivated() {
            return ownSubnetActivated;
        }

        public Builder setOwnSubnetActivated(final boolean ownSubnetActivated) {
            this.ownSubnetActivated = ownSubnetActivated;
            return this;
        }

        public WhitelistPageOptions build() {
            return new WhitelistPageOptions(this);
        }

        /**
         * Builds a throwaway snapshot and serialises it, so the result matches what
         * build().store() would give at this moment.
         */
        public Store store() {
            return build().store();
        }

        /**
         * Each call builds a fresh snapshot, so the value changes whenever a setter changes a
         * field. A Builder used as a key in a hash-based collection must not be modified while it
         * is there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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

    /**
     * Reads the builder's fields once. Later setter calls on the same builder do not change this
     * instance, though the entry list object is shared between them.
     */
    private WhitelistPageOptions(final Builder builder) {
        super();
        Arguments.checkNotNull(builder, "builder");

        activated = builder.activated;
        allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
        entries = builder.entries;
        proxyActivated = builder.proxyActivated;
        remoteSipDomainActivated = builder.remoteSipDomainActivated;
        sipRegistrarActivated = builder.sipRegistrarActivated;
        remoteStationActivated = builder.remoteStationActivated;
        ownSubnetActivated = builder.ownSubnetActivated;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isAllowOnlyNegotiatedPeersForRtp() {
        return allowOnlyNegotiatedPeersForRtp;
    }

    public InFilterEntryList getEntries() {
        return entries;
    }

    public boolean isProxyActivated() {
        return proxyActivated;
    }

    public boolean isRemoteSipDomainActivated() {
        return remoteSipDomainActivated;
    }

    public boolean isSipRegistrarActivated() {
        return sipRegistrarActivated;
    }

    public boolean isRemoteStationActivated() {
        return remoteStationActivated;
    }

    public boolean isOwnSubnetActivated() {
        return ownSubnetActivated;
    }

    /**
     * Every field is written, including false switches, so a later restore never falls back to a
     * default for a value that was explicitly false. Entries go in as a nested Store under their
     * own address.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(),
            allowOnlyNegotiatedPeersForRtp);
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
        storeBuilder.setValueBool(Values.PROXY_ACTIVATED.getAddress(), proxyActivated);
        storeBuilder.setValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress(), remoteSipDomainActivated);
        storeBuilder.setValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress(), sipRegistrarActivated);
        storeBuilder.setValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress(), remoteStationActivated);
        storeBuilder.setValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress(), ownSubnetActivated);

        return storeBuilder.build();
    }

    /**
     * Returns a Builder preset with this instance's values, so callers can change one field and
     * build a new instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computed on the first call and cached in hash, which is safe to reuse because all fields are
     * final. If the combined value happens to be 0, it is recomputed on each call but always gives
     * the same result.
     */
    @Override
    public int hashCode() {
        int retval = hash;
        if (retval == 0) {
            final int prime = 31;
            retval = 1;
            retval = prime * retval + Booleans.hashCode(activated);
            retval = prime * retval + Booleans.hashCode(allowOnlyNegotiatedPeersForRtp);
            retval = prime * retval + entries.hashCode();
            retval = prime * retval + Booleans.hashCode(proxyActivated);
            retval = prime * retval + Booleans.hashCode(remoteSipDomainActivated);
            retval = prime * retval + Booleans.hashCode(sipRegistrarActivated);
            retval = prime * retval + Booleans.hashCode(remoteStationActivated);
            retval = prime * retval + Booleans.hashCode(ownSubnetActivated);

            hash = retval;
        }

        return retval;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof WhitelistPageOptions)) {
            return false;
        }

        final WhitelistPageOptions other = (WhitelistPageOptions)obj;

        // When both cached hashes are known and differ, the objects cannot be equal, so the field
        // comparison is skipped. If either hash is still 0 (not yet computed), the full comparison
        // below decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (activated != other.activated) {
            return false;
        }
        if (allowOnlyNegotiatedPeersForRtp != other.allowOnlyNegotiatedPeersForRtp) {
            return false;
        }
        if (!entries.equals(other.entries)) {
            return false;
        }
        if (proxyActivated != other.proxyActivated) {
            return false;
        }
        if (remoteSipDomainActivated != other.remoteSipDomainActivated) {
            return false;
        }
        if (sipRegistrarActivated != other.sipRegistrarActivated) {
            return false;
        }
        if (remoteStationActivated != other.remoteStationActivated) {
            return false;
        }
        if (ownSubnetActivated != other.ownSubnetActivated) {
            return false;
        }

        return true;
    }

    /**
     * The text is the stored form, so each call builds a new Store.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Addresses of the boolean values in a Store. The strings are the persisted keys, so renaming
     * one makes restore miss values in stores written earlier and use the default instead.
     */
    private enum Values implements StoreField {
        ACTIVATED("activated"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp"),
        PROXY_ACTIVATED("proxyActivated"),
        REMOTE_SIP_DOMAIN_ACTIVATED("remoteSipDomainActivated"),
        SIP_REGISTRAR_ACTIVATED("sipRegistrarActivated"),
        REMOTE_STATION_ACTIVATED("remoteStationActivated"),
        OWN_SUBNET_ACTIVATED("ownSubnetActivated")
        ;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

        private final StoreAddress address;
    }

    /**
     * Addresses of nested stores, kept apart from Values because they are read and written with
     * getStore and setStore instead of the boolean accessors.
     */
    private enum Stores implements StoreField {
        ENTRIES("entries");

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

        private final StoreAddress address;
    }

    private final boolean activated;
    private final boolean allowOnlyNegotiatedPeersForRtp;
    private final InFilterEntryList entries;
    private final boolean proxyActivated;
    private final boolean remoteSipDomainActivated;
    private final boolean sipRegistrarActivated;
    private final boolean remoteStationActivated;
    private final boolean ownSubnetActivated;
    /**
     * Lazily filled hash cache, where 0 means not yet computed. It is the only non-final field.
     */
    private int hash;

    /**
     * Shared instance carrying the Builder defaults: activated and allowOnlyNegotiatedPeersForRtp
     * true, the rest false, entries empty.
     */
    private static final WhitelistPageOptions DEFAULT_INSTANCE = new WhitelistPageOptions(Builder.newInstance());
}
