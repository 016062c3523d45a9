/*
 * Declares the path to a TelephonyViaSipStack object and the child paths that lead from that stack
 * to the objects and values it refers to. Each nested implementation keeps its parent stack path.
 * To resolve, it first asks that parent for the stack element and then reads one field from the
 * stack's config. For a name reference it then looks the name up in a table obtained from
 * getObjectTable. When the stack is absent, getName and the inline lookups return empty instead of
 * throwing. Relocation moves the parent to a new base object name and wraps it in a new child of
 * the same kind, so the qualification stays fixed while the resolved stack changes.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A {@code ObjectPath} pointing to a {@link TelephonyViaSipStack object}.
 */
public interface TelephonyViaSipStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, TelephonyViaSipStack> {

    /**
     * Narrows the return type so that a relocated stack path still offers the child accessors
     * declared below.
     */
    @Override
    TelephonyViaSipStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    SubSipUserAgentStackPath<RE, BOE, TelephonyViaSipStack> baseSipUserAgentStackPath();

    SubConditionPath<RE, BOE, TelephonyViaSipStack> baseUpCsConditionPath();

    /**
     * The index must be zero or more, because BaseRoutePathImpl rejects negative values when it is
     * constructed. An index at or past the end of the route list resolves to empty instead of
     * failing.
     */
    TelephonyViaSipRoutePath<RE, BOE, TelephonyViaSipStack> baseRoutePath(int index);

    SubTelephonyRewriteDomainPath<RE, BOE, TelephonyViaSipStack> incomingRewriteDomainPath();

    SubTelephonyRewriteDomainPath<RE, BOE, TelephonyViaSipStack> outgoingRewriteDomainPath();

    SubTelephonyRewriteDomainPath<RE, BOE, TelephonyViaSipStack> elinRewriteDomainPath();

    /**
     * Unlike the path accessors, this takes a configuration, so the count can come from resolved
     * data instead of from the path alone.
     */
    int baseRoutePathCount(ConfigStatusConfiguration configuration);

    TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, TelephonyViaSipStack> registrarOptionsPath();

    /**
     * Follows the stack's base SIP user agent stack name. getName reads that name from the parent
     * stack's config, and getElement hands the possibly empty name to the sipUserAgentStacks
     * table's get.
     */
    final class BaseSipUserAgentStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipUserAgentStackPathImpl<RE, BOE, TelephonyViaSipStack> {

        /**
         * Built once from the option's address. It carries no index, so every instance reports the
         * same qualification.
         */
        public static final String QUALIFIER = TelephonyViaSipOptions.Values.BASE_SIP_USER_AGENT_STACK_NAME
                .getAddress().toString();

        /**
         * Package-private, so only code in this package can attach this child to a stack path.
         */
        BaseSipUserAgentStackPathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public final TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts a TelephonyViaSipStackPath and
            // passes it to super as the parent.
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipUserAgentStack> getElement(ConfigStatusConfiguration configuration) {
            // Resolves in two steps: getName resolves the parent stack, and the resulting name is
            // then looked up in the object table for the same configuration.
            return getObjectTable(configuration).sipUserAgentStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            // If the stack is absent, there is no config to read a name from, so the result is
            // empty.
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getBaseSipUserAgentStackName();
            }
            return PbOptional.empty();
        }

