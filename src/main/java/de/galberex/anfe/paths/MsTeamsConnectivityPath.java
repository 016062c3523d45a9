/*
 * Lets callers walk from an MsTeamsConnectivity object to the objects it refers to by name: two
 * TelephonyViaSipStack node references, plus a cloud and an SBA explicit route that can name
 * records in four different tables. The interface declares one typed accessor per reference. A
 * nested final class implements each one, and that class keeps only its parent path. When a field
 * class resolves its element, it asks the parent for the MsTeamsConnectivity, reads the reference
 * name from that object's config and looks the name up in one table. Relocation first moves the
 * parent and then builds a new field on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A path to an MsTeamsConnectivity object, with typed sub-paths to the objects it names by
 * reference. Each reference is offered in two shapes: a node path and, for each explicit route,
 * one path per object kind the route name can resolve to.
 */
public interface MsTeamsConnectivityPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, MsTeamsConnectivity> {
    /**
     * Overridden to narrow the return type, so a relocated path still offers the typed sub-path
     * accessors below; each field class's relocate depends on getting this type back.
     */
    @Override
    MsTeamsConnectivityPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * Resolves the object named by the parent's cloud SIP node name among the TelephonyViaSipStack
     * records.
     */
    SubTelephonyViaSipStackPath<RE, BOE, MsTeamsConnectivity> cloudSipNodePath();

    /**
     * Counterpart of cloudSipNodePath that reads the parent's SBA SIP node name and searches the
     * same TelephonyViaSipStack records, as SbaSipNodePathField below does.
     */
    SubTelephonyViaSipStackPath<RE, BOE, MsTeamsConnectivity> sbaSipNodePath();

    /**
     * Returns the route path matching the kind of object the cloud explicit route name actually
     * refers to in this configuration, or empty when none can be chosen.
     */
    PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, MsTeamsConnectivity, ?>> cloudExplicitRoutePath(ConfigStatusConfiguration configuration);

    /**
     * The four "cloudExplicitRouteAs" paths share one name and qualifier and differ only in which
     * object table they look it up in, so at most the tables holding that name yield an element.
     */
    SubSipRoutesPlainRoutePath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsSipRoutesPlainRoutePath();

    /**
     * Searches the SIP user agent registrations with the cloud explicit route name, the lookup
     * that CloudExplicitRouteAsSipUserAgentRegistrationPathImpl below performs.
     */
    SubSipUserAgentRegistrationPath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsSipUserAgentRegistrationPath();

    /**
     * Searches the standard transport connections with the cloud explicit route name, the lookup
     * that CloudExplicitRouteAsStandardTransportConnectionPathImpl below performs.
     */
    SubStandardTransportConnectionPath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsStandardTransportConnectionPath();

    /**
     * Searches the SIP load balancing stacks with the cloud explicit route name, the lookup that
     * CloudExplicitRouteAsSipLoadBalancingStackPathImpl below performs.
     */
    SubSipLoadBalancingStackPath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsSipLoadBalancingStackPath();

    /**
     * Same as the cloud variant, but driven by the SBA explicit route name.
     */
    PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, MsTeamsConnectivity, ?>> sbaExplicitRoutePath(ConfigStatusConfiguration configuration);

    /**
     * The SBA version of the plain route lookup; it reads getSbaExplicitRouteName instead of the
     * cloud name and has its own qualifier.
     */
    SubSipRoutesPlainRoutePath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsSipRoutesPlainRoutePath();

    /**
     * Searches the SIP user agent registrations with the SBA explicit route name.
     */
    SubSipUserAgentRegistrationPath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsSipUserAgentRegistrationPath();

    /**
     * Searches the standard transport connections with the SBA explicit route name.
     */
    SubStandardTransportConnectionPath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsStandardTransportConnectionPath();

    /**
     * Searches the SIP load balancing stacks with the SBA explicit route name.
     */
    SubSipLoadBalancingStackPath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsSipLoadBalancingStackPath();

