/*
 * Defines the path from a RequestRouter record to its sub-elements: its condition, the SIP stack
 * of each side, and each side's indexed routes. Each nested implementation resolves its target
 * against a ConfigStatusConfiguration on demand. It first resolves the parent RequestRouter path
 * and then reads a name or a list from that router's config. If the router is absent, the result
 * is an empty optional rather than an error. Condition and stack references are looked up by name
 * in the object table, while routes are read straight from the side options list. Relocation
 * rebuilds each path on top of a relocated parent, so the same sub-property is addressed under
 * another object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.xzwo.sippx.SippxSideRoute;

/**
 * Object path to a {@link RequestRouter} element.
 */

public interface RequestRouterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, RequestRouter> {

    /**
     * Narrowed so that sub-paths can relocate their parent and still get a RequestRouterPath back.
     */
    @Override
    RequestRouterPath<RE, BOE, PE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration);

    /**
     * Returns the path to the "CsCondition" sub property of this element.
     * <p>
     * Qualification is:
     * <pre>
     * {@link RequestRouterOptions.Values#CS_CONDITION_NAME}
     * </pre>
     */
    SubConditionPath<RE, BOE, RequestRouter> csConditionPath();

    /**
     * Returns the path to element within the "PrimarySideOptions" embedded property
     * of this "RequestRouter" element.
     * <p>
     * Qualification is:
     * <pre>
     * {@link RequestRouterOptions.Stores#PRIMARY_SIDE_OPTIONS}_{@link SippxSideOptions.Values#SIPST_STACK_NAME}
     * </pre>
     */
    SubSipStackPath<RE, BOE, RequestRouter> primarySideSipStackPath();

    /**
     * Returns the path to element within the "PrimarySideOptions.Routes" property
     * settings of this element.
     * <p>
     * Qualification is:
     * <pre>
     * {@link SippxSideOptions.Stores#ROUTES}(index)
     * </pre>
     */
    RequestRouterSideRoutePath<RE, BOE, RequestRouter> primarySideRoutePath(int routeIndex);

    /**
     * Returns the number of routes the PrimarySide has defined.
     */
    int primarySideRoutePathCount(ConfigStatusConfiguration configuration);

    /**
     * Returns the path to element within the "SecondarySideOptions" embedded property
     * of this "RequestRouter" element.
     * <p>
     * Qualification is:
     * <pre>
     * {@link RequestRouterOptions.Stores#SECONDARY_SIDE_OPTIONS}_{@link SippxSideOptions.Values#SIPST_STACK_NAME}
     * </pre>
     */
    SubSipStackPath<RE, BOE, RequestRouter> secondarySideSipStackPath();

    /**
     * Returns the path to element within the "SecondarySideOptions.Routes" property
     * settings of this element.
     * <p>
     * Qualification is:
     * <pre>
     * {@link SippxSideOptions.Stores#ROUTES}(index)
     * </pre>
     */
    RequestRouterSideRoutePath<RE, BOE, RequestRouter> secondarySideRoutePath(int routeIndex);

    /**
     * Returns the number of routes the SecondarySide has defined.
     */
    int secondarySideRoutePathCount(ConfigStatusConfiguration configuration);

    /**
     * Path to the condition that a router refers to by name.
     */
    public static final class CsConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, RequestRouter> {

        //
        // static members
        //
        public static final String QUALIFIER = RequestRouterOptions.Values.CS_CONDITION_NAME.getAddress().toString();

        //
        // constructor
        //
        CsConditionPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        //
        // method implementations
        //
        @Override
        public RequestRouterPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the constructor only accepts a RequestRouterPath parent.
            return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            // The name optional is handed to the condition table unchanged, including the empty
            // one produced when the router is missing.
            return getObjectTable(configuration)
                    .conditions()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // The router is resolved afresh on each call, so a name changed in the configuration
            // is seen on the next lookup.
            PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent())
                return parentObject.get().getConfig().getCsConditionName();
            else
                return PbOptional.empty();
        }

        @Override
        public CsConditionPathImpl<RE, BOE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration) {
            // This path holds no name of its own, so relocation is delegated entirely to the
            // parent.
            RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(objectName, configuration);
            return new CsConditionPathImpl<RE, BOE>(newParentPath);
        }

    }

    /**
     * Path to the SIP stack named in the router's primary side options.
     */
    public static final class PrimarySideSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipStackPathImpl<RE, BOE, RequestRouter> {

        //
        // static members
        //
        public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
                + SippxSideOptions.Values.SIPST_STACK_NAME.toString();

        //
        // constructor
        //
        PrimarySideSipStackPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        //
        // method implementations
        //
        @Override
        public RequestRouterPath<RE, BOE, ?> getParentPath() {
            return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
            // Same lookup pattern as the condition path, but the name is resolved against the SIP
            // stack table.
            return getObjectTable(configuration)
                    .sipStacks()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
            // An absent router yields an empty name, which then makes the stack lookup empty as
            // well.
            if (parentObject.isPresent())
                return parentObject.get().getConfig().getPrimarySideOptions().getSipstStackName();
            else
                return PbOptional.empty();
        }

        @Override
        public PrimarySideSipStackPathImpl<RE, BOE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration) {
            RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(objectName, configuration);
            return new PrimarySideSipStackPathImpl<RE, BOE>(newParentPath);
        }

    }

    /**
     * Path to one entry of the primary side's route list, selected by position.
     */
    public static final class PrimarySideRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends RequestRouterSideRoutePathImpl<RE, BOE, RequestRouter> {

        //
        // static members
        //
        public static final String QUALIFIER = SippxSideOptions.Stores.ROUTES.getAddress().toString();

        //
        // members
        //
        private final int index;

        //
        // constructor
        //
        PrimarySideRoutePathImpl(RequestRouterPath<RE, BOE, ?> parentPath, int index) {
            super(parentPath);
            // Negative indexes are rejected at construction. The upper bound cannot be checked
            // here because the route count depends on the configuration passed later.
            PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
            this.index = index;
        }

        //
        // method implementations
        //
        @Override
        public RequestRouterPath<RE, BOE, ?> getParentPath() {
            return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SippxSideRoute> getElement(ConfigStatusConfiguration configuration) {
            PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
            // An out-of-range index gives an empty result instead of an exception. With two
            // routes, index 1 returns the second route and index 2 returns empty.
            if (parentObject.isPresent() && index < parentObject.get().getConfig().getPrimarySideOptions().getRoutes().size())
                return PbOptional.of(parentObject.get().getConfig().getPrimarySideOptions().getRoutes().get(index));
            else
                return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            // For index 3 this yields the qualifier followed by "(3)".
            return QUALIFIER + "(" + index + ")";
        }

        @Override
        public PrimarySideRoutePathImpl<RE, BOE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration) {
            RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(objectName, configuration);
            // The index carries over unchanged, so the relocated path selects the same position
            // under the new router.
            return new PrimarySideRoutePathImpl<RE, BOE>(newParentPath, index);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixing in the class hash helps keep primary and secondary route paths with the same
            // parent and index from hashing alike.
            result = prime * result + getClass().hashCode();
            result = prime * result + parentPath.hashCode();
            result = prime * result + index;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            PrimarySideRoutePathImpl<?, ?> other = (PrimarySideRoutePathImpl<?, ?>) obj;
            // Two route paths are equal only when they have the same concrete class, equal parent
            // paths and the same index.
            if (!parentPath.equals(other.parentPath)) return false;
            if (index != other.index) return false;
            return true;
        }

    }

    /**
     * Path to the SIP stack named in the router's secondary side options.
     */
    public static final class SecondarySideSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipStackPathImpl<RE, BOE, RequestRouter> {

        //
        // static members
        //
        public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
                + SippxSideOptions.Values.SIPST_STACK_NAME.toString();

        //
        // constructor
        //
        SecondarySideSipStackPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        //
        // method implementations
        //
        @Override
        public RequestRouterPath<RE, BOE, ?> getParentPath() {
            return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
            // The name comes from the secondary side options and is then looked up in the SIP
            // stack table.
            return getObjectTable(configuration)
                    .sipStacks()
                    .get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
            // Reads the secondary side's stack name; an absent router gives an empty optional.
            if (parentObject.isPresent())
                return parentObject.get().getConfig().getSecondarySideOptions().getSipstStackName();
            else
                return PbOptional.empty();
        }

        @Override
        public SecondarySideSipStackPathImpl<RE, BOE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration) {
            RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(objectName, configuration);
            return new SecondarySideSipStackPathImpl<RE, BOE>(newParentPath);
        }

    }

    /**
     * Path to one entry of the secondary side's route list, selected by position.
     */
    public static final class SecondarySideRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends RequestRouterSideRoutePathImpl<RE, BOE, RequestRouter> {

        //
        // static members
        //
        public static final String QUALIFIER = SippxSideOptions.Stores.ROUTES.getAddress().toString();

        //
        // members
        //
        private final int index;

        //
        // constructor
        //
        SecondarySideRoutePathImpl(RequestRouterPath<RE, BOE, ?> parentPath, int index) {
            super(parentPath);
            // Only the lower bound is enforced; a too-large index simply resolves to empty later.
            PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
            this.index = index;
        }

        //
        // method implementations
        //
        @Override
        public RequestRouterPath<RE, BOE, ?> getParentPath() {
            return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SippxSideRoute> getElement(ConfigStatusConfiguration configuration) {
            PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
            // The same bounds guard as the primary route path, applied to the secondary side's
            // route list.
            if (parentObject.isPresent() && index < parentObject.get().getConfig().getSecondarySideOptions().getRoutes().size())
                return PbOptional.of(parentObject.get().getConfig().getSecondarySideOptions().getRoutes().get(index));
            else
                return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            // The index is appended in parentheses, exactly as on the primary side.
            return QUALIFIER + "(" + index + ")";
        }

        @Override
        public SecondarySideRoutePathImpl<RE, BOE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration) {
            RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(objectName, configuration);
            // The relocated parent keeps this path on the secondary side with the same index.
            return new SecondarySideRoutePathImpl<RE, BOE>(newParentPath, index);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The class hash sets this apart from a primary route path with an equal parent and
            // index.
            result = prime * result + getClass().hashCode();
            result = prime * result + parentPath.hashCode();
            result = prime * result + index;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            SecondarySideRoutePathImpl<?, ?> other = (SecondarySideRoutePathImpl<?, ?>) obj;
            // The class check above already rules out equality with the primary route path.
            if (!parentPath.equals(other.parentPath)) return false;
            if (index != other.index) return false;
            return true;
        }

    }

}
