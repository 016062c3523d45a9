/*
 * Holds one immutable tenant site, an optional node name and an optional FQDN, and converts it
 * both ways between a PbStore and TelteamsTenantSite. Instances come from the nested Builder,
 * which restore, fromXzwo or copyOf fill before build copies both fields. restore keeps no unknown
 * entries, so store writes only the two known values. hashCode caches its result, and equals uses
 * the cached values as a shortcut.
 */
package de.galberex.anfe.config.ms_teams_tenant;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantSite;

/**
 * Object with MS Teams Tenant site data.
 */
public final class MsTeamsTenantSite {
	/**
	 * Built from a fresh Builder, so both fields are empty and store returns a store with no
	 * entries.
	 */
	private static final MsTeamsTenantSite DEFAULT_INSTANCE = new MsTeamsTenantSite(Builder.newInstance());

	public static MsTeamsTenantSite getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MsTeamsTenantSite restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static MsTeamsTenantSite fromXzwo(final TelteamsTenantSite site) {
		return Builder.fromXzwo(site).build();
	}

	/**
	 * Addresses and names of values and stores.
	 */
	public static enum Values implements PbStoreField {
		/**
		 * Store addresses used by store and restore; changing one moves where site data is read
		 * and written.
		 */
		NODE_NAME("nodeName"),
		FQDN("fqdn");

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
	 * Name of site/node object.
	 */
	private final PbOptional<CsObjectRecordName> nodeName;

	/**
	 * Fully Qualified domain name of site/node object.
	 */
	private final PbOptional<TeamssnFqdn> fqdn;

	/** Hash code */
	private int hash;

	/**
	 * Copies the references; the builder setters reject null and the defaults are empty optionals,
	 * so neither field is null.
	 */
	private MsTeamsTenantSite(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		nodeName = builder.nodeName;
		fqdn = builder.fqdn;
	}

	public PbOptional<CsObjectRecordName> getNodeName() {
		return nodeName;
	}

	public PbOptional<TeamssnFqdn> getFqdn() {
		return fqdn;
	}

	/**
	 * Writes only present fields. A site with neither field set gives an empty store, which
	 * restore reads back as the default site.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (nodeName.isPresent())
			storeBuilder.setValue(Values.NODE_NAME.getAddress(), nodeName.get());
		if (fqdn.isPresent())
			storeBuilder.setValue(Values.FQDN.getAddress(), fqdn.get());
		return storeBuilder.build();
	}

	/**
	 * nodeName maps to the tel stack name, matching Builder.fromXzwo in the other direction.
	 */
	public TelteamsTenantSite.Builder toXzwoBuilder() {
		return TelteamsTenantSite.Builder.newInstance()
				.setTelStackName(nodeName)
				.setFqdn(fqdn);
	}

	public TelteamsTenantSite toXzwo() {
		return toXzwoBuilder().build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Lazily cached, with 0 meaning not yet computed, so a true hash of 0 is recomputed on
		// each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + nodeName.hashCode();
			result = prime * result + fqdn.hashCode();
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
		if (!(obj instanceof MsTeamsTenantSite)) {
			return false;
		}
		final MsTeamsTenantSite other = (MsTeamsTenantSite)obj;
		// Cached hashes are compared only when both sides have one; otherwise the field checks
		// decide.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!nodeName.equals(other.nodeName)) {
			return false;
		}
		if (!fqdn.equals(other.fqdn)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Builder class.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final MsTeamsTenantSite source) {
			return new Builder(source);
		}

		/**
		 * Entries under other addresses are ignored, not kept. A field whose fromString result is
		 * empty keeps its empty default.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<CsObjectRecordName> nodeName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
			if (nodeName.isPresent())
				builder.setNodeName(nodeName);

			final PbOptional<TeamssnFqdn> fqdn = TeamssnFqdn.fromString(store.getValue(Values.FQDN.getAddress()));
			if (fqdn.isPresent())
				builder.setFqdn(fqdn);

			return builder;
		}

		/**
		 * Both setters check for null, so the getters of site must return non-null optionals.
		 */
		public static Builder fromXzwo(final TelteamsTenantSite site) {
			PbArguments.checkNotNull(site, "site");

			return newInstance()
					.setNodeName(site.getTelStackName())
					.setFqdn(site.getFqdn());
		}

		/**
		 * Name of site/node object.
		 */
		private PbOptional<CsObjectRecordName> nodeName;

		/**
		 * Fully Qualified domain name of site/node object.
		 */
		private PbOptional<TeamssnFqdn> fqdn;

		private Builder() {
			nodeName = PbOptional.empty();
			fqdn = PbOptional.empty();
		}

		private Builder(final MsTeamsTenantSite source) {
			PbArguments.checkNotNull(source, "source");

			nodeName = source.nodeName;
			fqdn = source.fqdn;
		}

		public PbOptional<CsObjectRecordName> getNodeName() {
			return nodeName;
		}

		public Builder setNodeName(final PbOptional<CsObjectRecordName> nodeName) {
			PbArguments.checkNotNull(nodeName, "nodeName");
			this.nodeName = nodeName;
			return this;
		}

		public Builder setNodeName(final CsObjectRecordName nodeName) {
			return setNodeName(PbOptional.of(nodeName));
		}

		/**
		 * Uses CsObjectRecordName.newInstance, while setFqdn(String) passes on the optional that
		 * TeamssnFqdn.fromString returns.
		 */
		public Builder setNodeName(final String nodeName) {
			return setNodeName(CsObjectRecordName.newInstance(nodeName));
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

		public Builder setFqdn(final String fqdn) {
			return setFqdn(TeamssnFqdn.fromString(fqdn));
		}

		/**
		 * Each call returns a new object, and later setter calls do not affect it.
		 */
		public MsTeamsTenantSite build() {
			return new MsTeamsTenantSite(this);
		}

		public PbStore store() {
			return build().store();
		}

		public TelteamsTenantSite.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public TelteamsTenantSite toXzwo() {
			return build().toXzwo();
		}
		@Override
		public int hashCode() {
			// Hash and equality follow the site the builder would build now, so they change with
			// every setter call.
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
