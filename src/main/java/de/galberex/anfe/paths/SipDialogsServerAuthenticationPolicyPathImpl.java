/*
 * Base for server authentication policy paths that adds the stack child factory and leaves
 * relocation to concrete subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipDialogsServerAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends
	SubObjectBasedChildPathImpl<RE, BOE, PE, SipDialogsServerAuthenticationPolicy>
	implements SipDialogsServerAuthenticationPolicyPath<RE, BOE, PE> {
	
	/**
	 * Takes the object-based path whose element holds this policy.
	 */
	SipDialogsServerAuthenticationPolicyPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}
	
	/**
	 * Narrowed so a relocated path keeps the server-policy accessors.
	 */
	@Override
	public abstract SipDialogsServerAuthenticationPolicyPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		final ConfigStatusConfiguration configuration);
	
	@Override
	final public SubSipAuthenticationStackPath<RE, BOE, SipDialogsServerAuthenticationPolicy> sipAuthenticationStackPath() {
		// A new child bound to this path is created on each call.
		return new SipAuthenticationStackPathImpl<RE, BOE>(this);
	}
}
