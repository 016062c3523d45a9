/*
 * Holds an immutable selection of audio events as a PbFlagSet, which keeps recognised
 * MediaAudioEvent constants apart from flag strings it does not recognise. Instances come only
 * from Builder, which starts fresh, copies a setup or restores one from a PbStore. store() writes
 * the same "events" sub-store that Builder.restore reads back, and both take that address from the
 * Stores enum. Three shared presets cover the empty, all-DTMF and all-event cases.
 */
package de.galberex.xzwo.media.audio_event;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.EnumSet;

public final class MediaAudioEventSetup
{
	/**
	 * The default preset has an empty event set, because a new Builder starts from
	 * PbFlagSet.getEmptyInstance(). The DTMF preset lists all sixteen DTMF constants, which is
	 * everything except SILENCE, and ALL_INSTANCE also includes SILENCE.
	 */
	private static final MediaAudioEventSetup DEFAULT_INSTANCE   = new MediaAudioEventSetup(Builder.newInstance());
	private static final MediaAudioEventSetup ALL_DTMFS_INSTANCE = new MediaAudioEventSetup(Builder.newInstance().setEvents(MediaAudioEvent.DTMF_0, MediaAudioEvent.DTMF_1, MediaAudioEvent.DTMF_2, MediaAudioEvent.DTMF_3, MediaAudioEvent.DTMF_4, MediaAudioEvent.DTMF_5, MediaAudioEvent.DTMF_6, MediaAudioEvent.DTMF_7, MediaAudioEvent.DTMF_8, MediaAudioEvent.DTMF_9, MediaAudioEvent.DTMF_A, MediaAudioEvent.DTMF_B, MediaAudioEvent.DTMF_C, MediaAudioEvent.DTMF_D, MediaAudioEvent.DTMF_ASTERISK, MediaAudioEvent.DTMF_NUMBER_SIGN)); 
	private static final MediaAudioEventSetup ALL_INSTANCE       = new MediaAudioEventSetup(Builder.newInstance().setEvents(EnumSet.allOf(MediaAudioEvent.class)));


