/*
 * Holds one wizard page's backend choice as a nested optional and converts it to and from a
 * key-value store. There are three states: the outer optional is empty, the inner optional is
 * empty, or both are present. The store records these as no entry, the variant "local", or the
 * variant "remote" plus a name entry. The static restore method and store() are inverse paths
 * through the Builder, and Values supplies the store keys. Builder hashing, equality and text each
 * build a fresh immutable instance, whose hash is computed lazily and cached.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * @model
 * @immutable
 */
public final class BackendSelectionPageOptions
{
	/**
	 * Outer empty means nothing is selected, of(empty) maps to "local", and of(of(name)) maps to
	 * "remote" with that name; this field is never null because both constructors copy a
	 * null-checked value.
	 */
	private final PbOptional<PbOptional<AnynodefeBackendName>> backendName;

	public PbOptional<PbOptional<AnynodefeBackendName>> getBackendName()
	{
		return this.backendName;
	}

	public static BackendSelectionPageOptions
	restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	public PbStore
	store()
	{
		final PbStore.Builder storeBuilder =
		    PbStore.Builder.newInstance();

		// If the outer optional is empty, no key is written and the result is an empty store,
		// which restores to the default instance.
		if (this.backendName.isPresent())
		{
			// A local choice writes only the variant; no name key exists, so restore never has to
			// read one.
			if (!this.backendName.get().isPresent())
			{
				storeBuilder.setValue(Values.BACKEND_VARIANT.getAddress(),
				    "local");
			}
			else
			{
				storeBuilder.setValue(Values.BACKEND_VARIANT.getAddress(),
				    "remote");

				storeBuilder.setValue(Values.BACKEND_NAME.getAddress(),
				    this.backendName.get().get());
			}
		}

		return storeBuilder.build();
	}

	@Override
	public String
	toString()
	{
		// Text is built from the stored form, so two instances with the same text also store the
		// same entries.
		return this.store().toString();
	}

	//
	// builder
	//

	public Builder
	newBuilder()
	{
		return Builder.copyOf(this);
	}

	public static final class Builder
	{
		public static Builder
		newInstance()
		{
			return new Builder();
		}

		public static Builder
		copyOf(final BackendSelectionPageOptions source)
		{
			return new Builder(source);
		}

		public static Builder
		restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();

			final PbOptional<String> backendVariant =
			    store.getValue(Values.BACKEND_VARIANT.getAddress());

			if (backendVariant.isPresent())
			{
				// Matching is exact and case-sensitive; any other variant string leaves the
				// builder at its outer-empty default.
				if (backendVariant.get().equals("local"))
				{
					builder.setBackendName(
					    PbOptional.of(PbOptional.empty()));
				}
				else if (backendVariant.get().equals("remote"))
				{
					// The name is read as an optional and passed unchanged to fromString, so an
					// absent entry reaches the parser as an empty optional.
					final PbOptional<AnynodefeBackendName> backendName =
					    AnynodefeBackendName.fromString(
					        store.getValue(Values.BACKEND_NAME.getAddress()));

					// If no name can be obtained, the remote choice is dropped rather than kept
					// with an empty name, and the store restores as if it held no variant.
					if (backendName.isPresent())
					{
						builder.setBackendName(PbOptional.of(backendName));
					}
				}
			}

			return builder;
		}

		//
		// impl
		//

		private PbOptional<PbOptional<AnynodefeBackendName>> backendName;

		private Builder()
		{
			// The default is "nothing selected", which differs from the local choice of(empty).
			this.backendName = PbOptional.empty();
		}

		private Builder(final BackendSelectionPageOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			// The optional reference is shared, not copied; the builder replaces it on set and
			// never changes it in place.
			this.backendName = source.backendName;
		}

		public PbOptional<PbOptional<AnynodefeBackendName>>
		getBackendName()
		{
			return this.backendName;
		}

		public Builder
		setBackendName(final PbOptional<PbOptional<AnynodefeBackendName>> value)
		{
			PbArguments.checkNotNull(value, "backendName");

			this.backendName = value;

			return this;
		}

		public BackendSelectionPageOptions
		build()
		{
			return new BackendSelectionPageOptions(this);
		}

		public PbStore
		store()
		{
			return this.build().store();
		}

		@Override
		public int
		hashCode()
		{
			// Each call builds a new instance, so the hash is never cached here and always follows
			// the builder's current value.
			return this.build().hashCode();
		}

		@Override
		public boolean
		equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}

			if (!(obj instanceof Builder))
			{
				return false;
			}

			final Builder other = (Builder)obj;

			return this.build().equals(other.build());
		}

		@Override
		public String
		toString()
		{
			return this.build().toString();
		}
	}

	//
	// impl
	//

	private enum Values implements PbStoreField
	{
		/**
		 * These strings are the persisted keys; changing one means stores written with the old key
		 * no longer restore that value.
		 */
		BACKEND_VARIANT("backendVariant"),
		BACKEND_NAME("backendName");

		//
		// interface
		//

		@Override
		public PbStoreAddress
		getAddress()
		{
			return this.address;
		}

		//
		// impl
		//

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	private BackendSelectionPageOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.backendName = builder.backendName;
	}

	private static final BackendSelectionPageOptions DEFAULT_INSTANCE =
	    new BackendSelectionPageOptions(Builder.newInstance());

	public static BackendSelectionPageOptions
	getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	//
	// object
	//

	@Override
	public int
	hashCode()
	{
		int result;

		result = this.hash;

		// Zero means not computed yet. For a field hash h the result is 31 * 1 + h, and when that
		// sum is 0 (h = -31) it is simply recomputed on each call.
		if (result == 0)
		{
			result = 1;

			final int prime = 31;

			result = prime * result + this.backendName.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean
	equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof BackendSelectionPageOptions))
		{
			return false;
		}

		final BackendSelectionPageOptions other =
		    (BackendSelectionPageOptions)obj;

		// When both hashes are cached and differ, the objects cannot be equal, so the field
		// comparison is skipped.
		if ((this.hash != 0) &&
		    (other.hash != 0) &&
		    (this.hash != other.hash))
		{
			return false;
		}

		if (!this.backendName.equals(other.backendName))
		{
			return false;
		}

		return true;
	}

	private int hash;
}
