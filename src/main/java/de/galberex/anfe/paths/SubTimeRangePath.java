/*
 * Declares the sub-path form of a time range path, joining TimeRangePath over PbOptional<PE> with
 * SubObjectChildPath targeting TimeRange.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTimeRangePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TimeRangePath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TimeRange> {
    /**
     * Covariant override that keeps relocation typed as this sub-path.
     */
    @Override
    SubTimeRangePath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
