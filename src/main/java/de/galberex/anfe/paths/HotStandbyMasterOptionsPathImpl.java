/*
 * Supplies the four child-path factories of HotStandbyMasterOptionsPath for concrete master
 * options paths, leaving element lookup, qualification and relocate to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class HotStandbyMasterOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectBasedChildPathImpl<RE, BOE, PE, HotStandbyMasterOptions>
		implements HotStandbyMasterOptionsPath<RE, BOE, PE> {

	HotStandbyMasterOptionsPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}

	/**
	 * Redeclared abstract with the Impl return type, so the result of any subclass's relocate
	 * still offers these factories.
	 */
	@Override
	public abstract HotStandbyMasterOptionsPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * Final so that every subclass builds the same children; each call makes a new child object
	 * bound to this path.
	 */
	@Override
	public final SubConditionPath<RE, BOE, HotStandbyMasterOptions> conditionPath() {
		return new ConditionPathImpl<>(this);
	}

	@Override
	public final SubInterprocessCommunicationClientPath<RE, BOE, HotStandbyMasterOptions> linkIpcClientPath() {
		return new LinkIpcClientPathImpl<>(this);
	}

	@Override
	public final SubConditionPath<RE, BOE, HotStandbyMasterOptions> handoverConditionPath() {
		return new HandoverConditionPathImpl<>(this);
	}

	@Override
	public final SubConditionPath<RE, BOE, HotStandbyMasterOptions> recoveryConditionPath() {
		return new RecoveryConditionPathImpl<>(this);
	}

}
