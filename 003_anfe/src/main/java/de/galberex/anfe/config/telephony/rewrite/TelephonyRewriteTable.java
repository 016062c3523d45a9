package de.galberex.anfe.config.telephony.rewrite;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Immutable rewrite-table configuration that round-trips through a Store; keys it does not
 * recognise are kept in unknownOptions so a restore followed by store() does not drop them.
 */
public final class TelephonyRewriteTable {	
	private static final TelephonyRewriteTable DEFAULT_INSTANCE = new TelephonyRewriteTable(Builder.newInstance());

	private enum Values implements StoreField {
		VISIBLE("visible"),
		XZWO_NAME("xzwoName"),
		;
		
		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		public StoreAddress getAddress() {
			return address;
		}
	}
	
	private enum Stores implements StoreField {
		REWRITES("rewrites"),
		;
		
		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		public StoreAddress getAddress() {
			return address;
		}
	}

	public static TelephonyRewriteTable getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyRewriteTable restore(Store store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * An absent domain yields the shared default: visible, no name, empty rewrite list.
	 */
	public static TelephonyRewriteTable fromRewriteDomain(Optional<TelRewriteDomain> domain) {
		if (!domain.isPresent()) {
			return DEFAULT_INSTANCE;
		}

		return Builder.fromRewriteDomain(domain.get()).build();
	}

	public static TelephonyRewriteTable fromRewriteTable(TelRewriteTable telRewriteTable) {
		return Builder.fromRewriteTable(telRewriteTable).build();
	}
	
	private final boolean visible;

	private final Optional<CsObjectRecordName> xzwoName;

	private final TelRewriteList rewrites;

	private final Store unknownOptions;
	
	/**
	 * Cached hash; 0 means not yet computed, so a table whose real hash is 0 recomputes on every
	 * call. The fields are final, so the cached value cannot go stale.
	 */
	private int hash;
	
	private TelephonyRewriteTable(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		visible = builder.visible;
		xzwoName = builder.xzwoName;
		rewrites = builder.rewrites;
		unknownOptions = builder.unknownOptions;
	}

	public boolean isVisible() {
		return visible;
	}

	public Optional<CsObjectRecordName> getXzwoName() {
		return xzwoName;
	}

	public TelRewriteList getRewrites() {
		return rewrites;
	}

	public Store getUnknownOptions() {
		return unknownOptions;
	}

	public Store store() {
		Store.Builder storeBuilder = Store.Builder.newInstance();

		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		if (xzwoName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
		}

		storeBuilder.setStore(Stores.REWRITES.getAddress(), rewrites.store());

		// Unknown options are merged last; restore removed the known keys from them, so in the
		// normal round trip they do not collide with the fields written above.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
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
		
		// Short-cut only when both hashes are already cached; an uncached hash of 0 must not be
		// compared.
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
		
		/**
		 * Absent or unparsable entries leave the builder defaults in place, so a missing "visible"
		 * restores as true, not false.
		 */
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			// Starts from a copy of the whole store and deletes every known address, so what
			// remains is exactly the unknown part.
			final Store.Builder unknownOptionsBuilder = store.newBuilder();
			
			for (StoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			
			for (StoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			final Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			
			// fromString takes the raw optional value; a missing or unparsable name gives an empty
			// result and the name stays unset.
			final Optional<CsObjectRecordName> xzwoName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
			if (xzwoName.isPresent()) {
				builder.setXzwoName(xzwoName);
			}
			
			final Optional<Store> rewritesStore = store.getStore(Stores.REWRITES.getAddress());
			if (rewritesStore.isPresent()) {
				builder.setRewrites(TelRewriteList.restore(rewritesStore.get()));
			}
			
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			return builder;
		}
		
		public static Builder fromRewriteDomain(TelRewriteDomain domain) {
			final Builder builder = newInstance();
			
			builder
				.setRewrites(domain.getConfig().getRewriteTable().getRewrites())
				.setVisible(domain.isVisible())
				.setXzwoName(domain.getName())
			;
			
			return builder;
		}

		public static Builder fromRewriteTable(TelRewriteTable telRewriteTable) {
			final Builder builder = newInstance();
			
			// A plain table gets a freshly generated UUID name and is hidden, unlike the domain
			// path which keeps the domain's name and visibility.
			builder
				.setRewrites(telRewriteTable.getRewrites())
				.setXzwoName(CsObjectRecordName.newUuidInstance())
				.setVisible(false)
			;
			
			return builder;
		}

		private boolean visible;
		private Optional<CsObjectRecordName> xzwoName;
		private TelRewriteList rewrites;
		private Store unknownOptions;
		
		private Builder() {
			// Visible defaults to true, which is also what restore and the default instance fall
			// back to.
			this.visible = true;
			this.xzwoName = Optional.empty();
			this.rewrites = TelRewriteList.getEmptyInstance();
			this.unknownOptions = Store.getEmptyInstance();
		}
		
		private Builder(TelephonyRewriteTable source) {
			Arguments.checkNotNull(source, "source");
			
			this.visible = source.visible;
			this.xzwoName = source.xzwoName;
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

		public Optional<CsObjectRecordName> getXzwoName() {
			return xzwoName;
		}

		public Builder setXzwoName(Optional<CsObjectRecordName> xzwoName) {
			Arguments.checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
			return this;
		}

		public Builder setXzwoName(CsObjectRecordName xzwoName) {
			return setXzwoName(Optional.of(xzwoName));
		}

		public TelRewriteList getRewrites() {
			return rewrites;
		}

		public Builder setRewrites(TelRewriteList rewrites) {
			Arguments.checkNotNull(rewrites, "rewrites");
			this.rewrites = rewrites;
			return this;
		}

		public Store getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public TelephonyRewriteTable build() {
			return new TelephonyRewriteTable(this);
		}
		
		public Store store() {
			return build().store();
		}
		
		/**
		 * Builder hash and equality are those of the table it would build, so two builders are
		 * equal exactly when their built tables are; each call builds a new table.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
