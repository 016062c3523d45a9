/*
 * Holds an immutable set of options for a SIP node whitelist page: an activation flag, an RTP peer
 * flag, a filter entry list, and, for each of five sub-options (proxy, remote SIP domain, SIP
 * registrar, remote station, own subnet), a set of interconnection types where it is visible, an
 * enabled flag and a set of types where it starts activated. Instances are made only through the
 * nested Builder: from its defaults, by copying an existing instance, or by restore. store writes
 * every field under the string address of a Values or Stores constant, and restore reads each
 * address back, keeping the Builder default when an address is missing. toNodeWizardOptions
 * reduces the per-type activated sets to plain booleans for one chosen interconnection type.
 * Equality and hashing cover every field, and the hash is cached lazily in the only non-final
 * field.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.in.filter.InFilterEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Describes a set of options that is only visible/enabled depending on a selected {@link SipInterconnectionType}.
 */
public final class SipNodeWhitelistPageOptions {

    /**
     * Built from an untouched Builder, so it holds exactly the Builder field defaults: both
     * top-level flags true, an empty entry list, every enabled flag true, and the per-type sets
     * listed at the Builder fields. Builder is a separate nested class, so its own initialization
     * runs on first use here and does not depend on this field.
     */
    private static final SipNodeWhitelistPageOptions DEFAULT_INSTANCE = new SipNodeWhitelistPageOptions(Builder.newInstance());

    /**
     * Returns the same shared instance on every call. Because the class is immutable, callers
     * cannot change it, and changes start from newBuilder on it.
     */
    public static SipNodeWhitelistPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build. Any address missing from the store keeps its
     * Builder default, so restoring an empty store gives an instance equal to the default
     * instance.
     */
    public static SipNodeWhitelistPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Top-level switch for the whole page, persisted under the "activated" address and passed
     * straight through to the node wizard options.
     */
    private final boolean activated;
    /**
     * Passed unchanged to the node wizard options; the Builder default is true.
     */
    private final boolean allowOnlyNegotiatedPeersForRtp;
    /**
     * Persisted as a nested store under the Stores.ENTRIES address, not as a plain value, because
     * the list serializes itself into its own PbStore.
     */
    private final InFilterEntryList entries;
    // Proxy
    private final ImmutableSet<SipInterconnectionType> proxyVisibleForSipInterconnections;
    /**
     * Each of the five sub-option groups follows the same three-field pattern: a visible set, an
     * enabled flag and an activated set. Only the activated set is read by toNodeWizardOptions;
     * the visible set and enabled flag are stored, compared and hashed but not passed on there.
     */
    private final boolean proxyEnabled;
    /**
     * Set of interconnection types for which the proxy sub-option is turned on in the node wizard
     * options; membership of the chosen type decides the boolean there.
     */
    private final ImmutableSet<SipInterconnectionType> proxyActivatedForSipInterconnections;
    // Remote SIP Domain
    private final ImmutableSet<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections;
    /**
     * Enabled flag of the remote SIP domain group; the Builder default is true, as for every
     * group.
     */
    private final boolean remoteSipDomainEnabled;
    private final ImmutableSet<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections;
    // SIP Registrar
    private final ImmutableSet<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections;
    /**
     * Enabled flag of the SIP registrar group, persisted under its own boolean address.
     */
    private final boolean sipRegistrarEnabled;
    private final ImmutableSet<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections;
    // Remote Station
    private final ImmutableSet<SipInterconnectionType> remoteStationVisibleForSipInterconnections;
    /**
     * Enabled flag of the remote station group; its two sets default to empty, so by default this
     * group is visible and activated for no type.
     */
    private final boolean remoteStationEnabled;
    private final ImmutableSet<SipInterconnectionType> remoteStationActivatedForSipInterconnections;
    // Own Subnet
    private final ImmutableSet<SipInterconnectionType> ownSubnetVisibleForSipInterconnections;
    private final boolean ownSubnetEnabled;
    private final ImmutableSet<SipInterconnectionType> ownSubnetActivatedForSipInterconnections;

    /**
     * Lazily computed hash cache; 0 means not yet computed. It is the only non-final field. Two
     * threads may both compute it, but each writes the same value from final fields, and int
     * writes are atomic, so a racing reader sees either 0 or the final value.
     */
    private int hash;

