package de.galberex.anfe.user_management.jni;

import de.galberex.anfe.user_management.PasswordAlgorithm;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo_jni.jvm.FrontendInstance;

/**
* Utility for dealing with password hashing.
*/
public final class PasswordUtils {
// CHECKSTYLE:OFF
	/**
	* Creates a Base64 encoded password hash using the given hashing algorithm.
	*
	* @param password      the password to hash
	* @param salt          the salt to use
	* @param algorithm     the hashing algorithm to use
	* @return the hash
	*/
	public static String createHashAsBase64Str(
		String password
		, String salt
		, final PasswordAlgorithm algorithm
	) {
		// The three checks run before the native call, so a null argument fails here with a named
		// parameter instead of reaching the native hash code.
		PbArguments.checkNotNull(password, "password");
		PbArguments.checkNotNull(salt, "salt");
		PbArguments.checkNotNull(algorithm, "algorithm");
		// The algorithm is passed to native code by its toString() value, so renaming a
		// PasswordAlgorithm constant changes what the native side receives.
		return passwordHash(
			FrontendInstance.getXzwoFrontendInstanceHandle()
			, password
			, salt
			, algorithm.toString()
		);
	}

	/**
	 * The salt length is given in bytes and passed to native code unchecked, so zero or negative
	 * values are not rejected here.
	 */
	public static String createRandomSalt(final long bytes) {
		return passwordSalt(FrontendInstance.getXzwoFrontendInstanceHandle(), bytes);
	}

// CHECKSTYLE:ON
	private static native String passwordHash(
		long instanceHandle
		, String password
		, String salt
		, String hashAlgorithm
	);

	/**
	 * No method in this class calls this declaration.
	 */
	private static native String[] passwordSupportedHashes(long instanceHandle);

	private static native String passwordSalt(long instanceHandle, long bytes);

	private PasswordUtils() {}
}
