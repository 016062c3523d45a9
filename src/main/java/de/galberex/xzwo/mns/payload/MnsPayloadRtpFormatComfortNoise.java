package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Comfort noise {@link MnsPayloadRtpFormat} implementation.
 */
public final class MnsPayloadRtpFormatComfortNoise extends MnsPayloadRtpFormat {

	/**
	 * Stateless, so a single shared instance serves all callers; restore returns it too.
	 */
	private final static MnsPayloadRtpFormatComfortNoise INSTANCE = new MnsPayloadRtpFormatComfortNoise();

	/**
	 * @return The one and only instance.
	 */
	public static MnsPayloadRtpFormatComfortNoise getInstance() {
		return INSTANCE;
	}

	/**
	 * Restores an instance from the given {@code store}.
	 * 
	 * @param store The {@link PbStore}.
	 * @return The new instance.
	 * @throws PbRestorationException If the {@code store} contains invalid values.
	 */
	public static MnsPayloadRtpFormatComfortNoise restore(final PbStore store) throws PbRestorationException {
		final MnsPayloadRtpType type = restoreType(store);
		if (type != MnsPayloadRtpType.COMFORT_NOISE) {
			throw PbRestorationException.newInstance("Invalid type: " + type);
		}

		return getInstance();
	}

	private MnsPayloadRtpFormatComfortNoise() {
		// Nothing to do.
	}

	@Override
	public MnsPayloadRtpType getType() {
		return MnsPayloadRtpType.COMFORT_NOISE;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeType(storeBuilder);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		// All instances are equal, so a constant hash keeps equals and hashCode consistent.
		return MnsPayloadRtpFormatComfortNoise.class.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MnsPayloadRtpFormatComfortNoise)) {
			return false;
		}
		return true;
	}
}
