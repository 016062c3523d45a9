/*
 * Abstract base for sub-paths to a time range. It adds no child accessors; it only fixes the
 * target type through TimeRange.SORT and requires subclasses to implement relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTimeRangePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TimeRange>
        implements SubTimeRangePath<RE, BOE, PE> {
    /**
     * Package-private, so only classes in this package can extend it.
     */
    SubTimeRangePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TimeRange.SORT);
    }

    @Override
    public abstract SubTimeRangePathImpl<RE, BOE, PE>
    relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
