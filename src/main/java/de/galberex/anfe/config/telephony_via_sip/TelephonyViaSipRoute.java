/*
 * Immutable route made of a TelMatch, an optional TelRewriteTable and an optional route name,
 * which can be stored to and restored from a PbStore tree. The match and the rewrite table go into
 * sub-stores named in Stores, while the name is written as a plain value under the name in Values.
 * Optional parts are written only when present, and restore leaves them empty when they are
 * absent. The Builder starts with TelMatch.getMatchAlwaysInstance() and two empty optionals, which
 * is what DEFAULT_INSTANCE holds and what a restore of an empty store yields. The hash is cached
 * lazily, and equals exits early when the cached hashes differ.
 */
package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public final class TelephonyViaSipRoute {
	private static final TelephonyViaSipRoute DEFAULT_INSTANCE = new TelephonyViaSipRoute(Builder.newInstance());

	/**
	 * Public, unlike Stores, so other classes can address the route-name value inside a stored
	 * tree.
	 */
	public enum Values implements PbStoreField {
		// SIP route name
		SIP_ROUTES_ROUTE_NAME("sipRoutesRouteName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Sub-store names used only by store() and Builder.restore in this class.
	 */
	private enum Stores implements PbStoreField {
		MATCH("match"),
		REWRITE_TABLE("rewriteTable");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static TelephonyViaSipRoute getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaSipRoute restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final TelMatch match;
	/**
	 * Absence is modelled as an empty PbOptional, and equals and hashCode call methods on these
	 * fields directly.
	 */
	private final PbOptional<TelRewriteTable> rewriteTable;
	private final PbOptional<CsObjectRecordName> sipRoutesRouteName;
	private int hash;

	private TelephonyViaSipRoute(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.match = builder.match;
		this.rewriteTable = builder.rewriteTable;
		this.sipRoutesRouteName = builder.sipRoutesRouteName;
	}

	public TelMatch getMatch() {
		return this.match;
	}

	public PbOptional<TelRewriteTable> getRewriteTable() {
		return this.rewriteTable;
	}

	public PbOptional<CsObjectRecordName> getSipRoutesRouteName() {
		return this.sipRoutesRouteName;
	}

	@SuppressWarnings("synthetic-access")
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The match is always written, even when it still holds the default, so a restored route
		// reads it back instead of relying on the builder default.
		storeBuilder.setStore(Stores.MATCH.getAddress(), this.match.store());

		// An absent rewrite table writes no key at all, and restore then keeps the empty default,
		// so a round trip preserves absence.
		if (this.rewriteTable.isPresent()) {
			storeBuilder.setStore(Stores.REWRITE_TABLE.getAddress(), this.rewriteTable.get().store());
		}

		if (this.sipRoutesRouteName.isPresent()) {
			// The name is stored as a value rather than a sub-store, and restore reads it back
			// through CsObjectRecordName.fromString.
			storeBuilder.setValue(Values.SIP_ROUTES_ROUTE_NAME.getAddress(), this.sipRoutesRouteName.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int temp = this.hash;

		if (temp == 0) {
			final int prime = 31;

			temp = 1;
			// With field hashes 7, 0 and 0 the steps give 38, 1178 and 36518; the optionals
			// contribute whatever their own hashCode returns.
			temp = prime * temp + this.match.hashCode();
			temp = prime * temp + this.rewriteTable.hashCode();
			temp = prime * temp + this.sipRoutesRouteName.hashCode();

			this.hash = temp;
		}

		return temp;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaSipRoute)) {
			return false;
		}

		final TelephonyViaSipRoute other = (TelephonyViaSipRoute) obj;
		// Both hashes are nonzero only once hashCode ran on each object, and a mismatch then
		// settles inequality without any field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.match.equals(other.match)) {
			return false;
		}
		if (!this.rewriteTable.equals(other.rewriteTable)) {
			return false;
		}
		if (!this.sipRoutesRouteName.equals(other.sipRoutesRouteName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelephonyViaSipRoute source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> match_s = store.getStore(Stores.MATCH.getAddress());
			// A missing match key leaves getMatchAlwaysInstance() from the constructor in place.
			if (match_s.isPresent()) {
				builder.setMatch(TelMatch.restore(match_s.get()));
			}

			final PbOptional<PbStore> rewriteTable_s = store.getStore(Stores.REWRITE_TABLE.getAddress());
			if (rewriteTable_s.isPresent()) {
				builder.setRewriteTable(TelRewriteTable.restore(rewriteTable_s.get()));
			}

			// fromString turns the raw stored value into a PbOptional, and only a present result
			// replaces the empty default.
			final PbOptional<CsObjectRecordName> sipRoutesRouteName = CsObjectRecordName.fromString(store
				.getValue(Values.SIP_ROUTES_ROUTE_NAME.getAddress()));
			if (sipRoutesRouteName.isPresent()) {
				builder.setSipRoutesRouteName(sipRoutesRouteName);
			}

			return builder;
		}

		private TelMatch match;
		private PbOptional<TelRewriteTable> rewriteTable;
		private PbOptional<CsObjectRecordName> sipRoutesRouteName;

		private Builder() {
			// Defaults: the match from getMatchAlwaysInstance(), no rewrite table and no name.
			this.match = TelMatch.getMatchAlwaysInstance();
			this.rewriteTable = PbOptional.empty();
			this.sipRoutesRouteName = PbOptional.empty();
		}

		@SuppressWarnings("hiding")
		private Builder(final TelephonyViaSipRoute source) {
			PbArguments.checkNotNull(source, "source");

			this.match = source.match;
			this.rewriteTable = source.rewriteTable;
			this.sipRoutesRouteName = source.sipRoutesRouteName;
		}

		public TelMatch getMatch() {
			return this.match;
		}

		@SuppressWarnings("hiding")
		public Builder setMatch(final TelMatch match) {
			PbArguments.checkNotNull(match, "match");

			this.match = match;
			return this;
		}

		/**
		 * The route's match on the local side, which is the match this route holds.
		 */
		public Builder setLocalMatch(final TelMatch localMatch) {
			// Goes through setMatch, so both setters share its checkNotNull and write the same
			// field, and a later call to either overwrites the other.
			return setMatch(localMatch);
		}

		public PbOptional<TelRewriteTable> getRewriteTable() {
			return this.rewriteTable;
		}

		@SuppressWarnings("hiding")
		public Builder setRewriteTable(final PbOptional<TelRewriteTable> rewriteTable) {
			PbArguments.checkNotNull(rewriteTable, "rewriteTable");

			this.rewriteTable = rewriteTable;
			return this;
		}

		public Builder setRewriteTable(final TelRewriteTable rewriteTable) {
			// Convenience overload that marks a table as present; to clear it, pass
			// PbOptional.empty() to the PbOptional overload.
			return setRewriteTable(PbOptional.of(rewriteTable));
		}

		public PbOptional<CsObjectRecordName> getSipRoutesRouteName() {
			return this.sipRoutesRouteName;
		}

		public Builder setSipRoutesRouteName(
			final PbOptional<CsObjectRecordName> sipRoutesRouteName) {
			PbArguments.checkNotNull(sipRoutesRouteName, "sipRoutesRouteName");

			this.sipRoutesRouteName = sipRoutesRouteName;
			return this;
		}

		public Builder setSipRoutesRouteName(final CsObjectRecordName sipRoutesRouteName) {
			return setSipRoutesRouteName(PbOptional.of(sipRoutesRouteName));
		}

		public Builder setSipRoutesRouteName(final String sipRoutesRouteName) {
			// Converts the string with CsObjectRecordName.newInstance and then marks the name as
			// present.
			return setSipRoutesRouteName(CsObjectRecordName.newInstance(sipRoutesRouteName));
		}

		public TelephonyViaSipRoute build() {
			// Each call creates a new route, so the builder may be reused afterwards.
			return new TelephonyViaSipRoute(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// hashCode and equals build on each call, so a builder's hash changes with its fields;
			// a builder used as a hash key would no longer be found after a setter runs.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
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
}
