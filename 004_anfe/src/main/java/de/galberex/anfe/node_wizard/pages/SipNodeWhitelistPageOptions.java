/*
 * Holds the options of a SIP node whitelist page as an immutable object: a master switch, a flag
 * for restricting RTP to negotiated peers, a list of filter entries and five further on/off
 * switches. Instances are made through the nested Builder, whose defaults turn the first two
 * switches on and the other five off, with an empty entry list. store() writes every boolean under
 * a key of the Values enum and writes the entry list as a nested store under the Stores key.
 * restore() reads them back through Builder.restore, keeping the default for any absent key. The
 * builder's equals, hashCode and toString delegate to a freshly built snapshot.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.filter.InFilterEntryList;

public final class SipNodeWhitelistPageOptions {

    /**
     * Equal to what a fresh builder produces: activated and allowOnlyNegotiatedPeersForRtp true,
     * the other five flags false, entries the empty list.
     */
    private static final SipNodeWhitelistPageOptions DEFAULT_INSTANCE = new SipNodeWhitelistPageOptions(Builder.newInstance());

    public static SipNodeWhitelistPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without any of the keys restores to an instance equal to the default, including the
     * two flags that default to true.
     */
    public static SipNodeWhitelistPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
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
     * Cached hashCode result, 0 meaning not yet computed; this is the only non-final field and
     * only hashCode writes it.
     */
    private int hash;

    /**
     * The entry list is taken by reference; it is never null because the builder starts with the
     * empty list and setEntries rejects null.
     */
    private SipNodeWhitelistPageOptions(Builder builder) {
        checkNotNull(builder, "builder");

        this.activated = builder.activated;
        this.allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
        this.entries = builder.entries;
        this.proxyActivated = builder.proxyActivated;
        this.remoteSipDomainActivated = builder.remoteSipDomainActivated;
        this.sipRegistrarActivated = builder.sipRegistrarActivated;
        this.remoteStationActivated = builder.remoteStationActivated;
        this.ownSubnetActivated = builder.ownSubnetActivated;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public boolean isAllowOnlyNegotiatedPeersForRtp() {
        return this.allowOnlyNegotiatedPeersForRtp;
    }

    public InFilterEntryList getEntries() {
        return this.entries;
    }

    public boolean isProxyActivated() {
        return this.proxyActivated;
    }

    public boolean isRemoteSipDomainActivated() {
        return this.remoteSipDomainActivated;
    }

    public boolean isSipRegistrarActivated() {
        return this.sipRegistrarActivated;
    }

    public boolean isRemoteStationActivated() {
        return this.remoteStationActivated;
    }

    public boolean isOwnSubnetActivated() {
        return this.ownSubnetActivated;
    }

    /**
     * Every field is written, including false flags and an empty entry list, so a round trip
     * through restore never falls back to a default. The entry list goes in as the nested store
     * produced by its own store(), under the separate Stores key rather than a Values key.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), this.activated);
        storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(), this.allowOnlyNegotiatedPeersForRtp);
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), this.entries.store());
        storeBuilder.setValueBool(Values.PROXY_ACTIVATED.getAddress(), this.proxyActivated);
        storeBuilder.setValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress(), this.remoteSipDomainActivated);
        storeBuilder.setValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress(), this.sipRegistrarActivated);
        storeBuilder.setValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress(), this.remoteStationActivated);
        storeBuilder.setValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress(), this.ownSubnetActivated);

        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's values; changing it never affects this
     * instance, whose fields are final.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // Combines the fields in declaration order with multiplier 31, using PbBooleans.hashCode
        // for each flag and the list's own hashCode for entries, then caches the result; a
        // combination that happens to be 0 is recomputed on each call with the same result.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + PbBooleans.hashCode(this.activated);
            result = prime * result + PbBooleans.hashCode(this.allowOnlyNegotiatedPeersForRtp);
            result = prime * result + this.entries.hashCode();
            result = prime * result + PbBooleans.hashCode(this.proxyActivated);
            result = prime * result + PbBooleans.hashCode(this.remoteSipDomainActivated);
            result = prime * result + PbBooleans.hashCode(this.sipRegistrarActivated);
            result = prime * result + PbBooleans.hashCode(this.remoteStationActivated);
            result = prime * result + PbBooleans.hashCode(this.ownSubnetActivated);

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SipNodeWhitelistPageOptions)) {
            return false;
        }

        SipNodeWhitelistPageOptions other = (SipNodeWhitelistPageOptions) obj;

        // Early reject used only when both sides have a cached hash and the two differ; equal
        // instances always hash alike, so this only skips a comparison that would fail anyway.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        // Compares fields in declaration order, returning at the first mismatch; the entry list is
        // compared through its own equals.
        if (this.activated != other.activated) {
            return false;
        } else if (this.allowOnlyNegotiatedPeersForRtp != other.allowOnlyNegotiatedPeersForRtp) {
            return false;
        } else if (!this.entries.equals(other.entries)) {
            return false;
        } else if (this.proxyActivated != other.proxyActivated) {
            return false;
        } else if (this.remoteSipDomainActivated != other.remoteSipDomainActivated) {
            return false;
        } else if (this.sipRegistrarActivated != other.sipRegistrarActivated) {
            return false;
        } else if (this.remoteStationActivated != other.remoteStationActivated) {
            return false;
        } else if (this.ownSubnetActivated != other.ownSubnetActivated) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store form, so the entries appear as their nested store rather than through the
        // list's own toString.
        return store().toString();
    }

    /**
     * Mutable and non-thread-safe builder for {@link SipNodeWhitelistPageOptions}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipNodeWhitelistPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key independently and overrides the default only when the key is present. A
         * missing activated key therefore yields true, not false, because the builder default for
         * that flag is true.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
            if (allowOnlyNegotiatedPeersForRtp.isPresent()) {
                builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
            }
            // The entries are read as a nested store and rebuilt by InFilterEntryList.restore;
            // without that nested store the empty list stays in place.
            PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            if (entriesStore.isPresent()) {
                builder.setEntries(InFilterEntryList.restore(entriesStore.get()));
            }
            PbOptional<Boolean> proxyActivated = store.getValueBool(Values.PROXY_ACTIVATED.getAddress());
            if (proxyActivated.isPresent()) {
                builder.setProxyActivated(proxyActivated.get());
            }
            PbOptional<Boolean> remoteSipDomainActivated = store.getValueBool(Values.REMOTE_SIP_DOMAIN_ACTIVATED.getAddress());
            if (remoteSipDomainActivated.isPresent()) {
                builder.setRemoteSipDomainActivated(remoteSipDomainActivated.get());
            }
            PbOptional<Boolean> sipRegistrarActivated = store.getValueBool(Values.SIP_REGISTRAR_ACTIVATED.getAddress());
            if (sipRegistrarActivated.isPresent()) {
                builder.setSipRegistrarActivated(sipRegistrarActivated.get());
            }
            PbOptional<Boolean> remoteStationActivated = store.getValueBool(Values.REMOTE_STATION_ACTIVATED.getAddress());
            if (remoteStationActivated.isPresent()) {
                builder.setRemoteStationActivated(remoteStationActivated.get());
            }
            PbOptional<Boolean> ownSubnetActivated = store.getValueBool(Values.OWN_SUBNET_ACTIVATED.getAddress());
            if (ownSubnetActivated.isPresent()) {
                builder.setOwnSubnetActivated(ownSubnetActivated.get());
            }

            return builder;
        }

        private boolean activated;
        private boolean allowOnlyNegotiatedPeersForRtp;
        private InFilterEntryList entries;
        private boolean proxyActivated;
        private boolean remoteSipDomainActivated;
        private boolean sipRegistrarActivated;
        private boolean remoteStationActivated;
        private boolean ownSubnetActivated;

        /**
         * activated and allowOnlyNegotiatedPeersForRtp start true, the five other flags false and
         * entries empty; these are also the values restore keeps for absent keys.
         */
        private Builder() {
            this.activated = true;
            this.allowOnlyNegotiatedPeersForRtp = true;
            this.entries = InFilterEntryList.getEmptyInstance();
            this.proxyActivated = false;
            this.remoteSipDomainActivated = false;
            this.sipRegistrarActivated = false;
            this.remoteStationActivated = false;
            this.ownSubnetActivated = false;
        }

        /**
         * Copies all eight values, so build() without further calls returns an instance equal to
         * the source.
         */
        private Builder(SipNodeWhitelistPageOptions source) {
            checkNotNull(source, "source");

            this.activated = source.activated;
            this.allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
            this.entries = source.entries;
            this.proxyActivated = source.proxyActivated;
            this.remoteSipDomainActivated = source.remoteSipDomainActivated;
            this.sipRegistrarActivated = source.sipRegistrarActivated;
            this.remoteStationActivated = source.remoteStationActivated;
            this.ownSubnetActivated = source.ownSubnetActivated;
        }

        public boolean isActivated() {
            return this.activated;
        }

        public Builder setActivated(boolean activated) {
            this.activated = activated;

            return this;
        }

        public boolean isAllowOnlyNegotiatedPeersForRtp() {
            return this.allowOnlyNegotiatedPeersForRtp;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtp(boolean allowOnlyNegotiatedPeersForRtp) {
            this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;

            return this;
        }

        public InFilterEntryList getEntries() {
            return this.entries;
        }

        /**
         * The only setter with a null check, since every other field is a primitive boolean.
         */
        public Builder setEntries(InFilterEntryList entries) {
            checkNotNull(entries, "entries");

            this.entries = entries;

            return this;
        }

        public boolean isProxyActivated() {
            return this.proxyActivated;
        }

        public Builder setProxyActivated(boolean proxyActivated) {
            this.proxyActivated = proxyActivated;

            return this;
        }

        public boolean isRemoteSipDomainActivated() {
            return this.remoteSipDomainActivated;
        }

        public Builder setRemoteSipDomainActivated(boolean remoteSipDomainActivated) {
            this.remoteSipDomainActivated = remoteSipDomainActivated;

            return this;
        }

        public boolean isSipRegistrarActivated() {
            return this.sipRegistrarActivated;
        }

        public Builder setSipRegistrarActivated(boolean sipRegistrarActivated) {
            this.sipRegistrarActivated = sipRegistrarActivated;

            return this;
        }

        public boolean isRemoteStationActivated() {
            return this.remoteStationActivated;
        }

        public Builder setRemoteStationActivated(boolean remoteStationActivated) {
            this.remoteStationActivated = remoteStationActivated;

            return this;
        }

        public boolean isOwnSubnetActivated() {
            return this.ownSubnetActivated;
        }

        public Builder setOwnSubnetActivated(boolean ownSubnetActivated) {
            this.ownSubnetActivated = ownSubnetActivated;

            return this;
        }

        /**
         * Each call makes a new immutable snapshot; later setter calls do not touch instances
         * already built.
         */
        public SipNodeWhitelistPageOptions build() {
            return new SipNodeWhitelistPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Builders are equal when the instances they would build are equal, regardless of
            // identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for the seven boolean fields; the strings are the persisted keys, so changing one makes
     * previously written stores lose that flag on restore.
     */
    private static enum Values implements PbStoreField {
        ACTIVATED("activated"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp"),
        PROXY_ACTIVATED("proxyActivated"),
        REMOTE_SIP_DOMAIN_ACTIVATED("remoteSipDomainActivated"),
        SIP_REGISTRAR_ACTIVATED("sipRegistrarActivated"),
        REMOTE_STATION_ACTIVATED("remoteStationActivated"),
        OWN_SUBNET_ACTIVATED("ownSubnetActivated"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Kept apart from Values because this key holds a nested store, written with setStore and read
     * with getStore, rather than a single value.
     */
    private static enum Stores implements PbStoreField {
        ENTRIES("entries"),
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

/* vim:set tabstop=4 shiftwidth=4 expandtab softtabstop=4 autoindent: */
