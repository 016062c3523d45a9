/*
 * Holds an immutable set of tenant options and converts it both ways between a key/value PbStore
 * and the TelteamsTenantOptions type. Instances come only from the nested Builder, which restore,
 * fromXzwo or copyOf fill before build copies its fields into the final object. restore reads each
 * known address and keeps every other entry of the store as unknownOptions, so that store can
 * merge them back on output. Proxy sites are held in a MsTeamsTenantSiteList, which is converted
 * in the same two directions. hashCode caches its result in a mutable field, and equals reads that
 * field as a shortcut.
 */
package de.galberex.anfe.config.ms_teams_tenant;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions;

/**
 * Class with options of MS Teams Tenant configuration data.
 */
public final class MsTeamsTenantOptions {
	/**
	 * Built from an untouched Builder, so every optional is empty, both flags are false, the site
	 * list is the empty instance and there are no unknown options.
	 */
	private static final MsTeamsTenantOptions DEFAULT_INSTANCE = new MsTeamsTenantOptions(Builder.newInstance());

	public static MsTeamsTenantOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore, so any value the store lacks keeps the Builder default.
	 */
	public static MsTeamsTenantOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Delegates to Builder.fromXzwo, which copies every field, unknown options included.
	 */
	public static MsTeamsTenantOptions fromXzwo(final TelteamsTenantOptions options) {
		return Builder.fromXzwo(options).build();
	}

	/**
	 * Addresses and names of values and stores.
	 */
	public static enum Values implements PbStoreField {
		/**
		 * Each constant's string becomes the store address used by store and restore. Renaming one
		 * moves where the value is read and written, so entries saved under the old name would end
		 * up in unknownOptions instead.
		 */
		CONNECTIVITY_NAME("connectivityName"),
		FQDN("fqdn"),
		TENANT_ID("tenantId"),
		MPO("mpo"),
		MPO_MEDIA_NEGOTIATION_MS_TEAMS_EXT_NAME("mpoMediaNegoatiationMsTeamsExtName"),
		PROXY("proxy");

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
	 * Addresses and names of values and stores.
	 */
	public static enum Stores implements PbStoreField {
		/**
		 * A nested store rather than a single value, so restore removes it with delStore instead
		 * of delValue when it collects unknown options.
		 */
		PROXY_SITES("proxySites");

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
	 * Name of the connectivity (stack) object.
	 */
	private final PbOptional<CsObjectRecordName> connectivityName;

	/**
	 * Fully qualified domain name of MS Teams Tenant Server.
	 */
	private final PbOptional<TeamssnFqdn> fqdn;

	/**
	 * Tenant ID.
	 */
	private final PbOptional<String> tenantId;

	/**
	 * Interworking for Media Path Optimization between Teams client and ANFE
	 * signaling.
	 */
	private final boolean mpo;

	/**
	 * MS Teams domain name
	 */
	private final PbOptional<CsObjectRecordName> mpoMediaNegoatiationMsTeamsExtName;

	/**
	 * Flag: Site/node is reachable through proxy.
	 */
	private final boolean proxy;

	/**
	 * List of MS Teams Tenant Site objects.
	 */
	private final MsTeamsTenantSiteList proxySites;

	/**
	 * Store with unknown options.
	 */
	private final PbStore unknownOptions;

	/** Hash code */
	private int hash;

	/**
	 * Copies the builder's field references; every builder setter for an object field rejects null
	 * and the defaults are non-null, so no field here is null.
	 */
	private MsTeamsTenantOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		connectivityName = builder.connectivityName;
		fqdn = builder.fqdn;
		tenantId = builder.tenantId;
		mpo = builder.mpo;
		mpoMediaNegoatiationMsTeamsExtName = builder.mpoMediaNegoatiationMsTeamsExtName;
		proxy = builder.proxy;
		proxySites = builder.proxySites;
		unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getConnectivityName() {
		return connectivityName;
	}

	public PbOptional<TeamssnFqdn> getFqdn() {
		return fqdn;
	}

	public PbOptional<String> getTenantId() {
		return tenantId;
	}

	public boolean isMpo() {
		return mpo;
	}

	public PbOptional<CsObjectRecordName> getMpoMediaNegoatiationMsTeamsExtName() {
		return mpoMediaNegoatiationMsTeamsExtName;
	}

	public boolean isProxy() {
		return proxy;
	}

