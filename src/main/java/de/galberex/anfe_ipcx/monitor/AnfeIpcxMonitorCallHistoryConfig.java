package de.galberex.anfe_ipcx.monitor;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Configuration settings for call history records.
 */
public class AnfeIpcxMonitorCallHistoryConfig implements PbToStoreConvertible {


	/**
	 * Restores an instance of {@link AnfeIpcxMonitorCallHistoryConfig} from
	 * a store.
	 *
	 * @param store the store to restore from
	 * @return the restored {@link AnfeIpcxMonitorCallHistoryConfig}
	 * @throws PbRestorationException if fails to restore an {@link AnfeIpcxMonitorCallHistoryConfig} from the specified
	 *                                store
	 */
	public static AnfeIpcxMonitorCallHistoryConfig restore(PbStore store)
			throws PbRestorationException {
		// Fails if the store lacks "enabled" or "cleanupEnabled". Any optional field that is
		// absent from the store stays empty in the result.
		return Builder.restore(store).build();
	}


	/*
	 * Attributes.
	 */


	/**
	 * Whether call history is enabled.
	 */
	private final Boolean enabled;

	/**
	 * Whether automatic cleanup of call history records is enabled.
	 */
	private final Boolean cleanupEnabled;

	/**
	 * Number of days when records should be deleted.
	 * <p>
	 * Note: All records older than the specified number of days will be deleted.
	 */
	private final PbOptional<PbIntPositive> deleteOlderDays;

	/**
	 * Number of days when files belonging to records should be deleted.
	 * <p>
	 * Note: All files belonging to records older than the specified number of
	 * days will be deleted.
	 */
	private final PbOptional<PbIntPositive> recordedFilesDeleteOlderDays;

	/**
	 * Maximum number of records to keep.
	 */
	private final PbOptional<PbIntPositive> maxRecords;

	/**
	 * Interval between performing the cleanup of old call history records.
	 */
	private final PbOptional<PbIntPositive> cleanupInterval;

	/**
	 * Names of custom headers to store in the call history.
	 */
	private final PbOptional<PbStringList> customHeaderNames;


	/**
	 * Cached hash code.
	 */
	private int hash;

	/**
	 * Creates a new instance of {@link AnfeIpcxMonitorCallHistoryConfig} using the specified
	 * builder.
	 *
	 * @param builder the builder to use
	 */
	public AnfeIpcxMonitorCallHistoryConfig(
			final Builder builder) {
		super();

		// Checked before any field is read, so a null builder fails here and not on the first
		// field access.
		PbArguments.checkNotNull(builder, "builder");

		// Fields are copied by reference. The PbOptional values are shared with the builder and
		// with any later copy made from this instance.
		this.enabled = builder.enabled;
		this.cleanupEnabled = builder.cleanupEnabled;
		this.maxRecords = builder.maxRecords;
		this.deleteOlderDays = builder.deleteOlderDays;
		this.recordedFilesDeleteOlderDays = builder.recordedFilesDeleteOlderDays;
		this.cleanupInterval = builder.cleanupInterval;
		this.customHeaderNames = builder.customHeaderNames;
	}


	/**
	 * @return the Enabled
	 */
	public Boolean getEnabled() {
		return enabled;
	}

	/**
	 * @return the CleanupEnabled
	 */
	public Boolean getCleanupEnabled() {
		return cleanupEnabled;
	}

	/**
	 * @return the MaxRecords
	 */
	public PbOptional<PbIntPositive> getMaxRecords() {
		return maxRecords;
	}

	/**
	 * @return the DeleteOlderDays
	 */
	public PbOptional<PbIntPositive> getDeleteOlderDays() {
		return deleteOlderDays;
	}

	/**
	 * @return the RecordedFilesDeleteOlderDays
	 */
	public PbOptional<PbIntPositive> getRecordedFilesDeleteOlderDays() {
		return recordedFilesDeleteOlderDays;
	}

	/**
	 * @return the CleanupInterval
	 */
	public PbOptional<PbIntPositive> getCleanupInterval() {
		return cleanupInterval;
	}

