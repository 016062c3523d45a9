/*
 * Describes how to reach a server authentication policy and, from it, the SIP authentication stack
 * it names. The stack child resolves the parent policy against a configuration, takes the stack
 * name from it and looks that name up in the object table; an absent policy gives an empty result.
 * Relocation moves the parent to another base object and rebuilds the child on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a SipDialogsServerAuthenticationPolicy; unlike the client variant it exposes only the
 * stack child.
 */
public interface SipDialogsServerAuthenticationPolicyPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends SubObjectBasedChildPath<RE, BOE, PE, SipDialogsServerAuthenticationPolicy> {
	
	@Override
	SipDialogsServerAuthenticationPolicyPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);
	
	SubSipAuthenticationStackPath<RE, BOE, SipDialogsServerAuthenticationPolicy> sipAuthenticationStackPath();
	
	/**
	 * Child step from a server policy to the authentication stack it names.
	 */
	static final class SipAuthenticationStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubSipAuthenticationStackPathImpl<RE, BOE, SipDialogsServerAuthenticationPolicy> {
		
		/**
		 * Address of the server policy's stack-name value, returned as this step's qualification.
		 */
		static public final String QUALIFIER =
			SipDialogsServerAuthenticationPolicy.Values.SIP_AUTHENTICATION_STACK_NAME.getAddress().toString();
		
		SipAuthenticationStackPathImpl(final SipDialogsServerAuthenticationPolicyPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public SipDialogsServerAuthenticationPolicyPath<RE, BOE, ?> getParentPath() {
			return (SipDialogsServerAuthenticationPolicyPath<RE, BOE, ?>)super.getParentPath();
		}
		
		@Override
		public PbOptional<SipAuthenticationStack> getElement(final ConfigStatusConfiguration configuration) {
			// The name from getName is used as the key into the configuration's stack table.
			return this.getObjectTable(configuration).sipAuthenticationStacks().get(this.getName(configuration));
		}
		
		@Override
		public String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			// The parent is resolved on every call, so the name always reflects the configuration
			// passed in.
			PbOptional<SipDialogsServerAuthenticationPolicy> parentObject = this.getParentPath().getElement(configuration);
			
			if (parentObject.isPresent()) {
				return parentObject.get().getSipAuthenticationStackName();
			}
			return PbOptional.empty();
		}
		
		@Override
		public SipDialogsServerAuthenticationPolicyPathImpl.SipAuthenticationStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			// The parent is relocated first; the new child keeps the same link to the stack-name
			// field.
			SipDialogsServerAuthenticationPolicyPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			
			return new SipDialogsServerAuthenticationPolicyPathImpl.SipAuthenticationStackPathImpl<RE, BOE>(newParentPath);
		}
	}
}
