/*
 * Declares a path to a hot standby master options sub-object, with four child paths to records
 * that those options refer to by name: a condition, an interprocess communication client, a
 * handover condition and a recovery condition. Each nested class resolves its target in two steps.
 * getName asks the parent path for the master options in the given configuration and reads the
 * stored record name. getElement then looks that name up in the matching table of
 * getObjectTable(configuration). relocate rebuilds the parent chain for another base object and
 * wraps it in a fresh child of the same class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HotStandbyMasterOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectBasedChildPath<RE, BOE, PE, HotStandbyMasterOptions> {

	@Override
	HotStandbyMasterOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * In HotStandbyMasterOptionsPathImpl each of these returns a new child whose parent is this
	 * path.
	 */
	SubConditionPath<RE, BOE, HotStandbyMasterOptions> conditionPath();
	SubInterprocessCommunicationClientPath<RE, BOE, HotStandbyMasterOptions> linkIpcClientPath();
	SubConditionPath<RE, BOE, HotStandbyMasterOptions> handoverConditionPath();
	SubConditionPath<RE, BOE, HotStandbyMasterOptions> recoveryConditionPath();

	final class ConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubConditionPathImpl<RE, BOE, HotStandbyMasterOptions> {

		/**
		 * Qualification string taken from the store address of the options field that holds the
		 * condition name, so it follows any rename of that address.
		 */
		public static final String QUALIFIER = HotStandbyMasterOptions.Values.CONDITION_NAME.getAddress().toString();

		ConditionPathImpl(HotStandbyMasterOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		/**
		 * The cast holds because the only constructor takes a HotStandbyMasterOptionsPath; it
		 * narrows the parent type that the superclass returns.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public HotStandbyMasterOptionsPath<RE, BOE, ?> getParentPath() {
			return (HotStandbyMasterOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * The name is reread from the configuration on every call rather than kept in the path, so
		 * the lookup always uses the name the options currently hold.
		 */
		@Override
		public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
			return this.getObjectTable(configuration).conditions().get(this.getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Empty when the parent options object cannot be found in this configuration; otherwise
		 * the name the options store, which is itself a PbOptional and may be empty.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<HotStandbyMasterOptions> parentObject = this.getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConditionName();
			}

			return PbOptional.empty();
		}

		/**
		 * The child keeps no state beyond its parent, so relocating the parent and wrapping it
		 * again is enough.
		 */
		@Override
		public ConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			HotStandbyMasterOptionsPath<RE, BOE, ?> newParentPath = this.getParentPath()
					.relocate(baseObjectName, configuration);
			return new ConditionPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same two-step scheme as ConditionPathImpl, but the name comes from the link IPC client field
	 * and is looked up among the interprocess communication clients instead of the conditions.
	 */
	final class LinkIpcClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubInterprocessCommunicationClientPathImpl<RE, BOE, HotStandbyMasterOptions> {

		public static final String QUALIFIER = HotStandbyMasterOptions.Values.LINK_IPC_CLIENT_NAME.getAddress().toString();

		LinkIpcClientPathImpl(HotStandbyMasterOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@SuppressWarnings("unchecked")
		@Override
		public HotStandbyMasterOptionsPath<RE, BOE, ?> getParentPath() {
			return (HotStandbyMasterOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<InterprocessCommunicationClient> getElement(ConfigStatusConfiguration configuration) {
			return this.getObjectTable(configuration).interprocessCommunicationClients().get(this.getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<HotStandbyMasterOptions> parentObject = this.getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getLinkIpcClientName();
			}

			return PbOptional.empty();
		}

		@Override
		public LinkIpcClientPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			HotStandbyMasterOptionsPath<RE, BOE, ?> newParentPath = this.getParentPath()
					.relocate(baseObjectName, configuration);
			return new LinkIpcClientPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same as ConditionPathImpl except that the name is read from the handover condition field.
	 */
	final class HandoverConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubConditionPathImpl<RE, BOE, HotStandbyMasterOptions> {

		public static final String QUALIFIER = HotStandbyMasterOptions.Values.HANDOVER_CONDITION_NAME.getAddress().toString();

		HandoverConditionPathImpl(HotStandbyMasterOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@SuppressWarnings("unchecked")
		@Override
		public HotStandbyMasterOptionsPath<RE, BOE, ?> getParentPath() {
			return (HotStandbyMasterOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
			return this.getObjectTable(configuration).conditions().get(this.getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<HotStandbyMasterOptions> parentObject = this.getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getHandoverConditionName();
			}

			return PbOptional.empty();
		}

		@Override
		public HandoverConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			HotStandbyMasterOptionsPath<RE, BOE, ?> newParentPath = this.getParentPath()
					.relocate(baseObjectName, configuration);
			return new HandoverConditionPathImpl<>(newParentPath);
		}
	}

	/**
	 * Same as ConditionPathImpl except that the name is read from the recovery condition field;
	 * all three condition paths resolve against the same conditions table.
	 */
	final class RecoveryConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubConditionPathImpl<RE, BOE, HotStandbyMasterOptions> {

		public static final String QUALIFIER = HotStandbyMasterOptions.Values.RECOVERY_CONDITION_NAME.getAddress().toString();

		RecoveryConditionPathImpl(HotStandbyMasterOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@SuppressWarnings("unchecked")
		@Override
		public HotStandbyMasterOptionsPath<RE, BOE, ?> getParentPath() {
			return (HotStandbyMasterOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
			return this.getObjectTable(configuration).conditions().get(this.getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<HotStandbyMasterOptions> parentObject = this.getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getRecoveryConditionName();
			}

			return PbOptional.empty();
		}

		@Override
		public RecoveryConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			HotStandbyMasterOptionsPath<RE, BOE, ?> newParentPath = this.getParentPath()
					.relocate(baseObjectName, configuration);
			return new RecoveryConditionPathImpl<>(newParentPath);
		}
	}

}
