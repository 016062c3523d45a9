package de.galberex.anynodemon.eventlog.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Request to cancel a running event log export. Its store always carries cancel=true next to the
 * identifier, and restore rejects stores where that flag is missing or false.
 */
public final class AnynodemonEventLogExportCancelRequestData {

	/**
	 * Creates a new AnynodemonEventLogExportCancelRequestData instance.
	 *
	 * @param exportIdentifier
	 *            the identifier of the export that should be aborted. Must not be null.
	 */
	public static AnynodemonEventLogExportCancelRequestData newInstance(String exportIdentifier) {
		return Builder.newInstance(exportIdentifier).build();
	}

	public static AnynodemonEventLogExportCancelRequestData restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final String identifier;

	private int hash;

	private AnynodemonEventLogExportCancelRequestData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns a readable and modifiable {@link Store} representation of this object. Can be used to re-create a clone
	 * of this object by using {@link AnynodemonEventLogExportCancelRequestData#restore(Store)}.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		// The flag is written unconditionally; it is what restore checks to accept a store as a
		// cancel request.
		storeBuilder.setValueBool(Values.CANCEL.getAddress(), true);

		return storeBuilder.build();
	}

	/**
	 * Returns a new {@link Builder} instance that is populated with all values in this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnynodemonEventLogExportCancelRequestData)) {
			return false;
		}
		AnynodemonEventLogExportCancelRequestData other = (AnynodemonEventLogExportCancelRequestData) obj;
		// Cached hashes that differ prove inequality; a zero hash means it has not been computed
		// yet, so the shortcut is skipped.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a simple string representation of this instance by returning the return value of
	 * <code>store().toString()</code>.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * {@link Builder} instances can be used to easily create
	 * {@link AnynodemonEventLogExportCancelRequestData} instances step by step by calling "set" methods to set single
	 * values and by calling {@link #build()} to generate the data instance.
	 */
	public static final class Builder {

		public static Builder newInstance(String identifier) {
			return new Builder(identifier);
		}

		public static Builder copyOf(AnynodemonEventLogExportCancelRequestData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}

			// The builder is created before the cancel flag is checked, but it is only returned
			// after that check passes.
			Builder builder = newInstance(identifier.get());

			PbOptional<Boolean> cancel = store.getValueBool(Values.CANCEL.getAddress());
			if (!cancel.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.CANCEL.getAddress());
			}
			// A store that has the flag set to false is rejected as well as one without it, so
			// only true counts as a cancel request.
			if (!cancel.get().booleanValue()) {
				throw PbRestorationException.newInstance(
						String.format("Field \"%s\" is false.", Values.CANCEL.getAddress()));
			}

			return builder;
		}

		private String identifier;

		private Builder(String identifier) {
			setIdentifier(identifier);
		}

		/**
		 * Copies only the identifier; the cancel flag is not kept in the object and is always
		 * written as true by store.
		 */
		private Builder(AnynodemonEventLogExportCancelRequestData source) {
			PbArguments.checkNotNull(source, "source");

			this.identifier = source.identifier;
		}

		public String getIdentifier() {
			return identifier;
		}

		public Builder setIdentifier(String identifier) {
			PbArguments.checkNotNull(identifier, "identifier");

			this.identifier = identifier;
			return this;
		}

		/**
		 * Builds a new {@link AnynodemonEventLogExportCancelRequestData} instance using all values stored in this
		 * {@link Builder} instance. Objects returned from this method must be handled as immutable objects.
		 */
		public AnynodemonEventLogExportCancelRequestData build() {
			return new AnynodemonEventLogExportCancelRequestData(this);
		}

		/**
		 * Builds a new {@link AnynodemonEventLogExportCancelRequestData} instance using all values stored in this
		 * {@link Builder} instance and returns its readable and modifiable {@link Store} representation by calling its
		 * {@link #store()} method. The resulting {@link Store} can be used to create clones of the returned instance
		 * using {@link AnynodemonEventLogExportCancelRequestData#restore(Store)}.
		 */
		public PbStore store() {
			return build().store();
		}

		/** Returns <code>build().hashCode()</code>. */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Returns true if the given object is identical to this {@link Builder} instance or equals the
		 * {@link AnynodemonEventLogExportCancelRequestData} instance returned by the <code>build()</code> method of this
		 * {@link Builder} instance.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Returns a basic {@link String} representation of this object by returning the result of calling
		 * <code>build().toString()</code> on this instance.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Values implements PbStoreField {
		IDENTIFIER("identifier"),
		CANCEL("cancel");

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
}
