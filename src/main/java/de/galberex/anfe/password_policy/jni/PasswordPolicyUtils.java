/*
 * Checks a password against a policy by packing both into a binary-encoded store, passing its
 * bytes with the frontend instance handle to a native routine, and decoding the returned store's
 * "result" value into verification flags. A reply that cannot be parsed raises AssertionError, so
 * callers see no checked exception.
 */
package de.galberex.anfe.password_policy.jni;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyOptions;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;
import de.galberex.pb.PbFlagSet;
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
		// Only the policy is checked here; the password goes into the store as given.
		PbArguments.checkNotNull(policyOptions, "policyOptions");
		
		/* Argumente */
		final PbStore.Builder pwcStoreBuilder = PbStore.Builder.newInstance();
		
		pwcStoreBuilder.setValue("password", password);
		pwcStoreBuilder.setStore("policy", policyOptions.store(false));
		
		final PbStore pwcStore = pwcStoreBuilder.build();
		
		/* Aufruf */
		final byte[] resultStoreBytes = passwordVerify(FrontendInstance.getXzwoFrontendInstanceHandle(), pwcStore.encodeToImmutableBuffer(PbStore.EncodingType.BINARY_ENCODING).toByteArray());
		
		PbAsserts.assertNotNull(resultStoreBytes, "resultStoreBytes");
		
		/* Rückgabe */
		final PbStore resultStore;
		
		try {
			// The native bytes are copied into a buffer before decoding.
			resultStore = PbStore.decodeFromBuffer(PbBuffer.copyOf(resultStoreBytes));
		} catch (PbParsingException e) {
			throw new AssertionError(e);
		}
		
		// The "result" value is parsed against every MiscPasswordVerificationFlag constant.
		final PbOptional<PbFlagSet<MiscPasswordVerificationFlag>> flags = PbFlagSet.parseOptional(resultStore.getValue("result"), MiscPasswordVerificationFlag.values(), MiscPasswordVerificationFlag.class);
		
		PbAsserts.assertPresent(flags, "flags");
		
		return flags.get();
	}
	
	/**
	 * Takes the frontend handle and the encoded argument store, and returns an encoded result
	 * store.
	 */
	private static native byte[] passwordVerify(long frontendHandle, byte[] storeBytes);
}
