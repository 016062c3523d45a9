/*
 * Partial base for paths that address a MediaTranscodingOptions element below an object-based
 * parent path. The constructor hands the parent and the MediaTranscodingOptions sort to
 * SubObjectChildPathImpl. Relocation is left to subclasses, and the two flow-option accessors
 * build child paths that take this instance as their parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubMediaTranscodingOptionsPath}.
 * 
 */
public abstract class SubMediaTranscodingOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, MediaTranscodingOptions> 
    implements SubMediaTranscodingOptionsPath<RE, BOE, PE> {
	
	/**
	 * Package-private, so only classes in this package can subclass it; the sort passed up is
	 * always MediaTranscodingOptions.SORT.
	 */
	SubMediaTranscodingOptionsPathImpl( ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, MediaTranscodingOptions.SORT);
	}

	/**
	 * Narrows the return type to this implementation class, and each concrete subclass must build
	 * its own copy for the given record name and target configuration.
	 */
	@Override
	public abstract SubMediaTranscodingOptionsPathImpl<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

	/**
	 * Creates a new child path with this path as parent on every call, with nothing cached; final
	 * keeps subclasses from changing this wiring.
	 */
	@Override
	public final MediaPumpFlowOptionsPath<RE, BOE, MediaTranscodingOptions> masterSlaveFlowOptionsPath() {
		return new MediaTranscodingOptionsPath.MasterSlaveFlowOptionsPathImpl<RE, BOE>(this);
	}

	/**
	 * Built the same way as masterSlaveFlowOptionsPath, using the slave-master path class instead.
	 */
	@Override
	public final MediaPumpFlowOptionsPath<RE, BOE, MediaTranscodingOptions> slaveMasterFlowOptionsPath() {
		return new MediaTranscodingOptionsPath.SlaveMasterFlowOptionsPathImpl<RE, BOE>(this);
	}
}
