/*
 * Holds the shared part of every hot-standby slave options path. Subclasses only decide how to
 * relocate, while the two condition child paths are built here with this path as their parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class HotStandbySlaveOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, HotStandbySlaveOptions>
        implements HotStandbySlaveOptionsPath<RE, BOE, PE> {

    HotStandbySlaveOptionsPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    @Override
    public abstract HotStandbySlaveOptionsPathImpl<RE, BOE, PE>
            relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

    /**
     * Each call creates a new child that holds this path as parent and resolves against whatever
     * configuration is later passed to it.
     */
    @Override
    public final SubConditionPath<RE, BOE, HotStandbySlaveOptions> conditionPath() {
        return new ConditionPathImpl<RE, BOE>(this);
    }

    @Override
    public final SubConditionPath<RE, BOE, HotStandbySlaveOptions> recoveryConditionPath() {
        return new RecoveryConditionPathImpl<RE, BOE>(this);
    }

}
