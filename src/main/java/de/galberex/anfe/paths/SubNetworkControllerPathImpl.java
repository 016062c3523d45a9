/*
 * Partial base for NetworkController sub paths that only fixes the sort passed to
 * SubObjectChildPathImpl and leaves relocation to subclasses; it adds no child accessors.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubNetworkControllerPath}.
 * 
 */
public abstract class SubNetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, NetworkController> 
    implements SubNetworkControllerPath<RE, BOE, PE> {
	
	/**
	 * Package-private, so subclasses live in this package; the sort is always
	 * NetworkController.SORT.
	 */
	SubNetworkControllerPathImpl( ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, NetworkController.SORT);
	}

	/**
	 * Concrete subclasses must return their own type for the target record name and configuration.
	 */
	@Override
	public abstract SubNetworkControllerPathImpl<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
