/*
 * Partial base for NetworkMapping sub paths. It passes the parent and the NetworkMapping sort to
 * SubObjectChildPathImpl and leaves relocate to subclasses. Its one child accessor wraps this
 * instance as parent of a backend-stack static-mapping path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubNetworkMappingPath}.
 * 
 */
public abstract class SubNetworkMappingPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, NetworkMapping> 
    implements SubNetworkMappingPath<RE, BOE, PE> {
	
	/**
	 * Package-private constructor with the sort always set to NetworkMapping.SORT.
	 */
	SubNetworkMappingPathImpl( ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, NetworkMapping.SORT);
	}

	/**
	 * Abstract with a narrowed return type, implemented by each concrete subclass.
	 */
	@Override
	public abstract SubNetworkMappingPathImpl<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

	/**
	 * Creates a new static-mapping child path per call with this as parent; final keeps the wiring
	 * fixed.
	 */
	@Override
	public final SubNetworkStaticMappingPath<RE, BOE, NetworkMapping> backendStackAsNetworkStaticMappingPath() {
		return new NetworkMappingPath.BackendStackAsNetworkStaticMappingPathImpl<RE, BOE>(this);
	}
}
