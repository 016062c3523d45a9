/*
 * Holds this module's runtime info as an immutable value that carries only the store entries it
 * does not recognise; the Values and Stores enums list no fields. Builder.restore copies the
 * incoming store, strips each listed address, and keeps the remainder as unknownOptions, while
 * store() merges them back into a new store. hashCode caches its result in a field, and equals
 * checks those cached values before it compares the stores.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TeldirldapModuleInfo
{

	public static TeldirldapModuleInfo restore(PbStore store)
	{
		return Builder.restore(store).build();
	}


	/**
	 * Shares the builder's store reference; replacing the builder's options later leaves this
	 * instance unchanged.
	 */
	private TeldirldapModuleInfo(Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.unknownOptions = builder.unknownOptions;
	}


	private final PbStore unknownOptions;

	public PbStore getUnknownOptions() { return this.unknownOptions; }


	public PbStore store()
	{
		// A fresh store receives the merged unknown options, so the result holds exactly those
		// entries.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}


	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	/**
	 * Cache for hashCode; 0 marks it as not yet computed, so a true hash of 0 is computed again on
	 * each call.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int h = this.hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			// For an options hash of 7 the result is 31 + 7 = 38.
			h = prime * h + this.unknownOptions.hashCode();
			this.hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof TeldirldapModuleInfo)) return false;
		final TeldirldapModuleInfo other = (TeldirldapModuleInfo) obj;
		// Used only when both cached hashes exist; differing values prove inequality, and equal
		// values still need the store comparison.
		if (this.hash != 0 && other.hash != 0) if (this.hash != other.hash) return false;
		if (!this.unknownOptions.equals(other.unknownOptions)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}


	public static enum Values
	implements PbStoreField
	{
		/**
		 * Empty constant list; restore therefore deletes nothing.
		 */
		;


		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}


		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() { return this.address; }

	}


	public static enum Stores
	implements PbStoreField
	{
		;


		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}


		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() { return this.address; }

	}


	public static TeldirldapModuleInfo getDefaultInstance() { return DEFAULT_INSTANCE; }

	private static final TeldirldapModuleInfo DEFAULT_INSTANCE =
		Builder.newInstance().build();


	public static final class Builder
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(TeldirldapModuleInfo source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Any store entry whose address matches a listed field is dropped here; the remaining
			// entries become unknownOptions.
			for (Values field : Values.values()) unknownOptionsBuilder.delValue(field.getAddress());
			for (Stores field : Stores.values()) unknownOptionsBuilder.delStore(field.getAddress());
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}


		private Builder() {
			super();
			// Default options are the empty store, which also makes getDefaultInstance carry no
			// entries.
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(TeldirldapModuleInfo source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.unknownOptions = source.unknownOptions;
		}


		private  PbStore unknownOptions;

		public PbStore getUnknownOptions() { return this.unknownOptions; }

		public Builder setUnknownOptions(PbStore value) {
			// Null is rejected, which keeps unknownOptions non-null for hashCode and equals.
			PbArguments.checkNotNull(value, "unknownOptions");
			this.unknownOptions = value; return this;
		}


		public TeldirldapModuleInfo build() { return new TeldirldapModuleInfo(this); }

		public PbStore store() { return build().store(); }

		/**
		 * Hash and equality go through a freshly built instance each time, so they reflect the
		 * builder's current options.
		 */
		@Override
		public int hashCode() { return build().hashCode(); }

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() { return build().toString(); }

	}

}
