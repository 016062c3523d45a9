package de.galberex.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;

/**
 * A notify event the server sent on a channel of an IPC client session. The session hands the same
 * instance to every queue registered for the channel, so it is immutable.
 */
public final class IpcClientNotify {

	public static IpcClientNotify newInstance(PbBuffer payload) {
		return new IpcClientNotify(payload);
	}

	private final PbBuffer payload;

	private IpcClientNotify(PbBuffer payload) {
		PbArguments.checkNotNull(payload, "payload");
		this.payload = payload;
	}

	/**
	 * The payload as received, without the channel identifier.
	 */
	public PbBuffer getPayload() {
		return payload;
	}

	/**
	 * Equality and hash go by the payload only, so two notifies carrying equal payloads are equal.
	 */
	@Override
	public int hashCode() {
		return payload.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpcClientNotify))
			return false;
		return payload.equals(((IpcClientNotify) obj).payload);
	}

	@Override
	public String toString() {
		// Only the size appears here, so the payload bytes never show up in a toString.
		return "IpcClientNotify(payload: " + payload.size() + " bytes)";
	}
}
