/*
 * Holds an immutable set of tenant options and converts it to and from a PbStore. Builder.restore
 * reads each address listed in Values and Stores, turns it into a typed field, and keeps every
 * other entry of the store as unknownOptions; store writes the set fields back and then merges in
 * unknownOptions, so entries this class does not handle survive a restore and store round trip.
 * Equality and hashing cover all eight fields, and the hash is computed lazily and cached. The
 * Builder's equals, hashCode and toString build an options instance and delegate to it.
 */
package de.galberex.xzwo.telteams.tenant;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.teamssn.TeamssnFqdn;

import java.util.Objects;

public final class TelteamsTenantOptions
{

    /**
     * Built from an untouched builder: every optional empty, both flags false, no proxy site list
     * and an empty unknown-options store.
     */
    private static final TelteamsTenantOptions DEFAULT_INSTANCE = new TelteamsTenantOptions(Builder.newInstance());

    public static TelteamsTenantOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TelteamsTenantOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the single-value options; restore also uses this list to remove them from the
     * unknown options.
     */
    private enum Values implements PbStoreField
    {

        STACK_NAME("stackName"),
        FQDN("fqdn"),
        TENANT_ID("tenantId"),
        MPO("mpo"),
        MPO_MNS_TEAMS_DOMAIN_NAME("mpoMnsTeamsDomainName"),
        PROXY("proxy");

        private final PbStoreAddress address;

        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Addresses of nested stores; these are removed with delStore rather than delValue during
     * restore.
     */
    private enum Stores implements PbStoreField
    {

        PROXY_SITES("proxySites");

        private final PbStoreAddress address;

        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    private final PbOptional<CsObjectRecordName> stackName;
    private final PbOptional<TeamssnFqdn> fqdn;
    private final PbOptional<String> tenantId;
    private final boolean mpo;
    private final PbOptional<CsObjectRecordName> mpoMnsTeamsDomainName;
    private final boolean proxy;
    /**
     * Null when the builder never received a site list; store skips it and equals and hashCode
     * treat it through Objects.
     */
    private final TelteamsTenantSiteList proxySites;
    /**
     * Store entries found during restore whose addresses are not listed in Values or Stores.
     */
    private final PbStore unknownOptions;
    /**
     * Zero means no hash has been computed yet; filled by hashCode.
     */
    private int hash;

    /**
     * Fields are copied by reference, and later calls to the builder's setters replace the
     * builder's references without affecting this instance.
     */
    private TelteamsTenantOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.stackName = builder.stackName;
        this.fqdn = builder.fqdn;
        this.tenantId = builder.tenantId;
        this.mpo = builder.mpo;
        this.mpoMnsTeamsDomainName = builder.mpoMnsTeamsDomainName;
        this.proxy = builder.proxy;
        this.proxySites = builder.proxySites;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getStackName()
    {
        return stackName;
    }

    public PbOptional<TeamssnFqdn> getFqdn()
    {
        return fqdn;
    }

    public PbOptional<String> getTenantId()
    {
        return tenantId;
    }

    public boolean isMpo()
    {
        return mpo;
    }

    public PbOptional<CsObjectRecordName> getMpoMnsTeamsDomainName()
    {
        return mpoMnsTeamsDomainName;
    }

    public boolean isProxy()
    {
        return proxy;
    }

    public TelteamsTenantSiteList getProxySites()
    {
        return proxySites;
    }

    public PbStore getUnknownOptions()
    {
        return unknownOptions;
    }

