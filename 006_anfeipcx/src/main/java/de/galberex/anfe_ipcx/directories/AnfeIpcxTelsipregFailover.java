/*
 * Holds an immutable pair of optional settings, a group identifier and a set of status codes, and
 * converts it to and from a PbStore. Values are gathered in the mutable Builder and frozen by
 * build(). store() writes only the present fields under the addresses in Values, and restore reads
 * the same addresses back. newBuilder copies an instance into a Builder for edits. Equality,
 * hashing and text all follow the two field values, and toString shows the stored form.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;

public class AnfeIpcxTelsipregFailover {

	/**
	 * Maps each field to the store address it is saved under. These strings are the keys that
	 * store() writes and restore reads, so renaming one leaves data saved under the old key
	 * unread.
	 */
	private static enum Values implements PbStoreField {
		GROUP_IDENTIFIER("groupIdentifier"), //
		STATUS_CODES("statusCodes"), //
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxTelsipregFailover source) {
			return new Builder(source);
		}

		/**
		 * Builds the builder field by field. A missing key leaves its field empty rather than
		 * failing, so an empty store gives a builder equal to newInstance().
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			PbOptional<String> groupIdentifier = store.getValue(Values.GROUP_IDENTIFIER.getAddress());
			if (groupIdentifier.isPresent()) {
				builder.setGroupIdentifier(groupIdentifier.get());
			}
			// The raw optional string is handed to fromString, and the field is set only when that
			// call returns a value.
			PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = SipsnStatusCodeFrom400To999Set
					.fromString(store.getValue(Values.STATUS_CODES.getAddress()));
			if (statusCodes.isPresent()) {
				builder.setStatusCodes(statusCodes.get());
			}

			return builder;
		}

		/**
		 * Both fields start empty, and the optional setters refuse null. These fields are
		 * therefore never null, so build(), store(), hashCode and equals use them without checks.
		 */
		private PbOptional<String> groupIdentifier = PbOptional.empty();
		private PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Starts from the source's current values. Later setters replace this builder's references
		 * and leave the source untouched.
		 */
		private Builder(AnfeIpcxTelsipregFailover source) {
			PbArguments.checkNotNull(source, "source");

			this.groupIdentifier = source.groupIdentifier;
			this.statusCodes = source.statusCodes;
		}

		public PbOptional<String> getGroupIdentifier() {
			return groupIdentifier;
		}

		public Builder setGroupIdentifier(PbOptional<String> groupIdentifier) {
			PbArguments.checkNotNull(groupIdentifier, "groupIdentifier");
			this.groupIdentifier = groupIdentifier;
			return this;
		}

		public Builder setGroupIdentifier(String groupIdentifier) {
			return setGroupIdentifier(PbOptional.of(groupIdentifier));
		}

		public PbOptional<SipsnStatusCodeFrom400To999Set> getStatusCodes() {
			return statusCodes;
		}

		public Builder setStatusCodes(PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes) {
			PbArguments.checkNotNull(statusCodes, "statusCodes");
			this.statusCodes = statusCodes;
			return this;
		}

		public Builder setStatusCodes(SipsnStatusCodeFrom400To999Set statusCodes) {
			return setStatusCodes(PbOptional.of(statusCodes));
		}

		/**
		 * Each call creates a new instance from the current values, and the builder stays usable
		 * afterwards.
		 */
		public AnfeIpcxTelsipregFailover build() {
			return new AnfeIpcxTelsipregFailover(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on every call, so a builder's hash and equality follow its
		 * current field values and change after any setter. A builder used as a map key must not
		 * be changed.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;
			return (build().equals(other.build()));
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Instance with both fields empty, shared by every caller of getDefaultInstance.
	 */
	private static final AnfeIpcxTelsipregFailover DEFAULT_INSTANCE = new AnfeIpcxTelsipregFailover(
			Builder.newInstance());

	public static AnfeIpcxTelsipregFailover getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxTelsipregFailover restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<String> groupIdentifier;
	private final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes;

	/**
	 * Takes the builder's references as they are now, so later setter calls on the builder do not
	 * change this instance.
	 */
	public AnfeIpcxTelsipregFailover(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.groupIdentifier = builder.groupIdentifier;
		this.statusCodes = builder.statusCodes;
	}

	public PbOptional<String> getGroupIdentifier() {
		return groupIdentifier;
	}

	public PbOptional<SipsnStatusCodeFrom400To999Set> getStatusCodes() {
		return statusCodes;
	}

	/**
	 * Absent fields are left out of the store rather than written as empty values. Status codes
	 * are saved as their toString text, which restore passes to fromString.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (groupIdentifier.isPresent()) {
			storeBuilder.setValue(Values.GROUP_IDENTIFIER.getAddress(), groupIdentifier.get());
		}
		if (statusCodes.isPresent()) {
			storeBuilder.setValue(Values.STATUS_CODES.getAddress(), statusCodes.get().toString());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cache for hashCode, where 0 means not yet computed.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		// A computed hash of exactly 0 is never cached, so it is recomputed on each call with the
		// same result. The two field hashes are combined in a fixed order.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + groupIdentifier.hashCode();
			result = prime * result + statusCodes.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxTelsipregFailover)) {
			return false;
		}

		final AnfeIpcxTelsipregFailover other = (AnfeIpcxTelsipregFailover) obj;
		// Returns early only when both hashes are already cached and differ, which proves
		// inequality. Equal or uncached hashes still fall through to the field comparisons.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!groupIdentifier.equals(other.groupIdentifier))
			return false;
		if (!statusCodes.equals(other.statusCodes))
			return false;
		return true;
	}

	/**
	 * Text is the stored form, so two equal instances print the same.
	 */
	@Override
	public String toString() {
		return store().toString();
	}
}