    /**
     * Private so that the Builder is the only way to create instances. The fields are copied one
     * by one, so later changes to the Builder do not reach an instance already built.
     */
    private SipNodeWhitelistPageOptions(Builder builder) {
        // Rejects a null builder before any field is read, so the failure names the argument
        // instead of surfacing as a bare NullPointerException on the first field access.
        PbArguments.checkNotNull(builder, "builder");
        this.activated = builder.activated;
        this.allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
        this.entries = builder.entries;
        this.proxyVisibleForSipInterconnections = builder.proxyVisibleForSipInterconnections;
        this.proxyEnabled = builder.proxyEnabled;
        this.proxyActivatedForSipInterconnections = builder.proxyActivatedForSipInterconnections;
        this.remoteSipDomainVisibleForSipInterconnections = builder.remoteSipDomainVisibleForSipInterconnections;
        this.remoteSipDomainEnabled = builder.remoteSipDomainEnabled;
        this.remoteSipDomainActivatedForSipInterconnections = builder.remoteSipDomainActivatedForSipInterconnections;
        this.sipRegistrarVisibleForSipInterconnections = builder.sipRegistrarVisibleForSipInterconnections;
        this.sipRegistrarEnabled = builder.sipRegistrarEnabled;
        this.sipRegistrarActivatedForSipInterconnections = builder.sipRegistrarActivatedForSipInterconnections;
        this.remoteStationVisibleForSipInterconnections = builder.remoteStationVisibleForSipInterconnections;
        this.remoteStationEnabled = builder.remoteStationEnabled;
        this.remoteStationActivatedForSipInterconnections = builder.remoteStationActivatedForSipInterconnections;
        this.ownSubnetVisibleForSipInterconnections = builder.ownSubnetVisibleForSipInterconnections;
        this.ownSubnetEnabled = builder.ownSubnetEnabled;
        this.ownSubnetActivatedForSipInterconnections = builder.ownSubnetActivatedForSipInterconnections;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isAllowOnlyNegotiatedPeersForRtp() {
        return allowOnlyNegotiatedPeersForRtp;
    }

    /**
     * Returns the stored list reference itself; the same reference is also handed to the node
     * wizard options and to builders made by newBuilder.
     */
    public InFilterEntryList getEntries() {
        return entries;
    }

    /**
     * Returns the set held by this instance; being an ImmutableSet, callers cannot modify it
     * through this reference.
     */
    public ImmutableSet<SipInterconnectionType> getProxyVisibleForSipInterconnections() {
        return proxyVisibleForSipInterconnections;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public ImmutableSet<SipInterconnectionType> getProxyActivatedForSipInterconnections() {
        return proxyActivatedForSipInterconnections;
    }

    public ImmutableSet<SipInterconnectionType> getRemoteSipDomainVisibleForSipInterconnections() {
        return remoteSipDomainVisibleForSipInterconnections;
    }

    public boolean isRemoteSipDomainEnabled() {
        return remoteSipDomainEnabled;
    }

    public ImmutableSet<SipInterconnectionType> getRemoteSipDomainActivatedForSipInterconnections() {
        return remoteSipDomainActivatedForSipInterconnections;
    }

    public ImmutableSet<SipInterconnectionType> getSipRegistrarVisibleForSipInterconnections() {
        return sipRegistrarVisibleForSipInterconnections;
    }

    public boolean isSipRegistrarEnabled() {
        return sipRegistrarEnabled;
    }

    public ImmutableSet<SipInterconnectionType> getSipRegistrarActivatedForSipInterconnections() {
        return sipRegistrarActivatedForSipInterconnections;
    }

    public ImmutableSet<SipInterconnectionType> getRemoteStationVisibleForSipInterconnections() {
        return remoteStationVisibleForSipInterconnections;
    }

    public boolean isRemoteStationEnabled() {
        return remoteStationEnabled;
    }

    public ImmutableSet<SipInterconnectionType> getRemoteStationActivatedForSipInterconnections() {
        return remoteStationActivatedForSipInterconnections;
    }

    public ImmutableSet<SipInterconnectionType> getOwnSubnetVisibleForSipInterconnections() {
        return ownSubnetVisibleForSipInterconnections;
    }

    public boolean isOwnSubnetEnabled() {
        return ownSubnetEnabled;
    }

    public ImmutableSet<SipInterconnectionType> getOwnSubnetActivatedForSipInterconnections() {
        return ownSubnetActivatedForSipInterconnections;
    }

    /**
     * Builds a fresh store on every call and writes all seventeen plain values plus the nested
     * entries store, including fields that still hold their defaults. A round trip through restore
     * therefore reproduces each field as stored, as long as PbIdEnumSets.parseEnums reads back the
     * text that PbIdEnumSets.toString writes.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Booleans go through setValueBool so that restore can read them back with getValueBool;
        // the sets are written as text with setValue and read back with getValue.
        storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
        storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(), allowOnlyNegotiatedPeersForRtp);
        // The entry list serializes itself into a child store, which is attached as a whole under
        // its own address and read back in restore with getStore.
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
        // Each set is turned into a single string with PbIdEnumSets.toString; restore parses that
        // string with parseEnums over SipInterconnectionType.values().
        storeBuilder.setValue(Values.PROXY_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.proxyVisibleForSipInterconnections));
        storeBuilder.setValueBool(Values.PROXY_ENABLED.getAddress(), proxyEnabled);
        storeBuilder.setValue(Values.PROXY_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.proxyActivatedForSipInterconnections));
        storeBuilder.setValue(Values.REMOTE_SIP_DOMAIN_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.remoteSipDomainVisibleForSipInterconnections));
        storeBuilder.setValueBool(Values.REMOTE_SIP_DOMAIN_ENABLED.getAddress(), remoteSipDomainEnabled);
        storeBuilder.setValue(Values.REMOTE_SIP_DOMAIN_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.remoteSipDomainActivatedForSipInterconnections));
        storeBuilder.setValue(Values.SIP_REGISTRAR_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.sipRegistrarVisibleForSipInterconnections));
        storeBuilder.setValueBool(Values.SIP_REGISTRAR_ENABLED.getAddress(), sipRegistrarEnabled);
        storeBuilder.setValue(Values.SIP_REGISTRAR_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.sipRegistrarActivatedForSipInterconnections));
        storeBuilder.setValue(Values.REMOTE_STATION_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.remoteStationVisibleForSipInterconnections));
        storeBuilder.setValueBool(Values.REMOTE_STATION_ENABLED.getAddress(), remoteStationEnabled);
        storeBuilder.setValue(Values.REMOTE_STATION_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.remoteStationActivatedForSipInterconnections));
        storeBuilder.setValue(Values.OWN_SUBNET_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.ownSubnetVisibleForSipInterconnections));
        storeBuilder.setValueBool(Values.OWN_SUBNET_ENABLED.getAddress(), ownSubnetEnabled);
        storeBuilder.setValue(Values.OWN_SUBNET_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(this.ownSubnetActivatedForSipInterconnections));
        return storeBuilder.build();
    }

    /**
     * The return type is a different class with the same simple name in the node_wizard.pages
     * package, so it is written fully qualified to avoid clashing with this class. Worked example
     * with the defaults and type present as TRUNK: proxy true and remote SIP domain true (both
     * sets hold TRUNK), SIP registrar false (only REGISTRATION), remote station false and own
     * subnet false (empty sets). With an absent type, all five are false.
     */
    public de.galberex.anfe.node_wizard.pages.SipNodeWhitelistPageOptions toNodeWizardOptions(PbOptional<SipInterconnectionType> type) {
        // The optional must be non-null; absence is expressed by an empty PbOptional, which the
        // short-circuit checks below turn into false without calling get.
        PbArguments.checkNotNull(type, "type");
        // Only the activated sets and the three top-level fields reach the wizard options; each
        // activated set becomes a boolean by testing whether it contains the given type, guarded
        // by isPresent so get is never called on an empty optional.
        return de.galberex.anfe.node_wizard.pages.SipNodeWhitelistPageOptions.Builder.newInstance()
                .setActivated(activated)
                .setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp)
                .setEntries(entries)
                .setProxyActivated(type.isPresent() && proxyActivatedForSipInterconnections.contains(type.get()))
                .setRemoteSipDomainActivated(type.isPresent() && remoteSipDomainActivatedForSipInterconnections.contains(type.get()))
                .setSipRegistrarActivated(type.isPresent() && sipRegistrarActivatedForSipInterconnections.contains(type.get()))
                .setRemoteStationActivated(type.isPresent() && remoteStationActivatedForSipInterconnections.contains(type.get()))
                .setOwnSubnetActivated(type.isPresent() && ownSubnetActivatedForSipInterconnections.contains(type.get()))
                .build();
    }

    /**
     * Starts a Builder preloaded with every field of this instance; changing the Builder and
     * calling build yields a new instance and leaves this one untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Folds every field with the usual multiply-by-31 scheme in the same order as equals compares
     * them. With just two fields a and b it would give 31 * (31 * 1 + a) + b = 961 + 31a + b.
     */
    @Override
    public int hashCode() {
        // A computed value of exactly 0 cannot be told apart from not yet computed, so in that
        // rare case the hash is recomputed on each call; the result is still the same each time.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            // PbBooleans.hashCode turns each flag into an int so it can join the fold like the
            // object fields.
            result = prime * result + PbBooleans.hashCode(activated);
            result = prime * result + PbBooleans.hashCode(allowOnlyNegotiatedPeersForRtp);
            // The ImmutableSet hash is based on contents only, so sets built with elements in a
            // different order, such as TRUNK, REGISTRATION and REGISTRATION, TRUNK in the Builder
            // defaults, hash the same.
            result = prime * result + entries.hashCode();
            // Proxy
            result = prime * result + proxyVisibleForSipInterconnections.hashCode();
            result = prime * result + PbBooleans.hashCode(proxyEnabled);
            result = prime * result + proxyActivatedForSipInterconnections.hashCode();
            // Remote SIP Domain
            result = prime * result + remoteSipDomainVisibleForSipInterconnections.hashCode();
            result = prime * result + PbBooleans.hashCode(remoteSipDomainEnabled);
            result = prime * result + remoteSipDomainActivatedForSipInterconnections.hashCode();
            // SIP Registrar
            result = prime * result + sipRegistrarVisibleForSipInterconnections.hashCode();
            result = prime * result + PbBooleans.hashCode(sipRegistrarEnabled);
            result = prime * result + sipRegistrarActivatedForSipInterconnections.hashCode();
            // Remote Station
            result = prime * result + remoteStationVisibleForSipInterconnections.hashCode();
            result = prime * result + PbBooleans.hashCode(remoteStationEnabled);
            result = prime * result + remoteStationActivatedForSipInterconnections.hashCode();
            // Own Subnet
            result = prime * result + ownSubnetVisibleForSipInterconnections.hashCode();
            result = prime * result + PbBooleans.hashCode(ownSubnetEnabled);
            result = prime * result + ownSubnetActivatedForSipInterconnections.hashCode();
            // Stored only after the whole fold is finished, so a concurrent reader never sees a
            // partial result.
            hash = result;
        }
        return hash;
    }

