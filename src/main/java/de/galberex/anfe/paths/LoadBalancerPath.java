/*
 * Describes a path to a load balancer and a nested sub-path that follows the load balancer's SIP
 * load balancing stack name. The sub-path reads the parent load balancer through its parent path,
 * takes the stack name from its config, and looks it up among the SIP load balancing stacks of the
 * object table. Relocation relocates the parent path first.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.load_balancer.LoadBalancerOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@linkplain Path Path expression} representing a {@link LoadBalancer}.
 *
 * @see LoadBalancerPathImpl
 */
public interface LoadBalancerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends ObjectChildPath<RE, BOE, PE, LoadBalancer> {

	@Override
	LoadBalancerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);

	SubSipLoadBalancingStackPath<RE, BOE, LoadBalancer> sipLoadBalancingStackPath();

	final class SipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubSipLoadBalancingStackPathImpl<RE, BOE, LoadBalancer> {

		/**
		 * Uses the backend stack name option address from the network mapping options as the base
		 * of the qualification.
		 */
		public static final String QUALIFIER = NetworkMappingOptions.Values.BACKEND_STACK_NAME
			.getAddress().toString();

		SipLoadBalancingStackPathImpl(LoadBalancerPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public LoadBalancerPath<RE, BOE, ?> getParentPath() {
			// Narrows the parent to the LoadBalancerPath passed to the constructor, so getName can
			// read a LoadBalancer.
			return (LoadBalancerPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipLoadBalancingStacks()
				.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// Appends the stack sort in parentheses, giving the form qualifier(sort). The
			// QUALIFIER constant itself stays bare.
			return QUALIFIER + '(' + SipLoadBalancingStack.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<LoadBalancer> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// The config getter already yields an optional name. A missing load balancer gives
				// an empty one.
				return parentObject.get().getConfig().getSipLoadBalancingStackName();
			}
			return PbOptional.empty();
		}

		@Override
		public SipLoadBalancingStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			LoadBalancerPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new SipLoadBalancingStackPathImpl<>(newParentPath);
		}

	}

}
