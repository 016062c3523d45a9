/*
 * Wraps a string identifier that is accepted only if it passes the same check PbStoreAddress
 * applies to addresses. newInstance throws on a rejected string, while fromString returns an empty
 * optional instead, and newRandomInstance derives the string from an uppercased random UUID.
 * Equality, hashing, ordering and the text form all use the wrapped string alone.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

public final class NodeWizardMetaDataId implements Comparable<NodeWizardMetaDataId> {

	public static NodeWizardMetaDataId newRandomInstance() {
		// The UUID string has the form "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" with hex letters in
		// upper case.
		return newInstance(UUID.randomUUID().toString().toUpperCase());
	}

	public static NodeWizardMetaDataId newInstance(String id) {
		if (!isOk(id)) {
			throw new IllegalArgumentException("Invalid id: " + id);
		}
		return new NodeWizardMetaDataId(id);
	}

	public static PbOptional<NodeWizardMetaDataId> fromString(String id) {
		PbArguments.checkNotNull(id, "id");

		if (isOk(id)) {
			return PbOptional.of(new NodeWizardMetaDataId(id));
		}
		return PbOptional.empty();
	}

	public static PbOptional<NodeWizardMetaDataId> fromString(PbOptional<String> id) {
		PbArguments.checkNotNull(id, "id");

		if (id.isPresent()) {
			return fromString(id.get());
		}
		return PbOptional.empty();
	}

	public static boolean isOk(String id) {
		return PbStoreAddress.isOk(id);
	}

	private final String id;

	/**
	 * Private and unchecked; every public path validates with isOk before calling it.
	 */
	private NodeWizardMetaDataId(String id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeWizardMetaDataId)) {
			return false;
		}
		NodeWizardMetaDataId other = (NodeWizardMetaDataId) obj;

		if (!id.equals(other.id)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public int compareTo(NodeWizardMetaDataId other) {
		// Plain String ordering, so it is case-sensitive and character by character.
		return id.compareTo(other.id);
	}
}
