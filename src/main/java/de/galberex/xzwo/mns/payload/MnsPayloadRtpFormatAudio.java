/*
 * Wraps a MediaAudioFormat as the audio kind of RTP payload format and converts it to and from a
 * PbStore. newInstance is the single gate that decides which codecs are accepted. restore reads
 * the inherited type value, loads the nested "audio" store and then passes the result back through
 * newInstance, so restoring and creating accept the same formats. store writes the type first and
 * then the nested audio format under the same "audio" address that restore reads.
 */
package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.media.audio.MediaAudioFormat;

/**
 * Audio {@link MnsPayloadRtpFormat} implementation.
 */
public final class MnsPayloadRtpFormatAudio extends MnsPayloadRtpFormat {

	/**
	 * @param mediaAudioFormat The {@link MediaAudioFormat}.
	 * @return A new instance if the {@code mediaAudioFormat} is supported.
	 * @throws PbUnimplementedEnumError If the codec of {@code mediaAudioFormat} is not implemented in {@link MnsPayloadRtpFormatAudio}.
	 */
	public static PbOptional<MnsPayloadRtpFormatAudio> newInstance(final MediaAudioFormat mediaAudioFormat) {
		PbArguments.checkNotNull(mediaAudioFormat, "mediaAudioFormat");

		// The result depends only on the codec: PCM gives an empty optional, each of the ten
		// listed codecs gives a new instance, and any other codec value throws
		// UnimplementedEnumError.
		switch (mediaAudioFormat.getCodec()) {
		case PCM:
			return PbOptional.empty();
		case G711_ALAW:
		case G711_MULAW:
		case LINEAR8:
		case LINEAR16:
		case G722:
		case G726:
		case G729:
		case OPUS:
		case SILK:
		case RFC4040:
			return PbOptional.of(new MnsPayloadRtpFormatAudio(mediaAudioFormat));
		default:
			throw new UnimplementedEnumError(mediaAudioFormat.getCodec());
		}
	}

	/**
	 * Restores an instance from the given {@code store}.
	 * 
	 * @param store The {@link PbStore}.
	 * @return The new instance.
	 * @throws PbRestorationException If the {@code store} contains invalid values.
	 */
	public static MnsPayloadRtpFormatAudio restore(final PbStore store) throws PbRestorationException {
		final MnsPayloadRtpType type = restoreType(store);
		// A store written by another format kind, such as COMFORT_NOISE, fails here before the
		// audio sub-store is read.
		if (type != MnsPayloadRtpType.AUDIO) {
			throw PbRestorationException.newInstance("Invalid type: " + type);
		}

		final PbOptional<PbStore> mediaAudioFormatStore = store.getStore(Stores.AUDIO.getAddress());
		if (!mediaAudioFormatStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.AUDIO.getAddress());
		}

		final MediaAudioFormat mediaAudioFormat = MediaAudioFormat.restore(mediaAudioFormatStore.get());

		// Going through newInstance means a stored PCM format is rejected with a restoration error
		// instead of producing an instance, and an unlisted codec throws UnimplementedEnumError
		// rather than PbRestorationException.
		final PbOptional<MnsPayloadRtpFormatAudio> result = newInstance(mediaAudioFormat);
		if (!result.isPresent()) {
			throw PbRestorationException.newInstance("Invalid media audio format: " + mediaAudioFormat);
		}
		return result.get();
	}

	private static enum Stores implements PbStoreField {
		AUDIO("audio");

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

	private final MediaAudioFormat mediaAudioFormat;

	private MnsPayloadRtpFormatAudio(final MediaAudioFormat mediaAudioFormat) {
		PbArguments.checkNotNull(mediaAudioFormat, "mediaAudioFormat");

		this.mediaAudioFormat = mediaAudioFormat;
	}

	@Override
	public MnsPayloadRtpType getType() {
		return MnsPayloadRtpType.AUDIO;
	}

	/**
	 * @return The {@link MediaAudioFormat}.
	 */
	public MediaAudioFormat getMediaAudioFormat() {
		return mediaAudioFormat;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeType(storeBuilder);
		storeBuilder.setStore(Stores.AUDIO.getAddress(), mediaAudioFormat.store());
		return storeBuilder.build();
	}

	/**
	 * Lazily cached hash code, where 0 means not yet computed; a format whose real hash is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Mixing in the class hash keeps this value apart from a bare mediaAudioFormat hash.
			// Class.hashCode is identity based, so the cached value is only meaningful within one
			// JVM run.
			result = prime * result + MnsPayloadRtpFormatAudio.class.hashCode();
			result = prime * result + mediaAudioFormat.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MnsPayloadRtpFormatAudio)) {
			return false;
		}

		final MnsPayloadRtpFormatAudio other = (MnsPayloadRtpFormatAudio)obj;
		// A cheap early exit that applies only when both hashes are already cached and differ;
		// otherwise the formats are compared in full.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!mediaAudioFormat.equals(other.mediaAudioFormat)) {
			return false;
		}

		return true;
	}
}