    /**
     * Only present optionals and true flags are written, so an empty or false field leaves no
     * entry and restore then falls back to the builder default for it.
     */
    public PbStore store(boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (stackName.isPresent()) {
            storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
        }
        if (fqdn.isPresent()) {
            storeBuilder.setValue(Values.FQDN.getAddress(), fqdn.get());
        }
        if (tenantId.isPresent()) {
            storeBuilder.setValue(Values.TENANT_ID.getAddress(), tenantId.get());
        }
        // Example: with mpo false no mpo entry is written, restore finds getValueBool empty, and
        // the builder keeps its default false.
        if (mpo) {
            storeBuilder.setValueBool(Values.MPO.getAddress(), mpo);
        }
        if (mpoMnsTeamsDomainName.isPresent()) {
            storeBuilder.setValue(Values.MPO_MNS_TEAMS_DOMAIN_NAME.getAddress(), mpoMnsTeamsDomainName.get());
        }
        if (proxy) {
            storeBuilder.setValueBool(Values.PROXY.getAddress(), proxy);
        }
        // A null site list produces no proxySites sub-store, matching restore, which only sets a
        // list when that sub-store is present.
        if (proxySites != null) {
            storeBuilder.setStore(Stores.PROXY_SITES.getAddress(), proxySites.store());
        }
        // Merged after the known fields, so options read from a store but not handled by this
        // class are written back out.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Computed once and cached in hash; if the result happens to be zero it is recomputed on
        // each call, because zero marks the cache as empty.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + stackName.hashCode();
            result = prime * result + fqdn.hashCode();
            result = prime * result + tenantId.hashCode();
            result = prime * result + Booleans.hashCode(mpo);
            result = prime * result + mpoMnsTeamsDomainName.hashCode();
            result = prime * result + Booleans.hashCode(proxy);
            result = prime * result + Objects.hashCode(proxySites);
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof TelteamsTenantOptions)) {
            return false;
        }
        // The cached hash shortcut below needs both hashes to be non-zero, because zero only means
        // not yet computed; the field comparisons then run in the same order as in hashCode.
        TelteamsTenantOptions other = (TelteamsTenantOptions) obj;
        // differing cached hashes mean the options differ
        if (hash != 0 && hash != other.hash && other.hash != 0) {
            return false;
        }

        if (!stackName.equals(other.stackName)) {
            return false;
        }

        if (!fqdn.equals(other.fqdn)) {
            return false;
        }

        if (!tenantId.equals(other.tenantId)) {
            return false;
        }

        if (mpo != other.mpo) {
            return false;
        }

        if (!mpoMnsTeamsDomainName.equals(other.mpoMnsTeamsDomainName)) {
            return false;
        }

        if (proxy != other.proxy) {
            return false;
        }

        if (!Objects.equals(proxySites, other.proxySites)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Shows the same entries that store writes, including the unknown options.
        return store(false).toString();
    }

    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(TelteamsTenantOptions source)
        {
            return new Builder(source);
        }