        @Override
        public BaseSipUserAgentStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                               ConfigStatusConfiguration configuration) {
            // Only the parent is relocated, and this child is rebuilt around it. The referenced
            // name is read again from whichever stack the new parent resolves to.
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new BaseSipUserAgentStackPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the stack's base up CS condition name. It works the same way as the SIP user agent
     * stack child but looks the name up in the conditions table.
     */
    final class BaseUpCsConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, TelephonyViaSipStack> {

        public static final String QUALIFIER = TelephonyViaSipOptions.Values.BASE_UP_CS_CONDITION_NAME.getAddress()
                .toString();

        BaseUpCsConditionPathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            // An absent stack and an unset condition name both reach the table as an empty name.
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getBaseUpCsConditionName();
            }
            return PbOptional.empty();
        }

        @Override
        public BaseUpCsConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                           ConfigStatusConfiguration configuration) {
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new BaseUpCsConditionPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the incoming rewrite domain name, which is stored under the config's map address
     * section instead of at the top level of the config.
     */
    final class IncomingTelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyRewriteDomainPathImpl<RE, BOE, TelephonyViaSipStack> {

        public static final String QUALIFIER = TelephonyViaSipMapAddress.Values.REWRITE_TABLE_INCOMING_NAME.getAddress()
                .toString();

        IncomingTelephonyRewriteDomainPathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
            // All three rewrite domain children share the telephonyRewriteDomains table. They
            // differ only in which name they read and in their qualifier.
            return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads through getMap().getAddress(), so this assumes both of those return a
                // value whenever the stack is present.
                return parentObject.get().getConfig().getMap().getAddress().getIncomingRewriteDomainName();
            }
            return PbOptional.empty();
        }

        @Override
        public IncomingTelephonyRewriteDomainPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                        ConfigStatusConfiguration configuration) {
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new IncomingTelephonyRewriteDomainPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the outgoing rewrite domain name, which is read from the same map address section as
     * the incoming one.
     */
    final class OutgoingTelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyRewriteDomainPathImpl<RE, BOE, TelephonyViaSipStack> {

        public static final String QUALIFIER = TelephonyViaSipMapAddress.Values.REWRITE_TABLE_OUTGOING_NAME.getAddress()
                .toString();

        OutgoingTelephonyRewriteDomainPathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the outgoing name, so this child and the incoming one can resolve to
                // different domains in the same table.
                return parentObject.get().getConfig().getMap().getAddress().getOutgoingRewriteDomainName();
            }
            return PbOptional.empty();
        }

        @Override
        public OutgoingTelephonyRewriteDomainPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                        ConfigStatusConfiguration configuration) {
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new OutgoingTelephonyRewriteDomainPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the ELIN rewrite domain, whose name is read through
     * getElinSipgeoIncomingRewriteDomainName under the map address section.
     */
    final class ElinTelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyRewriteDomainPathImpl<RE, BOE, TelephonyViaSipStack> {

        public static final String QUALIFIER = TelephonyViaSipMapAddress.Values.REWRITE_TABLE_ELIN_NAME.getAddress()
                .toString();

        ElinTelephonyRewriteDomainPathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getMap().getAddress().getElinSipgeoIncomingRewriteDomainName();
            }
            return PbOptional.empty();
        }

        @Override
        public ElinTelephonyRewriteDomainPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                    ConfigStatusConfiguration configuration) {
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new ElinTelephonyRewriteDomainPathImpl<>(newParentPath);
        }
    }

    /**
     * Points at one entry of the stack's base route list. Routes are held inline in the config, so
     * the element is taken straight from the list instead of being looked up by name.
     */
    final class BaseRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends TelephonyViaSipRoutePathImpl<RE, BOE, TelephonyViaSipStack> {

        public static final String QUALIFIER = TelephonyViaSipOptions.Stores.BASE_ROUTES.getAddress().toString();

        /**
         * Position in the base route list. It is fixed at construction and kept across relocation.
         */
        private final int index;

        BaseRoutePathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath, final int index) {
            super(parentPath);
            // Rejects a negative index up front, so getElement only needs to check the upper
            // bound.
            PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
            this.index = index;
        }

        @Override
        public TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyViaSipRoute> getElement(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            // The size check turns an out-of-range index into empty. For example, with three
            // routes, index 2 gives the third route and index 3 gives empty.
            if (parentObject.isPresent() && index < parentObject.get().getConfig().getBaseRoutes().size()) {
                return PbOptional.of(parentObject.get().getConfig().getBaseRoutes().get(index));
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            // Adds the index to the shared qualifier. For example, index 2 produces QUALIFIER
            // followed by "(2)", which keeps sibling route paths distinct.
            return QUALIFIER + '(' + index + ')';
        }

        @Override
        public BaseRoutePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                   ConfigStatusConfiguration configuration) {
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // Keeps the same index under the new parent. If the relocated stack has fewer routes,
            // the path resolves to empty.
            return new BaseRoutePathImpl<>(newParentPath, index);
        }

        /**
         * Defines equality by class, parent and index, so two paths to the same route under equal
         * parents are interchangeable as keys.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixing in the class hash separates this path from other child kinds that might share
            // the same parent.
            result = prime * result + getClass().hashCode();
            result = prime * result + parentPath.hashCode();
            result = prime * result + index;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            BaseRoutePathImpl<?, ?> other = (BaseRoutePathImpl<?, ?>) obj;
            // Equality depends on the parent path's own equals, so two instances built on parents
            // that do not compare equal never match.
            if (!parentPath.equals(other.parentPath)) {
                return false;
            }
            if (index != other.index) {
                return false;
            }
            return true;
        }
    }

    /**
     * Points at the registrar options held inside the stack's config. There is no table lookup and
     * no name, so getElement reads the options directly.
     */
    final class RegistrarOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends TelephonyViaSipUsingRegistrarServicesOptionsPathImpl<RE, BOE, TelephonyViaSipStack> {

        public static final String QUALIFIER = TelephonyViaSipOptions.Stores.REGISTRAR_OPTIONS.getAddress()
                .toString();

        RegistrarOptionsPathImpl(final TelephonyViaSipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public TelephonyViaSipStackPath<RE, BOE, ?> getParentPath() {
            return (TelephonyViaSipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyViaSipRegistrarOptions> getElement(ConfigStatusConfiguration configuration) {
            PbOptional<TelephonyViaSipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // getRegistrarOptions already returns a PbOptional, so a stack without registrar
                // options resolves to empty, just like an absent stack.
                return parentObject.get().getConfig().getRegistrarOptions();
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public RegistrarOptionsPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                          ConfigStatusConfiguration configuration) {
            TelephonyViaSipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new RegistrarOptionsPathImpl<>(newParentPath);
        }
    }
}
