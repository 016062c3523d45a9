/*
 * Holds the option set of a standby slave as an immutable value with a mutable Builder, serialised
 * to and from a PbStore. Each option is either a PbDefaultable, which may be left unset and falls
 * back to a static default, or a PbOptional, which may be absent. Builder.restore reads the known
 * addresses from a store and keeps every remaining entry as unknown options, and store writes the
 * known options back and merges those unknown entries in, so keys this class does not recognise
 * survive a restore and store round trip. Builder.copyOf and newBuilder let a caller derive a
 * changed copy without altering the original.
 */
package de.galberex.xzwo.an_standby.slave;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class AnStandbySlaveOptions {

	/**
	 * Value reported for the initial standby timeout while it is unset; store only writes it when
	 * includeDefaults is true.
	 */
	private static final PbIntPositive LINK_STANDBY_TIMEOUT_DEFAULT = PbIntPositive.valueOf(30000);

	public static AnStandbySlaveOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static boolean getEnabledDefault() {
		return true;
	}

	public static boolean getMaintenanceActiveDefault() {
		return false;
	}

	public static PbIntPositive getLinkInitialStandbyTimeoutDefault() {
		return LINK_STANDBY_TIMEOUT_DEFAULT;
	}

	public static AnStandbySlaveOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Built from an untouched Builder, so every defaultable option is unset, every optional is
	 * absent, and unknown options are empty.
	 */
	private static final AnStandbySlaveOptions DEFAULT_INSTANCE = new AnStandbySlaveOptions(Builder.newInstance());

	/**
	 * Defaultable fields can be unset and resolve through the static get...Default methods; the
	 * PbOptional fields have no default and are simply omitted when absent.
	 */
	private final PbDefaultable<Boolean> enabled;
	private final PbDefaultable<Boolean> maintenanceActive;
	private final PbOptional<CsObjectRecordName> csConditionName;
	private final PbOptional<PbIdentifier> linkIdentifier;
	private final PbDefaultable<PbIntPositive> linkInitialStandbyTimeout;
	private final PbOptional<CsObjectRecordName> recoveryCsConditionName;
	/**
	 * Store entries found by restore that are not at any address listed in Values.
	 */
	private final PbStore unknownOptions;

	/**
	 * Lazily cached hash, where 0 means not yet computed.
	 */
	private int hash;

	private AnStandbySlaveOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.enabled = builder.enabled;
		this.maintenanceActive = builder.maintenanceActive;
		this.csConditionName = builder.csConditionName;
		this.linkIdentifier = builder.linkIdentifier;
		this.linkInitialStandbyTimeout = builder.linkInitialStandbyTimeout;
		this.recoveryCsConditionName = builder.recoveryCsConditionName;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbDefaultable<Boolean> getEnabled() {
		return this.enabled;
	}

	public PbDefaultable<Boolean> getMaintenanceActive() {
		return this.maintenanceActive;
	}

	public PbOptional<CsObjectRecordName> getCsConditionName() {
		return this.csConditionName;
	}

	public PbOptional<PbIdentifier> getLinkIdentifier() {
		return this.linkIdentifier;
	}

	public PbDefaultable<PbIntPositive> getLinkInitialStandbyTimeout() {
		return this.linkInitialStandbyTimeout;
	}

	public PbOptional<CsObjectRecordName> getRecoveryCsConditionName() {
		return this.recoveryCsConditionName;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * A defaultable option is written if it was set explicitly or if includeDefaults is true, in
	 * which case the unset value is replaced by its default. For example, an unset timeout is
	 * written as 30000 only when includeDefaults is true.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!this.enabled.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled.orDefault(getEnabledDefault()));
		}
		if (!this.maintenanceActive.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.MAINTENANCE_ACTIVE.getAddress(), this.maintenanceActive.orDefault(getMaintenanceActiveDefault()));
		}
		// Optional options have no default and are written only when present, whatever
		// includeDefaults says.
		if (this.csConditionName.isPresent()) {
			storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), this.csConditionName.get());
		}
		if (this.linkIdentifier.isPresent()) {
			storeBuilder.setValue(Values.LINK_IDENTIFIER.getAddress(), this.linkIdentifier.get());
		}
		if (!this.linkInitialStandbyTimeout.isDefault() || includeDefaults) {
			// The positive-int wrapper is unwrapped to a plain int because the store is given it
			// through setValueInt.
			storeBuilder.setValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress(), this.linkInitialStandbyTimeout.orDefault(getLinkInitialStandbyTimeoutDefault()).intValue());
		}
		if (this.recoveryCsConditionName.isPresent()) {
			storeBuilder.setValue(Values.RECOVERY_CS_CONDITION_NAME.getAddress(), this.recoveryCsConditionName.get());
		}
		// The unknown entries are merged last, after all known options have been written.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * Returns a Builder that starts from this instance's values, so its setters change only the
	 * copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Same cached 31-based scheme as the other value classes, over all seven fields including
		// the unknown options, so two instances that differ only in unrecognised keys usually hash
		// differently.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.enabled.hashCode();
			result = prime * result + this.maintenanceActive.hashCode();
			result = prime * result + this.csConditionName.hashCode();
			result = prime * result + this.linkIdentifier.hashCode();
			result = prime * result + this.linkInitialStandbyTimeout.hashCode();
			result = prime * result + this.recoveryCsConditionName.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Check instance
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnStandbySlaveOptions)) {
			return false;
		}
		// If both hashes are already cached and differ, the instances are unequal without any
		// field comparison; otherwise every field, including the unknown options, must match.
		final AnStandbySlaveOptions other = (AnStandbySlaveOptions)obj;

		// Compare hashes
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		// Compare enabled
		if (!this.enabled.equals(other.enabled)) {
			return false;
		}

		// Compare maintenance active
		if (!this.maintenanceActive.equals(other.maintenanceActive)) {
			return false;
		}

		// Compare CS condition name
		if (!this.csConditionName.equals(other.csConditionName)) {
			return false;
		}

		// Compare link identifier
		if (!this.linkIdentifier.equals(other.linkIdentifier)) {
			return false;
		}

		// Compare link initial standby timeout
		if (!this.linkInitialStandbyTimeout.equals(other.linkInitialStandbyTimeout)) {
			return false;
		}

		// Compare recovery CS condition name
		if (!this.recoveryCsConditionName.equals(other.recoveryCsConditionName)) {
			return false;
		}

		// Compare unknown options
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		// Finished
		return true;
	}

	@Override
	public String toString() {
		// Shows only explicitly set options plus the unknown entries, since defaults are left out.
		return store(false).toString();
	}

	/**
	 * One address per known option; restore removes exactly these addresses from the unknown
	 * options, so a new option needs an entry here or its value would also be kept as unknown.
	 */
	private static enum Values implements PbStoreField {

		// @formatter:off
		ENABLED("enabled"),
		MAINTENANCE_ACTIVE("maintenanceActive"),
		CS_CONDITION_NAME("csConditionName"),
		LINK_IDENTIFIER("linkIdentifier"),
		LINK_INITIAL_STANDBY_TIMEOUT("linkInitialStandbyTimeout"),
		RECOVERY_CS_CONDITION_NAME("recoveryCsConditionName");
		// @formatter:on

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Mutable holder for the same seven options; each build() call creates a new immutable
	 * snapshot of the current values.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnStandbySlaveOptions source) {
			return new Builder(source);
		}

		/**
		 * Works in two passes over the same input store. First it copies the whole store and
		 * deletes every known address, which leaves the unknown options. Then it reads each known
		 * address and applies a value only when reading or parsing yields one, so any option that
		 * gives no value keeps its builder default.
		 */
		public static Builder restore(final PbStore store) {
			// Check arguments
			PbArguments.checkNotNull(store, "store");

			// Restore
			final Builder builder = newInstance();
			// The deletions act on this copy's builder, so the caller's store stays as it was.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// @formatter:off
			final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			// Absent or unreadable entries leave the option unset rather than set to its default,
			// so store(false) will again omit it.
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}
			final PbOptional<Boolean> maintenanceActive = store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());
			if (maintenanceActive.isPresent()) {
				builder.setMaintenanceActive(maintenanceActive.get());
			}
			final PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
			if (csConditionName.isPresent()) {
				builder.setCsConditionName(csConditionName);
			}
			final PbOptional<PbIdentifier> linkIdentifier = PbIdentifier.fromString(store.getValue(Values.LINK_IDENTIFIER.getAddress()));
			if (linkIdentifier.isPresent()) {
				builder.setLinkIdentifier(linkIdentifier);
			}
			// The stored int is applied only if the positive-int conversion yields a value; the
			// address has already been deleted from the unknown options, so a value that gives no
			// result is neither applied nor kept.
			final PbOptional<PbIntPositive> linkInitialStandbyTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress()));
			if (linkInitialStandbyTimeout.isPresent()) {
				builder.setLinkInitialStandbyTimeout(linkInitialStandbyTimeout.get());
			}
			final PbOptional<CsObjectRecordName> recoveryCsConditionName = CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CS_CONDITION_NAME.getAddress()));
			if (recoveryCsConditionName.isPresent()) {
				builder.setRecoveryCsConditionName(recoveryCsConditionName);
			}
			// Stored after the known options are read, giving the builder every entry except the
			// known addresses.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			// @formatter:on

			// Return
			return builder;
		}

		/**
		 * These start values equal the default instance: unset defaultables, absent optionals, an
		 * empty store.
		 */
		private PbDefaultable<Boolean> enabled = PbDefaultable.getDefault();
		private PbDefaultable<Boolean> maintenanceActive = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> csConditionName = PbOptional.empty();
		private PbOptional<PbIdentifier> linkIdentifier = PbOptional.empty();
		private PbDefaultable<PbIntPositive> linkInitialStandbyTimeout = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> recoveryCsConditionName = PbOptional.empty();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {
			// Empty
		}

		/**
		 * Copies the field references one for one; the immutable source is not touched by later
		 * setter calls.
		 */
		private Builder(final AnStandbySlaveOptions source) {
			// Check arguments
			PbArguments.checkNotNull(source, "source");

			// Copy
			this.enabled = source.enabled;
			this.maintenanceActive = source.maintenanceActive;
			this.csConditionName = source.csConditionName;
			this.linkIdentifier = source.linkIdentifier;
			this.linkInitialStandbyTimeout = source.linkInitialStandbyTimeout;
			this.recoveryCsConditionName = source.recoveryCsConditionName;
			this.unknownOptions = source.unknownOptions;
		}

		public PbDefaultable<Boolean> getEnabled() {
			return this.enabled;
		}

		public Builder setEnabled(final PbDefaultable<Boolean> enabled) {
			PbArguments.checkNotNull(enabled, "enabled");
			this.enabled = enabled;
			return this;
		}

		/**
		 * The Boolean and boolean overloads wrap the value with PbDefaultable.of, which marks the
		 * option as explicitly set even when the value equals the default, so store(false) will
		 * still write it.
		 */
		public Builder setEnabled(final Boolean enabled) {
			return setEnabled(PbDefaultable.of(enabled));
		}

		public Builder setEnabled(final boolean enabled) {
			return setEnabled(Boolean.valueOf(enabled));
		}

		public PbDefaultable<Boolean> getMaintenanceActive() {
			return this.maintenanceActive;
		}

		public Builder setMaintenanceActive(final PbDefaultable<Boolean> maintenanceActive) {
			PbArguments.checkNotNull(maintenanceActive, "maintenanceActive");
			this.maintenanceActive = maintenanceActive;
			return this;
		}

		public Builder setMaintenanceActive(final Boolean maintenanceActive) {
			return setMaintenanceActive(PbDefaultable.of(maintenanceActive));
		}

		public Builder setMaintenanceActive(final boolean maintenanceActive) {
			return setMaintenanceActive(Boolean.valueOf(maintenanceActive));
		}

		public PbOptional<CsObjectRecordName> getCsConditionName() {
			return this.csConditionName;
		}

		public Builder setCsConditionName(final PbOptional<CsObjectRecordName> csConditionName) {
			PbArguments.checkNotNull(csConditionName, "csConditionName");
			this.csConditionName = csConditionName;
			return this;
		}

		public Builder setCsConditionName(final CsObjectRecordName csConditionName) {
			return setCsConditionName(PbOptional.of(csConditionName));
		}

		/**
		 * The string overload first turns the text into a record name, then into a present
		 * optional.
		 */
		public Builder setCsConditionName(final String csConditionName) {
			return setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
		}

		public PbOptional<PbIdentifier> getLinkIdentifier() {
			return this.linkIdentifier;
		}

		public Builder setLinkIdentifier(final PbOptional<PbIdentifier> linkIdentifier) {
			PbArguments.checkNotNull(linkIdentifier, "linkIdentifier");
			this.linkIdentifier = linkIdentifier;
			return this;
		}

		public Builder setLinkIdentifier(final PbIdentifier linkIdentifier) {
			return setLinkIdentifier(PbOptional.of(linkIdentifier));
		}

		public PbDefaultable<PbIntPositive> getLinkInitialStandbyTimeout() {
			return this.linkInitialStandbyTimeout;
		}

		public Builder setLinkInitialStandbyTimeout(final PbDefaultable<PbIntPositive> linkInitialStandbyTimeout) {
			this.linkInitialStandbyTimeout = linkInitialStandbyTimeout;
			return this;
		}

		public Builder setLinkInitialStandbyTimeout(final PbIntPositive linkInitialStandbyTimeout) {
			return setLinkInitialStandbyTimeout(PbDefaultable.of(linkInitialStandbyTimeout));
		}

		/**
		 * The int is turned into a positive-int value by PbIntPositive.valueOf before it is
		 * wrapped as explicitly set.
		 */
		public Builder setLinkInitialStandbyTimeout(final int linkInitialStandbyTimeout) {
			return setLinkInitialStandbyTimeout(PbIntPositive.valueOf(linkInitialStandbyTimeout));
		}

		public PbOptional<CsObjectRecordName> getRecoveryCsConditionName() {
			return this.recoveryCsConditionName;
		}

		public Builder setRecoveryCsConditionName(final PbOptional<CsObjectRecordName> recoveryCsConditionName) {
			PbArguments.checkNotNull(recoveryCsConditionName, "recoveryCsConditionName");
			this.recoveryCsConditionName = recoveryCsConditionName;
			return this;
		}

		public Builder setRecoveryCsConditionName(final CsObjectRecordName recoveryCsConditionName) {
			return setRecoveryCsConditionName(PbOptional.of(recoveryCsConditionName));
		}

		public Builder setRecoveryCsConditionName(final String recoveryCsConditionName) {
			return setRecoveryCsConditionName(CsObjectRecordName.newInstance(recoveryCsConditionName));
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * The constructor copies the builder's current field references, so setter calls made
		 * after build() do not reach the built instance.
		 */
		public AnStandbySlaveOptions build() {
			return new AnStandbySlaveOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Computed from a fresh build, so the result follows the builder's current state and
			// changes after any setter call that alters an option.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			// Check instance
			if (this == obj) {
				return true;
			}
			// Two builders are equal when their current builds are equal, field by field including
			// unknown options.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder)obj;

			// Compare instance
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
