/*
 * Holds immutable mixer options: a flag set and media queue options, each wrapped in PbDefaultable
 * so an unset value is told apart from an explicit one, plus any store entries at addresses this
 * class does not know. Builder.restore reads a PbStore into a Builder, and store writes an
 * instance back out. The Values and Stores enums supply the addresses both directions share.
 * Entries at other addresses are carried as unknown options and merged back into the output of
 * store. Instances are made only by Builder.build, and newBuilder copies the fields back into a
 * Builder for editing.
 */
package de.galberex.xzwo.rec.mixer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.media.MediaQueueOptions;

public class RecMixerOptions {
	/**
	 * Within this class, store writes this in place of unset flags when defaults are included; all
	 * four mixer flags are on.
	 */
	private final static PbFlagSet<RecMixerFlag> FLAGS_DEFAULT =
			PbFlagSet.of(
					RecMixerFlag.PRIMARY_AUDIO,
					RecMixerFlag.PRIMARY_AUDIO_EVENT,
					RecMixerFlag.SECONDARY_AUDIO,
					RecMixerFlag.SECONDARY_AUDIO_EVENT);
	
	private final static MediaQueueOptions MEDIA_QUEUE_OPTIONS_DEFAULT = MediaQueueOptions.Builder.newInstance()
			.setMaxDuration(1000)
			.setMaxLength(200)
			.build();
	
	/**
	 * Built from an empty Builder, so both fields are default and there are no unknown options.
	 */
	private final static RecMixerOptions DEFAULT_INSTANCE = new RecMixerOptions(Builder.newInstance());
	
	public static RecMixerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static PbFlagSet<RecMixerFlag> getFlagsDefault() {
		return FLAGS_DEFAULT;
	}
	
	public static MediaQueueOptions getMediaQueueOptionsDefault() {
		return MEDIA_QUEUE_OPTIONS_DEFAULT;
	}
	
	public static RecMixerOptions restore(final PbStore store) {
		return Builder
				.restore(store)
				.build();
	}
	
	private final PbDefaultable<PbFlagSet<RecMixerFlag>> flags;
	
	private final PbDefaultable<MediaQueueOptions> mediaQueueOptions;
	
	/**
	 * Never null: the Builder starts it as the empty store and rejects null in setUnknownOptions.
	 */
	private final PbStore unknownOptions;
	
	/**
	 * Lazily cached hashCode where 0 means not yet computed, so a hash that really is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private RecMixerOptions(final Builder builder) {
		super();
		
		PbArguments.checkNotNull(builder, "builder");
		
		this.flags = builder.flags;
		this.mediaQueueOptions = builder.mediaQueueOptions;
		this.unknownOptions = builder.unknownOptions;
	}
	
	public PbDefaultable<PbFlagSet<RecMixerFlag>> getFlags() {
		return this.flags;
	}
	
	public PbDefaultable<MediaQueueOptions> getMediaQueueOptions() {
		return this.mediaQueueOptions;
	}
	
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}
	
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// A field is written when it was set explicitly or when includeDefaults asks for it; then
		// orDefault fills an unset field from the class default, so store(true) on the default
		// instance writes all four flags under "flags".
		if(!this.flags.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}
		if(!this.mediaQueueOptions.isDefault() || includeDefaults) {
			// Media queue options go in as a nested sub-store produced by MediaQueueOptions.store,
			// not as a single value.
			storeBuilder.setStore(Stores.MEDIA_QUEUE_OPTIONS.getAddress(), this.mediaQueueOptions.orDefault(getMediaQueueOptionsDefault()).store());
		}
		// Unknown entries are merged after the known fields have been written.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int r = this.hash;
		if (r == 0) {
			final int prime = 31;
			r = 1;
			r = prime * r + this.flags.hashCode();
			r = prime * r + this.mediaQueueOptions.hashCode();
			r = prime * r + this.unknownOptions.hashCode();
			this.hash = r;
		}
		return r;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			 return true;
	    }
		if (!(obj instanceof RecMixerOptions)) {
			return false;
	    }
		final RecMixerOptions other = (RecMixerOptions) obj;
		// Cached hashes serve as a shortcut only when both sides have computed theirs; differing
		// values prove inequality, while a zero on either side falls through to the field-by-field
		// comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			 return false;
		}
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.mediaQueueOptions.equals(other.mediaQueueOptions)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Uses store(false), so the text shows only explicitly set fields and the unknown options.
		return store(false).toString();
	}
	
	public final static class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final RecMixerOptions source) {
			return new Builder(source);
		}
		
		/**
		 * The unknown-options builder starts as a full copy of the input and has every known
		 * address removed, while the known fields are read from the untouched original.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			
			// Everything not removed here is kept as unknown options.
			for(final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			
			for(final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			
			// An absent value leaves flags at default; a present one becomes explicitly set even
			// when it equals the default, so store(false) keeps writing it after a round trip.
			final PbOptional<PbFlagSet<RecMixerFlag>> flags = PbFlagSet.parseOptional(
					store.getValue(Values.FLAGS.getAddress()),
					RecMixerFlag.values(),
					RecMixerFlag.class);
			if(flags.isPresent()) {
				builder.setFlags(flags.get());
			}
			
			final PbOptional<PbStore> mediaQueueOptions = store.getStore(Stores.MEDIA_QUEUE_OPTIONS.getAddress());
			// A missing sub-store leaves media queue options at default, and store(true) later
			// fills in the 1000/200 defaults.
			if(mediaQueueOptions.isPresent()) {
				builder.setMediaQueueOptions(MediaQueueOptions.restore(mediaQueueOptions.get()));
			}
			
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}
		
		/**
		 * Fresh builders start with both fields unset and no unknown options, and build passes
		 * these references straight to the instance.
		 */
		private PbDefaultable<PbFlagSet<RecMixerFlag>> flags = PbDefaultable.getDefault();
		
