/*
 * Describes a path to the hot-standby slave options held by a configuration object, and adds two
 * child paths that follow the options' condition references into the configuration's condition
 * table. Each child resolves in two steps: it asks its parent path for the options element and
 * reads the referenced condition name from it, then looks that name up in the object table of the
 * same configuration. Both children relocate by relocating the parent first and wrapping the
 * result in a new child.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HotStandbySlaveOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectBasedChildPath<RE, BOE, PE, HotStandbySlaveOptions> {

    @Override
    HotStandbySlaveOptionsPath<RE, BOE, PE>
            relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubConditionPath<RE, BOE, HotStandbySlaveOptions> conditionPath();

    SubConditionPath<RE, BOE, HotStandbySlaveOptions> recoveryConditionPath();

    /**
     * Child path for the primary condition reference. RecoveryConditionPathImpl below differs only
     * in which name accessor and qualifier it uses.
     */
    final class ConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubConditionPathImpl<RE, BOE, HotStandbySlaveOptions> {

        /**
         * Computed once at class load from the address of the condition-name value.
         * getQualification returns it, which tells this child apart from its recovery sibling.
         */
        public static final String QUALIFIER = HotStandbySlaveOptions.Values.CONDITION_NAME.getAddress().toString();

        ConditionPathImpl(final HotStandbySlaveOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public HotStandbySlaveOptionsPath<RE, BOE, ?> getParentPath() {
            // The constructor only takes options paths, so this cast narrows the superclass's
            // parent back to that type for getName and relocate.
            return (HotStandbySlaveOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(final ConfigStatusConfiguration configuration) {
            // The table receives the optional produced by getName, so a missing parent object or
            // an unset reference is passed on as an empty name.
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<HotStandbySlaveOptions> parentObject = getParentPath().getElement(configuration);
            // Without a parent options element there is no reference to read, so the name is
            // reported as absent instead of failing.
            if (parentObject.isPresent()) {
                return parentObject.get().getConditionName();
            }
            return PbOptional.empty();
        }

        @Override
        public ConditionPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // Only the parent knows how to reach the options from a new base object, so it is
            // relocated first and the child follows the same field again.
            final HotStandbySlaveOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new ConditionPathImpl<RE, BOE>(newParentPath);
        }

    }

    final class RecoveryConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, HotStandbySlaveOptions> {

        public static final String QUALIFIER = HotStandbySlaveOptions.Values.RECOVERY_CONDITION_NAME.getAddress().toString();

        RecoveryConditionPathImpl(final HotStandbySlaveOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public HotStandbySlaveOptionsPath<RE, BOE, ?> getParentPath() {
            return (HotStandbySlaveOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<HotStandbySlaveOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Same resolution as the primary condition, but it reads the recovery reference,
                // so the two children can name different conditions in one table.
                return parentObject.get().getRecoveryConditionName();
            }
            return PbOptional.empty();
        }

        @Override
        public RecoveryConditionPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final HotStandbySlaveOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new RecoveryConditionPathImpl<RE, BOE>(newParentPath);
        }

    }

}
