/*
 * Keeps five detail levels, one of them for iceProtocol, as an immutable value that is stored to
 * and restored from a PbStore. The nested Builder starts all fields at LOW, can copy an instance,
 * or can be filled from a store; build copies its fields into a new instance. Both store and
 * restore address each field through the same Values constant, so written keys and read keys
 * always agree. equals and hashCode cover all five fields, and isDefault checks against the
 * all-LOW instance created last in the class.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaNegotiationMicrosoftTeamsExtensionsDetailLevels
{
	/**
	 * Set in the static initializer from an unchanged builder, so all five fields are LOW.
	 */
	private static final MediaNegotiationMicrosoftTeamsExtensionsDetailLevels DEFAULT_INSTANCE;

	public static MediaNegotiationMicrosoftTeamsExtensionsDetailLevels getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Same as Builder.restore followed by build; anything the store lacks remains LOW, or follows
	 * general when general is present.
	 */
	public static MediaNegotiationMicrosoftTeamsExtensionsDetailLevels restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel iceProtocol;
	private final DetailLevel replication;
	/**
	 * Cached hash, zero until hashCode first runs; a genuine hash of zero is just computed again
	 * on later calls.
	 */
	private int hash;

	/**
	 * Takes the builder's current values; changes to the builder after this point do not reach the
	 * new instance.
	 */
	private MediaNegotiationMicrosoftTeamsExtensionsDetailLevels(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.iceProtocol = builder.iceProtocol;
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

	public DetailLevel getIceProtocol()
	{
		return this.iceProtocol;
	}

	public DetailLevel getReplication()
	{
		return this.replication;
	}

	/**
	 * Holds only when all five fields are LOW, since the default instance holds nothing else.
	 */
	public boolean isDefault()
	{
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * All five fields are written on every call, including ones at LOW, so restore finds each
	 * address it asks for.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.ICE_PROTOCOL.getAddress(), this.iceProtocol);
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
		// Combines the five field hashes with multiplier 31 in declaration order, then caches the
		// result in hash.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.general.hashCode();
			result = (prime * result) + this.object.hashCode();
			result = (prime * result) + this.settings.hashCode();
			result = (prime * result) + this.iceProtocol.hashCode();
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
		if (!(obj instanceof MediaNegotiationMicrosoftTeamsExtensionsDetailLevels))
		{
			return false;
		}

		final MediaNegotiationMicrosoftTeamsExtensionsDetailLevels other = (MediaNegotiationMicrosoftTeamsExtensionsDetailLevels) obj;
		// Different cached hashes on both sides prove inequality early; a zero cache on either
		// side means the field-by-field checks must decide.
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
		if (!this.iceProtocol.equals(other.iceProtocol))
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
		// Each call builds a new PbStore and returns its text.
		return this.store().toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final MediaNegotiationMicrosoftTeamsExtensionsDetailLevels source)
		{
			return new Builder(source);
		}

		/**
		 * Begins with all fields at LOW and applies the stored levels one address at a time,
		 * leaving a field alone when fromString gives an empty result. general must come first
		 * because setGeneral rewrites all fields; later specific values then override it. Example:
		 * general A with iceProtocol B gives A everywhere except iceProtocol, which is B.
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
			final PbOptional<DetailLevel> iceProtocol = DetailLevel.fromString(store.getValue(Values.ICE_PROTOCOL.getAddress()));
			if (iceProtocol.isPresent())
			{
				builder.setIceProtocol(iceProtocol.get());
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
		private DetailLevel iceProtocol;
		private DetailLevel replication;

		/**
		 * LOW for every field, matching the default instance.
		 */
		private Builder()
		{
			this.general = DetailLevel.LOW;
			this.object = DetailLevel.LOW;
			this.settings = DetailLevel.LOW;
			this.iceProtocol = DetailLevel.LOW;
			this.replication = DetailLevel.LOW;
		}

		private Builder(final MediaNegotiationMicrosoftTeamsExtensionsDetailLevels source)
		{
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.iceProtocol = source.iceProtocol;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral()
		{
			return this.general;
		}

		/**
		 * Writes the level into general and into every other field, replacing any specific values
		 * set before. Example: setIceProtocol(B) then setGeneral(A) leaves iceProtocol at A.
		 */
		public Builder setGeneral(final DetailLevel general)
		{
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.settings = general;
			this.iceProtocol = general;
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

		public DetailLevel getIceProtocol()
		{
			return this.iceProtocol;
		}

		public Builder setIceProtocol(final DetailLevel iceProtocol)
		{
			PbArguments.checkNotNull(iceProtocol, "iceProtocol");

			this.iceProtocol = iceProtocol;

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
		 * Returns a new immutable instance each time; the builder stays usable afterwards.
		 */
		public MediaNegotiationMicrosoftTeamsExtensionsDetailLevels build()
		{
			return new MediaNegotiationMicrosoftTeamsExtensionsDetailLevels(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		/**
		 * Derived from a fresh snapshot, so the hash changes whenever a setter changes a field.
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
			// Builders compare equal exactly when snapshots of their current fields compare equal.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}

	/**
	 * Store addresses shared by store and restore; changing an address string means values written
	 * under the old string are no longer found.
	 */
	private enum Values implements PbStoreField
	{
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		ICE_PROTOCOL("iceProtocol"),
		REPLICATION("replication");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			// Built once per constant when the enum initializes, then reused.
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
		// Made from a new builder, giving all fields LOW.
		DEFAULT_INSTANCE = new MediaNegotiationMicrosoftTeamsExtensionsDetailLevels(Builder.newInstance());
	}
}
