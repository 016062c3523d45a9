package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path type for path expressions to access target {@link TimeRange}s.
 *
 * @param <RE> the result type on the path
 * @param <BOE> the {@link TimeRange} table, see {@link ObjectPath}
 * @param <PE> the {@link TimeRange} element, see {@link SubObjectPath}
 */
public interface TimeRangePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, TimeRange>
{
    /**
     * Narrowed so relocating a time range path keeps this interface type.
     */
    @Override
    TimeRangePath<RE, BOE, PE> relocate(
        final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);
}
