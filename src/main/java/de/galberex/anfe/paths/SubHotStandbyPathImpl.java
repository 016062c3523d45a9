/*
 * Anchors a hot-standby path beneath another object-based path and lets it branch into master and
 * slave option paths. The constructor passes the parent and HotStandby.SORT to the shared base
 * class, while concrete subclasses in this package supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubHotStandbyPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubHotStandbyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, HotStandby>
      implements SubHotStandbyPath<RE, BOE, PE>
{
    /**
     * Package-private, so only subclasses in this package can create instances.
     */
    SubHotStandbyPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              HotStandby.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubHotStandbyPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final HotStandbyMasterOptionsPath<RE, BOE, HotStandby> masterPath()
    {
        // Builds a new child on each call with this path as parent, so RE and BOE carry through
        // and HotStandby becomes the child's parent type.
        return new HotStandbyPath.MasterPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HotStandbySlaveOptionsPath<RE, BOE, HotStandby> slavePath()
    {
        return new HotStandbyPath.SlavePathImpl<>(this);
    }
}