		private PbDefaultable<MediaQueueOptions> mediaQueueOptions = PbDefaultable.getDefault();
		
		private PbStore unknownOptions = PbStore.getEmptyInstance();
		
		private Builder() {
			super();
		}
		
		/**
		 * Copies the source's field references, so a builder made by newBuilder builds an instance
		 * equal to its source until a setter runs.
		 */
		private Builder(final RecMixerOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.flags = source.flags;
			this.mediaQueueOptions = source.mediaQueueOptions;
			this.unknownOptions = source.unknownOptions;
		}
		
		public RecMixerOptions build() {
			return new RecMixerOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		
		public PbDefaultable<PbFlagSet<RecMixerFlag>> getFlags() {
			return this.flags;
		}
		
		public Builder setFlags(final PbDefaultable<PbFlagSet<RecMixerFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}
		
		/**
		 * Wraps a plain value as explicitly set; passing PbDefaultable.getDefault() to the other
		 * overload returns the field to default.
		 */
		public Builder setFlags(final PbFlagSet<RecMixerFlag> flags) {
			return setFlags(PbDefaultable.of(flags));
		}
		
		public PbDefaultable<MediaQueueOptions> getMediaQueueOptions() {
			return this.mediaQueueOptions;
		}
		
		public Builder setMediaQueueOptions(final PbDefaultable<MediaQueueOptions> mediaQueueOptions) {
			PbArguments.checkNotNull(mediaQueueOptions, "mediaQueueOptions");
			this.mediaQueueOptions = mediaQueueOptions;
			return this;
		}
		
		public Builder setMediaQueueOptions(final MediaQueueOptions mediaQueueOptions) {
			return setMediaQueueOptions(PbDefaultable.of(mediaQueueOptions));
		}
		
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}
		
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		
		/**
		 * Builds a fresh instance on every call, so nothing is cached and the hash is computed
		 * anew after each setter.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				 return true;
		    }
			if (!(obj instanceof Builder)) {
				return false;
		    }
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Addresses of plain values; restore strips each one from the unknown options, so a value
	 * option not listed here would also be kept as unknown.
	 */
	private static enum Values implements PbStoreField {
		FLAGS("flags"),
		;
		
		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	/**
	 * Addresses of nested sub-stores, removed with delStore rather than delValue during restore.
	 */
	private static enum Stores implements PbStoreField {
		MEDIA_QUEUE_OPTIONS("mediaQueueOptions"),
		;
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

}
