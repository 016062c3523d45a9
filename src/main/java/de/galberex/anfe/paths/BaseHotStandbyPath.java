/*
 * Fixes HotStandby as the element type of a path that is also a child of a named configuration
 * object, and narrows relocate so a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for HotStandbyPaths. */
public interface BaseHotStandbyPath<RE, PE> extends HotStandbyPath<RE, HotStandby, PE>, BaseObjectChildPath<RE, PE, HotStandby> {

	@Override
	BaseHotStandbyPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
