/*
 * Holds a route's options: an optional backend name and a store of all other entries, so
 * unrecognised options are kept across a restore-and-store round trip. Builder.restore splits an
 * incoming store into the known backendName value and the remainder, and store reverses this by
 * writing the name and merging the remainder back. Instances are made only through the Builder and
 * compare by value, with the hash computed lazily and cached. The Builder's store, hashCode,
 * equals and toString each build a fresh instance first.
 */
package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Internal TEL routing options.
 * 
 * This class is immutable.
 * 
 */
public final class TelrtRouteSvOptions
{

	/* types */

	/* known option stores */
	private enum Stores implements PbStoreField
	{
		/**
		 * Stores has no constants, so the delStore loop in Builder.restore removes nothing.
		 */
		;

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

	/* known options */
	private enum Values implements PbStoreField
	{
		/**
		 * The address backendName is both read in Builder.restore and written in store, so
		 * renaming it changes the persisted key and makes older stored names land in unknown
		 * options.
		 */
		BACKEND_NAME("backendName"), //
		;

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

	/* fields */

	private static final TelrtRouteSvOptions DEFAULT_INSTANCE = //
			new TelrtRouteSvOptions(Builder.newInstance());

	/* functions */

	public static TelrtRouteSvOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static TelrtRouteSvOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/* members */

	private final PbOptional<CsObjectRecordName> backendName;
	private final PbStore unknownOptions;

	/**
	 * Zero means not yet computed; if the real hash is zero it is simply recomputed on each call.
	 */
	private int hash;

	/* constructor */

	private TelrtRouteSvOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.backendName = builder.backendName;
		this.unknownOptions = builder.unknownOptions;
	}

	/* queries */

	public PbOptional<CsObjectRecordName> getBackendName()
	{
		return backendName;
	}

	public PbStore getUnknownOptions()
	{
		return unknownOptions;
	}

	/**
	 * Create a new store with this instance's contents.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (backendName.isPresent())
		{
			storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.get());
		}

		// Restore deletes backendName from the unknown options, so for restored options the merged
		// entries and the name do not overlap.
		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * Get a builder containing this instance's contents.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/* object */

	@Override
	public int hashCode()
	{
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + backendName.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof TelrtRouteSvOptions))
		{
			return false;
		}
		final TelrtRouteSvOptions other = (TelrtRouteSvOptions) obj;
		// Differing cached hashes prove inequality early; the shortcut applies only when both
		// hashes are non-zero, since zero means not computed.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		if (!backendName.equals(other.backendName))
		{
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	/* builder nested classes */

	public final static class Builder
	{

		/* functions */

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final TelrtRouteSvOptions source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The copy starts with every entry of the store, and the loops remove the known
			// addresses; a store holding backendName and foo leaves only foo as unknown.
			final PbStore.Builder unknownOptionsBuilder = //
					store.newBuilder();

			// do not recognise our own nodes
			for (final PbStoreField i : Values.values())
			{
				unknownOptionsBuilder.delValue(i.getAddress());
			}
			for (final PbStoreField i : Stores.values())
			{
				unknownOptionsBuilder.delStore(i.getAddress());
			}

			// When the value is missing or yields no name, the builder keeps its default empty
			// backend name.
			final PbOptional<CsObjectRecordName> backendName = //
					CsObjectRecordName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
			if (backendName.isPresent())
			{
				builder.setBackendName(backendName);
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/* members */

		private PbOptional<CsObjectRecordName> backendName = PbOptional.empty();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		/* constructor */

		private Builder()
		{
			/* nothing more to do */
		}

		private Builder(final TelrtRouteSvOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.backendName = source.backendName;
			this.unknownOptions = source.unknownOptions;
		}

		/* queries */

		public PbOptional<CsObjectRecordName> getBackendName()
		{
			return backendName;
		}

		/* commands */

		public Builder setBackendName(final PbOptional<CsObjectRecordName> backendName)
		{
			PbArguments.checkNotNull(backendName, "backendName");

			this.backendName = backendName;

			return this;
		}

		public Builder setBackendName(final CsObjectRecordName backendName)
		{
			return setBackendName(PbOptional.of(backendName));
		}

		/**
		 * The string and record overloads always end with a present optional.
		 */
		public Builder setBackendName(final String backendName)
		{
			return setBackendName(CsObjectRecordName.newInstance(backendName));
		}

		public PbStore getUnknownOptions()
		{
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		/* builder constructor */

		public TelrtRouteSvOptions build()
		{
			return new TelrtRouteSvOptions(this);
		}

		/* utility methods */

		public PbStore store()
		{
			return build().store();
		}

		/* object */

		@Override
		public int hashCode()
		{
			// Builder hashCode and equals reflect the contents at call time, so they change after
			// any setter call.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof Builder))
			{
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

	}

}
