/*
 * Describes which unsuccessful call outcomes a route matches: a flag set of TelStatusNoSuccess
 * values and an optional SipsnStatusCodeFrom400To999Set. Values are immutable and made through the
 * nested Builder, which starts with an empty flag set and no SIP codes. store writes the flags as
 * an array of their string forms and adds the SIP codes' own store when present. Builder.restore
 * reads that same layout back, keyed by the addresses in the private Stores enum.
 */
package de.galberex.xzwo.telrt.route;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;
import de.galberex.xzwo.tel.TelStatusNoSuccess;

public class TelrtRouteStatusMatch {
	/**
	 * Shared empty match with no status flags and no SIP status codes.
	 */
	private static final TelrtRouteStatusMatch DEFAULT_INSTANCE = new TelrtRouteStatusMatch(Builder.newInstance());

	public static TelrtRouteStatusMatch getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelrtRouteStatusMatch restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbFlagSet<TelStatusNoSuccess> statusSet;
	private final PbOptional<SipsnStatusCodeFrom400To999Set> sipStatusCodes;

	private TelrtRouteStatusMatch(final Builder builder) {
		checkNotNull(builder, "builder");
		this.statusSet = builder.statusSet;
		this.sipStatusCodes = builder.sipStatusCodes;
	}

	public PbFlagSet<TelStatusNoSuccess> getStatusSet() {
		return this.statusSet;
	}

	public PbOptional<SipsnStatusCodeFrom400To999Set> getSipStatusCodes() {
		return this.sipStatusCodes;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The status array is written even when the flag set is empty, so a stored match always
		// has a status entry; only flags returned by getKnownFlags are written.
		final PbStore.Builder subStoreBuilder = PbStore.Builder.newArrayInstance();
		for (final TelStatusNoSuccess status : this.statusSet.getKnownFlags()) {
			subStoreBuilder.appendValue(status.toString());
		}
		storeBuilder.setStore(Stores.STATUS.getAddress(), subStoreBuilder.build());
		
		if (this.sipStatusCodes.isPresent()) {
			// The SIP codes are serialised by their own store method and nested under their
			// address; an empty optional leaves that address unset.
			storeBuilder.setStore(Stores.SIP_STATUS_CODES.getAddress(), this.sipStatusCodes.get().store());
		}
		
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached on the first hashCode call; a computed hash of zero cannot be told apart from not
	 * computed and is recomputed each time.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.statusSet.hashCode();
			result = prime * result + this.sipStatusCodes.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelrtRouteStatusMatch)) {
			return false;
		}
		final TelrtRouteStatusMatch other = (TelrtRouteStatusMatch) obj;
		// When both hashes are cached, differing values prove inequality at once; equal or missing
		// hashes fall through to comparing the flag set and the optional SIP codes.
		if (this.hash != 0) {
			if (other.hash != 0) {
				if (this.hash != other.hash) {
					return false;
				}
			}
		}
		if (!this.statusSet.equals(other.statusSet)) {
			return false;
		}
		if (!this.sipStatusCodes.equals(other.sipStatusCodes)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private enum Stores implements PbStoreField {
		STATUS("status"),
		SIP_STATUS_CODES("sipStatusCodes");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address); }
		
		@Override public PbStoreAddress getAddress() { return this.address; }
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelrtRouteStatusMatch source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// flag set
			final PbOptional<PbStore> statusSetStore = store.getStore(Stores.STATUS.getAddress());
			// A missing status entry keeps the builder's empty default, while a present one is
			// rebuilt from scratch. Strings that TelStatusNoSuccess.fromString does not recognise
			// are skipped, so an array of three strings with one unknown yields at most two flags.
			if (statusSetStore.isPresent()) {
				PbFlagSet<TelStatusNoSuccess> statusSet = PbFlagSet.getEmptyInstance();
				for (final String statusString : statusSetStore.get().valueStrings()) {
					final PbOptional<TelStatusNoSuccess> status = TelStatusNoSuccess.fromString(statusString);
					if (status.isPresent()) {
						// The loop keeps the set returned by addKnownFlags, so each recognised
						// flag builds on the result of the previous step.
						statusSet = statusSet.addKnownFlags(status.get());
					}
				}
				builder.setStatusSet(statusSet);
			}
			
			final PbOptional<PbStore> sipStatusCodesStore = store.getStore(Stores.SIP_STATUS_CODES.getAddress());
			if (sipStatusCodesStore.isPresent()) {
				// Parsing of the nested codes is left to SipsnStatusCodeFrom400To999Set.restore,
				// and a present entry always makes the optional present.
				builder.setSipStatusCodes(SipsnStatusCodeFrom400To999Set.restore(sipStatusCodesStore.get()));
			}
			return builder;
		}

		private PbFlagSet<TelStatusNoSuccess> statusSet;
		private PbOptional<SipsnStatusCodeFrom400To999Set> sipStatusCodes;

		private Builder() {
			this.statusSet = PbFlagSet.getEmptyInstance();
			this.sipStatusCodes = PbOptional.empty();
		}

		/**
		 * Shares the source's field references; the setters replace these builder fields rather
		 * than modify them, so the source value is unaffected.
		 */
		private Builder(final TelrtRouteStatusMatch source) {
			checkNotNull(source, "source");
			this.statusSet = source.statusSet;
			this.sipStatusCodes = source.sipStatusCodes;
		}

		public PbFlagSet<TelStatusNoSuccess> getStatusSet() {
			return this.statusSet;
		}

		public Builder setStatusSet(final PbFlagSet<TelStatusNoSuccess> statusSet) {
			checkNotNull(statusSet, "statusSet");
			this.statusSet = statusSet;
			return this;
		}

		public PbOptional<SipsnStatusCodeFrom400To999Set> getSipStatusCodes() {
			return this.sipStatusCodes;
		}

		public Builder setSipStatusCodes(final PbOptional<SipsnStatusCodeFrom400To999Set> sipStatusCodes) {
			checkNotNull(sipStatusCodes, "sipStatusCodes");
			this.sipStatusCodes = sipStatusCodes;
			return this;
		}

		public Builder setSipStatusCodes(final SipsnStatusCodeFrom400To999Set sipStatusCodes) {
			return setSipStatusCodes(PbOptional.of(sipStatusCodes));
		}

		public TelrtRouteStatusMatch build() {
			return new TelrtRouteStatusMatch(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Like equality and toString, the hash is taken from a value built at call time, so it
			// follows later changes to the builder.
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