    /**
     * Compares all seventeen fields; two instances built from identical Builder states are equal
     * even though they are distinct objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the class is final, instanceof here accepts only this exact type; a Builder is
        // never equal to a built instance.
        if (!(obj instanceof SipNodeWhitelistPageOptions)) {
            return false;
        }
        final SipNodeWhitelistPageOptions other = (SipNodeWhitelistPageOptions) obj;
        // Uses the cached hashes as a fast reject only when both are already computed; equal
        // hashes prove nothing, so the field-wise comparison still follows.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        // Compare field-wise
        if (this.activated != other.activated) {
            return false;
        }
        // Primitive flags are compared with != so no boxing takes place.
        if (this.allowOnlyNegotiatedPeersForRtp != other.allowOnlyNegotiatedPeersForRtp) {
            return false;
        }
        // Delegates to the entry list's own equals; entries is never null here because the Builder
        // default is an empty list and setEntries rejects null.
        if (!this.entries.equals(other.entries)) {
            return false;
        }
        // Proxy
        if (!this.proxyVisibleForSipInterconnections.equals(other.proxyVisibleForSipInterconnections)) {
            return false;
        }
        // Set comparisons above and below use content equality, so element order in the stored
        // sets never affects the result.
        if (this.proxyEnabled != other.proxyEnabled) {
            return false;
        }
        if (!this.proxyActivatedForSipInterconnections.equals(other.proxyActivatedForSipInterconnections)) {
            return false;
        }
        // Remote SIP Domain
        if (!this.remoteSipDomainVisibleForSipInterconnections.equals(other.remoteSipDomainVisibleForSipInterconnections)) {
            return false;
        }
        if (this.remoteSipDomainEnabled != other.remoteSipDomainEnabled) {
            return false;
        }
        if (!this.remoteSipDomainActivatedForSipInterconnections.equals(other.remoteSipDomainActivatedForSipInterconnections)) {
            return false;
        }
        // SIP Registrar
        if (!this.sipRegistrarVisibleForSipInterconnections.equals(other.sipRegistrarVisibleForSipInterconnections)) {
            return false;
        }
        if (this.sipRegistrarEnabled != other.sipRegistrarEnabled) {
            return false;
        }
        if (!this.sipRegistrarActivatedForSipInterconnections.equals(other.sipRegistrarActivatedForSipInterconnections)) {
            return false;
        }
        // Remote Station
        if (!this.remoteStationVisibleForSipInterconnections.equals(other.remoteStationVisibleForSipInterconnections)) {
            return false;
        }
        if (this.remoteStationEnabled != other.remoteStationEnabled) {
            return false;
        }
        if (!this.remoteStationActivatedForSipInterconnections.equals(other.remoteStationActivatedForSipInterconnections)) {
            return false;
        }
        // Own Subnet
        if (!this.ownSubnetVisibleForSipInterconnections.equals(other.ownSubnetVisibleForSipInterconnections)) {
            return false;
        }
        if (this.ownSubnetEnabled != other.ownSubnetEnabled) {
            return false;
        }
        if (!this.ownSubnetActivatedForSipInterconnections.equals(other.ownSubnetActivatedForSipInterconnections)) {
            return false;
        }
        // Reached only when every field matched.
        return true;
    }

    /**
     * Delegates to the store form, so the text shows every field under its persisted address; each
     * call builds a new store.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * A builder for {@link SipNodeWhitelistPageOptions}.
     */
    public static final class Builder {