	public static MediaAudioEventSetup getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}


	public static MediaAudioEventSetup getAllDtmfsInstance()
	{
		return ALL_DTMFS_INSTANCE;
	}


	public static MediaAudioEventSetup getAllInstance()
	{
		return ALL_INSTANCE;
	}


	public static MediaAudioEventSetup restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}


	private final PbFlagSet<MediaAudioEvent> events;

	/**
	 * Cached hash, where 0 means not yet computed, so a setup whose real hash is 0 recomputes it
	 * on every call.
	 */
	private int hash;


	private MediaAudioEventSetup(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");


		this.events = builder.events;
	}


	public PbFlagSet<MediaAudioEvent> getEvents()
	{
		return this.events;
	}


	public PbStore store()
	{
		final PbStore.Builder storeBuilder       = PbStore.Builder.newInstance();
		final PbStore.Builder eventsStoreBuilder = PbStore.Builder.newInstance();

		// Indices go to known flags first and then to unknown strings, and each address also gets
		// the total. For example, two known events and one unknown string give indices 0 and 1 to
		// the events and 2 to the string, all with size 3.
		final int size = this.events.getKnownFlags().size() + this.events.getUnknownFlags().size();
		int index = 0;

		for (final MediaAudioEvent event : this.events.getKnownFlags())
		{
			eventsStoreBuilder.setValue(PbStoreAddress.fromIndex(index++, size), event);
		}

		for (final String event : this.events.getUnknownFlags())
		{
			eventsStoreBuilder.setValue(PbStoreAddress.fromIndex(index++, size), event);
		}

		// The indexed entries are nested under the events address, which is the key
		// Builder.restore looks up.
		storeBuilder.setStore(Stores.EVENTS.getAddress(), eventsStoreBuilder.build());


		return storeBuilder.build();
	}


	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode()
	{
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;

			result = prime * result + this.events.hashCode();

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


		if (!(obj instanceof MediaAudioEventSetup))
		{
			return false;
		}


		final MediaAudioEventSetup other = (MediaAudioEventSetup) obj;
		// Cached hashes are compared only when both sides have computed theirs. Different hashes
		// prove the setups are unequal, while equal hashes still fall through to the full events
		// comparison.
		if ((this.hash != 0) && (other.hash != 0))
		{
			if (this.hash != other.hash)
			{
				return false;
			}
		}


		if (!this.events.equals(other.events))
		{
			return false;
		}


		return true;
	}


	@Override
	public String toString()
	{
		// The text comes from store(), so it mirrors the stored form.
		return store().toString();
	}


	public static final class Builder
	{
		// =================================================================================================
		// = factory methods
		// =================================================================================================

		public static Builder newInstance()
		{
			return new Builder();
		}


		public static Builder copyOf(final MediaAudioEventSetup source)
		{
			return new Builder(source);
		}


		/**
		 * A store without an events entry leaves the builder at its empty default. Otherwise the
		 * stored values are parsed against MediaAudioEvent.values() into a PbFlagSet, the type
		 * that carries both known and unknown flags.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");


			final Builder builder     = newInstance();
			final PbOptional<PbStore> eventsStore = store.getStore(Stores.EVENTS.getAddress());
			if (eventsStore.isPresent())
			{
				final PbFlagSet<MediaAudioEvent> events = PbFlagSet.parse(eventsStore.get().values(), MediaAudioEvent.values(), MediaAudioEvent.class);
				builder.setEvents(events);
			}

			return builder;
		}


		// =================================================================================================
		// = member
		// =================================================================================================

		private PbFlagSet<MediaAudioEvent> events;


		// =================================================================================================
		// = construction
		// =================================================================================================

		private Builder()
		{
			super();


			this.events   = PbFlagSet.getEmptyInstance();
		}


		private Builder(final MediaAudioEventSetup source)
		{
			super();


			PbArguments.checkNotNull(source, "source");

			// Takes the source's events set object as it is, without copying it.
			this.events   = source.events;
		}


		// =================================================================================================
		// = member access
		// =================================================================================================

		public PbFlagSet<MediaAudioEvent> getEvents()
		{
			return this.events;
		}


		public Builder setEvents(final PbFlagSet<MediaAudioEvent> events)
		{
			PbArguments.checkNotNull(events, "events");


			this.events = events;

			return this;
		}


		/**
		 * Both convenience overloads wrap their input with PbFlagSet.of and then pass it to the
		 * PbFlagSet overload, so every path ends in the same null check and assignment.
		 */
		public Builder setEvents(final Iterable<MediaAudioEvent> events)
		{
			PbArguments.checkNotNull(events, "events");


			return setEvents(PbFlagSet.of(events));
		}


		/**
		 * The required first event plus varargs means callers must name at least one event; an
		 * empty selection goes through the Iterable overload.
		 */
		public Builder setEvents(final MediaAudioEvent event0, final MediaAudioEvent... otherEvent)
		{
			PbArguments.checkNotNull(event0, "event0");
			PbArguments.checkNotNull(otherEvent, "otherEvent");


			return setEvents(PbFlagSet.of(event0, otherEvent));
		}



		// =================================================================================================
		// = construction
		// =================================================================================================

		public MediaAudioEventSetup build()
		{
			return new MediaAudioEventSetup(this);
		}


		public PbStore store()
		{
			return build().store();
		}


		// =================================================================================================
		// = java.lang.Object
		// =================================================================================================

		@Override
		public int hashCode()
		{
			// Builder hashing, equality and text each build a fresh setup on every call. Two
			// builders with equal events are therefore equal, and each call costs an allocation.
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


	/**
	 * A single store key shared by store() and Builder.restore. If its "events" text changed,
	 * stores written under the old key would restore with an empty event set.
	 */
	private static enum Stores implements PbStoreField
	{
		EVENTS("events");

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
