/*
 * Holds four detail levels as an immutable value that can be written to and read from a PbStore.
 * Instances come from the nested Builder, which defaults every field to LOW, copies an existing
 * instance, or reads levels from a store; build snapshots its fields into a new instance. store
 * and restore both locate each field through the Values enum, keeping the stored keys consistent.
 * Equality and hashing use all four fields, and isDefault compares with the all-LOW instance made
 * in the static initializer.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * <p>The instances of this class describe the detail levels of the media recorder.</p>
 */
public class MediaRecorderDetailLevels
{
	/**
	 * Created once at class initialization from an untouched builder, so every field is LOW.
	 */
	private static final MediaRecorderDetailLevels DEFAULT_INSTANCE;

	public static MediaRecorderDetailLevels getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Builder.restore then build; missing addresses stay LOW unless general supplies a level.
	 */
	public static MediaRecorderDetailLevels restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel replication;
	/**
	 * Lazily computed hash, zero until first needed; a true hash of zero is recomputed on each
	 * call.
	 */
	private int hash;

	/**
	 * Copies the builder's references so later builder changes leave this instance as it is.
	 */
	private MediaRecorderDetailLevels(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.replication = builder.replication;
	}

	public DetailLevel getGeneral()
	{
		return this.general;
	}

	public DetailLevel getObject()
	{
		return this.object;
	}

	public DetailLevel getSettings()
	{
		return this.settings;
	}

	public DetailLevel getReplication()
	{
		return this.replication;
	}

	/**
	 * True only for all four fields at LOW, the content of the default instance.
	 */
	public boolean isDefault()
	{
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Always writes all four addresses, LOW ones included, so restore can read each of them.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Multiplier-31 combination of the four field hashes in declaration order, stored in hash
		// after the first call.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.general.hashCode();
			result = (prime * result) + this.object.hashCode();
			result = (prime * result) + this.settings.hashCode();
			result = (prime * result) + this.replication.hashCode();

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
		if (!(obj instanceof MediaRecorderDetailLevels))
		{
			return false;
		}

		final MediaRecorderDetailLevels other = (MediaRecorderDetailLevels) obj;
		// Exits early when both cached hashes are set and differ; otherwise the four field checks
		// decide.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}

		if (!this.general.equals(other.general))
		{
			return false;
		}
		if (!this.object.equals(other.object))
		{
			return false;
		}
		if (!this.settings.equals(other.settings))
		{
			return false;
		}
		if (!this.replication.equals(other.replication))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return this.store().toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final MediaRecorderDetailLevels source)
		{
			return new Builder(source);
		}

		/**
		 * Starts all-LOW and applies every address whose fromString result is present. Reading
		 * general first matters because setGeneral rewrites all fields; specific values read later
		 * override it. Example: general A with replication B yields A for general, object and
		 * settings, and B for replication.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			if (general.isPresent())
			{
				builder.setGeneral(general.get());
			}
			final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (object.isPresent())
			{
				builder.setObject(object.get());
			}
			final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
			if (settings.isPresent())
			{
				builder.setSettings(settings.get());
			}
			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (replication.isPresent())
			{
				builder.setReplication(replication.get());
			}

			return builder;
		}

		private DetailLevel general;
		private DetailLevel object;
		private DetailLevel settings;
		private DetailLevel replication;

		/**
		 * Defaults equal the default instance, all LOW.
		 */
		private Builder()
		{
			this.general = DetailLevel.LOW;
			this.object = DetailLevel.LOW;
			this.settings = DetailLevel.LOW;
			this.replication = DetailLevel.LOW;
		}

		private Builder(final MediaRecorderDetailLevels source)
		{
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral()
		{
			return this.general;
		}

		/**
		 * Also sets object, settings and replication to the given level, dropping earlier specific
		 * values; call the specific setters afterwards to override.
		 */
		public Builder setGeneral(final DetailLevel general)
		{
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.settings = general;
			this.replication = general;

			return this;
		}

		public DetailLevel getObject()
		{
			return this.object;
		}

		public Builder setObject(final DetailLevel object)
		{
			PbArguments.checkNotNull(object, "object");

			this.object = object;

			return this;
		}

		public DetailLevel getSettings()
		{
			return this.settings;
		}

		public Builder setSettings(final DetailLevel settings)
		{
			PbArguments.checkNotNull(settings, "settings");

			this.settings = settings;

			return this;
		}

		public DetailLevel getReplication()
		{
			return this.replication;
		}

		public Builder setReplication(final DetailLevel replication)
		{
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		/**
		 * Produces a new immutable instance per call; the builder remains usable.
		 */
		public MediaRecorderDetailLevels build()
		{
			return new MediaRecorderDetailLevels(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		/**
		 * Follows a fresh snapshot, so the value changes as setters change fields.
		 */
		@Override
		public int hashCode()
		{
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

			final Builder other = (Builder) obj;
			// Equal when the current fields of both builders are equal, compared through built
			// snapshots.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}

	/**
	 * Shared store addresses for store and restore; changing an address string means values
	 * written under the old string are no longer read back.
	 */
	private enum Values implements PbStoreField
	{
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication");

		private final PbStoreAddress address;

		private Values(final String address)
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

	static
	{
		// Built from a new builder, so every field is LOW.
		DEFAULT_INSTANCE = new MediaRecorderDetailLevels(Builder.newInstance());
	}
}
