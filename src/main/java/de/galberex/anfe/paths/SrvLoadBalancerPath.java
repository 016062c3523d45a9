/*
 * Typed path to a SrvLoadBalancer used as a SIP route, together with the path that follows its SIP
 * transport name to a SipStack. SipTransportPathImpl fetches the load balancer through its parent
 * path and reads the transport name from its config. It then looks that name up in the object
 * table's SIP stacks, all against one configuration. Relocation moves the parent and rebuilds this
 * path on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SrvLoadBalancerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SipRoutesRoutePath<RE, BOE, PE, SrvLoadBalancer> {

    @SuppressWarnings("null")
    @Override
    public SrvLoadBalancerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    @SuppressWarnings("null")
    public SubSipStackPath<RE, BOE, SrvLoadBalancer> sipTransportPath();

    public static final class SipTransportPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipStackPathImpl<RE, BOE, SrvLoadBalancer> {

        public static final String QUALIFIER = SrvLoadBalancerOptions.Values.SIP_TRANSPORT_NAME.getAddress().toString();

        SipTransportPathImpl(SrvLoadBalancerPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SrvLoadBalancerPath<RE, BOE, ?> getParentPath() {
            // The unchecked cast rests on the constructor, whose parameter is typed as
            // SrvLoadBalancerPath.
            @SuppressWarnings("unchecked")
            final SrvLoadBalancerPath<RE, BOE, ?> parentPath = (SrvLoadBalancerPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
            // An empty name from getName is passed into the lookup as it is; there is no presence
            // check here.
            return this.getObjectTable(configuration).sipStacks().get(this.getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // Without a load balancer in this configuration there is no transport name to follow,
            // so empty is returned.
            @SuppressWarnings("null") final PbOptional<SrvLoadBalancer> parentObject = this.getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getSipTransportName();
            }
            return PbOptional.empty();
        }

        @SuppressWarnings("null")
        @Override
        public SipTransportPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Only the parent moves; the transport name is read again from the load balancer that
            // the new parent finds.
            final SrvLoadBalancerPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
            return new SipTransportPathImpl<>(newParentPath);
        }
    }

}
