/*
 * Groups two nested option objects, one for SIP user-agent mapping and one for user-agent
 * registration mapping, and persists each as a sub-store of a PbStore. The nested Builder starts
 * from each type's default instance, copies an existing instance, or is restored from a store by
 * passing each sub-store to that type's own restore. build() hands the two references to the
 * private constructor. Hashing and equality combine both parts, with the hash cached after first
 * use.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MappingOptions {
	/**
	 * Built from the two nested default instances.
	 */
	private static final MappingOptions DEFAULT_INSTANCE = new MappingOptions(Builder.newInstance());

	private final SipUserAgentMappingOptions sipUserAgent;
	private final SipUserAgentRegistrationMappingOptions sipUserAgentRegistration;

	/**
	 * Cached hash code, where zero means not yet computed.
	 */
	private int hash;

	public static MappingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MappingOptions restore(final PbStore store) {
		return Builder.restore(store)
		              .build();
	}

	private MappingOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		sipUserAgent = builder.sipUserAgent;
		sipUserAgentRegistration = builder.sipUserAgentRegistration;
	}

	public SipUserAgentMappingOptions getSipUserAgent() {
		return sipUserAgent;
	}

	public SipUserAgentRegistrationMappingOptions getSipUserAgentRegistration() {
		return sipUserAgentRegistration;
	}

	/**
	 * Both sub-stores are always written, even when they hold defaults, so a round trip through
	 * restore finds both.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.SIP_USER_AGENT.getAddress(), sipUserAgent.store());
		storeBuilder.setStore(Stores.SIP_USER_AGENT_REGISTRATION.getAddress(), sipUserAgentRegistration.store());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Uses the multiply-by-31 combination of the two nested objects, computed once and stored
		// in hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + sipUserAgent.hashCode();
			result = prime * result + sipUserAgentRegistration.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MappingOptions)) {
			return false;
		}

		final MappingOptions other = (MappingOptions) obj;
		// Cached hashes are compared only when both sides have computed them; equal hashes still
		// need the field checks.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!sipUserAgent.equals(other.sipUserAgent)) {
			return false;
		}
		if (!sipUserAgentRegistration.equals(other.sipUserAgentRegistration)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the nested stored form of both parts.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final MappingOptions source) {
			return new Builder(source);
		}

		/**
		 * Each nested object is restored only when its sub-store is present; otherwise its default
		 * instance is kept, and missing fields inside a sub-store are left to that type's restore.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> sipUserAgentStore = store.getStore(Stores.SIP_USER_AGENT.getAddress());
			if (sipUserAgentStore.isPresent()) {
				builder.setSipUserAgent(SipUserAgentMappingOptions.restore(sipUserAgentStore.get()));
			}

			final PbOptional<PbStore> sipUserAgentRegistrationStore = store.getStore(Stores.SIP_USER_AGENT_REGISTRATION.getAddress());
			if (sipUserAgentRegistrationStore.isPresent()) {
				builder.setSipUserAgentRegistration(SipUserAgentRegistrationMappingOptions.restore(sipUserAgentRegistrationStore.get()));
			}

			return builder;
		}

		/**
		 * Never null, because the constructors set both fields and the setters reject null.
		 */
		private SipUserAgentMappingOptions sipUserAgent;
		private SipUserAgentRegistrationMappingOptions sipUserAgentRegistration;

		private Builder() {
			// Initialize with default values
			sipUserAgent = SipUserAgentMappingOptions.getDefaultInstance();
			sipUserAgentRegistration = SipUserAgentRegistrationMappingOptions.getDefaultInstance();
		}

		private Builder(final MappingOptions source) {
			PbArguments.checkNotNull(source, "source");

			// Initialize with the given source options
			sipUserAgent = source.sipUserAgent;
			sipUserAgentRegistration = source.sipUserAgentRegistration;
		}

		public SipUserAgentMappingOptions getSipUserAgent() {
			return sipUserAgent;
		}

		public Builder setSipUserAgent(final SipUserAgentMappingOptions sipUserAgent) {
			PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
			this.sipUserAgent = sipUserAgent;
			return this;
		}

		public SipUserAgentRegistrationMappingOptions getSipUserAgentRegistration() {
			return sipUserAgentRegistration;
		}

		public Builder setSipUserAgentRegistration(final SipUserAgentRegistrationMappingOptions sipUserAgentRegistration) {
			PbArguments.checkNotNull(sipUserAgentRegistration, "sipUserAgentRegistration");
			this.sipUserAgentRegistration = sipUserAgentRegistration;
			return this;
		}

		public MappingOptions build() {
			return new MappingOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on each call, so the result changes whenever a setter is called.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			// Two builders are equal exactly when the options they would build right now are
			// equal.
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Sub-store addresses; the strings are persisted keys that restore must find unchanged.
	 */
	private static enum Stores implements PbStoreField {
		SIP_USER_AGENT("sipUserAgent"), SIP_USER_AGENT_REGISTRATION("sipUserAgentRegistration");

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
