/*
 * Bundles the number-validation, REST-client and directory route-supervision tables so callers can
 * treat them as one RouteSupervision kind. The group and its Builder are wired to the matching
 * tables, or table builders, of the enclosing ConfigStatusObjectTable. The Builder sends a replace
 * to the table builder for the new object's concrete class. It also keeps the references held by
 * conditions and telephony router stacks in step when a supervision name is removed or renamed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;

/** Group of the {@link RouteSupervision} object tables. */
public final class RouteSupervisionGroup
        extends ConfigStatusObjectTableGroup<RouteSupervision<?,?>> {

    /**
     * Lists the sorts of the three member types, in the same order as the tables passed to the
     * constructors below.
     */
    public static PbSortSet SORTS = PbSortSet.of(new PbSort[]{
            NumberValidationRouteSupervision.SORT,
            RestClientRouteSupervision.SORT,
            DirectoryRouteSupervision.SORT});

    /**
     * Member tables are taken from the enclosing table, so the group holds no records of its own.
     */
    RouteSupervisionGroup(ConfigStatusObjectTable table) {
        super(table,
                table.numberValidationRouteSupervisions(),
                table.restClientRouteSupervisions(),
                table.directoryRouteSupervisions());
    }

    public static final class Builder
            extends ConfigStatusObjectTableGroup.Builder<
                    RouteSupervision<?, ?>> {

        Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder,
                    tableBuilder.numberValidationRouteSupervisions(),
                    tableBuilder.restClientRouteSupervisions(),
                    tableBuilder.directoryRouteSupervisions());
        }

        /**
         * The table is chosen by the runtime class of newObject, and the call, including the
         * replaceReferences flag, goes to that table builder's replace.
         */
        @Override
        public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName,
                RouteSupervision<?, ?> newObject, boolean replaceReferences) {
            PbArguments.checkNotNull(newObject, "newObject");
            if (newObject instanceof DirectoryRouteSupervision) {
                return tableBuilder.directoryRouteSupervisions()
                        .replace(oldName, (DirectoryRouteSupervision) newObject,
                                replaceReferences);
            } else if (newObject instanceof RestClientRouteSupervision) {
                return tableBuilder.restClientRouteSupervisions()
                        .replace(oldName, (RestClientRouteSupervision) newObject,
                                replaceReferences);
            } else if (newObject instanceof NumberValidationRouteSupervision) {
                return tableBuilder.numberValidationRouteSupervisions()
                        .replace(oldName, (NumberValidationRouteSupervision) newObject,
                                replaceReferences);
            }
            // Reached for any RouteSupervision that is none of the three handled classes. A new
            // supervision type needs a branch here as well as entries in SORTS and both
            // constructors.
            throw new PbUnreachableCodeError();
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Clears the name from the same four condition operand slots and two stack route lists
            // as RestClientRouteSupervisionTable.Builder.removeReferences.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteSupervisionName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteSupervisionName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Names are wrapped as present optionals because the condition and stack replace
            // methods take optionals.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteSupervisionName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteSupervisionName(optOldName, optNewName);
        }
    }
}
