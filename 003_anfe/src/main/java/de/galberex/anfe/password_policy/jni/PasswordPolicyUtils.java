package de.galberex.anfe.password_policy.jni;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.Buffer;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.Store;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyOptions;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

/**
 * Eine {@code PasswordPolicyUtils} bietet Utility-Funktionen zur Passwortüberprüfung.
 */
public final class PasswordPolicyUtils {
	
	private PasswordPolicyUtils() {
		// Leer
	}
	
	/**
	 * Überprüft ein Passwort.
	 * 
	 * @param password
	 * 		Das zu überprüfende Passwort.
	 * @param policyOptions
	 * 		Die zu verwendenden Passwortreglen.
	 * @return
	 * 		Erfüllte Passwortregeln und/oder Fehlercodes.
	 */
	public static PbFlagSet<MiscPasswordVerificationFlag> verify(final String password, final MiscPasswordPolicyOptions policyOptions) {
		Arguments.checkNotNull(policyOptions, "policyOptions");
		
		/* Argumente */
		final Store.Builder pwcStoreBuilder = Store.Builder.newInstance();
		
		// The password is passed as is, including null; the native side sees the store entry as
		// written.
		pwcStoreBuilder.setValue("password", password);
		// The policy store is built with false; the native check reads its rules from the "policy"
		// entry.
		pwcStoreBuilder.setStore("policy", policyOptions.store(false));
		
		final Store pwcStore = pwcStoreBuilder.build();
		
		/* Aufruf */
		final byte[] resultStoreBytes = passwordVerify(FrontendInstance.getXzwoFrontendInstanceHandle(), pwcStore.encodeToImmutableBuffer(Store.EncodingType.BINARY_ENCODING).toByteArray());
		
		// A null result from the native call counts as an internal error, not a rejected password.
		Asserts.assertNotNull(resultStoreBytes, "resultStoreBytes");
		
		/* Rückgabe */
		final Store resultStore;
		
		try {
			resultStore = Store.decodeFromBuffer(Buffer.copyOf(resultStoreBytes));
		} catch (ParsingException e) {
			// An undecodable native result is treated as a broken invariant, not a checked failure
			// for callers.
			throw new AssertionError(e);
		}
		
		final Optional<PbFlagSet<MiscPasswordVerificationFlag>> flags = PbFlagSet.parseOptional(resultStore.getValue("result"), MiscPasswordVerificationFlag.values(), MiscPasswordVerificationFlag.class);
		
		// The native result must always contain a parseable "result" flag set; its absence is an
		// assertion failure.
		Asserts.assertPresent(flags, "flags");
		
		return flags.get();
	}
	
	private static native byte[] passwordVerify(long frontendHandle, byte[] storeBytes);
}
