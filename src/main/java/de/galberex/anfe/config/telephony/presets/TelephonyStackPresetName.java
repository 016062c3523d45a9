/*
 * Wraps a preset name string that must pass PbStoreAddress.isOk, so each instance is a string
 * PbStoreAddress.isOk accepts. The constructor throws IllegalArgumentException for a rejected
 * name, while fromString returns an empty PbOptional instead; equality, hashing, ordering and
 * toString all use the raw string.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

public final class TelephonyStackPresetName implements Comparable<TelephonyStackPresetName> {

	public static TelephonyStackPresetName newInstance(final String name) {
		return new TelephonyStackPresetName(name);
	}

	public static TelephonyStackPresetName newUuidInstance() {
		// Uses a random UUID's text form; the constructor still checks it with isOk.
		return newInstance(UUID.randomUUID().toString());
	}

	public static PbOptional<TelephonyStackPresetName> fromString(final String name) {
		PbArguments.checkNotNull(name, "name");
		if (isOk(name)) {
			return PbOptional.of(newInstance(name));
		}
		return PbOptional.empty();
	}

	/**
	 * An absent input and a rejected name both give an empty result.
	 */
	public static PbOptional<TelephonyStackPresetName> fromString(final PbOptional<String> name) {
		PbArguments.checkNotNull(name, "name");
		if (name.isPresent()) {
			return fromString(name.get());
		}
		return PbOptional.empty();
	}

	public static boolean isOk(final String name) {
		return PbStoreAddress.isOk(name);
	}

	private final String name;

	private TelephonyStackPresetName(final String name) {
		if (!isOk(name)) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		this.name = name;
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyStackPresetName)) {
			return false;
		}
		final TelephonyStackPresetName other = (TelephonyStackPresetName) obj;
		if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int compareTo(final TelephonyStackPresetName other) {
		// Plain String ordering, which agrees with equals because both use the same field.
		return this.name.compareTo(other.name);
	}
}
