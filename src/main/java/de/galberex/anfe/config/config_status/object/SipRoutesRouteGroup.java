/*
 * Presents the route-capable sub-tables of a config status table (plain routes, user agent
 * registrations, load balancing stacks, SRV load balancers and standard transport connections) as
 * one group of SipRoutesRoute records. The group itself only forwards the sub-tables to its base
 * class and reports the shared status item table. Its Builder works on a table builder: replace
 * sends a record to the sub-table builder matching its runtime type. removeReferences and
 * replaceReferences walk the same nine referring fields, in conditions, registrations, load
 * balancing stacks, telephony-via-SIP stacks and Teams connectivity records, and either clear or
 * rewrite a route's name in each.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;

/**
 * Groups the five record kinds that can act as a SIP route so they can be looked up, replaced and
 * dereferenced as one table; SORTS and the constructor arguments list the same kinds in the same
 * order.
 */
public final class SipRoutesRouteGroup extends ConfigStatusObjectTableGroup<SipRoutesRoute<?, ?>> {

    /**
     * Lists the record kinds that belong to this group; a sort outside this set is not treated as
     * a SIP route by callers that test membership through it.
     */
    public static PbSortSet SORTS = PbSortSet.of(new PbSort[]{SipRoutesPlainRoute.SORT, SipUserAgentRegistration.SORT, SipLoadBalancingStack.SORT,
                                                 SrvLoadBalancer.SORT, StandardTransportConnection.SORT});
    /**
     * Reuses the route interface's table, so every kind in the group exposes the same status item
     * names and types.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = SipRoutesRoute.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * Passes the five sub-tables in the same order as SORTS, so the base class's per-kind lookups
     * line up with the sort list.
     */
    SipRoutesRouteGroup(ConfigStatusObjectTable table) {
        super(table, table.sipRoutesPlainRoutes(), table.sipUserAgentRegistrations(), table.sipLoadBalancingStacks(),
              table.srvLoadBalancers(), table.standardTransportConnections());
    }
    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        // The group reports the status items shared by all route kinds.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }
    /**
     * Mutable counterpart that hands the group's five sub-table builders to the base builder, in
     * the same order as the immutable group.
     */
    public static final class Builder extends ConfigStatusObjectTableGroup.Builder<SipRoutesRoute<?, ?>> {
        Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder, tableBuilder.sipRoutesPlainRoutes(), tableBuilder.sipUserAgentRegistrations(), tableBuilder.sipLoadBalancingStacks(),
                  tableBuilder.srvLoadBalancers(), tableBuilder.standardTransportConnections());
        }
        /**
         * Returns whatever the matching sub-table builder's replace returns; the group adds no
         * bookkeeping of its own, so reference rewriting depends entirely on replaceReferences.
         */
        @Override
        public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName, SipRoutesRoute<?, ?> newObject,
                                                                          boolean replaceReferences) {
            // Checked before the type tests, because a null would fail every instanceof and fall
            // through to the unreachable-code error instead of an argument error.
            PbArguments.checkNotNull(newObject, "newObject");
            // The tests run in a fixed order and the first matching type wins, so the cast in each
            // branch cannot fail.
            if (newObject instanceof SipRoutesPlainRoute) {
                return tableBuilder.sipRoutesPlainRoutes().replace(oldName, (SipRoutesPlainRoute) newObject, replaceReferences);
            }
            if (newObject instanceof SipUserAgentRegistration) {
                return tableBuilder.sipUserAgentRegistrations().replace(oldName, (SipUserAgentRegistration) newObject, replaceReferences);
            }
            if (newObject instanceof SipLoadBalancingStack) {
                return tableBuilder.sipLoadBalancingStacks().replace(oldName, (SipLoadBalancingStack) newObject, replaceReferences);
            }
            if (newObject instanceof SrvLoadBalancer) {
                return tableBuilder.srvLoadBalancers().replace(oldName, (SrvLoadBalancer) newObject, replaceReferences);
            }
            if (newObject instanceof StandardTransportConnection) {
                return tableBuilder.standardTransportConnections().replace(oldName, (StandardTransportConnection) newObject, replaceReferences);
            }
            // Reached only if newObject is a SipRoutesRoute of a kind outside the five listed;
            // adding a route kind needs a new branch here as well as in SORTS and both
            // constructors.
            throw new PbUnreachableCodeError();
        }
        /**
         * Clears this route's name from every field that can point at a route; the set of fields
         * must stay the same as in replaceReferences, or a rename and a removal would leave
         * different dangling names.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Condition rules can name any object as operand A or B, in both plain and hysteresis
            // rulesets, so all four are cleared.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // Registrations themselves are routes, but they can also point at another route.
            tableBuilder.sipUserAgentRegistrations().removeSipRoutesRouteName(name);
            tableBuilder.sipLoadBalancingStacks().removeTargetsRouteName(name);
            tableBuilder.telephonyViaSipStacks().removeBaseRoutesSipRoutesRouteName(name);
            tableBuilder.msTeamsConnectivitys().removeCloudExplicitRouteName(name);
            tableBuilder.msTeamsConnectivitys().removeSbaExplicitRouteName(name);

        }
        /**
         * Rewrites every stored reference to oldName so that it names newName, covering the same
         * referrers in the same order as removeReferences.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Referrers store optional names, so both names are wrapped once and reused for every
            // referring table.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceSipRoutesRouteName(optOldName, optNewName);
            tableBuilder.sipLoadBalancingStacks().replaceTragetsRouteName(optOldName, optNewName);
            tableBuilder.telephonyViaSipStacks().replaceBaseRoutesSipRoutesRouteName(optOldName, optNewName);
            tableBuilder.msTeamsConnectivitys().replaceCloudExplicitRouteName(optOldName, optNewName);
            tableBuilder.msTeamsConnectivitys().replaceSbaExplicitRouteName(optOldName, optNewName);
        }
    }
}