	/**
	 * @return the CustomHeaderNames
	 */
	public PbOptional<PbStringList> getCustomHeaderNames() {
		return customHeaderNames;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galberex.pb.PbToStoreConvertible#store(de.galberex.pb.PbStoreOptions)
	 */
	/** {@inheritDoc} */
	@Override
	public PbStore store(final PbStoreOptions options) {

		// Only present optionals are written. An empty optional leaves its key out of the store,
		// so restore() gives it back as empty again.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The two flags are always written. restore() treats them as required, so every stored
		// instance can be restored.
		storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
		storeBuilder.setValueBool(Values.CLEANUP_ENABLED.getAddress(), this.cleanupEnabled);
		if (deleteOlderDays.isPresent()) {
			storeBuilder.setValueInt(Values.DELETE_OLDER_DAYS.getAddress(), deleteOlderDays.get().intValue());
		}
		if (recordedFilesDeleteOlderDays.isPresent()) {
			storeBuilder.setValueInt(Values.RECORDED_FILES_DELETE_OLDER_DAYS.getAddress(), recordedFilesDeleteOlderDays.get().intValue());
		}
		if (maxRecords.isPresent()) {
			storeBuilder.setValueInt(Values.MAX_RECORDS.getAddress(), maxRecords.get().intValue());
		}
		if (cleanupInterval.isPresent()) {
			storeBuilder.setValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress(), cleanupInterval.get().intValue());
		}
		if (customHeaderNames.isPresent()) {
			// The header names are nested as a sub-store, not as a single value. restore() reads
			// them back with getStore().
			storeBuilder.setStore(Values.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress(), customHeaderNames.get().store());
		}

		return storeBuilder.build();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The text form is the store built with the to-string options, so it lists the same keys
		// that store() writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}


	public Builder newBuilder() {
		// Starts from this instance's values. Changing the builder never affects this instance.
		return Builder.copyOf(this);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	/** {@inheritDoc} */
	@Override
	public int hashCode() {

		// A cached value of 0 means "not computed yet". If the computed hash really is 0, it is
		// computed again on every call.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			// These must be the same fields that equals() compares. Otherwise two equal instances
			// could end up with different hashes.
			result = (prime * result) + Boolean.hashCode(enabled);
			result = (prime * result) + Boolean.hashCode(cleanupEnabled);
			result = (prime * result) + deleteOlderDays.hashCode();
			result = (prime * result) + recordedFilesDeleteOlderDays.hashCode();
			result = (prime * result) + maxRecords.hashCode();
			result = (prime * result) + cleanupInterval.hashCode();
			result = (prime * result) + customHeaderNames.hashCode();

			// The cache is a plain field with no synchronization. The fields are final, so two
			// threads racing here compute the same value.
			hash = result;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	/** {@inheritDoc} */
	@Override
	public boolean equals(
			final Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxMonitorCallHistoryConfig)) {
			return false;
		}

		final AnfeIpcxMonitorCallHistoryConfig other = (AnfeIpcxMonitorCallHistoryConfig) obj;

		/* compare hash if they are not 0 */
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (enabled != other.enabled) {
			return false;
		}
		if (cleanupEnabled != other.cleanupEnabled) {
			return false;
		}

		// The optionals are compared by value, so two empty values are equal, and two present
		// values are equal when their contents are.
		if (!deleteOlderDays.equals(other.deleteOlderDays)) {
			return false;
		}

		if (!recordedFilesDeleteOlderDays.equals(other.recordedFilesDeleteOlderDays)) {
			return false;
		}

		if (!maxRecords.equals(other.maxRecords)) {
			return false;
		}

		if (!cleanupInterval.equals(other.cleanupInterval)) {
			return false;
		}

		if (!customHeaderNames.equals(other.customHeaderNames)) {
			return false;
		}

		return true;
	}

	/*
	 * Inner classes.
	 */

	/**
	 * Builder for {@link AnfeIpcxMonitorCallHistoryConfig}.
	 */
	public static final class Builder {

		/**
		 * Creates a new instance of {@link Builder}
		 * with the specified flags and default values otherwise.
		 *
		 * @return the newly created {@link Builder}
		 */
		public static Builder newInstance(final boolean enabled, final boolean cleanupEnabled) {
			// Both flags are required here, matching the two keys that restore() requires. Every
			// optional starts out empty.
			return new Builder(enabled, cleanupEnabled);
		}

		/**
		 * Creates a new instance of {@link Builder}
		 * whose values will identical the specified source's values.
		 *
		 * @param source the source whose values will be used
		 * @return the newly created {@link Builder}
		 */
		public static Builder copyOf(final AnfeIpcxMonitorCallHistoryConfig source) {
			return new Builder(source);
		}

		/**
		 * Creates a new instance of {@link Builder} and
		 * configures its values using the data from the specified store.
		 *
		 * @param store the store to use
		 * @return the restored builder
		 * @throws PbRestorationException if fails to restore a {@link Builder} from the specified
		 *                                store
		 */
		public static Builder restore(final PbStore store)
				throws PbRestorationException {

			// Rejects a null store before any key is read.
			PbArguments.checkNotNull(store, "store");

			/* retrieve enabled */
			final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());

			// A missing "enabled" key is an error, not a default to false. This keeps stores
			// without the key from silently disabling call history.
			if (!enabled.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.ENABLED.getAddress());
			}

			final PbOptional<Boolean> cleanupEnabled = store.getValueBool(Values.CLEANUP_ENABLED.getAddress());

			if (!cleanupEnabled.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.CLEANUP_ENABLED.getAddress());
			}

