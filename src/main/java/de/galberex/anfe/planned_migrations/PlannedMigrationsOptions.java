/*
 * Immutable options value with two independently optional migration sections. It converts to and
 * from a PbStore, writing each present section under its own address from the Stores enum and
 * leaving out absent ones, so restoring a stored value yields the same empty or present sections.
 * Changes go through Builder, which copies both sections and builds a new instance. The hash code
 * is computed lazily and cached, and equals uses the cached hashes of both sides to reject unequal
 * values early.
 */
package de.galberex.anfe.planned_migrations;

import de.galberex.anfe.planned_migrations.migration20210128.Migration20210128Options;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910BackendMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class PlannedMigrationsOptions
{
	/**
	 * Both sections empty; its store() produces a store with no sections.
	 */
	private static final PlannedMigrationsOptions DEFAULT_INSTANCE =
		new PlannedMigrationsOptions(Builder.newInstance());

	public static PlannedMigrationsOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static PlannedMigrationsOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbOptional<Migration20210128Options> migration20210128;
	private final PbOptional<Migration20210910BackendMap> migration20210910;

	/**
	 * Cached hash code; 0 means not yet computed, so a value whose real hash is 0 is recomputed on
	 * every call.
	 */
	private int hash;

	private PlannedMigrationsOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		migration20210128 = builder.migration20210128;
		migration20210910 = builder.migration20210910;
	}

	public PbOptional<Migration20210128Options> getMigration20210128()
	{
		return migration20210128;
	}

	public PbOptional<Migration20210910BackendMap> getMigration20210910()
	{
		return migration20210910;
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (migration20210128.isPresent())
		{
			storeBuilder.setStore(
				Stores.MIGRATION_20210128.getAddress(),
				migration20210128.get().store());
		}

		if (migration20210910.isPresent())
		{
			storeBuilder.setStore(
				Stores.MIGRATION_20210910.getAddress(),
				migration20210910.get().store());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		int result = hash;

		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// With section hashes h1 and h2 this gives 31*(31*1 + h1) + h2, that is 961 + 31*h1 +
			// h2.
			result = (prime * result) + migration20210128.hashCode();
			result = (prime * result) + migration20210910.hashCode();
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

		if (!(obj instanceof PlannedMigrationsOptions))
		{
			return false;
		}

		final PlannedMigrationsOptions other =
			(PlannedMigrationsOptions)obj;

		// Only when both hashes are already cached and differ can the objects be declared unequal
		// without comparing sections; an uncomputed hash of 0 never rejects.
		if ((hash != 0) &&
			(other.hash != 0) &&
			(hash != other.hash))
		{
			return false;
		}

		if (!migration20210128.equals(other.migration20210128))
		{
			return false;
		}

		if (!migration20210910.equals(other.migration20210910))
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

	private enum Stores implements PbStoreField
	{
		/**
		 * The string passed in is the store address that store() writes under and restore() reads
		 * from, so changing it breaks reading of previously stored options.
		 */
		MIGRATION_20210128("20210128"),
		MIGRATION_20210910("20210910");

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

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final PlannedMigrationsOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Sections missing from the store stay empty in the builder; each present section is
		 * restored by that section's own restore method.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> migration20210128Store =
				store.getStore(Stores.MIGRATION_20210128.getAddress());
			if (migration20210128Store.isPresent())
			{
				builder.setMigration20210128(
					Migration20210128Options.
						restore(migration20210128Store.get()));
			}

			final PbOptional<PbStore> migration20210910Store =
				store.getStore(Stores.MIGRATION_20210910.getAddress());
			if (migration20210910Store.isPresent())
			{
				builder.setMigration20210910(
					Migration20210910BackendMap.
						restore(migration20210910Store.get()));
			}

			return builder;
		}

		private PbOptional<Migration20210128Options> migration20210128 =
			PbOptional.empty();

		private PbOptional<Migration20210910BackendMap> migration20210910 =
			PbOptional.empty();

		private Builder()
		{
		}

		private Builder(final PlannedMigrationsOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			// Copies the section references; the source is left unchanged because it is immutable.
			migration20210128 = source.migration20210128;
			migration20210910 = source.migration20210910;
		}

		public PbOptional<Migration20210128Options> getMigration20210128()
		{
			return migration20210128;
		}

		public Builder setMigration20210128(
			final PbOptional<Migration20210128Options> migration20210128)
		{
			PbArguments.checkNotNull(migration20210128, "migration20210128");
			this.migration20210128 = migration20210128;
			return this;
		}

		public Builder setMigration20210128(
			final Migration20210128Options migration20210128)
		{
			// Convenience overload that wraps the value as a present optional; use the optional
			// overload with PbOptional.empty() to clear a section.
			return setMigration20210128(PbOptional.of(migration20210128));
		}

		public PbOptional<Migration20210910BackendMap> getMigration20210910()
		{
			return migration20210910;
		}

		public Builder setMigration20210910(
			final PbOptional<Migration20210910BackendMap> migration20210910)
		{
			PbArguments.checkNotNull(migration20210910, "migration20210910");
			this.migration20210910 = migration20210910;
			return this;
		}

		public Builder setMigration20210910(
			final Migration20210910BackendMap migration20210910)
		{
			return setMigration20210910(PbOptional.of(migration20210910));
		}

		public PlannedMigrationsOptions build()
		{
			return new PlannedMigrationsOptions(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		/**
		 * Builds a temporary instance on each call, so two builders with the same sections hash
		 * and compare equal, but the result changes whenever the builder is modified.
		 */
		@Override
		public int hashCode()
		{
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

			final Builder other = (Builder)obj;

			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