    //------------------------------------------------------------------------------------------------------------------
    //region SUB PATH FIELDS
    //------------------------------------------------------------------------------------------------------------------
    final class CloudSipNodePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyViaSipStackPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * Qualifier is the address of the configuration option holding the reference, so path
         * qualifications line up with option addresses.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.CLOUD_TELSIP_STACK_NAME
                .getAddress().toString();

        /**
         * Package-private: instances are created only from within this package, always with an
         * MsTeamsConnectivity parent.
         */
        CloudSipNodePathField(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The superclass stores the parent, and getParentPath, getName and relocate all read
            // it back from there, so the field holds no reference name of its own.
            super(parentPath);
        }

        /**
         * The cast holds because the only constructor takes an MsTeamsConnectivityPath as parent.
         */
        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // Narrowing the type here lets getName call getElement and receive an
            // MsTeamsConnectivity, and lets relocate receive an MsTeamsConnectivityPath, with no
            // further casts.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Lookup uses the name resolved at call time, so the result follows later changes to the
         * parent's configuration; an empty name yields an empty element.
         */
        @Override
        public PbOptional<TelephonyViaSipStack> getElement(final ConfigStatusConfiguration configuration) {
            // getName is evaluated first and resolves the parent element itself, so each call
            // walks the parent chain again and nothing is cached; for example, if the parent names
            // stack X, the lookup uses X as the key in the telephonyViaSipStacks table.
            return getObjectTable(configuration).telephonyViaSipStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // The value is a class constant, so the qualification never depends on the
            // configuration or on which parent this field hangs from.
            return QUALIFIER;
        }