			/* create builder */
			Builder builder = Builder.newInstance(enabled.get(), cleanupEnabled.get());

			/* optionals */
			final PbOptional<PbIntPositive> deleteOlderDays = PbIntPositive.fromInt(store.getValueInt(Values.DELETE_OLDER_DAYS.getAddress()));
			if (deleteOlderDays.isPresent()) {
				builder.setDeleteOlderDays(deleteOlderDays.get());
			}

			final PbOptional<PbIntPositive> recordedFilesDeleteOlderDays = PbIntPositive.fromInt(store.getValueInt(Values.RECORDED_FILES_DELETE_OLDER_DAYS.getAddress()));
			if (recordedFilesDeleteOlderDays.isPresent()) {
				builder.setRecordedFilesDeleteOlderDays(recordedFilesDeleteOlderDays.get());
			}

			final PbOptional<PbIntPositive> maxRecords = PbIntPositive.fromInt(store.getValueInt(Values.MAX_RECORDS.getAddress()));
			if (maxRecords.isPresent()) {
				builder.setMaxRecords(maxRecords.get());
			}

			// Stored under the key "cleanupInterval" (see Values), even though the constant name
			// carries a CALL_HISTORY prefix.
			final PbOptional<PbIntPositive> cleanupInterval = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress()));
			if (cleanupInterval.isPresent()) {
				builder.setCleanupInterval(cleanupInterval.get());
			}

			final PbOptional<PbStore> customHeaderNamesStore = store.getStore(Values.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress());
			if (customHeaderNamesStore.isPresent()) {
				// A present sub-store is handed to PbStringList.restore. A PbRestorationException
				// from there propagates out of this method.
				builder.setCustomHeaderNames(PbStringList.restore(customHeaderNamesStore.get()));
			}

			return builder;
		}

		/*
		 * Attributes
		 */

		/**
		 * Whether call history is enabled.
		 */
		private Boolean enabled = Boolean.FALSE;

		/**
		 * Whether automatic cleanup of call history records is enabled.
		 */
		private Boolean cleanupEnabled = Boolean.FALSE;

		/**
		 * Number of days when records should be deleted.
		 * <p>
		 * Note: All records older than the specified number of days will be deleted.
		 */
		private PbOptional<PbIntPositive> deleteOlderDays = PbOptional.empty();


		/**
		 * Number of days when files belonging to records should be deleted.
		 * <p>
		 * Note: All files belonging to records older than the specified number of
		 * days will be deleted.
		 */
		private PbOptional<PbIntPositive> recordedFilesDeleteOlderDays = PbOptional.empty();

		/**
		 * Maximum number of records to keep.
		 */
		private PbOptional<PbIntPositive> maxRecords = PbOptional.empty();

		/**
		 * Interval between performing the cleanup of old call history records.
		 */
		private PbOptional<PbIntPositive> cleanupInterval = PbOptional.empty();

		/**
		 * Names of custom headers to store in the call history.
		 */
		private PbOptional<PbStringList> customHeaderNames = PbOptional.empty();

		/**
		 * Creates a new instance of {@link Builder} with the specified flags and default values otherwise.
		 */
		private Builder(final boolean enabled, final boolean cleanupEnabled) {

			super();

			this.enabled = enabled;
			this.cleanupEnabled = cleanupEnabled;
		}

		/**
		 * Creates a new instance of {@link Builder} whose values
		 * are identical to the specified source's values.
		 */
		private Builder(
				final AnfeIpcxMonitorCallHistoryConfig source) {

			super();

			PbArguments.checkNotNull(source, "source");

			this.enabled = source.enabled;
			this.cleanupEnabled = source.cleanupEnabled;
			// Shares the source's optional instances, so the builder and the source start with
			// identical values.
			this.deleteOlderDays = source.deleteOlderDays;
			this.recordedFilesDeleteOlderDays = source.recordedFilesDeleteOlderDays;
			this.maxRecords = source.maxRecords;
			this.cleanupInterval = source.cleanupInterval;
			this.customHeaderNames = source.customHeaderNames;
		}


		/**
		 * @return the Enabled
		 */
		public Boolean getEnabled() {
			return enabled;
		}

		/**
		 * @param enabled the enabled to set
		 * @return the builder
		 */
		public Builder setEnabled(final Boolean enabled) {
			this.enabled = enabled;

			return this;
		}

		/**
		 * @return the CleanupEnabled
		 */
		public Boolean getCleanupEnabled() {
			return cleanupEnabled;
		}

		/**
		 * @param cleanupEnabled the cleanupEnabled to set
		 * @return the builder
		 */

		public Builder setCleanupEnabled(final Boolean cleanupEnabled) {
			this.cleanupEnabled = cleanupEnabled;

			return this;
		}

		/**
		 * @return the DeleteOlderDays
		 */
		public PbOptional<PbIntPositive> getDeleteOlderDays() {
			return deleteOlderDays;
		}

		/**
		 * @param deleteOlderDays the deleteOlderDays to set
		 * @return the builder
		 */
		public Builder setDeleteOlderDays(final PbOptional<PbIntPositive> deleteOlderDays) {
			// Null is rejected. To clear the value, pass PbOptional.empty().
			PbArguments.checkNotNull(deleteOlderDays, "deleteOlderDays");

			this.deleteOlderDays = deleteOlderDays;

			return this;
		}

		/**
		 * @param deleteOlderDays the deleteOlderDays to set
		 * @return the builder
		 */
		public Builder setDeleteOlderDays(final PbIntPositive deleteOlderDays) {
			// Wraps the value so that it counts as present.
			return setDeleteOlderDays(PbOptional.of(deleteOlderDays));
		}

		/**
		 * @return the RecordedFilesDeleteOlderDays
		 */
		public PbOptional<PbIntPositive> getRecordedFilesDeleteOlderDays() {
			return recordedFilesDeleteOlderDays;
		}

		/**
		 * @param recordedFilesDeleteOlderDays the recordedFilesDeleteOlderDays to set
		 * @return the builder
		 */
		public Builder setRecordedFilesDeleteOlderDays(final PbOptional<PbIntPositive> recordedFilesDeleteOlderDays) {
			PbArguments.checkNotNull(recordedFilesDeleteOlderDays, "recordedFilesDeleteOlderDays");

			this.recordedFilesDeleteOlderDays = recordedFilesDeleteOlderDays;

			return this;
		}

		/**
		 * @param recordedFilesDeleteOlderDays the recordedFilesDeleteOlderDays to set
		 * @return the builder
		 */
		public Builder setRecordedFilesDeleteOlderDays(final PbIntPositive recordedFilesDeleteOlderDays) {
			return setRecordedFilesDeleteOlderDays(PbOptional.of(recordedFilesDeleteOlderDays));
		}

		/**
		 * @return the MaxRecords
		 */
		public PbOptional<PbIntPositive> getMaxRecords() {
			return maxRecords;
		}

		/**
		 * @param maxRecords the maxRecords to set
		 * @return the builder
		 */
		public Builder setMaxRecords(final PbOptional<PbIntPositive> maxRecords) {
			PbArguments.checkNotNull(maxRecords, "maxRecords");

			this.maxRecords = maxRecords;

			return this;
		}

		/**
		 * @param maxRecords the maxRecords to set
		 * @return the builder
		 */
		public Builder setMaxRecords(final PbIntPositive maxRecords) {
			return setMaxRecords(PbOptional.of(maxRecords));
		}

		public Builder setMaxRecords(final int maxRecords) {
			// Converts through PbIntPositive.fromInt, the same conversion restore() applies to
			// stored ints.
			return setMaxRecords(PbIntPositive.fromInt(maxRecords));
		}

		/**
		 * @return the CleanupInterval
		 */
		public PbOptional<PbIntPositive> getCleanupInterval() {
			return cleanupInterval;
		}

		/**
		 * @param cleanupInterval the cleanupInterval to set
		 * @return the builder
		 */
		public Builder setCleanupInterval(final PbOptional<PbIntPositive> cleanupInterval) {
			PbArguments.checkNotNull(cleanupInterval, "cleanupInterval");

			this.cleanupInterval = cleanupInterval;

			return this;
		}

		/**
		 * @param cleanupInterval the cleanupInterval to set
		 * @return the builder
		 */
		public Builder setCleanupInterval(final PbIntPositive cleanupInterval) {
			return setCleanupInterval(PbOptional.of(cleanupInterval));
		}

		/**
		 * @return the CustomHeaderNames
		 */
		public PbOptional<PbStringList> getCustomHeaderNames() {
			return customHeaderNames;
		}

		/**
		 * @param customHeaderNames the customHeaderNames to set
		 * @return the builder
		 */
		public Builder setCustomHeaderNames(final PbOptional<PbStringList> customHeaderNames) {
			PbArguments.checkNotNull(customHeaderNames, "customHeaderNames");

			this.customHeaderNames = customHeaderNames;

			return this;
		}

		/**
		 * @param customHeaderNames the customHeaderNames to set
		 * @return the builder
		 */
		public Builder setCustomHeaderNames(final PbStringList customHeaderNames) {
			return setCustomHeaderNames(PbOptional.of(customHeaderNames));
		}

		/**
		 * Returns a {@link AnfeIpcxMonitorCallHistoryConfig} instance built using the values
		 * of this builder.
		 *
		 * @return the built {@link AnfeIpcxMonitorCallHistoryConfig}
		 */
		public AnfeIpcxMonitorCallHistoryConfig build() {
			// Each call creates a new instance from the current values. The builder can keep being
			// changed and built again.
			return new AnfeIpcxMonitorCallHistoryConfig(this);
		}

		/**
		 * Stores the data of this builder by building a {@link AnfeIpcxMonitorCallHistoryConfig}.
		 *
		 * @return build store from builder data
		 */
		public PbStore store(final PbStoreOptions options) {
			// Builds a fresh instance, so the output matches what build().store() would give at
			// this moment.
			return build().store(options);
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// Builds on every call, so nothing is cached. The value changes whenever a setter
			// changes the builder.
			return build().hashCode();
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		/** {@inheritDoc} */
		@Override
		public boolean equals(
				final Object obj) {

			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build are equal, even if they
			// are different builder objects.
			return build().equals(other.build());
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		/** {@inheritDoc} */
		@Override
		public String toString() {
			// Shows the values that would be built, using the same text form as the built
			// instance.
			return build().toString();
		}

	}// Builder class

	/**
	 * Store field names.
	 */
	private enum Values implements PbStoreField {

		/**
		 * These strings are the keys in persisted stores. Renaming one means existing stores can
		 * no longer restore that field.
		 */
		ENABLED("enabled"), CLEANUP_ENABLED("cleanupEnabled"), DELETE_OLDER_DAYS("deleteOlderDays"), RECORDED_FILES_DELETE_OLDER_DAYS("recordedFilesDeleteOlderDays"),
		MAX_RECORDS("maxRecords"), CALL_HISTORY_CLEANUP_INTERVAL("cleanupInterval"),
		CALL_HISTORY_CUSTOM_HEADER_NAMES("customHeaderNames");

		/** The {@link PbStore} address. */
		private final PbStoreAddress address;

		/**
		 * Creates a new {@link Values} using the specified address.
		 *
		 * @param address the address
		 */
		private Values(
				final String address) {

			PbArguments.checkNotNull(address, "address");

			// Each address is created once per constant and reused for every store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Returns the address.
		 *
		 * @return the address
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}// Values enum

}// AnfeIpcxMonitorCallHistoryConfig class
