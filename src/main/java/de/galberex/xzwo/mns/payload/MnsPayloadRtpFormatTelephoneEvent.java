package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Telephone event {@link MnsPayloadRtpFormat} implementation.
 */
public final class MnsPayloadRtpFormatTelephoneEvent extends MnsPayloadRtpFormat {

	/**
	 * Stateless, so a single shared instance serves all callers; restore returns it too.
	 */
	private final static MnsPayloadRtpFormatTelephoneEvent INSTANCE = new MnsPayloadRtpFormatTelephoneEvent();

	/**
	 * @return The one and only instance.
	 */
	public static MnsPayloadRtpFormatTelephoneEvent getInstance() {
		return INSTANCE;
	}

	/**
	 * Restores an instance from the given {@code store}.
	 * 
	 * @param store The {@link PbStore}.
	 * @return The new instance.
	 * @throws PbRestorationException If the {@code store} contains invalid values.
	 */
	public static MnsPayloadRtpFormatTelephoneEvent restore(final PbStore store) throws PbRestorationException {
		final MnsPayloadRtpType type = restoreType(store);
		if (type != MnsPayloadRtpType.TELEPHONE_EVENT) {
			throw PbRestorationException.newInstance("Invalid type: " + type);
		}

		return getInstance();
	}

	private MnsPayloadRtpFormatTelephoneEvent() {
		// Nothing to do.
	}

	@Override
	public MnsPayloadRtpType getType() {
		return MnsPayloadRtpType.TELEPHONE_EVENT;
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
		return MnsPayloadRtpFormatTelephoneEvent.class.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MnsPayloadRtpFormatTelephoneEvent)) {
			return false;
		}
		return true;
	}
}
