/*
 * Holds the configuration of a hot standby master as an immutable value and converts it to and
 * from a PbStore. Callers either fill a Builder through its setters and call build, or pass a
 * store to restore, which parses each known key into a fresh builder and keeps every other key as
 * unknown options. store(includeDefaults) writes the known fields back under the keys named by the
 * Values and Stores enums and then merges the unknown options, so a restore followed by a store
 * keeps keys this class does not know. Unset defaultable fields take their value from
 * AnStandbyMasterOptions only when a store is written with includeDefaults true. equals and
 * hashCode cover all seventeen fields, unknown options included.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterRecoveryMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable option set for the hot standby master, made through Builder; fields distinguish "not
 * set" (Optional, Defaultable) from a chosen value, so defaults can come from
 * AnStandbyMasterOptions at store time.
 */
public final class HotStandbyMasterOptions {

	///////////////////////////////////////////////////////////////////////////
	// Inner Classes

	public static final class Builder {

		/**
		 * Every field starts unset: names empty, defaultable fields at their default marker,
		 * disabledHere false, replication at its default instance and unknown options empty.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The private copy constructor rejects a null source and takes over all seventeen field
		 * values, unknown options included.
		 */
		public static Builder copyOf(HotStandbyMasterOptions source) {
			return new Builder(source);
		}

		/**
		 * Rebuilds a builder from a store, keeping unrecognised keys in unknownOptions.
		 */
		public static Builder restore(PbStore store) {
			// A null store fails here, before any key is read or removed.
			PbArguments.checkNotNull(store, "store");

			// Starting from a fresh builder means a key that is missing or does not parse simply
			// leaves its field in the unset state set up by the field initialisers.
			Builder builder = Builder.newInstance();

			// Calculate unknown options
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Every known value and substore is removed from a copy of the input, so whatever
			// remains is treated as unknown and carried through unchanged when the options are
			// stored again.
			for (PbStoreField field : Values.values()) {
				// A known key is removed even if its value fails to parse further down, so such a
				// value is dropped rather than kept as an unknown option.
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// Substores are deleted with delStore rather than delValue; a new substore must be
			// listed in Stores, or its content is kept twice, once parsed and once as an unknown
			// option.
			for (Stores field : Stores.values()) {
				// Stores has one entry, REPLICATION, so this removes the whole replication
				// substore, which is parsed on its own near the end.
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// Restore what we are interested in
			PbOptional<CsObjectRecordName> xzwoName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));

			// The whole PbOptional is passed so the Optional overload of setXzwoName is chosen;
			// when fromString yields no name the field stays empty and store later writes no
			// xzwoName key.
			if (xzwoName.isPresent()) {
				builder.setXzwoName(xzwoName);
			}

			PbOptional<Boolean> maintenanceActive = store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());

			if (maintenanceActive.isPresent()) {
				// get() unwraps the Boolean, so the Boolean overload wraps it with
				// PbDefaultable.of and the field counts as explicitly set even when the stored
				// value equals getMaintenanceActiveDefault().
				builder.setMaintenanceActive(maintenanceActive.get());
			}

			PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName.fromString(store.getValue(Values.CONDITION_NAME.getAddress()));

			if (conditionName.isPresent()) {
				// Same pattern as xzwoName: the optional is passed whole and an empty one leaves
				// conditionName unset.
				builder.setConditionName(conditionName);
			}

			PbOptional<CsObjectRecordName> linkIpcClientName = CsObjectRecordName
				.fromString(store.getValue(Values.LINK_IPC_CLIENT_NAME.getAddress()));

			if (linkIpcClientName.isPresent()) {
				// Same pattern as xzwoName; no present name means no linkIpcClientName key on the
				// next store.
				builder.setLinkIpcClientName(linkIpcClientName);
			}

