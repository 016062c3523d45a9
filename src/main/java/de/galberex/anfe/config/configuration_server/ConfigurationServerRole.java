/*
 * Immutable record of a mandatory identifier and an optional comment that converts to and from a
 * PbStore. Instances are made only through the nested Builder. A Builder starts from an
 * identifier, a copy of an existing role or a store, and its build() freezes the current values.
 * store() always writes the identifier but writes the comment only when it is non-empty, and
 * restore treats a missing comment as the empty default, so an omitted comment comes back as the
 * same empty value. The hash code is computed on first use and cached, and equals uses the cached
 * hashes to reject mismatches early.
 */
package de.galberex.anfe.config.configuration_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/*
 * generation parameters:
 * class name: ConfigurationServerRole
 * base-package-name: de.galberex.anfe.config.configuration_server
 * key definition: {
 * 	name: identifier,
 * 	address: identifier,
 * 	type: PbIdentifier,
 * 	mandatory: true
 * } 
 * key definition: {
 * 	name: comment,
 * 	address: comment,
 * 	type: String,
 * 	mandatory: false,
 * 	default: ""
 * } 
 */
public final class ConfigurationServerRole {

	public static ConfigurationServerRole restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	public static final class Builder {

		public static Builder newInstance(final PbIdentifier identifier) {
			return new Builder(identifier);
		}

		public static Builder copyOf(final ConfigurationServerRole source) {
			return new Builder(source);
		}

		/**
		 * Fails with PbRestorationException naming the identifier address when
		 * PbIdentifier.fromString yields no value for it. A missing comment leaves the builder's
		 * empty default in place.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final PbOptional<PbIdentifier> identifier = PbIdentifier
					.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			final Builder builder = newInstance(identifier.get());
			
			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress()); 
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			return builder;
		}

		private PbIdentifier identifier;
		/**
		 * Defaults to empty to match store(), which omits an empty comment, so an absent comment
		 * and an empty one give the same role.
		 */
		private String comment = "";

		private Builder(final PbIdentifier identifier) {
			setIdentifier(identifier);
		}

		/**
		 * Copies the fields directly, without the setter checks, because the source was built from
		 * a builder whose setters already rejected null.
		 */
		private Builder(final ConfigurationServerRole source) {
			PbArguments.checkNotNull(source, "source");
			identifier = source.identifier;
			comment = source.comment;
		}

		public PbIdentifier getIdentifier() {
			return identifier;
		}

		public Builder setIdentifier(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		public String getComment() {
			return comment;
		}

		public Builder setComment(final String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public ConfigurationServerRole build() {
			return new ConfigurationServerRole(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh role on each call, so the result follows the builder's current state and
		 * changes after any setter call.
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

	private final PbIdentifier identifier;
	private final String comment;

	/**
	 * Filled lazily by hashCode(). Zero means not yet computed, so a role whose real hash is zero
	 * recomputes it on every call.
	 */
	private int hash;

	private ConfigurationServerRole(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		identifier = builder.identifier;
		comment = builder.comment;
	}

	public PbIdentifier getIdentifier() {
		return identifier;
	}

	public String getComment() {
		return comment;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		if (!comment.isEmpty()) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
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
			// For example, an identifier hash of 5 and a comment hash of 7 give 31 * (31 + 5) + 7
			// = 1123.
			result = prime * result + identifier.hashCode();
			result = prime * result + comment.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigurationServerRole)) {
			return false;
		}
		final ConfigurationServerRole other = (ConfigurationServerRole) obj;
		// If both hashes have already been computed and they differ, the roles are unequal without
		// comparing fields. Matching or uncomputed hashes fall through to the field checks.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private enum Values implements PbStoreField {

		IDENTIFIER("identifier"), COMMENT("comment");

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

}
