/*
 * Bundles the inputs of option parsing: flags per option, the long-name and short-name maps, an
 * optional option that stands for non-option arguments, and a reorder setting. All fields are
 * final except the lazily cached hash. Equality and the hash cover all five parts, store nests the
 * three maps as sub-stores beside plain values for the other two, and toString prints that store.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.Booleans;

public abstract class PbOptDef<OPT extends Enum<OPT>, OPT_FLAGS_MAP extends PbOptFlagsMap<OPT, ?, OPT_FLAGS_MAP>, OPT_LONG_MAP extends PbOptLongMap<OPT, ?, OPT_LONG_MAP>, OPT_SHORT_MAP extends PbOptShortMap<OPT, ?, OPT_SHORT_MAP>> implements PbToStoreConvertible {

	private final OPT_FLAGS_MAP optFlagsMap;
	private final OPT_LONG_MAP optLongMap;
	private final OPT_SHORT_MAP optShortMap;
	/**
	 * When present, PbOptSeq returns this option for every non-option argument and puts the text
	 * in arg; when empty, such arguments raise PbOptDisallowedNonOptionArgumentException.
	 */
	private final PbOptional<OPT> optArgumentOnly;
	private final boolean reorder;
	/**
	 * Caches hashCode, with 0 meaning not yet computed, so a def whose hash really is 0 recomputes
	 * on every call.
	 */
	private int hash;

	protected PbOptDef(OPT_FLAGS_MAP optFlagsMap, OPT_LONG_MAP optLongMap, OPT_SHORT_MAP optShortMap, PbOptional<OPT> optArgumentOnly, boolean reorder) {
		checkNotNull(optFlagsMap, "optFlagsMap");
		checkNotNull(optLongMap, "optLongMap");
		checkNotNull(optShortMap, "optShortMap");
		checkNotNull(optArgumentOnly, "optArgumentOnly");
		this.optFlagsMap = optFlagsMap;
		this.optLongMap = optLongMap;
		this.optShortMap = optShortMap;
		this.optArgumentOnly = optArgumentOnly;
		this.reorder = reorder;
	}

	public final OPT_FLAGS_MAP getOptFlagsMap() {
		return optFlagsMap;
	}

	public final OPT_LONG_MAP getOptLongMap() {
		return optLongMap;
	}

	public final OPT_SHORT_MAP getOptShortMap() {
		return optShortMap;
	}

	public final PbOptional<OPT> getOptArgumentOnly() {
		return optArgumentOnly;
	}

	public final boolean isReorder() {
		return reorder;
	}

	@Override
	public final PbStore store(PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.OPT_FLAGS_MAP.getAddress(), optFlagsMap.store(options));
		storeBuilder.setStore(Stores.OPT_LONG_MAP.getAddress(), optLongMap.store(options));
		storeBuilder.setStore(Stores.OPT_SHORT_MAP.getAddress(), optShortMap.store(options));
		// The argument-only option is written only when present, so its absence shows as a missing
		// address, while reorder is always written.
		if (optArgumentOnly.isPresent()) {
			storeBuilder.setValue(Values.OPT_ARGUMENT_ONLY.getAddress(), optArgumentOnly.get());
		}
		storeBuilder.setValueBool(Values.REORDER.getAddress(), reorder);
		return storeBuilder.build();
	}

	@Override
	public final int hashCode() {
		// The field is read once into a local, so each call returns one consistent value. Every
		// thread computes the same number, so the unsynchronized write at worst repeats the work.
		int result = hash;
		if (0 == result) {
			final int prime = 31;
			result = 1;
			result = prime * result + optFlagsMap.hashCode();
			result = prime * result + optLongMap.hashCode();
			result = prime * result + optShortMap.hashCode();
			result = prime * result + optArgumentOnly.hashCode();
			result = prime * result + Booleans.hashCode(reorder);
			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any subclass passes this check, so equality rests on the five compared parts alone.
		if (!(obj instanceof PbOptDef)) {
			return false;
		}
		final PbOptDef<?, ?, ?, ?> other = (PbOptDef<?, ?, ?, ?>)obj;
		// Hashes are compared only when both have been computed; differing cached hashes prove
		// inequality without comparing the maps.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!optFlagsMap.equals(other.optFlagsMap)) {
			return false;
		}
		if (!optLongMap.equals(other.optLongMap)) {
			return false;
		}
		if (!optShortMap.equals(other.optShortMap)) {
			return false;
		}
		if (!optArgumentOnly.equals(other.optArgumentOnly)) {
			return false;
		}
		if (reorder != other.reorder) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Addresses of the plain values in the store, as opposed to Stores below, which addresses the
	 * nested map stores.
	 */
	private static enum Values implements PbStoreField {
		OPT_ARGUMENT_ONLY("optArgumentOnly"),
		REORDER("reorder");
		;

		private final PbStoreAddress address;

		private Values(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements PbStoreField {
		OPT_FLAGS_MAP("optFlagsMap"),
		OPT_LONG_MAP("optLongMap"),
		OPT_SHORT_MAP("optShortMap"),
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
