/*
 * Holds an immutable snapshot of update bundles for four channels: a list of release bundles plus
 * single beta, alpha and intern bundles. Values are assembled through the nested Builder. The
 * Builder's fields start as the empty instances, so a result built or restored without some part
 * still holds non-null values. store() writes each part into a PbStore under the address given by
 * the Stores enum, and restore reads them back from the same addresses. Any sub-store that is
 * absent keeps its empty default. The Builder's equality, hash and text forms all build a fresh
 * result and delegate to it.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CheckProductUpdatesResult
{
	/**
	 * Built from a fresh Builder, so all four parts are the empty instances; it equals any result
	 * built without calling a setter.
	 */
	private static final CheckProductUpdatesResult DEFAULT_INSTANCE = new CheckProductUpdatesResult(Builder.newInstance());

	public static CheckProductUpdatesResult getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore, so missing sub-stores yield empty bundles rather than an
	 * error, and a null store fails the null check there.
	 */
	public static CheckProductUpdatesResult restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final ProductUpdateRecordBundleList releaseBundles;
	private final ProductUpdateRecordBundle     betaBundle;
	private final ProductUpdateRecordBundle     alphaBundle;
	private final ProductUpdateRecordBundle     internBundle;
	/**
	 * Cached hash code, where 0 means not yet computed. It is the only mutable field. Racing
	 * threads each compute the same value from the final fields, so whichever write lands last
	 * stores an identical result.
	 */
	private       int                           hash;

	private CheckProductUpdatesResult(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.releaseBundles = builder.releaseBundles;
		this.betaBundle     = builder.betaBundle;
		this.alphaBundle    = builder.alphaBundle;
		this.internBundle   = builder.internBundle;
	}

	public ProductUpdateRecordBundleList getReleaseBundles()
	{
		return this.releaseBundles;
	}

	public ProductUpdateRecordBundle getBetaBundle()
	{
		return this.betaBundle;
	}

	public ProductUpdateRecordBundle getAlphaBundle()
	{
		return this.alphaBundle;
	}

	public ProductUpdateRecordBundle getInternBundle()
	{
		return this.internBundle;
	}

	/**
	 * Writes all four parts every time, empty ones included, each as the nested store that part
	 * produces, under its Stores address.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.RELEASE_BUNDLES.getAddress(), this.releaseBundles.store());
		storeBuilder.setStore(Stores.BETA_BUNDLE.getAddress(), this.betaBundle.store());
		storeBuilder.setStore(Stores.ALPHA_BUNDLE.getAddress(), this.alphaBundle.store());
		storeBuilder.setStore(Stores.INTERN_BUNDLE.getAddress(), this.internBundle.store());

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Lazy caching: if the computed value happens to be 0, it is never cached and is
		// recomputed on every call, though the result stays the same.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.releaseBundles.hashCode();
			result = prime * result + this.betaBundle.hashCode();
			result = prime * result + this.alphaBundle.hashCode();
			result = prime * result + this.internBundle.hashCode();
			this.hash = result;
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
		if (!(obj instanceof CheckProductUpdatesResult))
		{
			return false;
		}
		final CheckProductUpdatesResult other = (CheckProductUpdatesResult)obj;
		// Shortcut only: when both hashes are already cached and differ, the objects cannot be
		// equal. An uncomputed hash (0) skips this check, so equals never triggers hashCode
		// itself.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		if (!this.releaseBundles.equals(other.releaseBundles))
		{
			return false;
		}
		if (!this.betaBundle.equals(other.betaBundle))
		{
			return false;
		}
		if (!this.alphaBundle.equals(other.alphaBundle))
		{
			return false;
		}
		if (!this.internBundle.equals(other.internBundle))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the PbStore rendering, so each call builds a complete store first.
		return this.store().toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Copies the four field references from source, so the builder starts out holding the same
		 * bundle objects.
		 */
		public static Builder copyOf(final CheckProductUpdatesResult source)
		{
			return new Builder(source);
		}

		/**
		 * Each of the four addresses is optional. An absent sub-store leaves the empty default in
		 * place, and a present one is handed to the matching restore method. Only these four
		 * addresses are read from store.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> releaseBundlesStore = store.getStore(Stores.RELEASE_BUNDLES.getAddress());
			if (releaseBundlesStore.isPresent())
			{
				builder.setReleaseBundles(ProductUpdateRecordBundleList.restore(releaseBundlesStore.get()));
			}
			final PbOptional<PbStore> betaBundleStore = store.getStore(Stores.BETA_BUNDLE.getAddress());
			if (betaBundleStore.isPresent())
			{
				builder.setBetaBundle(ProductUpdateRecordBundle.restore(betaBundleStore.get()));
			}
			final PbOptional<PbStore> alphaBundleStore = store.getStore(Stores.ALPHA_BUNDLE.getAddress());
			if (alphaBundleStore.isPresent())
			{
				builder.setAlphaBundle(ProductUpdateRecordBundle.restore(alphaBundleStore.get()));
			}
			final PbOptional<PbStore> internBundleStore = store.getStore(Stores.INTERN_BUNDLE.getAddress());
			if (internBundleStore.isPresent())
			{
				builder.setInternBundle(ProductUpdateRecordBundle.restore(internBundleStore.get()));
			}

			return builder;
		}

		/**
		 * Defaults are the empty instances so build() never sees null; each setter rejects null
		 * through PbArguments.checkNotNull, which keeps that rule.
		 */
		private ProductUpdateRecordBundleList releaseBundles = ProductUpdateRecordBundleList.getEmptyInstance();
		private ProductUpdateRecordBundle     betaBundle     = ProductUpdateRecordBundle.getEmptyInstance();
		private ProductUpdateRecordBundle     alphaBundle    = ProductUpdateRecordBundle.getEmptyInstance();
		private ProductUpdateRecordBundle     internBundle   = ProductUpdateRecordBundle.getEmptyInstance();

		private Builder()
		{
		}

		private Builder(final CheckProductUpdatesResult source)
		{
			PbArguments.checkNotNull(source, "source");

			this.releaseBundles = source.releaseBundles;
			this.betaBundle     = source.betaBundle;
			this.alphaBundle    = source.alphaBundle;
			this.internBundle   = source.internBundle;
		}

		public ProductUpdateRecordBundleList getReleaseBundles()
		{
			return this.releaseBundles;
		}

		public Builder setReleaseBundles(final ProductUpdateRecordBundleList releaseBundles)
		{
			PbArguments.checkNotNull(releaseBundles, "releaseBundles");

			this.releaseBundles = releaseBundles;
			return this;
		}

		public ProductUpdateRecordBundle getBetaBundle()
		{
			return this.betaBundle;
		}

		public Builder setBetaBundle(final ProductUpdateRecordBundle betaBundle)
		{
			PbArguments.checkNotNull(betaBundle, "betaBundle");

			this.betaBundle = betaBundle;
			return this;
		}

		public ProductUpdateRecordBundle getAlphaBundle()
		{
			return this.alphaBundle;
		}

		public Builder setAlphaBundle(final ProductUpdateRecordBundle alphaBundle)
		{
			PbArguments.checkNotNull(alphaBundle, "alphaBundle");

			this.alphaBundle = alphaBundle;
			return this;
		}

		public ProductUpdateRecordBundle getInternBundle()
		{
			return this.internBundle;
		}

		public Builder setInternBundle(final ProductUpdateRecordBundle internBundle)
		{
			PbArguments.checkNotNull(internBundle, "internBundle");

			this.internBundle = internBundle;
			return this;
		}

		/**
		 * Each call creates a new result that copies the current field references, so later setter
		 * calls on this builder do not change results built earlier.
		 */
		public CheckProductUpdatesResult build()
		{
			return new CheckProductUpdatesResult(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		@Override
		public int hashCode()
		{
			// Builds a throwaway result on every call, so nothing is cached on the builder and the
			// hash follows the builder's current fields; a builder used as a hash key would change
			// its hash once mutated.
			return this.build().hashCode();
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
			final Builder other = (Builder)obj;
			// Two builders are equal when the results they would build are equal field by field.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}

	/**
	 * Maps each part to its PbStore address. The strings are the persisted keys, so renaming one
	 * changes the stored form, and stores written under the old key would no longer restore that
	 * part.
	 */
	private enum Stores implements PbStoreField
	{
		RELEASE_BUNDLES("releaseBundles"),
		BETA_BUNDLE("betaBundle"),
		ALPHA_BUNDLE("alphaBundle"),
		INTERN_BUNDLE("internBundle");

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
