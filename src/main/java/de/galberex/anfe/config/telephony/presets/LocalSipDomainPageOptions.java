/*
 * Holds an immutable set of options made up of two sets of SipInterconnectionType values and an
 * optional SipsnHost, and converts them to and from a PbStore. Instances come only from the nested
 * Builder, which starts from defaults, copies an instance or is restored from a store, and then
 * build() hands its fields to the private constructor. Each set is persisted as one string through
 * PbIdEnumSets, and the host is persisted as a single value only when present. Builder.restore
 * reads the same addresses back and keeps a default wherever a value is missing. The hash is
 * cached on first use and acts as an early reject in equals.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnHost;

public final class LocalSipDomainPageOptions {
	/**
	 * Holds the defaults: both interconnection sets empty and no host.
	 */
	private static final LocalSipDomainPageOptions DEFAULT_INSTANCE = new LocalSipDomainPageOptions(Builder.newInstance());

	private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
	private final ImmutableSet<SipInterconnectionType> applyForSipInterconnections;
	private final PbOptional<SipsnHost> host;

	/**
	 * Cached hash code, where zero means not yet computed; a real hash of zero is recomputed on
	 * every call.
	 */
	private int hash;

	public static LocalSipDomainPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static LocalSipDomainPageOptions restore(final PbStore store) {
		return Builder.restore(store)
		              .build();
	}

	private LocalSipDomainPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		visibleForSipInterconnections = builder.visibleForSipInterconnections;
		applyForSipInterconnections = builder.applyForSipInterconnections;
		host = builder.host;
	}

	public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
		return visibleForSipInterconnections;
	}

	public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
		return applyForSipInterconnections;
	}

	public PbOptional<SipsnHost> getHost() {
		return host;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Both sets are written even when empty, each as a single string from
		// PbIdEnumSets.toString; restore turns it back into a set with PbIdEnumSets.parseEnums.
		storeBuilder.setValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(visibleForSipInterconnections));
		storeBuilder.setValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(applyForSipInterconnections));

		// Written only when present, so an empty host leaves no entry and restore keeps the empty
		// default.
		if (host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a new options object of the same type that carries over only the host; both
	 * interconnection sets revert to empty.
	 */
	public de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions.Builder.newInstance()
		                                                                                      .setHost(host)
			    .build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Uses the multiply-by-31 combination of the two sets and the host, computed once and
		// stored in hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + visibleForSipInterconnections.hashCode();
			result = prime * result + applyForSipInterconnections.hashCode();
			result = prime * result + host.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LocalSipDomainPageOptions)) {
			return false;
		}

		final LocalSipDomainPageOptions other = (LocalSipDomainPageOptions) obj;
		// Cached hashes are compared only when both sides have computed them; a mismatch proves
		// inequality, while a match still needs the field checks.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!visibleForSipInterconnections.equals(other.visibleForSipInterconnections)) {
			return false;
		}
		if (!applyForSipInterconnections.equals(other.applyForSipInterconnections)) {
			return false;
		}
		if (!host.equals(other.host)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders through store(), so empty sets appear in their stored string form.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final LocalSipDomainPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from defaults and overrides each field only when the store holds a value for it.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> visibleForSipInterconnectionsStr = store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
			if (visibleForSipInterconnectionsStr.isPresent()) {
				// Passes the stored optional string, the full list of constants and the enum class
				// to parseEnums, and stores the parsed set through the ImmutableSet setter.
				builder.setVisibleForSipInterconnections(PbIdEnumSets.parseEnums(visibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
			}

			final PbOptional<String> applyForSipInterconnectionsStr = store.getValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress());
			if (applyForSipInterconnectionsStr.isPresent()) {
				builder.setApplyForSipInterconnections(PbIdEnumSets.parseEnums(applyForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
			}

			// The stored host text is converted with SipsnHost.fromString and set only when that
			// conversion yields a value; otherwise the empty default stays.
			final PbOptional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
			if (host.isPresent()) {
				builder.setHost(host);
			}

			return builder;
		}

		/**
		 * Mutable working copy; constructors initialise every field and setters reject null, so no
		 * field is ever null.
		 */
		private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
		private ImmutableSet<SipInterconnectionType> applyForSipInterconnections;
		private PbOptional<SipsnHost> host;

		private Builder() {
			// Initialize with default values
			visibleForSipInterconnections = ImmutableSet.of();
			applyForSipInterconnections = ImmutableSet.of();
			host = PbOptional.empty();
		}

		private Builder(final LocalSipDomainPageOptions source) {
			PbArguments.checkNotNull(source, "source");

			// Initialize with the given source options
			visibleForSipInterconnections = source.visibleForSipInterconnections;
			applyForSipInterconnections = source.applyForSipInterconnections;
			host = source.host;
		}

		public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
			return visibleForSipInterconnections;
		}

		/**
		 * An ImmutableSet argument is kept exactly as given, including its iteration order.
		 */
		public Builder setVisibleForSipInterconnections(final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections) {
			PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
			this.visibleForSipInterconnections = visibleForSipInterconnections;
			return this;
		}

		/**
		 * Copies the elements into an enum-backed immutable set through Guava, which drops
		 * duplicates, orders elements by enum declaration order and throws on a null element.
		 */
		public Builder setVisibleForSipInterconnections(final Iterable<SipInterconnectionType> visibleForSipInterconnections) {
			PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
			return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections));
		}

		/**
		 * Requires at least one value; for example, the arguments (A, A, B) give the set {A, B},
		 * in declaration order.
		 */
		public Builder setVisibleForSipInterconnections(final SipInterconnectionType visibleForSipInterconnections0, final SipInterconnectionType... otherVisibleForSipInterconnections) {
			PbArguments.checkNotNull(visibleForSipInterconnections0, "visibleForSipInterconnections0");
			PbArguments.checkNotNull(otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");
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
			return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections));
		}

		/**
		 * Same rules as the varargs visible-set setter: at least one value, duplicates dropped,
		 * enum order.
		 */
		public Builder setApplyForSipInterconnections(final SipInterconnectionType applyForSipInterconnections0, final SipInterconnectionType... otherApplyForSipInterconnections) {
			PbArguments.checkNotNull(applyForSipInterconnections0, "applyForSipInterconnections0");
			PbArguments.checkNotNull(otherApplyForSipInterconnections, "otherApplyForSipInterconnections");
			return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections0, otherApplyForSipInterconnections));
		}

		public PbOptional<SipsnHost> getHost() {
			return host;
		}

		/**
		 * Null is rejected; pass PbOptional.empty() to clear the host.
		 */
		public Builder setHost(final PbOptional<SipsnHost> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public Builder setHost(final SipsnHost host) {
			return setHost(PbOptional.of(host));
		}

		/**
		 * Builds the host from text through SipsnHost.newInstance before wrapping it.
		 */
		public Builder setHost(final String host) {
			return setHost(SipsnHost.newInstance(host));
		}

		public LocalSipDomainPageOptions build() {
			return new LocalSipDomainPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on each call, so the hash follows the builder's current state.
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
	 * Store addresses of the three persisted values; the strings are the keys that restore looks
	 * up, so changing one means data stored under the old key is no longer found.
	 */
	private static enum Values implements PbStoreField {
		VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"), APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections"), HOST("host");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
