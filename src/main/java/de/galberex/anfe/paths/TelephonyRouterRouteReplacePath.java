/*
 * Continues a path from a route's replace part to the forwarding stack that the replace part
 * names. The nested step reads the name from the parent's resolved element, then looks the stack
 * up in the configuration's object table, and returns empty names when the replace part is absent.
 * relocate moves the parent and builds a fresh step on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

public interface TelephonyRouterRouteReplacePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPath<RE, BOE, PE, TelrtRouteReplace> {

	@Override
	public TelephonyRouterRouteReplacePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * Returns the path without checking that the named forwarding stack exists in any
	 * configuration.
	 */
	public SubTelephonyForwardingStackPath<RE, BOE , TelrtRouteReplace> acceptForwarderDomainPath();

	static final class AcceptForwarderDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
	    extends SubTelephonyForwardingStackPathImpl<RE, BOE, TelrtRouteReplace> {

		/**
		 * Address of the accept-forwarder-domain name value, since the stack is reached through a
		 * name rather than by nesting.
		 */
		public static final String QUALIFIER = TelrtRouteReplace.Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress().toString();

		AcceptForwarderDomainPathImpl(TelephonyRouterRouteReplacePath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterRouteReplacePath<RE, BOE, ?> getParentPath() {
			// The constructor only accepts a replace path as parent, so the stored parent is
			// narrowed back to that type.
			@SuppressWarnings("unchecked")
			TelephonyRouterRouteReplacePath<RE, BOE, ?> parentPath = (TelephonyRouterRouteReplacePath<RE, BOE, ?>)super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<TelephonyForwardingStack> getElement(ConfigStatusConfiguration configuration) {
			// Resolves the name through getName, then looks it up in the forwarding-stack table of
			// the configuration's object table.
			return getObjectTable(configuration).telephonyForwardingStacks().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			// An absent replace part gives an empty name instead of failing.
			PbOptional<TelrtRouteReplace> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getAcceptForwarderDomainName();
			}
			return PbOptional.empty();
		}

		@Override
		public AcceptForwarderDomainPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyRouterRouteReplacePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new AcceptForwarderDomainPathImpl<>(newParentPath);
		}

	}

}