        /**
         * Reads each known option into the builder and keeps a copy of the input with all known
         * addresses removed as the unknown options.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts as a copy of the whole input; the loops below strip the known addresses so
            // only the remaining entries are kept.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // keep only the options not handled here
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // When fromString yields empty, the builder keeps its empty default, and since the raw
            // entry was already removed from the copy it is not kept as an unknown option either.
            final PbOptional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME
                    .getAddress()));
            if (stackName.isPresent()) {
                builder.setStackName(stackName);
            }

            final PbOptional<TeamssnFqdn> fqdn = TeamssnFqdn.fromString(store.getValue(Values.FQDN.getAddress()));
            if (fqdn.isPresent()) {
                builder.setFqdn(fqdn);
            }

            final PbOptional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
            if (tenantId.isPresent()) {
                builder.setTenantId(tenantId);
            }

            // getValueBool yields empty when the entry is missing, in which case the default false
            // remains.
            final PbOptional<Boolean> mpo = store.getValueBool(Values.MPO.getAddress());
            if (mpo.isPresent()) {
                builder.setMpo(mpo.get());
            }

            final PbOptional<CsObjectRecordName> mpoMnsTeamsDomainName = CsObjectRecordName.fromString(store.getValue(Values.MPO_MNS_TEAMS_DOMAIN_NAME
                    .getAddress()));
            if (mpoMnsTeamsDomainName.isPresent()) {
                builder.setMpoMnsTeamsDomainName(mpoMnsTeamsDomainName);
            }

            final PbOptional<Boolean> proxy = store.getValueBool(Values.PROXY.getAddress());
            if (proxy.isPresent()) {
                builder.setProxy(proxy.get());
            }

            // Without a proxySites sub-store the builder's site list stays null.
            final PbOptional<PbStore> proxySitesStore = store.getStore(Stores.PROXY_SITES.getAddress());
            if (proxySitesStore.isPresent()) {
                builder.setProxySites(TelteamsTenantSiteList.restore(proxySitesStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> stackName;
        private PbOptional<TeamssnFqdn> fqdn;
        private PbOptional<String> tenantId;
        private boolean mpo;
        private PbOptional<CsObjectRecordName> mpoMnsTeamsDomainName;
        private boolean proxy;
        private TelteamsTenantSiteList proxySites;
        private PbStore unknownOptions;

        /**
         * mpo and proxy keep Java's default false and proxySites its default null; the optionals
         * and the unknown store are set so they are never null.
         */
        private Builder()
        {
            this.stackName = PbOptional.empty();
            this.fqdn = PbOptional.empty();
            this.tenantId = PbOptional.empty();
            this.mpoMnsTeamsDomainName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over every field of source, so building right away gives an instance equal to
         * source.
         */
        private Builder(TelteamsTenantOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            this.stackName = source.stackName;
            this.fqdn = source.fqdn;
            this.tenantId = source.tenantId;
            this.mpo = source.mpo;
            this.mpoMnsTeamsDomainName = source.mpoMnsTeamsDomainName;
            this.proxy = source.proxy;
            this.proxySites = source.proxySites;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getStackName()
        {
            return stackName;
        }

        /**
         * Null is rejected; pass PbOptional.empty() to clear the stack name.
         */
        public Builder setStackName(PbOptional<CsObjectRecordName> stackName)
        {
            PbArguments.checkNotNull(stackName, "stackName");
            this.stackName = stackName;
            return this;
        }

        public Builder setStackName(CsObjectRecordName stackName)
        {
            return setStackName(PbOptional.of(stackName));
        }

        public Builder setStackName(String stackName)
        {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public PbOptional<TeamssnFqdn> getFqdn()
        {
            return fqdn;
        }

        public Builder setFqdn(PbOptional<TeamssnFqdn> fqdn)
        {
            PbArguments.checkNotNull(fqdn, "fqdn");
            this.fqdn = fqdn;
            return this;
        }

        public Builder setFqdn(TeamssnFqdn fqdn)
        {
            return setFqdn(PbOptional.of(fqdn));
        }

        /**
         * Unlike setStackName(String), this goes through fromString, so a string that fromString
         * cannot turn into a value leaves the fqdn empty.
         */
        public Builder setFqdn(String fqdn)
        {
            return setFqdn(TeamssnFqdn.fromString(fqdn));
        }

        public PbOptional<String> getTenantId()
        {
            return tenantId;
        }

        public Builder setTenantId(PbOptional<String> tenantId)
        {
            PbArguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        public Builder setTenantId(String tenantId)
        {
            return setTenantId(PbOptional.of(tenantId));
        }

        public boolean isMpo()
        {
            return mpo;
        }

        public Builder setMpo(boolean mpo)
        {
            this.mpo = mpo;
            return this;
        }

        public PbOptional<CsObjectRecordName> getMpoMnsTeamsDomainName()
        {
            return mpoMnsTeamsDomainName;
        }

        public Builder setMpoMnsTeamsDomainName(PbOptional<CsObjectRecordName> mpoMnsTeamsDomainName)
        {
            PbArguments.checkNotNull(mpoMnsTeamsDomainName, "mpoMnsTeamsDomainName");
            this.mpoMnsTeamsDomainName = mpoMnsTeamsDomainName;
            return this;
        }

        public Builder setMpoMnsTeamsDomainName(CsObjectRecordName mpoMnsTeamsDomainName)
        {
            return setMpoMnsTeamsDomainName(PbOptional.of(mpoMnsTeamsDomainName));
        }

        public Builder setMpoMnsTeamsDomainName(String mpoMnsTeamsDomainName)
        {
            return setMpoMnsTeamsDomainName(CsObjectRecordName.newInstance(mpoMnsTeamsDomainName));
        }

        public boolean isProxy()
        {
            return proxy;
        }

        public Builder setProxy(boolean proxy)
        {
            this.proxy = proxy;
            return this;
        }

        public TelteamsTenantSiteList getProxySites()
        {
            return proxySites;
        }

        /**
         * Null is rejected, so once a builder holds a site list it cannot return to having none.
         */
        public Builder setProxySites(TelteamsTenantSiteList proxySites)
        {
            PbArguments.checkNotNull(proxySites, "proxySites");
            this.proxySites = proxySites;
            return this;
        }

        public PbStore getUnknownOptions()
        {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelteamsTenantOptions build()
        {
            return new TelteamsTenantOptions(this);
        }

        /**
         * Builds a throwaway instance on each call to produce the store.
         */
        public PbStore store(boolean includeDefaults)
        {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

}
