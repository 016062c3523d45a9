/*
 * Holds six detail levels as one immutable value and moves them to and from a PbStore. Instances
 * come only from the nested Builder, which starts every field at LOW, copies an existing instance,
 * or is filled from a store by restore; build copies the builder's current fields into a new
 * instance. store writes each field under the address of its Values constant and restore reads the
 * same addresses back, so the two stay in step through that enum. Equality and hashing compare all
 * six fields, and isDefault compares against the all-LOW instance made in the static initializer.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * <p>The instances of this class describe the detail levels of the media negotiation forwarder.</p>
 */
public class MediaNegotiationForwarderDetailLevels
{
	/**
	 * Assigned once in the static initializer at the end of the class from a fresh builder, so
	 * every field is LOW.
	 */
	private static final MediaNegotiationForwarderDetailLevels DEFAULT_INSTANCE;

	public static MediaNegotiationForwarderDetailLevels getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore followed by build, so fields missing from the store stay at
	 * LOW, or take the general level when general is present.
	 */
	public static MediaNegotiationForwarderDetailLevels restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel mediaTranscoding;
	private final DetailLevel mediaBypass;
	private final DetailLevel replication;
	/**
	 * Lazily filled cache for hashCode, where zero means not yet computed; a field combination
	 * whose hash really is zero is simply recomputed on each call with the same result.
	 */
	private int hash;

	/**
	 * Copies the builder's current references, so setter calls on the builder after build do not
	 * change this instance.
	 */
	private MediaNegotiationForwarderDetailLevels(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.mediaTranscoding = builder.mediaTranscoding;
		this.mediaBypass = builder.mediaBypass;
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

	public DetailLevel getMediaTranscoding()
	{
		return this.mediaTranscoding;
	}

	public DetailLevel getMediaBypass()
	{
		return this.mediaBypass;
	}

	public DetailLevel getReplication()
	{
		return this.replication;
	}

	/**
	 * True only when all six fields equal LOW, because that is exactly what the default instance
	 * holds.
	 */
	public boolean isDefault()
	{
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes all six fields, including those still at LOW, so every address that restore looks up
	 * is present in the result.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.MEDIA_TRANSCODING.getAddress(), this.mediaTranscoding);
		storeBuilder.setValue(Values.MEDIA_BYPASS.getAddress(), this.mediaBypass);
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
		// Combines the six field hashes with the multiplier 31 in declaration order and caches the
		// result in hash so later calls skip the work.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.general.hashCode();
			result = (prime * result) + this.object.hashCode();
			result = (prime * result) + this.settings.hashCode();
			result = (prime * result) + this.mediaTranscoding.hashCode();
			result = (prime * result) + this.mediaBypass.hashCode();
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
		if (!(obj instanceof MediaNegotiationForwarderDetailLevels))
		{
			return false;
		}

		final MediaNegotiationForwarderDetailLevels other = (MediaNegotiationForwarderDetailLevels) obj;
		// Fast reject: when both sides have already cached a hash and the two differ, the fields
		// cannot all match; if either cache is still zero the field comparisons below decide.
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
		if (!this.mediaTranscoding.equals(other.mediaTranscoding))
		{
			return false;
		}
		if (!this.mediaBypass.equals(other.mediaBypass))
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
		// Builds a new PbStore on each call and uses its text, so the output shows the same
		// addresses that store writes.
		return this.store().toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final MediaNegotiationForwarderDetailLevels source)
		{
			return new Builder(source);
		}

		/**
		 * Starts from all-LOW defaults and applies each address in turn; a field whose fromString
		 * result is empty keeps the value set so far. general is read first because setGeneral
		 * overwrites every field, so the specific fields read afterwards win. Example: a store
		 * holding general A and settings B yields A in every field except settings, which becomes
		 * B.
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
			final PbOptional<DetailLevel> mediaTranscoding = DetailLevel.fromString(store.getValue(Values.MEDIA_TRANSCODING.getAddress()));
			if (mediaTranscoding.isPresent())
			{
				builder.setMediaTranscoding(mediaTranscoding.get());
			}
			final PbOptional<DetailLevel> mediaBypass = DetailLevel.fromString(store.getValue(Values.MEDIA_BYPASS.getAddress()));
			if (mediaBypass.isPresent())
			{
				builder.setMediaBypass(mediaBypass.get());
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
		private DetailLevel mediaTranscoding;
		private DetailLevel mediaBypass;
		private DetailLevel replication;

		/**
		 * Every field starts at LOW, which matches the default instance.
		 */
		private Builder()
		{
			this.general = DetailLevel.LOW;
			this.object = DetailLevel.LOW;
			this.settings = DetailLevel.LOW;
			this.mediaTranscoding = DetailLevel.LOW;
			this.mediaBypass = DetailLevel.LOW;
			this.replication = DetailLevel.LOW;
		}

		private Builder(final MediaNegotiationForwarderDetailLevels source)
		{
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.mediaTranscoding = source.mediaTranscoding;
			this.mediaBypass = source.mediaBypass;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral()
		{
			return this.general;
		}

		/**
		 * Sets general and also resets every other field to the same level, discarding earlier
		 * specific settings, so call it before the specific setters. Example: setSettings(B)
		 * followed by setGeneral(A) leaves settings at A.
		 */
		public Builder setGeneral(final DetailLevel general)
		{
			PbArguments.checkNotNull(general, "general");

			this.general = general;
			this.object = general;
			this.settings = general;
			this.mediaTranscoding = general;
			this.mediaBypass = general;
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

		public DetailLevel getMediaTranscoding()
		{
			return this.mediaTranscoding;
		}

		public Builder setMediaTranscoding(final DetailLevel mediaTranscoding)
		{
			PbArguments.checkNotNull(mediaTranscoding, "mediaTranscoding");

			this.mediaTranscoding = mediaTranscoding;

			return this;
		}

		public DetailLevel getMediaBypass()
		{
			return this.mediaBypass;
		}

		public Builder setMediaBypass(final DetailLevel mediaBypass)
		{
			PbArguments.checkNotNull(mediaBypass, "mediaBypass");

			this.mediaBypass = mediaBypass;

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
		 * Each call makes a new immutable instance; the builder can still be changed and built
		 * again afterwards.
		 */
		public MediaNegotiationForwarderDetailLevels build()
		{
			return new MediaNegotiationForwarderDetailLevels(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		/**
		 * Hashes a freshly built snapshot, so the value follows the current fields and changes
		 * after any setter call.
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
			// Two builders are equal when their current fields are equal, compared through built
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
	 * Maps each field to its store address; store and restore both go through these constants, so
	 * changing an address string means values written under the old string are no longer read
	 * back.
	 */
	private enum Values implements PbStoreField
	{
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		MEDIA_TRANSCODING("mediaTranscoding"),
		MEDIA_BYPASS("mediaBypass"),
		REPLICATION("replication");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			// The address is created once per constant when the enum is initialized and is reused
			// by every store and restore call.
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
		// Uses the private constructor with a fresh builder, so the shared default has every field
		// at LOW.
		DEFAULT_INSTANCE = new MediaNegotiationForwarderDetailLevels(Builder.newInstance());
	}
}
