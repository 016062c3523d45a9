/*
 * Holds the flow options of a media pump: one nested audio options value plus a store of unknown
 * options that are written back on store. Restoring copies the input store, removes every known
 * address, parses the audio sub-store and adds back only the unknown part of that sub-store, so
 * known fields do not also appear among the unknown ones. Storing writes the audio options under
 * their address and then merges the unknown options in. Builders are mutable, while built
 * instances are compared by value and cache their hash lazily.
 */
package de.galberex.xzwo.media.pump;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options are immutable and can only be created and modified using {@link Builder}.
 */
public final class MediaPumpFlowOptions {

	/**
	 * Built from an empty builder, so it has default audio options and an empty unknown store;
	 * getDefaultInstance hands out this one shared object.
	 */
	private static final MediaPumpFlowOptions DEFAULT_INSTANCE =
		new MediaPumpFlowOptions(Builder.newInstance());

	/** Addresses of all value fields. */
	public enum Values implements PbStoreField {

		/**
		 * No value fields exist yet, so the lone semicolon keeps the enum body valid and the loops
		 * over Values.values() remove nothing.
		 */
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/** Addresses of all store fields. */
	public enum Stores implements PbStoreField {

		/**
		 * The only store field; its address is the key under which the nested audio options are
		 * read and written.
		 */
		AUDIO_OPTIONS("audioOptions");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	public static MediaPumpFlowOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MediaPumpFlowOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Gives the same unknown store that Builder.restore computes, without building the options.
	 * Example: a store with an audioOptions entry and an extra entry x yields a store holding x,
	 * plus an audioOptions entry only when the audio options report leftovers of their own.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		PbArguments.checkNotNull(store, "store");
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		// Removing the known addresses from a copy of the input leaves only the entries this class
		// does not recognise.
		for (final Values field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (final Stores field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		final PbOptional<PbStore> audioOptionsStore = store.getStore(Stores.AUDIO_OPTIONS.getAddress());
		if (audioOptionsStore.isPresent()) {
			final PbStore audioOptionsUnknownOptionsStore = MediaPumpFlowAudioOptions.restoreUnknownOptions(audioOptionsStore.get());
			// An empty nested result is not written, so a fully known audio sub-store leaves no
			// empty audioOptions entry behind.
			if (!audioOptionsUnknownOptionsStore.isEmpty()) {
				unknownOptionsBuilder.setStore(Stores.AUDIO_OPTIONS.getAddress(), audioOptionsUnknownOptionsStore);
			}
		}
		return unknownOptionsBuilder.build();
	}

	private final MediaPumpFlowAudioOptions audioOptions;
	private final PbStore unknownOptions;
	/**
	 * Cached hash; 0 means not yet computed, so a value whose hash really is 0 is recomputed on
	 * every call.
	 */
	private int hash;

	private MediaPumpFlowOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.audioOptions = builder.audioOptions;
		this.unknownOptions = builder.unknownOptions;
	}

	public MediaPumpFlowAudioOptions getAudioOptions() {
		return audioOptions;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The audio options are always written, even when includeDefaults is false; what they
		// contain then is up to MediaPumpFlowAudioOptions.store.
		storeBuilder.setStore(Stores.AUDIO_OPTIONS.getAddress(), audioOptions.store(includeDefaults));
		// Merged after the known field; because the unknown options can carry their own
		// audioOptions entry with nested leftovers, both end up under the same address in the
		// output.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + audioOptions.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof MediaPumpFlowOptions)) return false;
		final MediaPumpFlowOptions other = (MediaPumpFlowOptions) obj;
		// Early exit: when both hashes are already cached and differ, the objects cannot be equal;
		// if either side is uncached (0), this test is skipped.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;
		if (!audioOptions.equals(other.audioOptions)) return false;
		if (!unknownOptions.equals(other.unknownOptions)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so the text is the stored form with defaults not requested.
		return store(false).toString();
	}

	/** {@link #newBuilder() Creates} a builder for {@link MediaPumpFlowOptions} objects. */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final MediaPumpFlowOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads the specified values from the specified store;
		 * fields not known here are kept as unknown options.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Starts from a full copy of the input and removes the known addresses below, so only
			// unrecognised entries remain as unknown options; this mirrors restoreUnknownOptions
			// and has to stay in step with it.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			final PbOptional<PbStore> audioOptionsStore = store.getStore(Stores.AUDIO_OPTIONS.getAddress());
			if (audioOptionsStore.isPresent()) {
				// Without an audioOptions store, the builder keeps its default audio options.
				builder.setAudioOptions(MediaPumpFlowAudioOptions.restore(audioOptionsStore.get()));
				final PbStore audioOptionsUnknownOptionsStore = MediaPumpFlowAudioOptions.restoreUnknownOptions(audioOptionsStore.get());
				if (!audioOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.AUDIO_OPTIONS.getAddress(), audioOptionsUnknownOptionsStore);
				}
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		/**
		 * These defaults match DEFAULT_INSTANCE, so newInstance().build() equals
		 * getDefaultInstance().
		 */
		private MediaPumpFlowAudioOptions audioOptions = MediaPumpFlowAudioOptions.getDefaultInstance();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() { }
		private Builder(final MediaPumpFlowOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.audioOptions = source.audioOptions;
			this.unknownOptions = source.unknownOptions;
		}

		public MediaPumpFlowAudioOptions getAudioOptions() {
			return audioOptions;
		}

		public Builder setAudioOptions(final MediaPumpFlowAudioOptions audioOptions) {
			PbArguments.checkNotNull(audioOptions, "audioOptions");
			this.audioOptions = audioOptions;
			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public MediaPumpFlowOptions build() {
			return new MediaPumpFlowOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			// Builds a fresh snapshot on each call, as do hashCode, equals and toString below, so
			// two builders are equal exactly when the options they would build are equal.
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