	public MsTeamsTenantSiteList getProxySites() {
		return proxySites;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Writes only what differs from the Builder defaults: present optionals and flags that are
	 * true. The site list is written even when empty, and unknownOptions are merged in last.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (connectivityName.isPresent())
			storeBuilder.setValue(Values.CONNECTIVITY_NAME.getAddress(), connectivityName.get());
		if (fqdn.isPresent())
			storeBuilder.setValue(Values.FQDN.getAddress(), fqdn.get());
		if (tenantId.isPresent())
			storeBuilder.setValue(Values.TENANT_ID.getAddress(), tenantId.get());
		// Example: with mpo false nothing is written, restore then finds no MPO value and keeps
		// the Builder default false, so the round trip still gives an equal object.
		if (mpo)
			storeBuilder.setValueBool(Values.MPO.getAddress(), mpo);
		if (mpoMediaNegoatiationMsTeamsExtName.isPresent())
			storeBuilder.setValue(Values.MPO_MEDIA_NEGOTIATION_MS_TEAMS_EXT_NAME.getAddress(), mpoMediaNegoatiationMsTeamsExtName.get());
		if (proxy)
			storeBuilder.setValueBool(Values.PROXY.getAddress(), proxy);
		storeBuilder.setStore(Stores.PROXY_SITES.getAddress(), proxySites.store());
		// Merged after all known addresses are set; restore removed the known addresses from this
		// store, so for a restored object the two sets do not overlap.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}


	/**
	 * Maps each field one to one onto the other builder: connectivityName becomes the stack name
	 * and mpoMediaNegoatiationMsTeamsExtName goes to setMpoMnsTeamsDomainName. Builder.fromXzwo
	 * does the reverse. The builder is returned unbuilt so callers can change it first.
	 */
	public TelteamsTenantOptions.Builder toXzwoBuilder() {
		return TelteamsTenantOptions.Builder.newInstance()
				.setStackName(connectivityName)
				.setFqdn(fqdn)
				.setTenantId(tenantId)
				.setMpo(mpo)
				.setMpoMnsTeamsDomainName(mpoMediaNegoatiationMsTeamsExtName)
				.setProxy(proxy)
				.setProxySites(proxySites.toXzwo())
				.setUnknownOptions(unknownOptions);
	}

	public TelteamsTenantOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	/**
	 * The returned builder starts with this object's field references; its setters only replace
	 * them, so this object is left unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed lazily and cached in hash, with 0 meaning not yet computed, so a set of values
		// whose hash really is 0 is recomputed on every call. Fields are combined in the same
		// order that equals compares them.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + connectivityName.hashCode();
			result = prime * result + fqdn.hashCode();
			result = prime * result + tenantId.hashCode();
			result = prime * result + Booleans.hashCode(mpo);
			result = prime * result + mpoMediaNegoatiationMsTeamsExtName.hashCode();
			result = prime * result + Booleans.hashCode(proxy);
			result = prime * result + proxySites.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	@SuppressWarnings("PMD.CollapsibleIfStatements")
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MsTeamsTenantOptions)) {
			return false;
		}
		final MsTeamsTenantOptions other = (MsTeamsTenantOptions)obj;
		// Takes the shortcut only when both sides have cached a hash: different cached values
		// prove the objects differ, while equal or uncached values fall through to the field
		// checks.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!connectivityName.equals(other.connectivityName)) {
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
		if (!mpoMediaNegoatiationMsTeamsExtName.equals(other.mpoMediaNegoatiationMsTeamsExtName)) {
			return false;
		}
		if (proxy != other.proxy) {
			return false;
		}
		if (!proxySites.equals(other.proxySites)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store output, which includes unknown options.
		return store(false).toString();
	}

	/**
	 * Builder class.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final MsTeamsTenantOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from a builder copy of the input, deletes every known value and the site
		 * sub-store from it, and keeps what remains as unknownOptions. Each known field is then
		 * read separately, and an empty result leaves the Builder default in place.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Deleting by every constant of Values and Stores means a newly added constant is
			// removed from unknownOptions automatically, but it must also be read below or its
			// data is lost.
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			final PbOptional<CsObjectRecordName> connectivityName = CsObjectRecordName.fromString(store.getValue(Values.CONNECTIVITY_NAME.getAddress()));
			if (connectivityName.isPresent())
				builder.setConnectivityName(connectivityName);

			final PbOptional<TeamssnFqdn> fqdn = TeamssnFqdn.fromString(store.getValue(Values.FQDN.getAddress()));
			if (fqdn.isPresent())
				builder.setFqdn(fqdn);

			final PbOptional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
			if (tenantId.isPresent())
				builder.setTenantId(tenantId);

			// Read as a boolean; a missing entry leaves false, which fits store writing the flag
			// only when it is true.
			final PbOptional<Boolean> mpo = store.getValueBool(Values.MPO.getAddress());
			if (mpo.isPresent())
				builder.setMpo(mpo.get());

			final PbOptional<CsObjectRecordName> mpoMediaNegoatiationMsTeamsExtName = CsObjectRecordName.fromString(store.getValue(Values.MPO_MEDIA_NEGOTIATION_MS_TEAMS_EXT_NAME.getAddress()));
			if (mpoMediaNegoatiationMsTeamsExtName.isPresent())
				builder.setMpoMediaNegoatiationMsTeamsExtName(mpoMediaNegoatiationMsTeamsExtName);

			final PbOptional<Boolean> proxy = store.getValueBool(Values.PROXY.getAddress());
			if (proxy.isPresent())
				builder.setProxy(proxy.get());

			// A missing sub-store keeps the empty site list.
			final PbOptional<PbStore> proxySitesStore = store.getStore(Stores.PROXY_SITES.getAddress());
			if (proxySitesStore.isPresent())
				builder.setProxySites(MsTeamsTenantSiteList.restore(proxySitesStore.get()));

			// Set last, after the known entries have been removed from its builder.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		/**
		 * The inverse of toXzwoBuilder. Because every setter used here for an object value checks
		 * for null, the getters of options must return non-null values.
		 */
		public static Builder fromXzwo(final TelteamsTenantOptions options) {
			PbArguments.checkNotNull(options, "options");

			return newInstance()
					.setConnectivityName(options.getStackName())
					.setFqdn(options.getFqdn())
					.setTenantId(options.getTenantId())
					.setMpo(options.isMpo())
					.setMpoMediaNegoatiationMsTeamsExtName(options.getMpoMnsTeamsDomainName())
					.setProxy(options.isProxy())
					.setProxySites(MsTeamsTenantSiteList.fromXzwo(options.getProxySites()))
					.setUnknownOptions(options.getUnknownOptions());
		}

		/**
		 * Name of the connectivity (stack) object.
		 */
		private PbOptional<CsObjectRecordName> connectivityName;

		/**
		 * Fully qualified domain name of MS Teams Tenant Server.
		 */
		private PbOptional<TeamssnFqdn> fqdn;

		/**
		 * Tenant ID.
		 */
		private PbOptional<String> tenantId;

		/**
		 * Interworking for Media Path Optimization between Teams client and ANFE
		 * signaling.
		 */
		private boolean mpo;

		/**
		 * MS Teams domain name
		 */
		private PbOptional<CsObjectRecordName> mpoMediaNegoatiationMsTeamsExtName;

		/**
		 * Flag: Site/node is reachable through proxy.
		 */
		private boolean proxy;

		/**
		 * List of MS Teams Tenant Site objects.
		 */
		private MsTeamsTenantSiteList proxySites;

		/**
		 * Store with unknown options.
		 */
		private PbStore unknownOptions;

		/**
		 * Defaults are empty optionals, false flags, the empty site list and empty unknown
		 * options; store leaves out each of these except the site list.
		 */
		private Builder() {
			connectivityName = PbOptional.empty();
			fqdn = PbOptional.empty();
			tenantId = PbOptional.empty();
			mpo = false;
			mpoMediaNegoatiationMsTeamsExtName = PbOptional.empty();
			proxy = false;
			proxySites = MsTeamsTenantSiteList.getEmptyInstance();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Takes the source's references as they are; later setters only replace the builder's own
		 * fields, so the source is not affected.
		 */
		private Builder(final MsTeamsTenantOptions source) {
			PbArguments.checkNotNull(source, "source");

			connectivityName = source.connectivityName;
			fqdn = source.fqdn;
			tenantId = source.tenantId;
			mpo = source.mpo;
			mpoMediaNegoatiationMsTeamsExtName = source.mpoMediaNegoatiationMsTeamsExtName;
			proxy = source.proxy;
			proxySites = source.proxySites;
			unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getConnectivityName() {
			return connectivityName;
		}

		/**
		 * Rejects null but accepts an empty PbOptional, which clears the name; the two other
		 * overloads both end here.
		 */
		public Builder setConnectivityName(final PbOptional<CsObjectRecordName> connectivityName) {
			PbArguments.checkNotNull(connectivityName, "connectivityName");
			this.connectivityName = connectivityName;
			return this;
		}

		public Builder setConnectivityName(final CsObjectRecordName connectivityName) {
			return setConnectivityName(PbOptional.of(connectivityName));
		}

		/**
		 * Goes through CsObjectRecordName.newInstance, unlike setFqdn(String), which passes on the
		 * PbOptional that TeamssnFqdn.fromString returns.
		 */
		public Builder setConnectivityName(final String connectivityName) {
			return setConnectivityName(CsObjectRecordName.newInstance(connectivityName));
		}

		public PbOptional<TeamssnFqdn> getFqdn() {
			return fqdn;
		}

		public Builder setFqdn(final PbOptional<TeamssnFqdn> fqdn) {
			PbArguments.checkNotNull(fqdn, "fqdn");
			this.fqdn = fqdn;
			return this;
		}

		public Builder setFqdn(final TeamssnFqdn fqdn) {
			return setFqdn(PbOptional.of(fqdn));
		}

		/**
		 * Whatever the parse yields, present or empty, replaces the current value.
		 */
		public Builder setFqdn(final String fqdn) {
			return setFqdn(TeamssnFqdn.fromString(fqdn));
		}

		public PbOptional<String> getTenantId() {
			return tenantId;
		}

		public Builder setTenantId(final PbOptional<String> tenantId) {
			PbArguments.checkNotNull(tenantId, "tenantId");
			this.tenantId = tenantId;
			return this;
		}

		public Builder setTenantId(final String tenantId) {
			return setTenantId(PbOptional.of(tenantId));
		}

		public boolean isMpo() {
			return mpo;
		}

		public Builder setMpo(final boolean mpo) {
			this.mpo = mpo;
			return this;
		}

		public PbOptional<CsObjectRecordName> getMpoMediaNegoatiationMsTeamsExtName() {
			return mpoMediaNegoatiationMsTeamsExtName;
		}

		public Builder setMpoMediaNegoatiationMsTeamsExtName(final PbOptional<CsObjectRecordName> mpoMediaNegoatiationMsTeamsExtName) {
			PbArguments.checkNotNull(mpoMediaNegoatiationMsTeamsExtName, "mpoMediaNegoatiationMsTeamsExtName");
			this.mpoMediaNegoatiationMsTeamsExtName = mpoMediaNegoatiationMsTeamsExtName;
			return this;
		}

		public Builder setMpoMediaNegoatiationMsTeamsExtName(final CsObjectRecordName mpoMediaNegoatiationMsTeamsExtName) {
			return setMpoMediaNegoatiationMsTeamsExtName(PbOptional.of(mpoMediaNegoatiationMsTeamsExtName));
		}

		public Builder setMpoMediaNegoatiationMsTeamsExtName(final String mpoMediaNegoatiationMsTeamsExtName) {
			return setMpoMediaNegoatiationMsTeamsExtName(CsObjectRecordName.newInstance(mpoMediaNegoatiationMsTeamsExtName));
		}

		public boolean isProxy() {
			return proxy;
		}

		public Builder setProxy(final boolean proxy) {
			this.proxy = proxy;
			return this;
		}

		public MsTeamsTenantSiteList getProxySites() {
			return proxySites;
		}

		public Builder setProxySites(final MsTeamsTenantSiteList proxySites) {
			PbArguments.checkNotNull(proxySites, "proxySites");
			this.proxySites = proxySites;
			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call creates a new object, and later setter calls do not change objects that were
		 * already built.
		 */
		public MsTeamsTenantOptions build() {
			return new MsTeamsTenantOptions(this);
		}

		/**
		 * These conversion methods build a snapshot first, so each reflects the builder's current
		 * fields.
		 */
		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		public TelteamsTenantOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public TelteamsTenantOptions toXzwo() {
			return build().toXzwo();
		}
		@Override
		public int hashCode() {
			// Hash and equality are those of the object the builder would build now, so they
			// change whenever a setter is called; a builder used as a hash key must not be
			// changed.
			return build().hashCode();
		}

		@Override
		@SuppressWarnings("PMD.CollapsibleIfStatements")
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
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
}