        /**
         * Empty when the parent object is absent, so a missing parent never causes a lookup by a
         * stale name.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // The parent is resolved against the same configuration that getElement passes on, so
            // the name and the later table lookup come from one configuration.
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The getter's optional is returned unchanged, so once the parent exists, whether
                // a name is present depends only on that getter.
                return parentObject.get().getConfig().getCloudSipNodeName();
            } else {
                // An absent parent gives an empty name instead of a name read from some other
                // object.
                return PbOptional.empty();
            }
        }

        /**
         * Relocation moves the parent to the new base object and rebuilds this field on it; the
         * referenced name is then read from the relocated parent, not carried over.
         */
        @Override
        public CloudSipNodePathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                       final ConfigStatusConfiguration configuration) {
            // The parent is relocated first, with the same base object name and configuration,
            // because the field has no other state to move.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // A new field is returned instead of changing this one, so the old instance still
            // refers to the old parent.
            return new CloudSipNodePathField<>(newParentPath);
        }

    }

    /**
     * Same as the cloud node field but reads the SBA SIP node name and uses the SBA qualifier.
     */
    final class SbaSipNodePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyViaSipStackPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This is the option address of the SBA stack name, which differs from the cloud
         * QUALIFIER, so the two node fields can be told apart by qualification even though they
         * search the same table.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.SBA_TELSIP_STACK_NAME
                .getAddress().toString();

        SbaSipNodePathField(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // As in the cloud field, the parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds for the same reason as in CloudSipNodePathField: the only constructor
            // accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyViaSipStack> getElement(final ConfigStatusConfiguration configuration) {
            // The table is the same one the cloud node field uses; only the name source differs,
            // so both fields return the same record when both options name it.
            return getObjectTable(configuration).telephonyViaSipStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the SBA stack option address in place of the cloud one.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // The parent is resolved against the configuration passed in, so a missing parent in
            // that configuration ends the lookup here.
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the SBA node name, which is the only line in getName that differs from
                // CloudSipNodePathField.
                return parentObject.get().getConfig().getSbaSipNodeName();
            } else {
                // With no parent object there is no name to read, so the result is empty.
                return PbOptional.empty();
            }
        }

        @Override
        public SbaSipNodePathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                     final ConfigStatusConfiguration configuration) {
            // The parent moves to the new base object first; the field is then rebuilt on the
            // moved parent and reads its name from there.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // Returns a fresh field instead of changing this one, as the other relocate methods
            // do.
            return new SbaSipNodePathField<>(newParentPath);
        }
    }

    /**
     * The cloud explicit route seen as a plain SIP route; empty when the name resolves to no
     * record in that table.
     */
    final class CloudExplicitRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRoutesPlainRoutePathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * All four cloud explicit route classes use this same option address, so they are told
         * apart by class, not by qualification.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.CLOUD_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        CloudExplicitRouteAsSipRoutesPlainRoutePathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps; the explicit route name is read from
            // the parent on every call.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipRoutesPlainRoute> getElement(final ConfigStatusConfiguration configuration) {
            // Only the plain route table is searched, so a name that is stored in one of the other
            // three tables is found through a sibling class, not through this one.
            return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // All four cloud explicit route classes return the same string here, so code that
            // needs to know the object kind must check the class or the element type, not the
            // qualification.
            return QUALIFIER;
        }

        /**
         * Same name source as the other cloud explicit route classes; only the table differs.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // This is the same getter that the other three cloud explicit route classes call,
                // so all four look up one name at any moment.
                return parentObject.get().getConfig().getCloudExplicitRouteName();
            } else {
                // An absent parent gives an empty name, so every cloud explicit route field then
                // sees the same empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public CloudExplicitRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent is relocated with the same arguments, and the route name is read from it
            // on the next lookup.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // Rebuilding the field keeps the plain-route view; relocating does not switch the path
            // to another table.
            return new CloudExplicitRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
        }

    }

    /**
     * The cloud explicit route seen as a SIP user agent registration.
     */
    final class CloudExplicitRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipUserAgentRegistrationPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This value equals the plain route class's QUALIFIER because both take the address of
         * CLOUD_EXPLICIT_ROUTE_NAME.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.CLOUD_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        CloudExplicitRouteAsSipUserAgentRegistrationPathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipUserAgentRegistration> getElement(final ConfigStatusConfiguration configuration) {
            // Only the SIP user agent registration table is searched, with the cloud explicit
            // route name.
            return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the shared cloud explicit route address, which matches the other three cloud
            // classes.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the cloud explicit route name, the same source the plain route class uses.
                return parentObject.get().getConfig().getCloudExplicitRouteName();
            } else {
                // An absent parent in the given configuration gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public CloudExplicitRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent moves first, so the next lookup reads the route name of the new base
            // object.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the registration view on the moved parent.
            return new CloudExplicitRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
        }

    }

    /**
     * The cloud explicit route seen as a standard transport connection.
     */
    final class CloudExplicitRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStandardTransportConnectionPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This value equals the other cloud explicit route qualifiers because it is built from the
         * same option address.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.CLOUD_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        CloudExplicitRouteAsStandardTransportConnectionPathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StandardTransportConnection> getElement(final ConfigStatusConfiguration configuration) {
            // Only the standard transport connection table is searched, with the cloud explicit
            // route name.
            return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the shared cloud explicit route address.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the cloud explicit route name, like its three sibling classes.
                return parentObject.get().getConfig().getCloudExplicitRouteName();
            } else {
                // An absent parent gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public CloudExplicitRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent moves first, then the field is rebuilt on it.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the transport connection view on the moved parent.
            return new CloudExplicitRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
        }

    }

    /**
     * The cloud explicit route seen as a SIP load balancing stack.
     */
    final class CloudExplicitRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipLoadBalancingStackPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This value equals the other cloud explicit route qualifiers because it is built from the
         * same option address.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.CLOUD_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        CloudExplicitRouteAsSipLoadBalancingStackPathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipLoadBalancingStack> getElement(final ConfigStatusConfiguration configuration) {
            // Only the SIP load balancing stack table is searched, with the cloud explicit route
            // name.
            return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the shared cloud explicit route address.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the cloud explicit route name, like its three sibling classes.
                return parentObject.get().getConfig().getCloudExplicitRouteName();
            } else {
                // An absent parent gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public CloudExplicitRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent moves first, then the field is rebuilt on it.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the load balancing stack view on the moved parent.
            return new CloudExplicitRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
        }

    }

    /**
     * The SBA explicit route seen as a plain SIP route; mirrors the cloud variant with the SBA
     * name and qualifier.
     */
    final class SbaExplicitRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRoutesPlainRoutePathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * Shared by all four SBA explicit route classes, as with the cloud qualifier.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.SBA_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        SbaExplicitRouteAsSipRoutesPlainRoutePathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps; the SBA route name is read from it on
            // each lookup.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipRoutesPlainRoute> getElement(final ConfigStatusConfiguration configuration) {
            // Only the plain route table is searched, this time with the SBA explicit route name.
            return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // All four SBA explicit route classes return this same string, so they are told apart
            // by class.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the SBA explicit route name, which is the only change from the cloud plain
                // route class.
                return parentObject.get().getConfig().getSbaExplicitRouteName();
            } else {
                // An absent parent gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public SbaExplicitRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                               final ConfigStatusConfiguration configuration) {
            // The parent moves first, so the SBA route name of the new base object is used
            // afterwards.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the plain route view on the moved parent.
            return new SbaExplicitRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
        }

    }

    /**
     * The SBA explicit route seen as a SIP user agent registration.
     */
    final class SbaExplicitRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipUserAgentRegistrationPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This value equals the other SBA explicit route qualifiers because it is built from the
         * same option address.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.SBA_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        SbaExplicitRouteAsSipUserAgentRegistrationPathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipUserAgentRegistration> getElement(final ConfigStatusConfiguration configuration) {
            // Only the SIP user agent registration table is searched, with the SBA explicit route
            // name.
            return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the shared SBA explicit route address.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the SBA explicit route name, like its three sibling classes.
                return parentObject.get().getConfig().getSbaExplicitRouteName();
            } else {
                // An absent parent gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public SbaExplicitRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent moves first, then the field is rebuilt on it.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the registration view on the moved parent.
            return new SbaExplicitRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
        }

    }

    /**
     * The SBA explicit route seen as a standard transport connection.
     */
    final class SbaExplicitRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStandardTransportConnectionPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This value equals the other SBA explicit route qualifiers because it is built from the
         * same option address.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.SBA_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        SbaExplicitRouteAsStandardTransportConnectionPathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StandardTransportConnection> getElement(final ConfigStatusConfiguration configuration) {
            // Only the standard transport connection table is searched, with the SBA explicit
            // route name.
            return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the shared SBA explicit route address.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the SBA explicit route name, like its three sibling classes.
                return parentObject.get().getConfig().getSbaExplicitRouteName();
            } else {
                // An absent parent gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public SbaExplicitRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent moves first, then the field is rebuilt on it.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the transport connection view on the moved parent.
            return new SbaExplicitRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
        }

    }

    /**
     * The SBA explicit route seen as a SIP load balancing stack.
     */
    final class SbaExplicitRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipLoadBalancingStackPathImpl<RE, BOE, MsTeamsConnectivity> {

        /**
         * This value equals the other SBA explicit route qualifiers because it is built from the
         * same option address.
         */
        public static final String QUALIFIER = MsTeamsConnectivityOptions.Values.SBA_EXPLICIT_ROUTE_NAME
                .getAddress().toString();

        SbaExplicitRouteAsSipLoadBalancingStackPathImpl(final MsTeamsConnectivityPath<RE, BOE, ?> parentPath) {
            // The parent is the only state this field keeps.
            super(parentPath);
        }

        @Override
        public MsTeamsConnectivityPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts an MsTeamsConnectivityPath.
            return (MsTeamsConnectivityPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipLoadBalancingStack> getElement(final ConfigStatusConfiguration configuration) {
            // Only the SIP load balancing stack table is searched, with the SBA explicit route
            // name.
            return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // Returns the shared SBA explicit route address.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MsTeamsConnectivity> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the SBA explicit route name, like its three sibling classes.
                return parentObject.get().getConfig().getSbaExplicitRouteName();
            } else {
                // An absent parent gives an empty name.
                return PbOptional.empty();
            }
        }

        @Override
        public SbaExplicitRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The parent moves first, then the field is rebuilt on it.
            final MsTeamsConnectivityPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            // The new instance keeps the load balancing stack view on the moved parent.
            return new SbaExplicitRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
        }

    }

    //endregion SUB PATH FIELDS
}
