/*
 * Pairs a LicSystemId with an optional description as an immutable value and converts it to and
 * from a PbStore keyed by the Values enum. The system id is stored as its toString text and parsed
 * back with LicSystemId.fromString, so these two must agree for a round trip to succeed. The
 * description is written only when present and, on restore, left empty when its key is absent,
 * whereas a system id that cannot be obtained aborts the restore. Instances are made by the nested
 * Builder, which can also start from an existing instance through newBuilder.
 */
package de.galberex.anfe_ipcx.licenses;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.lic.system.LicSystemId;

public class AnfeIpcxLicSystemIdInfo {

	/**
	 * Built from a fresh Builder, so the description is empty and the system id is not yet set.
	 */
	private static final AnfeIpcxLicSystemIdInfo DEFAULT_INSTANCE = new AnfeIpcxLicSystemIdInfo(Builder.newInstance());

	public static AnfeIpcxLicSystemIdInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxLicSystemIdInfo restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * The enum addresses are the only keys used by both store and restore, so they define the
	 * stored layout.
	 */
	private enum Values implements PbStoreField {
		SYSTEM_ID("systemId"), DESCRIPTION("description");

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

	private final LicSystemId systemId;

	/**
	 * Held as a PbOptional rather than null, so an absent description is the empty optional and
	 * takes part in equals and hashCode like any other value.
	 */
	private final PbOptional<String> description;

	private int hash;

	public AnfeIpcxLicSystemIdInfo(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.systemId = builder.systemId;
		this.description = builder.description;
	}

	public LicSystemId getSystemId() {
		return systemId;
	}

	public PbOptional<String> getDescription() {
		return description;
	}

	/**
	 * The system id key is always written, while the description key appears only when a
	 * description is present, so a stored form may hold just one entry.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_ID.getAddress(), systemId.toString());
		if (description.isPresent()) {
			storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
		}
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
			result = prime * result + systemId.hashCode();
			// With system id hash h and description hash d the result is 31*(31+h)+d, i.e.
			// 961+31h+d, cached in hash; a result of 0 is recomputed next time.
			result = prime * result + description.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnfeIpcxLicSystemIdInfo)) {
			return false;
		}

		final AnfeIpcxLicSystemIdInfo other = (AnfeIpcxLicSystemIdInfo) obj;
		// Cached hashes that differ prove the fields differ, so the check can return early; when
		// either hash is still 0 it falls through to the field comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		} else if (!systemId.equals(other.systemId)) {
			return false;
		} else if (!description.equals(other.description)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxLicSystemIdInfo source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// fromString receives the optional raw text, and any empty result, whether the key is
			// absent or the text yields no id, is reported as a missing system id address.
			final PbOptional<LicSystemId> systemId = LicSystemId.fromString(store.getValue(Values.SYSTEM_ID.getAddress()));
			if (systemId.isPresent()) {
				builder.setSystemId(systemId.get());
			} else {
				throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_ID.getAddress());
			}
			// An absent description key is not an error; the builder keeps its empty optional.
			final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
			if (description.isPresent()) {
				builder.setDescription(description.get());
			}
			return builder;
		}

		private LicSystemId systemId;

		private PbOptional<String> description;

		private Builder() {
			super();
			// Description starts empty so that build never sees a null optional; the system id has
			// no default.
			this.description = PbOptional.empty();
		}

		private Builder(final AnfeIpcxLicSystemIdInfo source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.systemId = source.systemId;
			this.description = source.description;
		}

		public LicSystemId getSystemId() {
			return systemId;
		}

		public Builder setSystemId(final LicSystemId systemId) {
			PbArguments.checkNotNull(systemId, "systemId");
			this.systemId = systemId;
			return this;
		}

		public PbOptional<String> getDescription() {
			return description;
		}

		/**
		 * Accepts an explicit empty optional, which clears a description set earlier.
		 */
		public Builder setDescription(final PbOptional<String> description) {
			PbArguments.checkNotNull(description, "description");
			this.description = description;
			return this;
		}

		/**
		 * Convenience overload that wraps the text as a present optional before delegating.
		 */
		public Builder setDescription(final String description) {
			return setDescription(PbOptional.of(description));
		}

		public AnfeIpcxLicSystemIdInfo build() {
			return new AnfeIpcxLicSystemIdInfo(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds on every call, so equality and hash follow whatever the fields hold at that
			// moment.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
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
}
