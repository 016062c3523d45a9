/*
 * Describes how to reach a client authentication policy inside a configuration and, from it, the
 * SIP authentication stack it names and the user reference it stores. Each child path keeps its
 * parent policy path and resolves lazily: it first resolves the parent policy against a
 * ConfigStatusConfiguration, then reads a field of it. A missing parent yields an empty result
 * instead of failing. Relocating a child relocates its parent to another base object and rebuilds
 * the child on top, so the chain of steps survives a move to another base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usr.UsrReference;

/**
 * Path to a SipDialogsClientAuthenticationPolicy below some base object; the two accessor methods
 * hand out child paths for the fields the policy links to.
 */
public interface SipDialogsClientAuthenticationPolicyPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends SubObjectBasedChildPath<RE, BOE, PE, SipDialogsClientAuthenticationPolicy> {
	
	@Override
	SipDialogsClientAuthenticationPolicyPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);
	
	SubSipAuthenticationStackPath<RE, BOE, SipDialogsClientAuthenticationPolicy> sipAuthenticationStackPath();
	
	UsrReferencePath<RE, BOE, SipDialogsClientAuthenticationPolicy> usrReferencePath();
	
	/**
	 * Child step from a policy to the SIP authentication stack whose name the policy holds; the
	 * stack itself is looked up by that name in the object table.
	 */
	static final class SipAuthenticationStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubSipAuthenticationStackPathImpl<RE, BOE, SipDialogsClientAuthenticationPolicy> {
		
		/**
		 * Address of the policy's stack-name value, returned as this step's qualification.
		 */
		static public final String QUALIFIER =
			SipDialogsClientAuthenticationPolicy.Values.SIP_AUTHENTICATION_STACK_NAME.getAddress().toString();
		
		SipAuthenticationStackPathImpl(final SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}
		
		/**
		 * The constructor only accepts a parent of this interface type, which is what this
		 * unchecked cast relies on.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?> getParentPath() {
			return (SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?>)super.getParentPath();
		}
		
		@Override
		public PbOptional<SipAuthenticationStack> getElement(final ConfigStatusConfiguration configuration) {
			// Two-stage lookup: the name comes from the parent policy, then the stack is fetched
			// from the configuration's object table under that name.
			return this.getObjectTable(configuration).sipAuthenticationStacks().get(this.getName(configuration));
		}
		
		@Override
		public String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			// Resolving the parent every time means the result follows the given configuration
			// rather than any earlier one.
			PbOptional<SipDialogsClientAuthenticationPolicy> parentObject = this.getParentPath().getElement(configuration);
			
			if (parentObject.isPresent()) {
				return parentObject.get().getSipAuthenticationStackName();
			}
			return PbOptional.empty();
		}
		
		@Override
		public SipDialogsClientAuthenticationPolicyPathImpl.SipAuthenticationStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			// Only the parent moves to the new base object; the child rebuilt on it keeps the same
			// field link. The Impl-qualified type is this same nested class, which the
			// implementing class inherits as a member type.
			SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			
			return new SipDialogsClientAuthenticationPolicyPathImpl.SipAuthenticationStackPathImpl<RE, BOE>(newParentPath);
		}
	}
	
	/**
	 * Child step from a policy to its stored user reference; unlike the stack step, the value is
	 * read from the policy itself and no object table lookup follows.
	 */
	static final class UsrReferencePathImpl_<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends
		UsrReferencePathImpl<RE, BOE, SipDialogsClientAuthenticationPolicy> {
		
		/**
		 * Address of the policy's user-reference store, returned as this step's qualification.
		 */
		static public final String QUALIFIER = SipDialogsClientAuthenticationPolicy.Stores.USR_REFERENCE.getAddress().toString();
		
		UsrReferencePathImpl_(final SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?> getParentPath() {
			return (SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?>)super.getParentPath();
		}
		
		@Override
		public PbOptional<UsrReference> getElement(final ConfigStatusConfiguration configuration) {
			// Empty parent, for example a policy name missing from the configuration, gives an
			// empty reference instead of an exception.
			PbOptional<SipDialogsClientAuthenticationPolicy> parentObject = this.getParentPath().getElement(configuration);
			
			if (parentObject.isPresent()) {
				return parentObject.get().getUsrReference();
			}
			return PbOptional.empty();
		}
		
		@Override
		public String getQualification() {
			return QUALIFIER;
		}
		
		@Override
		public SipDialogsClientAuthenticationPolicyPathImpl.UsrReferencePathImpl_<RE, BOE> relocate(
			CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			// Relocation is delegated to the parent so the rebuilt child reads the same field from
			// the policy under the new base object.
			SipDialogsClientAuthenticationPolicyPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
			
			return new SipDialogsClientAuthenticationPolicyPathImpl.UsrReferencePathImpl_<RE, BOE>(newParentPath);
		}
	}
}