        /**
         * Returns a Builder holding the class defaults, the same values used for the default
         * instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies a built instance's fields into a new Builder; the sets and the entry list are
         * shared by reference, not copied.
         */
        public static Builder copyOf(SipNodeWhitelistPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known address independently and applies it only when present, so a store with
         * some addresses missing still restores, with defaults filling the gaps. Addresses the
         * enums do not name are never looked at.
         */
        public static Builder restore(PbStore store) {
            // A null store fails here at once; an empty store is accepted and yields a Builder
            // equal to newInstance.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // getValueBool returns an empty optional when the address is missing, in which case
            // the setter is skipped and the true default remains.
            final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
            if (activated.isPresent()) {
                builder.setActivated(activated.get());
            }
            final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
            if (allowOnlyNegotiatedPeersForRtp.isPresent()) {
                builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
            }
            // The entry list lives in a child store; when it is missing, the empty default list
            // stays in place.
            final PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            if (entriesStore.isPresent()) {
                // Delegates parsing of the nested entry list to InFilterEntryList.restore, which
                // receives only the child store.
                builder.setEntries(InFilterEntryList.restore(entriesStore.get()));
            }
            // Proxy
            final PbOptional<String> proxyVisibleForSipInterconnectionsStr = store.getValue(Values.PROXY_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            // A missing address keeps the default set, not an empty set, so absence and an
            // explicitly stored set are handled differently.
            if (proxyVisibleForSipInterconnectionsStr.isPresent()) {
                // parseEnums receives the optional itself together with all enum constants and the
                // enum class, and its result goes to the Iterable overload of the setter, which
                // copies it into an immutable enum set.
                builder.setProxyVisibleForSipInterconnections(PbIdEnumSets.parseEnums(proxyVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            // Same present-or-default pattern as the top-level flags; every enabled flag defaults
            // to true.
            final PbOptional<Boolean> proxyEnabled = store.getValueBool(Values.PROXY_ENABLED.getAddress());
            if (proxyEnabled.isPresent()) {
                builder.setProxyEnabled(proxyEnabled.get());
            }
            final PbOptional<String> proxyActivatedForSipInterconnectionsStr = store.getValue(Values.PROXY_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (proxyActivatedForSipInterconnectionsStr.isPresent()) {
                builder.setProxyActivatedForSipInterconnections(PbIdEnumSets.parseEnums(proxyActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            // Remote SIP Domain
            final PbOptional<String> remoteSipDomainVisibleForSipInterconnectionsStr = store.getValue(Values.REMOTE_SIP_DOMAIN_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (remoteSipDomainVisibleForSipInterconnectionsStr.isPresent()) {
                builder.setRemoteSipDomainVisibleForSipInterconnections(PbIdEnumSets.parseEnums(remoteSipDomainVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            final PbOptional<Boolean> remoteSipDomainEnabled = store.getValueBool(Values.REMOTE_SIP_DOMAIN_ENABLED.getAddress());
            if (remoteSipDomainEnabled.isPresent()) {
                builder.setRemoteSipDomainEnabled(remoteSipDomainEnabled.get());
            }
            final PbOptional<String> remoteSipDomainActivatedForSipInterconnectionsStr = store.getValue(Values.REMOTE_SIP_DOMAIN_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (remoteSipDomainActivatedForSipInterconnectionsStr.isPresent()) {
                builder.setRemoteSipDomainActivatedForSipInterconnections(PbIdEnumSets.parseEnums(remoteSipDomainActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            // SIP Registrar
            final PbOptional<String> sipRegistrarVisibleForSipInterconnectionsStr = store.getValue(Values.SIP_REGISTRAR_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (sipRegistrarVisibleForSipInterconnectionsStr.isPresent()) {
                builder.setSipRegistrarVisibleForSipInterconnections(PbIdEnumSets.parseEnums(sipRegistrarVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            final PbOptional<Boolean> sipRegistrarEnabled = store.getValueBool(Values.SIP_REGISTRAR_ENABLED.getAddress());
            if (sipRegistrarEnabled.isPresent()) {
                builder.setSipRegistrarEnabled(sipRegistrarEnabled.get());
            }
            final PbOptional<String> sipRegistrarActivatedForSipInterconnectionsStr = store.getValue(Values.SIP_REGISTRAR_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (sipRegistrarActivatedForSipInterconnectionsStr.isPresent()) {
                builder.setSipRegistrarActivatedForSipInterconnections(PbIdEnumSets.parseEnums(sipRegistrarActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            // Remote Station
            final PbOptional<String> remoteStationVisibleForSipInterconnectionsStr = store.getValue(Values.REMOTE_STATION_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (remoteStationVisibleForSipInterconnectionsStr.isPresent()) {
                builder.setRemoteStationVisibleForSipInterconnections(PbIdEnumSets.parseEnums(remoteStationVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            final PbOptional<Boolean> remoteStationEnabled = store.getValueBool(Values.REMOTE_STATION_ENABLED.getAddress());
            if (remoteStationEnabled.isPresent()) {
                builder.setRemoteStationEnabled(remoteStationEnabled.get());
            }
            final PbOptional<String> remoteStationActivatedForSipInterconnectionsStr = store.getValue(Values.REMOTE_STATION_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (remoteStationActivatedForSipInterconnectionsStr.isPresent()) {
                builder.setRemoteStationActivatedForSipInterconnections(PbIdEnumSets.parseEnums(remoteStationActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            // Own Subnet
            final PbOptional<String> ownSubnetVisibleForSipInterconnectionsStr = store.getValue(Values.OWN_SUBNET_VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (ownSubnetVisibleForSipInterconnectionsStr.isPresent()) {
                builder.setOwnSubnetVisibleForSipInterconnections(PbIdEnumSets.parseEnums(ownSubnetVisibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            final PbOptional<Boolean> ownSubnetEnabled = store.getValueBool(Values.OWN_SUBNET_ENABLED.getAddress());
            if (ownSubnetEnabled.isPresent()) {
                builder.setOwnSubnetEnabled(ownSubnetEnabled.get());
            }
            final PbOptional<String> ownSubnetActivatedForSipInterconnectionsStr = store.getValue(Values.OWN_SUBNET_ACTIVATED_FOR_SIP_INTERCONNECTIONS.getAddress());
            if (ownSubnetActivatedForSipInterconnectionsStr.isPresent()) {
                builder.setOwnSubnetActivatedForSipInterconnections(PbIdEnumSets.parseEnums(ownSubnetActivatedForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
            }
            // Returns the Builder rather than a built instance so callers can adjust fields before
            // build; the static restore on the outer class calls build at once.
            return builder;
        }

        // Property fields
        private boolean activated = true;
        /**
         * Defaults here define both the default instance and any value restore cannot find in the
         * store.
         */
        private boolean allowOnlyNegotiatedPeersForRtp = true;
        /**
         * Starts from the shared empty list rather than null, so store and equals can call methods
         * on entries without a null check.
         */
        private InFilterEntryList entries = InFilterEntryList.getEmptyInstance();
        // Proxy
        private ImmutableSet<SipInterconnectionType> proxyVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
        private boolean proxyEnabled = true;
        /**
         * Proxy defaults to visible and activated for REGISTRATION and TRUNK, so
         * toNodeWizardOptions turns it on for either of those types.
         */
        private ImmutableSet<SipInterconnectionType> proxyActivatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
        // Remote SIP Domain
        private ImmutableSet<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.TRUNK, SipInterconnectionType.REGISTRATION);
        /**
         * Remote SIP domain defaults to the same two types as the proxy, listed in the other
         * order; as enum sets both hold the same contents.
         */
        private boolean remoteSipDomainEnabled = true;
        /**
         * With this default, a present type of REGISTRATION or TRUNK turns the remote SIP domain
         * on in the wizard options.
         */
        private ImmutableSet<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.TRUNK, SipInterconnectionType.REGISTRATION);
        // SIP Registrar
        private ImmutableSet<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION);
        /**
         * SIP registrar defaults to visible and activated only for REGISTRATION.
         */
        private boolean sipRegistrarEnabled = true;
        /**
         * With this default, only REGISTRATION turns the SIP registrar on in the wizard options;
         * TRUNK does not.
         */
        private ImmutableSet<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION);
        // Remote Station
        private ImmutableSet<SipInterconnectionType> remoteStationVisibleForSipInterconnections = ImmutableSet.of();
        /**
         * The flag defaults to true even though both remote station sets default to empty.
         */
        private boolean remoteStationEnabled = true;
        /**
         * Empty by default, so remote station is off in the wizard options for every type unless a
         * set is supplied.
         */
        private ImmutableSet<SipInterconnectionType> remoteStationActivatedForSipInterconnections = ImmutableSet.of();
        // Own Subnet
        private ImmutableSet<SipInterconnectionType> ownSubnetVisibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRAR);
        /**
         * Own subnet is enabled by default, yet its visible set holds only REGISTRAR and its
         * activated set is empty.
         */
        private boolean ownSubnetEnabled = true;
        /**
         * Empty by default, so own subnet is off in the wizard options for every type, including
         * REGISTRAR, where it is visible by default.
         */
        private ImmutableSet<SipInterconnectionType> ownSubnetActivatedForSipInterconnections = ImmutableSet.of();

        /**
         * Private, so Builders come only from newInstance, copyOf or restore; it leaves every
         * field at its declared default.
         */
        private Builder() {
        }

        /**
         * Overwrites every default with the source's values, so a copy builds an instance equal to
         * the source when left unchanged.
         */
        private Builder(SipNodeWhitelistPageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.activated = source.activated;
            this.allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
            // The entry list reference is shared with the source instance rather than copied.
            this.entries = source.entries;
            this.proxyVisibleForSipInterconnections = source.proxyVisibleForSipInterconnections;
            this.proxyEnabled = source.proxyEnabled;
            this.proxyActivatedForSipInterconnections = source.proxyActivatedForSipInterconnections;
            this.remoteSipDomainVisibleForSipInterconnections = source.remoteSipDomainVisibleForSipInterconnections;
            this.remoteSipDomainEnabled = source.remoteSipDomainEnabled;
            this.remoteSipDomainActivatedForSipInterconnections = source.remoteSipDomainActivatedForSipInterconnections;
            this.sipRegistrarVisibleForSipInterconnections = source.sipRegistrarVisibleForSipInterconnections;
            this.sipRegistrarEnabled = source.sipRegistrarEnabled;
            this.sipRegistrarActivatedForSipInterconnections = source.sipRegistrarActivatedForSipInterconnections;
            this.remoteStationVisibleForSipInterconnections = source.remoteStationVisibleForSipInterconnections;
            this.remoteStationEnabled = source.remoteStationEnabled;
            this.remoteStationActivatedForSipInterconnections = source.remoteStationActivatedForSipInterconnections;
            this.ownSubnetVisibleForSipInterconnections = source.ownSubnetVisibleForSipInterconnections;
            this.ownSubnetEnabled = source.ownSubnetEnabled;
            this.ownSubnetActivatedForSipInterconnections = source.ownSubnetActivatedForSipInterconnections;
        }

        // Field accessors
        public boolean isActivated() {
            return activated;
        }

        /**
         * The boolean is boxed for the null check, so that check never fails here; the setter
         * simply assigns.
         */
        public Builder setActivated(boolean activated) {
            PbArguments.checkNotNull(activated, "activated");
            this.activated = activated;
            return this;
        }

        public boolean isAllowOnlyNegotiatedPeersForRtp() {
            return allowOnlyNegotiatedPeersForRtp;
        }

        /**
         * Assigns without any check and returns this, so calls can be chained.
         */
        public Builder setAllowOnlyNegotiatedPeersForRtp(boolean allowOnlyNegotiatedPeersForRtp) {
            this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;
            return this;
        }

        public InFilterEntryList getEntries() {
            return entries;
        }

        /**
         * Rejects null so that store, hashCode and equals can always call methods on entries.
         */
        public Builder setEntries(InFilterEntryList entries) {
            PbArguments.checkNotNull(entries, "entries");
            this.entries = entries;
            return this;
        }

        /*
         * Proxy page
         */
        public ImmutableSet<SipInterconnectionType> getProxyVisibleForSipInterconnections() {
            return proxyVisibleForSipInterconnections;
        }

        /**
         * Stores the given ImmutableSet as is, with no null check and no copy; an argument whose
         * static type is ImmutableSet picks this overload over the Iterable one, because it is the
         * more specific type.
         */
        public Builder setProxyVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> proxyVisibleForSipInterconnections) {
            this.proxyVisibleForSipInterconnections = proxyVisibleForSipInterconnections;
            return this;
        }

        /**
         * Accepts any Iterable, rejects null, and copies it into an immutable enum set, which
         * drops duplicates; an empty Iterable gives an empty set.
         */
        public Builder setProxyVisibleForSipInterconnections(Iterable<SipInterconnectionType> proxyVisibleForSipInterconnections) {
            PbArguments.checkNotNull(proxyVisibleForSipInterconnections, "proxyVisibleForSipInterconnections");
            return setProxyVisibleForSipInterconnections(Sets.immutableEnumSet(proxyVisibleForSipInterconnections));
        }

        /**
         * Varargs form needs at least one element by signature; both the first element and the
         * array are null-checked before building the enum set.
         */
        public Builder setProxyVisibleForSipInterconnections(SipInterconnectionType proxyVisibleForSipInterconnections0, SipInterconnectionType... otherProxyVisibleForSipInterconnections) {
            PbArguments.checkNotNull(proxyVisibleForSipInterconnections0, "proxyVisibleForSipInterconnections0");
            PbArguments.checkNotNull(otherProxyVisibleForSipInterconnections, "otherProxyVisibleForSipInterconnections");
            return setProxyVisibleForSipInterconnections(Sets.immutableEnumSet(proxyVisibleForSipInterconnections0, otherProxyVisibleForSipInterconnections));
        }

        /**
         * Reads the flag currently held by this Builder, which is the default, the copied value or
         * the restored value until a setter changes it.
         */
        public boolean isProxyEnabled() {
            return proxyEnabled;
        }

        /**
         * Plain assignment; the flag affects store, equals and hashCode but not
         * toNodeWizardOptions.
         */
        public Builder setProxyEnabled(boolean proxyEnabled) {
            this.proxyEnabled = proxyEnabled;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getProxyActivatedForSipInterconnections() {
            return proxyActivatedForSipInterconnections;
        }

        /**
         * Same three-overload pattern as the visible set: this one stores the ImmutableSet
         * directly, the other two copy through Sets.immutableEnumSet.
         */
        public Builder setProxyActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> proxyActivatedForSipInterconnections) {
            this.proxyActivatedForSipInterconnections = proxyActivatedForSipInterconnections;
            return this;
        }

        /**
         * Copying into an enum set means later changes to the caller's collection do not reach
         * this Builder.
         */
        public Builder setProxyActivatedForSipInterconnections(Iterable<SipInterconnectionType> proxyActivatedForSipInterconnections) {
            PbArguments.checkNotNull(proxyActivatedForSipInterconnections, "proxyActivatedForSipInterconnections");
            return setProxyActivatedForSipInterconnections(Sets.immutableEnumSet(proxyActivatedForSipInterconnections));
        }

        /**
         * The resulting set holds the given types once each; for example, passing TRUNK, TRUNK
         * stores just TRUNK.
         */
        public Builder setProxyActivatedForSipInterconnections(SipInterconnectionType proxyActivatedForSipInterconnections0, SipInterconnectionType... otherProxyActivatedForSipInterconnections) {
            PbArguments.checkNotNull(proxyActivatedForSipInterconnections0, "proxyActivatedForSipInterconnections0");
            PbArguments.checkNotNull(otherProxyActivatedForSipInterconnections, "otherProxyActivatedForSipInterconnections");
            return setProxyActivatedForSipInterconnections(Sets.immutableEnumSet(proxyActivatedForSipInterconnections0, otherProxyActivatedForSipInterconnections));
        }

        /*
         * Remote SIP Domain page
         */
        public ImmutableSet<SipInterconnectionType> getRemoteSipDomainVisibleForSipInterconnections() {
            return remoteSipDomainVisibleForSipInterconnections;
        }

        /**
         * Stores the reference directly; see the proxy visible-set setter for how overloads are
         * chosen.
         */
        public Builder setRemoteSipDomainVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections) {
            this.remoteSipDomainVisibleForSipInterconnections = remoteSipDomainVisibleForSipInterconnections;
            return this;
        }

        public Builder setRemoteSipDomainVisibleForSipInterconnections(Iterable<SipInterconnectionType> remoteSipDomainVisibleForSipInterconnections) {
            PbArguments.checkNotNull(remoteSipDomainVisibleForSipInterconnections, "remoteSipDomainVisibleForSipInterconnections");
            return setRemoteSipDomainVisibleForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainVisibleForSipInterconnections));
        }

        public Builder setRemoteSipDomainVisibleForSipInterconnections(SipInterconnectionType remoteSipDomainVisibleForSipInterconnections0, SipInterconnectionType... otherRemoteSipDomainVisibleForSipInterconnections) {
            PbArguments.checkNotNull(remoteSipDomainVisibleForSipInterconnections0, "remoteSipDomainVisibleForSipInterconnections0");
            PbArguments.checkNotNull(otherRemoteSipDomainVisibleForSipInterconnections, "otherRemoteSipDomainVisibleForSipInterconnections");
            return setRemoteSipDomainVisibleForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainVisibleForSipInterconnections0, otherRemoteSipDomainVisibleForSipInterconnections));
        }

        public boolean isRemoteSipDomainEnabled() {
            return remoteSipDomainEnabled;
        }

        /**
         * Plain assignment that returns this for chaining.
         */
        public Builder setRemoteSipDomainEnabled(boolean remoteSipDomainEnabled) {
            this.remoteSipDomainEnabled = remoteSipDomainEnabled;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getRemoteSipDomainActivatedForSipInterconnections() {
            return remoteSipDomainActivatedForSipInterconnections;
        }

        /**
         * Direct assignment of an already immutable set; no copy is made.
         */
        public Builder setRemoteSipDomainActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections) {
            this.remoteSipDomainActivatedForSipInterconnections = remoteSipDomainActivatedForSipInterconnections;
            return this;
        }

        public Builder setRemoteSipDomainActivatedForSipInterconnections(Iterable<SipInterconnectionType> remoteSipDomainActivatedForSipInterconnections) {
            PbArguments.checkNotNull(remoteSipDomainActivatedForSipInterconnections, "remoteSipDomainActivatedForSipInterconnections");
            return setRemoteSipDomainActivatedForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainActivatedForSipInterconnections));
        }

        public Builder setRemoteSipDomainActivatedForSipInterconnections(SipInterconnectionType remoteSipDomainActivatedForSipInterconnections0, SipInterconnectionType... otherRemoteSipDomainActivatedForSipInterconnections) {
            PbArguments.checkNotNull(remoteSipDomainActivatedForSipInterconnections0, "remoteSipDomainActivatedForSipInterconnections0");
            PbArguments.checkNotNull(otherRemoteSipDomainActivatedForSipInterconnections, "otherRemoteSipDomainActivatedForSipInterconnections");
            return setRemoteSipDomainActivatedForSipInterconnections(Sets.immutableEnumSet(remoteSipDomainActivatedForSipInterconnections0, otherRemoteSipDomainActivatedForSipInterconnections));
        }

        /*
         * SIP Registrar page
         */
        public ImmutableSet<SipInterconnectionType> getSipRegistrarVisibleForSipInterconnections() {
            return sipRegistrarVisibleForSipInterconnections;
        }

        /**
         * Direct assignment; the Iterable and varargs overloads below route into this one after
         * building an enum set.
         */
        public Builder setSipRegistrarVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections) {
            this.sipRegistrarVisibleForSipInterconnections = sipRegistrarVisibleForSipInterconnections;
            return this;
        }

        public Builder setSipRegistrarVisibleForSipInterconnections(Iterable<SipInterconnectionType> sipRegistrarVisibleForSipInterconnections) {
            PbArguments.checkNotNull(sipRegistrarVisibleForSipInterconnections, "sipRegistrarVisibleForSipInterconnections");
            return setSipRegistrarVisibleForSipInterconnections(Sets.immutableEnumSet(sipRegistrarVisibleForSipInterconnections));
        }

        public Builder setSipRegistrarVisibleForSipInterconnections(SipInterconnectionType sipRegistrarVisibleForSipInterconnections0, SipInterconnectionType... otherSipRegistrarVisibleForSipInterconnections) {
            PbArguments.checkNotNull(sipRegistrarVisibleForSipInterconnections0, "sipRegistrarVisibleForSipInterconnections0");
            PbArguments.checkNotNull(otherSipRegistrarVisibleForSipInterconnections, "otherSipRegistrarVisibleForSipInterconnections");
            return setSipRegistrarVisibleForSipInterconnections(Sets.immutableEnumSet(sipRegistrarVisibleForSipInterconnections0, otherSipRegistrarVisibleForSipInterconnections));
        }

        public boolean isSipRegistrarEnabled() {
            return sipRegistrarEnabled;
        }

        public Builder setSipRegistrarEnabled(boolean sipRegistrarEnabled) {
            this.sipRegistrarEnabled = sipRegistrarEnabled;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getSipRegistrarActivatedForSipInterconnections() {
            return sipRegistrarActivatedForSipInterconnections;
        }

        /**
         * Direct assignment; this set decides the SIP registrar boolean in toNodeWizardOptions.
         */
        public Builder setSipRegistrarActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections) {
            this.sipRegistrarActivatedForSipInterconnections = sipRegistrarActivatedForSipInterconnections;
            return this;
        }

        public Builder setSipRegistrarActivatedForSipInterconnections(Iterable<SipInterconnectionType> sipRegistrarActivatedForSipInterconnections) {
            PbArguments.checkNotNull(sipRegistrarActivatedForSipInterconnections, "sipRegistrarActivatedForSipInterconnections");
            return setSipRegistrarActivatedForSipInterconnections(Sets.immutableEnumSet(sipRegistrarActivatedForSipInterconnections));
        }

        public Builder setSipRegistrarActivatedForSipInterconnections(SipInterconnectionType sipRegistrarActivatedForSipInterconnections0, SipInterconnectionType... otherSipRegistrarActivatedForSipInterconnections) {
            PbArguments.checkNotNull(sipRegistrarActivatedForSipInterconnections0, "sipRegistrarActivatedForSipInterconnections0");
            PbArguments.checkNotNull(otherSipRegistrarActivatedForSipInterconnections, "otherSipRegistrarActivatedForSipInterconnections");
            return setSipRegistrarActivatedForSipInterconnections(Sets.immutableEnumSet(sipRegistrarActivatedForSipInterconnections0, otherSipRegistrarActivatedForSipInterconnections));
        }

        /*
         * Remote Station page
         */
        public ImmutableSet<SipInterconnectionType> getRemoteStationVisibleForSipInterconnections() {
            return remoteStationVisibleForSipInterconnections;
        }

        /**
         * Direct assignment; overriding the empty default here makes remote station visible for
         * the given types.
         */
        public Builder setRemoteStationVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteStationVisibleForSipInterconnections) {
            this.remoteStationVisibleForSipInterconnections = remoteStationVisibleForSipInterconnections;
            return this;
        }

        public Builder setRemoteStationVisibleForSipInterconnections(Iterable<SipInterconnectionType> remoteStationVisibleForSipInterconnections) {
            PbArguments.checkNotNull(remoteStationVisibleForSipInterconnections, "remoteStationVisibleForSipInterconnections");
            return setRemoteStationVisibleForSipInterconnections(Sets.immutableEnumSet(remoteStationVisibleForSipInterconnections));
        }

        public Builder setRemoteStationVisibleForSipInterconnections(SipInterconnectionType remoteStationVisibleForSipInterconnections0, SipInterconnectionType... otherRemoteStationVisibleForSipInterconnections) {
            PbArguments.checkNotNull(remoteStationVisibleForSipInterconnections0, "remoteStationVisibleForSipInterconnections0");
            PbArguments.checkNotNull(otherRemoteStationVisibleForSipInterconnections, "otherRemoteStationVisibleForSipInterconnections");
            return setRemoteStationVisibleForSipInterconnections(Sets.immutableEnumSet(remoteStationVisibleForSipInterconnections0, otherRemoteStationVisibleForSipInterconnections));
        }

        public boolean isRemoteStationEnabled() {
            return remoteStationEnabled;
        }

        public Builder setRemoteStationEnabled(boolean remoteStationEnabled) {
            this.remoteStationEnabled = remoteStationEnabled;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getRemoteStationActivatedForSipInterconnections() {
            return remoteStationActivatedForSipInterconnections;
        }

        /**
         * Direct assignment; supplying a non-empty set here is the only way remote station can be
         * turned on in the wizard options.
         */
        public Builder setRemoteStationActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> remoteStationActivatedForSipInterconnections) {
            this.remoteStationActivatedForSipInterconnections = remoteStationActivatedForSipInterconnections;
            return this;
        }

        public Builder setRemoteStationActivatedForSipInterconnections(Iterable<SipInterconnectionType> remoteStationActivatedForSipInterconnections) {
            PbArguments.checkNotNull(remoteStationActivatedForSipInterconnections, "remoteStationActivatedForSipInterconnections");
            return setRemoteStationActivatedForSipInterconnections(Sets.immutableEnumSet(remoteStationActivatedForSipInterconnections));
        }

        public Builder setRemoteStationActivatedForSipInterconnections(SipInterconnectionType remoteStationActivatedForSipInterconnections0, SipInterconnectionType... otherRemoteStationActivatedForSipInterconnections) {
            PbArguments.checkNotNull(remoteStationActivatedForSipInterconnections0, "remoteStationActivatedForSipInterconnections0");
            PbArguments.checkNotNull(otherRemoteStationActivatedForSipInterconnections, "otherRemoteStationActivatedForSipInterconnections");
            return setRemoteStationActivatedForSipInterconnections(Sets.immutableEnumSet(remoteStationActivatedForSipInterconnections0, otherRemoteStationActivatedForSipInterconnections));
        }

        /*
         * Own Subnet page
         */
        public ImmutableSet<SipInterconnectionType> getOwnSubnetVisibleForSipInterconnections() {
            return ownSubnetVisibleForSipInterconnections;
        }

        /**
         * Direct assignment; replaces the REGISTRAR-only default outright instead of adding to it.
         */
        public Builder setOwnSubnetVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> ownSubnetVisibleForSipInterconnections) {
            this.ownSubnetVisibleForSipInterconnections = ownSubnetVisibleForSipInterconnections;
            return this;
        }

        public Builder setOwnSubnetVisibleForSipInterconnections(Iterable<SipInterconnectionType> ownSubnetVisibleForSipInterconnections) {
            PbArguments.checkNotNull(ownSubnetVisibleForSipInterconnections, "ownSubnetVisibleForSipInterconnections");
            return setOwnSubnetVisibleForSipInterconnections(Sets.immutableEnumSet(ownSubnetVisibleForSipInterconnections));
        }

        public Builder setOwnSubnetVisibleForSipInterconnections(SipInterconnectionType ownSubnetVisibleForSipInterconnections0, SipInterconnectionType... otherOwnSubnetVisibleForSipInterconnections) {
            PbArguments.checkNotNull(ownSubnetVisibleForSipInterconnections0, "ownSubnetVisibleForSipInterconnections0");
            PbArguments.checkNotNull(otherOwnSubnetVisibleForSipInterconnections, "otherOwnSubnetVisibleForSipInterconnections");
            return setOwnSubnetVisibleForSipInterconnections(Sets.immutableEnumSet(ownSubnetVisibleForSipInterconnections0, otherOwnSubnetVisibleForSipInterconnections));
        }

        public boolean isOwnSubnetEnabled() {
            return ownSubnetEnabled;
        }

        public Builder setOwnSubnetEnabled(boolean ownSubnetEnabled) {
            this.ownSubnetEnabled = ownSubnetEnabled;
            return this;
        }

        public ImmutableSet<SipInterconnectionType> getOwnSubnetActivatedForSipInterconnections() {
            return ownSubnetActivatedForSipInterconnections;
        }

        /**
         * Direct assignment; overriding the empty default here is needed for own subnet to be
         * turned on for any type.
         */
        public Builder setOwnSubnetActivatedForSipInterconnections(ImmutableSet<SipInterconnectionType> ownSubnetActivatedForSipInterconnections) {
            this.ownSubnetActivatedForSipInterconnections = ownSubnetActivatedForSipInterconnections;
            return this;
        }

        public Builder setOwnSubnetActivatedForSipInterconnections(Iterable<SipInterconnectionType> ownSubnetActivatedForSipInterconnections) {
            PbArguments.checkNotNull(ownSubnetActivatedForSipInterconnections, "ownSubnetActivatedForSipInterconnections");
            return setOwnSubnetActivatedForSipInterconnections(Sets.immutableEnumSet(ownSubnetActivatedForSipInterconnections));
        }

        public Builder setOwnSubnetActivatedForSipInterconnections(SipInterconnectionType ownSubnetActivatedForSipInterconnections0, SipInterconnectionType... otherOwnSubnetActivatedForSipInterconnections) {
            PbArguments.checkNotNull(ownSubnetActivatedForSipInterconnections0, "ownSubnetActivatedForSipInterconnections0");
            PbArguments.checkNotNull(otherOwnSubnetActivatedForSipInterconnections, "otherOwnSubnetActivatedForSipInterconnections");
            return setOwnSubnetActivatedForSipInterconnections(Sets.immutableEnumSet(ownSubnetActivatedForSipInterconnections0, otherOwnSubnetActivatedForSipInterconnections));
        }

        // Builder methods
        public SipNodeWhitelistPageOptions build() {
            // Each call creates a new instance from the current state; the Builder stays usable,
            // and further changes do not affect instances already built.
            return new SipNodeWhitelistPageOptions(this);
        }

        /**
         * Builds a throwaway instance just to produce its store, so the output is the same as
         * building first and then storing.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new instance on each call, so the built instance's cached hash is never reused
         * and the full fold runs every time; two Builders with equal state hash alike.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two Builders are equal when the instances they would build are equal, so Builder
         * identity and construction path do not matter.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Each side builds a fresh instance, so this costs two allocations plus a full field
            // comparison.
            return build().equals(other.build());
        }

        /**
         * Shows the state that build would produce, in the same store form as the built instance's
         * text.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    // Storeable properties for fields of this object encapsulated as enumeration
    private static enum Values implements PbStoreField {
        /**
         * Each constant's string is the persisted key; renaming a string makes restore miss values
         * in stores written with the old key, which then fall back to Builder defaults.
         */
        ACTIVATED("activated"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp"),
        PROXY_VISIBLE_FOR_SIP_INTERCONNECTIONS("proxyVisibleForSipInterconnections"),
        PROXY_ENABLED("proxyEnabled"),
        PROXY_ACTIVATED_FOR_SIP_INTERCONNECTIONS("proxyActivatedForSipInterconnections"),
        REMOTE_SIP_DOMAIN_VISIBLE_FOR_SIP_INTERCONNECTIONS("remoteSipDomainVisibleForSipInterconnections"),
        REMOTE_SIP_DOMAIN_ENABLED("remoteSipDomainEnabled"),
        REMOTE_SIP_DOMAIN_ACTIVATED_FOR_SIP_INTERCONNECTIONS("remoteSipDomainActivatedForSipInterconnections"),
        SIP_REGISTRAR_VISIBLE_FOR_SIP_INTERCONNECTIONS("sipRegistrarVisibleForSipInterconnections"),
        SIP_REGISTRAR_ENABLED("sipRegistrarEnabled"),
        SIP_REGISTRAR_ACTIVATED_FOR_SIP_INTERCONNECTIONS("sipRegistrarActivatedForSipInterconnections"),
        REMOTE_STATION_VISIBLE_FOR_SIP_INTERCONNECTIONS("remoteStationVisibleForSipInterconnections"),
        REMOTE_STATION_ENABLED("remoteStationEnabled"),
        REMOTE_STATION_ACTIVATED_FOR_SIP_INTERCONNECTIONS("remoteStationActivatedForSipInterconnections"),
        OWN_SUBNET_VISIBLE_FOR_SIP_INTERCONNECTIONS("ownSubnetVisibleForSipInterconnections"),
        OWN_SUBNET_ENABLED("ownSubnetEnabled"),
        OWN_SUBNET_ACTIVATED_FOR_SIP_INTERCONNECTIONS("ownSubnetActivatedForSipInterconnections");
        /**
         * Created once per constant when the enum is initialized and shared by every store and
         * restore call.
         */
        private final PbStoreAddress address;

        /**
         * Rejects a null name; the names are fixed literals here, so this runs only during enum
         * initialization.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Turns the key string into the address object that PbStore methods expect.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Implements PbStoreField, so store and restore look up addresses uniformly for both
         * enums.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Kept apart from Values because its constants address nested stores, written with setStore
     * and read with getStore, rather than single values.
     */
    private static enum Stores implements PbStoreField {
        /**
         * Key of the child store holding the serialized entry list; renaming it loses the entries
         * of stores already written, which then restore as the empty default list.
         */
        ENTRIES("entries");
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
}
