package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path whose referenced element is the base object record itself, hence BOE in both element and
 * base positions.
 */
public interface BaseObjectChildPath<RE, PE, BOE extends ConfigStatusObjectRecord<?, ?>>
	extends
		ObjectChildPath<RE, BOE, PE, BOE> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseObjectChildPath<RE, PE, BOE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);

	/**
	 * Equality computation ignoring the control target
	 * 
	 * @param asset to compare with
	 * @return whether the two paths are equal apart from their control target
	 */
	boolean equalsIgnoreControlTarget(Object asset);
}
