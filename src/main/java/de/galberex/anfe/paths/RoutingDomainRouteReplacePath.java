package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * Path for a {@link TelrtRouteReplace}.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <BOE> Config-status object element type (top path of the current path chain).
 * @param <PE> Parent element type (result of the super path).
 */
public interface RoutingDomainRouteReplacePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPath<RE, BOE, PE, TelrtRouteReplace> {

    /**
     * Returns a replace path of the same kind rebased on another base object.
     */
    @Override
    RoutingDomainRouteReplacePath<RE, BOE, PE> relocate(
            final CsObjectRecordName baseObjectName,
            final ConfigStatusConfiguration configuration);

    /**
     * Path to the forwarding stack named by the replace part's accept forwarder domain name.
     */
    SubTelephonyForwardingStackPath<RE, BOE, TelrtRouteReplace> acceptForwarderDomainPath();

    /**
     * Standard implementation of the {@link SubTelephonyForwardingStackPath} interface.
     *
     * @param <RE> Result element type (= {@link TelephonyForwardingStack}).
     * @param <BOE> Config-status object element type.
     */
    final class AcceptForwarderDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyForwardingStackPathImpl<RE, BOE, TelrtRouteReplace> {

        /**
         * Qualifier taken from the address of the accept forwarder domain name value of the
         * replace part.
         */
        public static final String QUALIFIER = TelrtRouteReplace.Values.ACCEPT_FORWARDER_DOMAIN_NAME
                .getAddress().toString();

        // Constructors

        AcceptForwarderDomainPathImpl(
                final RoutingDomainRouteReplacePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        // ObjectChildPath

        @Override
        public RoutingDomainRouteReplacePath<RE, BOE, ?> getParentPath() {
            return (RoutingDomainRouteReplacePath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * The stack is looked up by name in the object table; an empty or unknown name gives
         * empty.
         */
        @Override
        public PbOptional<TelephonyForwardingStack> getElement(
                final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).telephonyForwardingStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        // SubObjectBasedChildPath

        @Override
        public PbOptional<CsObjectRecordName> getName(
                final ConfigStatusConfiguration configuration) {
            // The name is read from the parent replace part; an absent replace part gives no name.
            PbOptional<TelrtRouteReplace> parentObject = (PbOptional<TelrtRouteReplace>) getParentPath()
                    .getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getAcceptForwarderDomainName();
            }
            return PbOptional.empty();
        }

        // Path

        @Override
        public AcceptForwarderDomainPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // Only the parent chain is rebased; the stack name is read again from the relocated
            // replace part.
            RoutingDomainRouteReplacePath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new AcceptForwarderDomainPathImpl<>(newParentPath);
        }

    }

}
