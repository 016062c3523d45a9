/*
 * Holds one immutable telephony rewrite table setting: a visibility flag, an optional name, a
 * rewrite list and a store of entries this class does not recognize. Instances come from the
 * nested Builder, which starts empty, copies an instance, restores from a PbStore, or derives from
 * a rewrite domain or rewrite table. store() writes the known fields to fixed addresses and then
 * merges the unrecognized entries back in, so restore and store pass those entries through.
 * Equality and hashing cover all four fields, and the hash is cached after first use.
 */
package de.galberex.anfe.config.telephony.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public final class TelephonyRewriteTable {	
	/**
	 * Built from a fresh builder, so visible is true, the name is empty and the rewrites and
	 * unknown options are empty.
	 */
	private static final TelephonyRewriteTable DEFAULT_INSTANCE = new TelephonyRewriteTable(Builder.newInstance());

	/**
	 * Builder.restore walks both address enums to strip known entries from the unknown options, so
	 * a new field needs a constant here or it will also stay in the unknown options.
	 */
	private enum Values implements PbStoreField {
		VISIBLE("visible"),
		XZWO_NAME("xzwoName"),
		;
		
		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private enum Stores implements PbStoreField {
		REWRITES("rewrites"),
		;
		
		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static TelephonyRewriteTable getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyRewriteTable restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * An absent domain returns the shared default rather than building a new instance.
	 */
	public static TelephonyRewriteTable fromRewriteDomain(PbOptional<TelRewriteDomain> domain) {
		if (!domain.isPresent()) {
			return DEFAULT_INSTANCE;
		}

		return Builder.fromRewriteDomain(domain.get()).build();
	}

	public static TelephonyRewriteTable fromRewriteTable(TelRewriteTable telRewriteTable) {
		return Builder.fromRewriteTable(telRewriteTable).build();
	}
	
	private final boolean visible;

	private final PbOptional<CsObjectRecordName> xzwoName;

	private final TelRewriteList rewrites;

	private final PbStore unknownOptions;
	
	/**
	 * Zero means not yet computed; because every other field is final, recomputing always gives
	 * the same value.
	 */
	private int hash;
	
	private TelephonyRewriteTable(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		visible = builder.visible;
		xzwoName = builder.xzwoName;
		rewrites = builder.rewrites;
		unknownOptions = builder.unknownOptions;
	}

	public boolean isVisible() {
		return visible;
	}

	public PbOptional<CsObjectRecordName> getXzwoName() {
		return xzwoName;
	}

	public TelRewriteList getRewrites() {
		return rewrites;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Visibility is always written, even at its default, while the name is written only when
		// present.
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		if (xzwoName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
		}

		storeBuilder.setStore(Stores.REWRITES.getAddress(), rewrites.store());

		// Unknown options are merged after the known fields have been set.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		// If the computed hash happens to be zero, it is recomputed on every call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = (prime * result) + (Booleans.hashCode(visible));
			result = (prime * result) + (xzwoName.hashCode());
			result = (prime * result) + (rewrites.hashCode());
			result = (prime * result) + (unknownOptions.hashCode());
			
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof TelephonyRewriteTable)) return false;
		TelephonyRewriteTable other = (TelephonyRewriteTable) obj;
		
		// Equal tables have equal hashes, so two cached hashes that differ prove inequality
		// without comparing fields.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;
		if (visible != other.visible) return false;
		if (!xzwoName.equals(other.xzwoName)) return false;
		if (!rewrites.equals(other.rewrites)) return false;
		if (!unknownOptions.equals(other.unknownOptions)) return false;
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
		
		public static Builder copyOf(TelephonyRewriteTable source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			// Starts as a copy of the whole input; deleting the known addresses below leaves only
			// the unrecognized entries.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			
			for (PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			
			for (PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// A missing flag leaves the builder's default of true in place.
			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			
			// An empty result leaves the name unset rather than storing an empty optional
			// explicitly.
			final PbOptional<CsObjectRecordName> xzwoName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
			if (xzwoName.isPresent()) {
				builder.setXzwoName(xzwoName);
			}
			
			final PbOptional<PbStore> rewritesStore = store.getStore(Stores.REWRITES.getAddress());
			if (rewritesStore.isPresent()) {
				builder.setRewrites(TelRewriteList.restore(rewritesStore.get()));
			}
			
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			return builder;
		}
		
		public static Builder fromRewriteDomain(TelRewriteDomain domain) {
			final Builder builder = newInstance();
			
			// Rewrites come from the domain's configured rewrite table, while visibility and name
			// come from the domain itself; unknown options stay empty.
			builder
				.setRewrites(domain.getConfig().getRewriteTable().getRewrites())
				.setVisible(domain.isVisible())
				.setXzwoName(domain.getName())
			;
			
			return builder;
		}

		public static Builder fromRewriteTable(TelRewriteTable telRewriteTable) {
			final Builder builder = newInstance();
			
			// Each call creates a new UUID-based name, so two tables built from the same rewrite
			// table differ in name and are not equal; they are also hidden.
			builder
				.setRewrites(telRewriteTable.getRewrites())
				.setXzwoName(CsObjectRecordName.newUuidInstance())
				.setVisible(false)
			;
			
			return builder;
		}

		private boolean visible;
		private PbOptional<CsObjectRecordName> xzwoName;
		private TelRewriteList rewrites;
		private PbStore unknownOptions;
		
		private Builder() {
			// These defaults are the values restore keeps when the store lacks a field.
			this.visible = true;
			this.xzwoName = PbOptional.empty();
			this.rewrites = TelRewriteList.getEmptyInstance();
			this.unknownOptions = PbStore.getEmptyInstance();
		}
		
		private Builder(TelephonyRewriteTable source) {
			PbArguments.checkNotNull(source, "source");
			
			this.visible = source.visible;
			this.xzwoName = source.xzwoName;
			// Fields are taken by reference from the source instance.
			this.rewrites = source.rewrites;
			this.unknownOptions = source.unknownOptions;
		}
		
		public boolean isVisible() {
			return visible;
		}

		public Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public PbOptional<CsObjectRecordName> getXzwoName() {
			return xzwoName;
		}

		public Builder setXzwoName(PbOptional<CsObjectRecordName> xzwoName) {
			PbArguments.checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
			return this;
		}

		/**
		 * Wraps the name with PbOptional.of, so the result is always a present optional.
		 */
		public Builder setXzwoName(CsObjectRecordName xzwoName) {
			return setXzwoName(PbOptional.of(xzwoName));
		}

		public TelRewriteList getRewrites() {
			return rewrites;
		}

		public Builder setRewrites(TelRewriteList rewrites) {
			PbArguments.checkNotNull(rewrites, "rewrites");
			this.rewrites = rewrites;
			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * The builder is not reset, so later setter calls affect only tables built afterwards.
		 */
		public TelephonyRewriteTable build() {
			return new TelephonyRewriteTable(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Each call builds a snapshot table, so the hash follows the builder's current
			// settings and can change after a setter call.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;

			// Two builders are equal when the tables they would build now are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