			// A missing or unparsable integer leaves the field at its default marker, so it is
			// omitted again on store(false) instead of being pinned to the current default value.
			PbOptional<PbIntPositive> linkMinRetryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_MIN_RETRY_TIMEOUT.getAddress()));

			if (linkMinRetryTimeout.isPresent()) {
				// get() gives a PbIntPositive, so the PbIntPositive overload marks the value as
				// explicitly set and store writes it whatever includeDefaults is.
				builder.setLinkMinRetryTimeout(linkMinRetryTimeout.get());
			}

			PbOptional<PbIntPositive> linkMaxRetryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_MAX_RETRY_TIMEOUT.getAddress()));

			if (linkMaxRetryTimeout.isPresent()) {
				// Read the same way as the minimum retry timeout; the two values are restored
				// independently and nothing here compares them.
				builder.setLinkMaxRetryTimeout(linkMaxRetryTimeout.get());
			}

			PbOptional<PbIntPositive> linkPingInterval = PbIntPositive.fromInt(store.getValueInt(Values.LINK_PING_INTERVAL.getAddress()));

			if (linkPingInterval.isPresent()) {
				// Same integer path as the retry timeouts: getValueInt, then
				// PbIntPositive.fromInt, then the explicit-set overload.
				builder.setLinkPingInterval(linkPingInterval.get());
			}

			PbOptional<PbIntPositive> linkActivityTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress()));

			if (linkActivityTimeout.isPresent()) {
				// Same integer path; an absent value leaves getLinkActivityTimeoutDefault() to be
				// used by store(true).
				builder.setLinkActivityTimeout(linkActivityTimeout.get());
			}

			PbOptional<CsObjectRecordName> handoverConditionName = CsObjectRecordName
				.fromString(store.getValue(Values.HANDOVER_CONDITION_NAME.getAddress()));

			if (handoverConditionName.isPresent()) {
				// Same name pattern as xzwoName; only a present name is set.
				builder.setHandoverConditionName(handoverConditionName);
			}

			PbOptional<PbIntPositive> handoverHold = PbIntPositive.fromInt(store.getValueInt(Values.HANDOVER_HOLD.getAddress()));

			if (handoverHold.isPresent()) {
				// Same integer path as the link timeouts.
				builder.setHandoverHold(handoverHold.get());
			}

			PbOptional<AnStandbyMasterRecoveryMode> recoveryMode = AnStandbyMasterRecoveryMode
				.fromString(store.getValue(Values.RECOVERY_MODE.getAddress()));

			if (recoveryMode.isPresent()) {
				// Text that AnStandbyMasterRecoveryMode.fromString does not turn into a mode
				// leaves recoveryMode at its default marker, so store(true) writes
				// getRecoveryModeDefault() instead.
				builder.setRecoveryMode(recoveryMode.get());
			}

			PbOptional<CsObjectRecordName> recoveryConditionName = CsObjectRecordName
				.fromString(store.getValue(Values.RECOVERY_CONDITION_NAME.getAddress()));

			if (recoveryConditionName.isPresent()) {
				// Same name pattern as xzwoName.
				builder.setRecoveryConditionName(recoveryConditionName);
			}

			PbOptional<PbIntPositive> recoveryHold = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_HOLD.getAddress()));

			if (recoveryHold.isPresent()) {
				// Same integer path as the other hold and timeout values.
				builder.setRecoveryHold(recoveryHold.get());
			}

			PbOptional<PbIntPositive> recoveryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_TIMEOUT.getAddress()));

			if (recoveryTimeout.isPresent()) {
				// Last of the integer options; like the others it is set only when fromInt yields
				// a value.
				builder.setRecoveryTimeout(recoveryTimeout.get());
			}

			// A missing entry leaves disabledHere false, which is the value a fresh builder starts
			// with.
			PbOptional<Boolean> disabledHere = store.getValueBool(Values.DISABLED_HERE.getAddress());

			if (disabledHere.isPresent()) {
				builder.setDisabledHere(disabledHere.get());
			}

			// The replication substore is parsed separately; if it is absent the builder keeps
			// ReplicationOptions.getDefaultInstance().
			PbOptional<PbStore> replicationStore = store.getStore(Stores.REPLICATION.getAddress());

			if (replicationStore.isPresent()) {
				// ReplicationOptions.restore gets only the substore, so replication keys unknown
				// to that class stay inside the substore and are not collected in this class's
				// unknown options.
				builder.setReplication(ReplicationOptions.restore(replicationStore.get()));
			}

			// Only keys outside Values and Stores are left in this builder, so no value is held
			// both as a parsed field and as an unknown option.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/**
		 * Private so builders are obtained only through newInstance, copyOf or restore.
		 */
		private Builder() {
		}

		/**
		 * Copies references only; this is enough because every field holds an immutable wrapper or
		 * value.
		 */
		private Builder(HotStandbyMasterOptions source) {
			// A null source fails here, before any field is copied.
			PbArguments.checkNotNull(source, "source");

			this.xzwoName = source.xzwoName;
			this.maintenanceActive = source.maintenanceActive;
			this.conditionName = source.conditionName;
			this.linkIpcClientName = source.linkIpcClientName;
			this.linkMinRetryTimeout = source.linkMinRetryTimeout;
			this.linkMaxRetryTimeout = source.linkMaxRetryTimeout;
			this.linkPingInterval = source.linkPingInterval;
			this.linkActivityTimeout = source.linkActivityTimeout;
			this.handoverConditionName = source.handoverConditionName;
			this.handoverHold = source.handoverHold;
			this.recoveryMode = source.recoveryMode;
			this.recoveryConditionName = source.recoveryConditionName;
			this.recoveryHold = source.recoveryHold;
			this.recoveryTimeout = source.recoveryTimeout;
			this.disabledHere = source.disabledHere;
			this.replication = source.replication;
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * PbOptional fields have no shared default: an empty optional means store writes no key
		 * for it at all.
		 */
		private PbOptional<CsObjectRecordName> xzwoName = PbOptional.empty();
		/**
		 * PbDefaultable fields start at the default marker, which store resolves against
		 * AnStandbyMasterOptions only when includeDefaults is true and otherwise leaves out.
		 */
		private PbDefaultable<Boolean> maintenanceActive = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> conditionName = PbOptional.empty();
		private PbOptional<CsObjectRecordName> linkIpcClientName = PbOptional.empty();
		private PbDefaultable<PbIntPositive> linkMinRetryTimeout = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> linkMaxRetryTimeout = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> linkPingInterval = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> linkActivityTimeout = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> handoverConditionName = PbOptional.empty();
		private PbDefaultable<PbIntPositive> handoverHold = PbDefaultable.getDefault();
		private PbDefaultable<AnStandbyMasterRecoveryMode> recoveryMode = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> recoveryConditionName = PbOptional.empty();
		private PbDefaultable<PbIntPositive> recoveryHold = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> recoveryTimeout = PbDefaultable.getDefault();
		/**
		 * A plain boolean with no unset state; it is false until setDisabledHere or restore
		 * changes it.
		 */
		private boolean disabledHere;
		/**
		 * Non-null from the start, so store can always call replication.store() without a check.
		 */
		private ReplicationOptions replication = ReplicationOptions.getDefaultInstance();
		/**
		 * Starts empty; only restore and setUnknownOptions put keys here.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		public PbOptional<CsObjectRecordName> getXzwoName() {
			return xzwoName;
		}

		/**
		 * The CsObjectRecordName and String overloads both end in this method, so whatever they
		 * produce passes this null check.
		 */
		public Builder setXzwoName(PbOptional<CsObjectRecordName> xzwoName) {
			PbArguments.checkNotNull(xzwoName, "xzwoName");

			this.xzwoName = xzwoName;

			return this;
		}

		/**
		 * A raw name is wrapped in Optional.of; to clear the name pass Optional.empty() to the
		 * Optional overload.
		 */
		public Builder setXzwoName(CsObjectRecordName xzwoName) {
			return setXzwoName(PbOptional.of(xzwoName));
		}

		/**
		 * The string is turned into a name by CsObjectRecordName.newInstance before it is stored.
		 */
		public Builder setXzwoName(String xzwoName) {
			return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
		}

		public PbDefaultable<Boolean> getMaintenanceActive() {
			return maintenanceActive;
		}

		/**
		 * Passing PbDefaultable.getDefault() puts the field back in the unset state, after which
		 * store(false) omits it again.
		 */
		public Builder setMaintenanceActive(PbDefaultable<Boolean> maintenanceActive) {
			PbArguments.checkNotNull(maintenanceActive, "maintenanceActive");

			this.maintenanceActive = maintenanceActive;

			return this;
		}

		/**
		 * Wrapping with PbDefaultable.of marks the value as explicitly set even when it equals
		 * getMaintenanceActiveDefault(), so store(false) still writes it.
		 */
		public Builder setMaintenanceActive(Boolean maintenanceActive) {
			return setMaintenanceActive(PbDefaultable.of(maintenanceActive));
		}

		/**
		 * Boxes the primitive and goes through the Boolean overload, so both end up as the same
		 * explicitly set value.
		 */
		public Builder setMaintenanceActive(boolean maintenanceActive) {
			return setMaintenanceActive(Boolean.valueOf(maintenanceActive));
		}

		public PbOptional<CsObjectRecordName> getConditionName() {
			return conditionName;
		}

		/**
		 * An empty optional clears the condition name, and store then writes no conditionName key.
		 */
		public Builder setConditionName(PbOptional<CsObjectRecordName> conditionName) {
			PbArguments.checkNotNull(conditionName, "conditionName");

			this.conditionName = conditionName;

			return this;
		}

		public Builder setConditionName(CsObjectRecordName conditionName) {
			return setConditionName(PbOptional.of(conditionName));
		}

		/**
		 * The String is first turned into a name by CsObjectRecordName.newInstance, then wrapped
		 * as present.
		 */
		public Builder setConditionName(String conditionName) {
			return setConditionName(CsObjectRecordName.newInstance(conditionName));
		}

		public PbOptional<CsObjectRecordName> getLinkIpcClientName() {
			return linkIpcClientName;
		}

		/**
		 * The name and String overloads for the IPC client end here after wrapping in
		 * PbOptional.of.
		 */
		public Builder setLinkIpcClientName(PbOptional<CsObjectRecordName> linkIpcClientName) {
			PbArguments.checkNotNull(linkIpcClientName, "linkIpcClientName");

			this.linkIpcClientName = linkIpcClientName;

			return this;
		}

		public Builder setLinkIpcClientName(CsObjectRecordName linkIpcClientName) {
			return setLinkIpcClientName(PbOptional.of(linkIpcClientName));
		}

		public Builder setLinkIpcClientName(String linkIpcClientName) {
			return setLinkIpcClientName(CsObjectRecordName.newInstance(linkIpcClientName));
		}

		public PbDefaultable<PbIntPositive> getLinkMinRetryTimeout() {
			return linkMinRetryTimeout;
		}

		/**
		 * Passing PbDefaultable.getDefault() returns the minimum retry timeout to the unset state.
		 */
		public Builder setLinkMinRetryTimeout(PbDefaultable<PbIntPositive> linkMinRetryTimeout) {
			PbArguments.checkNotNull(linkMinRetryTimeout, "linkMinRetryTimeout");

			this.linkMinRetryTimeout = linkMinRetryTimeout;

			return this;
		}

		/**
		 * Marks the value as explicitly set, so store writes it even with includeDefaults false.
		 */
		public Builder setLinkMinRetryTimeout(PbIntPositive linkMinRetryTimeout) {
			return setLinkMinRetryTimeout(PbDefaultable.of(linkMinRetryTimeout));
		}

		/**
		 * The int is converted through Increment.valueOf, and the result is marked as explicitly
		 * set rather than default.
		 */
		public Builder setLinkMinRetryTimeout(int linkMinRetryTimeout) {
			return setLinkMinRetryTimeout(PbIntPositive.valueOf(linkMinRetryTimeout));
		}

		public PbDefaultable<PbIntPositive> getLinkMaxRetryTimeout() {
			return linkMaxRetryTimeout;
		}

		/**
		 * Set independently of the minimum retry timeout; the builder does not compare the two.
		 */
		public Builder setLinkMaxRetryTimeout(PbDefaultable<PbIntPositive> linkMaxRetryTimeout) {
			PbArguments.checkNotNull(linkMaxRetryTimeout, "linkMaxRetryTimeout");

			this.linkMaxRetryTimeout = linkMaxRetryTimeout;

			return this;
		}

		/**
		 * Wrapped with PbDefaultable.of, so the value is written on every store call.
		 */
		public Builder setLinkMaxRetryTimeout(PbIntPositive linkMaxRetryTimeout) {
			return setLinkMaxRetryTimeout(PbDefaultable.of(linkMaxRetryTimeout));
		}

		public Builder setLinkMaxRetryTimeout(int linkMaxRetryTimeout) {
			return setLinkMaxRetryTimeout(PbIntPositive.valueOf(linkMaxRetryTimeout));
		}

		public PbDefaultable<PbIntPositive> getLinkPingInterval() {
			return linkPingInterval;
		}

		/**
		 * Passing PbDefaultable.getDefault() makes store fall back to getLinkPingIntervalDefault()
		 * when includeDefaults is true.
		 */
		public Builder setLinkPingInterval(PbDefaultable<PbIntPositive> linkPingInterval) {
			PbArguments.checkNotNull(linkPingInterval, "linkPingInterval");

			this.linkPingInterval = linkPingInterval;

			return this;
		}

		public Builder setLinkPingInterval(PbIntPositive linkPingInterval) {
			return setLinkPingInterval(PbDefaultable.of(linkPingInterval));
		}

		public Builder setLinkPingInterval(int linkPingInterval) {
			return setLinkPingInterval(PbIntPositive.valueOf(linkPingInterval));
		}

		public PbDefaultable<PbIntPositive> getLinkActivityTimeout() {
			return linkActivityTimeout;
		}

		/**
		 * The wrapper is stored exactly as passed; PbDefaultable.getDefault() returns the field to
		 * the unset state.
		 */
		public Builder setLinkActivityTimeout(PbDefaultable<PbIntPositive> linkActivityTimeout) {
			this.linkActivityTimeout = linkActivityTimeout;

			return this;
		}

		public Builder setLinkActivityTimeout(PbIntPositive linkActivityTimeout) {
			return setLinkActivityTimeout(PbDefaultable.of(linkActivityTimeout));
		}

		public Builder setLinkActivityTimeout(int linkActivityTimeout) {
			return setLinkActivityTimeout(PbIntPositive.valueOf(linkActivityTimeout));
		}

		public PbOptional<CsObjectRecordName> getHandoverConditionName() {
			return handoverConditionName;
		}

		public Builder setHandoverConditionName(PbOptional<CsObjectRecordName> handoverConditionName) {
			PbArguments.checkNotNull(handoverConditionName, "handoverConditionName");

			this.handoverConditionName = handoverConditionName;

			return this;
		}

		public Builder setHandoverConditionName(CsObjectRecordName handoverConditionName) {
			return setHandoverConditionName(PbOptional.of(handoverConditionName));
		}

		public Builder setHandoverConditionName(String handoverConditionName) {
			return setHandoverConditionName(CsObjectRecordName.newInstance(handoverConditionName));
		}

		public PbDefaultable<PbIntPositive> getHandoverHold() {
			return handoverHold;
		}

		/**
		 * Same as the other defaultable setters: a getDefault() wrapper means unset, an of()
		 * wrapper means explicitly set.
		 */
		public Builder setHandoverHold(PbDefaultable<PbIntPositive> handoverHold) {
			this.handoverHold = handoverHold;

			return this;
		}

		public Builder setHandoverHold(PbIntPositive handoverHold) {
			return setHandoverHold(PbDefaultable.of(handoverHold));
		}

		public Builder setHandoverHold(int handoverHold) {
			return setHandoverHold(PbIntPositive.valueOf(handoverHold));
		}

		public PbDefaultable<AnStandbyMasterRecoveryMode> getRecoveryMode() {
			return recoveryMode;
		}

		/**
		 * Unlike most setters there is no String or int overload; restore parses the stored text
		 * with AnStandbyMasterRecoveryMode.fromString before calling the enum overload.
		 */
		public Builder setRecoveryMode(PbDefaultable<AnStandbyMasterRecoveryMode> recoveryMode) {
			PbArguments.checkNotNull(recoveryMode, "recoveryMode");

			this.recoveryMode = recoveryMode;

			return this;
		}

		public Builder setRecoveryMode(AnStandbyMasterRecoveryMode recoveryMode) {
			return setRecoveryMode(PbDefaultable.of(recoveryMode));
		}

		public PbOptional<CsObjectRecordName> getRecoveryConditionName() {
			return recoveryConditionName;
		}

		/**
		 * An empty optional removes the recovery condition name from the next store.
		 */
		public Builder setRecoveryConditionName(PbOptional<CsObjectRecordName> recoveryConditionName) {
			PbArguments.checkNotNull(recoveryConditionName, "recoveryConditionName");

			this.recoveryConditionName = recoveryConditionName;

			return this;
		}

		public Builder setRecoveryConditionName(CsObjectRecordName recoveryConditionName) {
			return setRecoveryConditionName(PbOptional.of(recoveryConditionName));
		}

		public Builder setRecoveryConditionName(String recoveryConditionName) {
			return setRecoveryConditionName(CsObjectRecordName.newInstance(recoveryConditionName));
		}

		public PbDefaultable<PbIntPositive> getRecoveryHold() {
			return recoveryHold;
		}

		/**
		 * The wrapper is stored as passed; an of() wrapper is written by store whatever
		 * includeDefaults is.
		 */
		public Builder setRecoveryHold(PbDefaultable<PbIntPositive> recoveryHold) {
			this.recoveryHold = recoveryHold;

			return this;
		}

		public Builder setRecoveryHold(PbIntPositive recoveryHold) {
			return setRecoveryHold(PbDefaultable.of(recoveryHold));
		}

		public Builder setRecoveryHold(int recoveryHold) {
			return setRecoveryHold(PbIntPositive.valueOf(recoveryHold));
		}

		public PbDefaultable<PbIntPositive> getRecoveryTimeout() {
			return recoveryTimeout;
		}

		/**
		 * The wrapper is stored as passed; a getDefault() wrapper makes store use
		 * getRecoveryTimeoutDefault() when includeDefaults is true.
		 */
		public Builder setRecoveryTimeout(PbDefaultable<PbIntPositive> recoveryTimeout) {
			this.recoveryTimeout = recoveryTimeout;

			return this;
		}

		public Builder setRecoveryTimeout(PbIntPositive recoveryTimeout) {
			return setRecoveryTimeout(PbDefaultable.of(recoveryTimeout));
		}

		public Builder setRecoveryTimeout(int recoveryTimeout) {
			return setRecoveryTimeout(PbIntPositive.valueOf(recoveryTimeout));
		}

		public boolean isDisabledHere() {
			return disabledHere;
		}

		/**
		 * store writes this value on every call, so false is written as well as true.
		 */
		public Builder setDisabledHere(boolean disabledHere) {
			this.disabledHere = disabledHere;

			return this;
		}

		public ReplicationOptions getReplication() {
			return replication;
		}

		/**
		 * Replaces the whole replication option set; this builder does not merge it with the
		 * previous one.
		 */
		public Builder setReplication(ReplicationOptions replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Replaces every previously carried unknown key at once; store merges these only after all
		 * known fields are written.
		 */
		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		/**
		 * Each call makes a new instance from the current values; the built object's fields are
		 * final and setters only swap the builder's references, so later changes to the builder do
		 * not reach it.
		 */
		public HotStandbyMasterOptions build() {
			return new HotStandbyMasterOptions(this);
		}

		/**
		 * Goes through a throwaway build, so a builder and the object it builds always produce the
		 * same store.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Each call builds a fresh HotStandbyMasterOptions, so equality and hashing of a builder
		 * follow the value it would build and can change whenever a setter is called.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Two separate builders with the same settings compare equal, because the comparison
			// below is made on the options they would build.
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Gives the same text as the built object, which is store(false) rendered as a string.
			return build().toString();
		}
	}

	/**
	 * The string of each constant is its key in the store; renaming one makes values saved under
	 * the old key come back as unknown options.
	 */
	public enum Values implements PbStoreField {

		//// IDs ////
		XZWO_NAME("xzwoName"),

		/// Control ///
		MAINTENANCE_ACTIVE("maintenanceActive"),
		
		/// Domn conditions ///
		CONDITION_NAME("conditionName"),
		
		/// IPC Link ///
		LINK_IPC_CLIENT_NAME("linkIpcClientName"),
		LINK_MIN_RETRY_TIMEOUT("linkMinRetryTimeout"),
		LINK_MAX_RETRY_TIMEOUT("linkMaxRetryTimeout"),
		LINK_PING_INTERVAL("linkPingInterval"),
		LINK_ACTIVITY_TIMEOUT("linkActivityTimeout"),
		
		/// Handover ///
		HANDOVER_CONDITION_NAME("handoverConditionName"),
		HANDOVER_HOLD("handoverHold"),
		
		/// Recovery ///
		RECOVERY_MODE("recoveryMode"),
		RECOVERY_CONDITION_NAME("recoveryConditionName"),
		RECOVERY_HOLD("recoveryHold"),
		RECOVERY_TIMEOUT("recoveryTimeout"),

		/// Disable ///
		DISABLED_HERE("disabledHere"),
		
		/**
		 * The lone semicolon ends the constant list, so a new key can be added above it without
		 * changing the line before.
		 */
		;

		/**
		 * Built once per constant and shared by restore, restoreUnknownOptions and store, so all
		 * three use the same key for a field.
		 */
		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// The key is the constant's string, for example "linkPingInterval" for
			// LINK_PING_INTERVAL.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys for nested stores; kept apart from Values because they are deleted and read as
	 * substores.
	 */
	private enum Stores implements PbStoreField {
		/// Replication ///
		REPLICATION("replication"), ;

		/**
		 * Same role as Values.address, but used with getStore, setStore and delStore.
		 */
		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			// The single constant gives the key "replication", under which store writes the nested
			// replication store.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	private final static HotStandbyMasterOptions DEFAULT_INSTANCE = new HotStandbyMasterOptions(Builder.newInstance());

	/**
	 * Returns the single shared instance built from a fresh builder, so it is equal to
	 * Builder.newInstance().build().
	 */
	public static HotStandbyMasterOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A null store fails in Builder.restore; values whose parsers give an empty optional leave
	 * their fields unset instead of stopping the restore.
	 */
	public static HotStandbyMasterOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Applies the same filtering as Builder.restore without parsing anything; both loops must stay
	 * in step with the Values and Stores enums, or a key is classed differently here than in
	 * restore.
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		PbArguments.checkNotNull(store, "store");

		PbStore.Builder unknownOptionsBuilder = store.newBuilder();

		for (PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}

		for (Stores field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}

		// Gives the same store that Builder.restore would put into unknownOptions, for callers
		// that need only the leftover keys.
		return unknownOptionsBuilder.build();
	}

	/**
	 * Defaults come from AnStandbyMasterOptions, so store(true) writes whatever that class
	 * currently returns.
	 */
	public static boolean getMaintenanceActiveDefault() {
		return AnStandbyMasterOptions.getMaintenanceActiveDefault();
	}
	
	/**
	 * Used by store through orDefault when linkMinRetryTimeout is unset and includeDefaults is
	 * true.
	 */
	public static PbIntPositive getLinkMinRetryTimeoutDefault() {
		return AnStandbyMasterOptions.getLinkMinRetryTimeoutDefault();
	}

	/**
	 * Read on each store(true) call rather than captured, so the written value follows
	 * AnStandbyMasterOptions.
	 */
	public static PbIntPositive getLinkMaxRetryTimeoutDefault() {
		return AnStandbyMasterOptions.getLinkMaxRetryTimeoutDefault();
	}

	/**
	 * Resolves an unset ping interval when store is asked to include defaults.
	 */
	public static PbIntPositive getLinkPingIntervalDefault() {
		return AnStandbyMasterOptions.getLinkPingIntervalDefault();
	}

	/**
	 * Resolves an unset activity timeout in store(true).
	 */
	public static PbIntPositive getLinkActivityTimeoutDefault() {
		return AnStandbyMasterOptions.getLinkActivityTimeoutDefault();
	}

	/**
	 * Resolves an unset handover hold in store(true).
	 */
	public static PbIntPositive getHandoverHoldDefault() {
		return AnStandbyMasterOptions.getHandoverHoldDefault();
	}

	/**
	 * Resolves an unset recovery mode in store(true); written as the enum value, not as an int.
	 */
	public static AnStandbyMasterRecoveryMode getRecoveryModeDefault() {
		return AnStandbyMasterOptions.getRecoveryModeDefault();
	}

	/**
	 * Resolves an unset recovery hold in store(true).
	 */
	public static PbIntPositive getRecoveryHoldDefault() {
		return AnStandbyMasterOptions.getRecoveryHoldDefault();
	}

	/**
	 * Resolves an unset recovery timeout in store(true).
	 */
	public static PbIntPositive getRecoveryTimeoutDefault() {
		return AnStandbyMasterOptions.getRecoveryTimeoutDefault();
	}

	////////////////////////////////////////////////////////////////////////////

	private final PbOptional<CsObjectRecordName> xzwoName;
	private final PbDefaultable<Boolean> maintenanceActive;
	private final PbOptional<CsObjectRecordName> conditionName;
	private final PbOptional<CsObjectRecordName> linkIpcClientName;
	private final PbDefaultable<PbIntPositive> linkMinRetryTimeout;
	private final PbDefaultable<PbIntPositive> linkMaxRetryTimeout;
	private final PbDefaultable<PbIntPositive> linkPingInterval;
	private final PbDefaultable<PbIntPositive> linkActivityTimeout;
	private final PbOptional<CsObjectRecordName> handoverConditionName;
	private final PbDefaultable<PbIntPositive> handoverHold;
	private final PbDefaultable<AnStandbyMasterRecoveryMode> recoveryMode;
	private final PbOptional<CsObjectRecordName> recoveryConditionName;
	private final PbDefaultable<PbIntPositive> recoveryHold;
	private final PbDefaultable<PbIntPositive> recoveryTimeout;
	private final boolean disabledHere;
	private final ReplicationOptions replication;
	private final PbStore unknownOptions;

	/**
	 * Not final because hashCode fills it on first use; 0 stands for "not computed yet".
	 */
	private int hash;

	////////////////////////////////////////////////////////////////////////////

	private HotStandbyMasterOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// Fields are taken over by reference; every builder setter assigns a new reference, so
		// later changes to the builder never reach this object.
		this.xzwoName = builder.xzwoName;
		this.maintenanceActive = builder.maintenanceActive;
		this.conditionName = builder.conditionName;
		this.linkIpcClientName = builder.linkIpcClientName;
		this.linkMinRetryTimeout = builder.linkMinRetryTimeout;
		this.linkMaxRetryTimeout = builder.linkMaxRetryTimeout;
		this.linkPingInterval = builder.linkPingInterval;
		this.linkActivityTimeout = builder.linkActivityTimeout;
		this.handoverConditionName = builder.handoverConditionName;
		this.handoverHold = builder.handoverHold;
		this.recoveryMode = builder.recoveryMode;
		this.recoveryConditionName = builder.recoveryConditionName;
		this.recoveryHold = builder.recoveryHold;
		this.recoveryTimeout = builder.recoveryTimeout;
		this.disabledHere = builder.disabledHere;
		this.replication = builder.replication;
		this.unknownOptions = builder.unknownOptions;
	}

	////////////////////////////////////////////////////////////////////////////

	public PbOptional<CsObjectRecordName> getXzwoName() {
		return xzwoName;
	}

	/**
	 * Returns the wrapper, not the effective setting; orDefault(getMaintenanceActiveDefault())
	 * gives the value that store(true) would write.
	 */
	public PbDefaultable<Boolean> getMaintenanceActive() {
		return maintenanceActive;
	}

	public PbOptional<CsObjectRecordName> getConditionName() {
		return conditionName;
	}

	public PbOptional<CsObjectRecordName> getLinkIpcClientName() {
		return linkIpcClientName;
	}

	/**
	 * Returns the wrapper; isDefault() tells whether the value was ever set explicitly.
	 */
	public PbDefaultable<PbIntPositive> getLinkMinRetryTimeout() {
		return linkMinRetryTimeout;
	}
	
	public PbDefaultable<PbIntPositive> getLinkMaxRetryTimeout() {
		return linkMaxRetryTimeout;
	}
	
	public PbDefaultable<PbIntPositive> getLinkPingInterval() {
		return linkPingInterval;
	}
	
	public PbDefaultable<PbIntPositive> getLinkActivityTimeout() {
		return linkActivityTimeout;
	}
	
	public PbOptional<CsObjectRecordName> getHandoverConditionName() {
		return handoverConditionName;
	}

	public PbDefaultable<PbIntPositive> getHandoverHold() {
		return handoverHold;
	}
	
	public PbDefaultable<AnStandbyMasterRecoveryMode> getRecoveryMode() {
		return recoveryMode;
	}

	public PbOptional<CsObjectRecordName> getRecoveryConditionName() {
		return recoveryConditionName;
	}

	public PbDefaultable<PbIntPositive> getRecoveryHold() {
		return recoveryHold;
	}

	public PbDefaultable<PbIntPositive> getRecoveryTimeout() {
		return recoveryTimeout;
	}

	public boolean isDisabledHere() {
		return disabledHere;
	}

	public ReplicationOptions getReplication() {
		return replication;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Optional names are written only when present; Defaultable fields are written when explicitly
	 * set or when includeDefaults asks for them, in which case the shared default from
	 * AnStandbyMasterOptions is written instead.
	 */
	public PbStore store(boolean includeDefaults) {
		// A new store is started on each call and nothing is cached, so the defaults used are
		// whatever AnStandbyMasterOptions returns at that moment.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (xzwoName.isPresent()) {
			// Only present names are written; restore reads the key back with getValue and
			// CsObjectRecordName.fromString.
			storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
		}

		// With includeDefaults false an unset field is left out of the store, so restoring that
		// store leaves it unset again rather than fixed to today's default.
		if (!maintenanceActive.isDefault() || includeDefaults) {
			// Example: with maintenanceActive unset and includeDefaults true,
			// getMaintenanceActiveDefault() is written; after setMaintenanceActive(true) the key
			// is written as true whatever includeDefaults is.
			storeBuilder.setValueBool(Values.MAINTENANCE_ACTIVE.getAddress(), maintenanceActive.orDefault(getMaintenanceActiveDefault()).booleanValue());
		}
		
		if (conditionName.isPresent()) {
			storeBuilder.setValue(Values.CONDITION_NAME.getAddress(), conditionName.get());
		}

		if (linkIpcClientName.isPresent()) {
			storeBuilder.setValue(Values.LINK_IPC_CLIENT_NAME.getAddress(), linkIpcClientName.get());
		}

		if (!linkMinRetryTimeout.isDefault() || includeDefaults) {
			// intValue() unwraps the PbIntPositive for setValueInt; restore reads it back with
			// getValueInt and PbIntPositive.fromInt, so an explicitly set value comes back as
			// explicitly set.
			storeBuilder.setValueInt(Values.LINK_MIN_RETRY_TIMEOUT.getAddress(), linkMinRetryTimeout.orDefault(getLinkMinRetryTimeoutDefault()).intValue());
		}

		if (!linkMaxRetryTimeout.isDefault() || includeDefaults) {
			// Same rule as the minimum retry timeout; with includeDefaults false and the field
			// unset, the linkMaxRetryTimeout key is absent.
			storeBuilder.setValueInt(Values.LINK_MAX_RETRY_TIMEOUT.getAddress(), linkMaxRetryTimeout.orDefault(getLinkMaxRetryTimeoutDefault()).intValue());
		}

		if (!linkPingInterval.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.LINK_PING_INTERVAL.getAddress(), linkPingInterval.orDefault(getLinkPingIntervalDefault()).intValue());
		}

		if (!linkActivityTimeout.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress(), linkActivityTimeout.orDefault(getLinkActivityTimeoutDefault()).intValue());
		}

		if (handoverConditionName.isPresent()) {
			storeBuilder.setValue(Values.HANDOVER_CONDITION_NAME.getAddress(), handoverConditionName.get());
		}

		if (!handoverHold.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.HANDOVER_HOLD.getAddress(), handoverHold.orDefault(getHandoverHoldDefault()).intValue());
		}

		if (!recoveryMode.isDefault() || includeDefaults) {
			// Written with setValue as the enum object rather than as an int, matching restore's
			// use of getValue and AnStandbyMasterRecoveryMode.fromString.
			storeBuilder.setValue(Values.RECOVERY_MODE.getAddress(), recoveryMode.orDefault(getRecoveryModeDefault()));
		}

		if (recoveryConditionName.isPresent()) {
			storeBuilder.setValue(Values.RECOVERY_CONDITION_NAME.getAddress(), recoveryConditionName.get());
		}
		 
		if (!recoveryHold.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.RECOVERY_HOLD.getAddress(), recoveryHold.orDefault(getRecoveryHoldDefault()).intValue());
		}
		 
		if (!recoveryTimeout.isDefault() || includeDefaults) {
			// Last of the defaultable fields; after this only the plain boolean, the substore and
			// the unknown keys remain.
			storeBuilder.setValueInt(Values.RECOVERY_TIMEOUT.getAddress(), recoveryTimeout.orDefault(getRecoveryTimeoutDefault()).intValue());
		}

		// disabledHere is a plain boolean with no default marker, so it is written on every call,
		// even when it is false.
		storeBuilder.setValueBool(Values.DISABLED_HERE.getAddress(), disabledHere);

		// Replication is always written as a substore, including when it still holds the default
		// instance.
		storeBuilder.setStore(Stores.REPLICATION.getAddress(), replication.store());

		// Unknown options are merged last so keys this class does not recognise survive a
		// restore/store round trip; this merge runs after all known fields have been written.
		storeBuilder.merge(unknownOptions, true);

		// With a builder from newInstance and includeDefaults false, the only known keys written
		// are disabledHere set to false and the replication substore.
		return storeBuilder.build();
	}

	/**
	 * The returned builder starts from this object's values, unknown options included.
	 */
	public Builder newBuilder() {
		// The result starts from this object's values, but the object itself never changes because
		// its fields are final.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed once and cached; 0 doubles as "not yet computed", so a set whose
		// real hash is 0 is recomputed on every call, which is correct but not cached.
		int result = hash;

		// Combines all seventeen fields in declaration order with the multiplier 31; equals
		// compares the same fields, so equal objects always get equal hashes.
		if (result == 0) {
			final int prime = 31;

			result = 1;

			result = prime * result + xzwoName.hashCode();
			result = prime * result + maintenanceActive.hashCode();
			result = prime * result + conditionName.hashCode();
			result = prime * result + linkIpcClientName.hashCode();
			result = prime * result + linkMinRetryTimeout.hashCode();
			result = prime * result + linkMaxRetryTimeout.hashCode();
			result = prime * result + linkPingInterval.hashCode();
			result = prime * result + linkActivityTimeout.hashCode();
			result = prime * result + handoverConditionName.hashCode();
			result = prime * result + handoverHold.hashCode();
			result = prime * result + recoveryMode.hashCode();
			result = prime * result + recoveryConditionName.hashCode();
			result = prime * result + recoveryHold.hashCode();
			result = prime * result + recoveryTimeout.hashCode();
			result = prime * result + Booleans.hashCode(disabledHere);
			result = prime * result + replication.hashCode();
			result = prime * result + unknownOptions.hashCode();
			
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof HotStandbyMasterOptions)) {
			return false;
		}

		HotStandbyMasterOptions other = (HotStandbyMasterOptions) obj;

		// The cached hashes are only compared when both sides have already computed theirs; a zero
		// field means "unknown", not "hash is zero", so it must not short-circuit to false.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		// From here the fields are compared in the same order hashCode combines them, and the
		// first difference returns false.
		if (!xzwoName.equals(other.xzwoName)) {
			return false;
		}

		if (!maintenanceActive.equals(other.maintenanceActive)) {
			return false;
		}

		if (!conditionName.equals(other.conditionName)) {
			return false;
		}

		if (!linkIpcClientName.equals(other.linkIpcClientName)) {
			return false;
		}

		if (!linkMinRetryTimeout.equals(other.linkMinRetryTimeout)) {
			return false;
		}

		if (!linkMaxRetryTimeout.equals(other.linkMaxRetryTimeout)) {
			return false;
		}

		if (!linkPingInterval.equals(other.linkPingInterval)) {
			return false;
		}

		if (!linkActivityTimeout.equals(other.linkActivityTimeout)) {
			return false;
		}

		if (!handoverConditionName.equals(other.handoverConditionName)) {
			return false;
		}

		if (!handoverHold.equals(other.handoverHold)) {
			return false;
		}
		
		if (!recoveryMode.equals(other.recoveryMode)) {
			return false;
		}

		if (!recoveryConditionName.equals(other.recoveryConditionName)) {
			return false;
		}

		if (!recoveryHold.equals(other.recoveryHold)) {
			return false;
		}
		
		if (!recoveryTimeout.equals(other.recoveryTimeout)) {
			return false;
		}

		// disabledHere is a primitive, so it is compared with != instead of equals.
		if (disabledHere != other.disabledHere) {
			return false;
		}

		if (!replication.equals(other.replication)) {
			return false;
		}

		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		// Reached only when every field matched, which is also when both hashCode results are the
		// same.
		return true;
	}

	/**
	 * Only non-default values appear in the text, so two objects that differ only in whether a
	 * field is explicitly set to its default value print differently.
	 */
	@Override
	public String toString() {
		// Unknown options appear in the text as well, because store(false) merges them after the
		// known fields.
		return store(false).toString();
	}
}
