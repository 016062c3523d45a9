/*
 * Shared base for client authentication policy paths: it supplies the two child-path factories and
 * leaves relocation to concrete subclasses, which fix how the policy itself is found.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends
	SubObjectBasedChildPathImpl<RE, BOE, PE, SipDialogsClientAuthenticationPolicy>
	implements SipDialogsClientAuthenticationPolicyPath<RE, BOE, PE> {
	
	/**
	 * The parent is any object-based child path whose element type is PE.
	 */
	SipDialogsClientAuthenticationPolicyPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}
	
	/**
	 * Narrowed return type so relocated paths still offer the child-path factories.
	 */
	@Override
	public abstract SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		final ConfigStatusConfiguration configuration);
	
	@Override
	final public SubSipAuthenticationStackPath<RE, BOE, SipDialogsClientAuthenticationPolicy> sipAuthenticationStackPath() {
		// Each call builds a fresh child bound to this path; nothing is cached.
		return new SipAuthenticationStackPathImpl<RE, BOE>(this);
	}
	
	@Override
	final public UsrReferencePath<RE, BOE, SipDialogsClientAuthenticationPolicy> usrReferencePath() {
		return new UsrReferencePathImpl_<RE, BOE>(this);
	}
}
