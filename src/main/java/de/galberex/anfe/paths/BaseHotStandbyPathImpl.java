/*
 * Resolves a named hot standby object from a configuration's object table and hands out child
 * paths for its master and slave options; subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseHotStandbyPathImpl concept. */
public abstract class BaseHotStandbyPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, HotStandby> implements BaseHotStandbyPath<RE, PE> {

	/** Constructor */
	BaseHotStandbyPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, HotStandby.SORT);
	}

	@Override
	public final PbOptional<HotStandby> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration holds no hot standby under baseObjectName.
		return getObjectTable(configuration).hotStandbys().get(baseObjectName);
	}

	@Override
	public abstract BaseHotStandbyPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final HotStandbyMasterOptionsPath<RE, HotStandby, HotStandby> masterPath() {
		// Returns a new child path rooted at this one on every call; being final, subclasses
		// cannot replace the master view.
		return new MasterPathImpl<RE, HotStandby>(this);
	}

	@Override
	public final HotStandbySlaveOptionsPath<RE, HotStandby, HotStandby> slavePath() {
		// Same pattern as masterPath, applied to the slave options.
		return new SlavePathImpl<RE, HotStandby>(this);
	}

}
