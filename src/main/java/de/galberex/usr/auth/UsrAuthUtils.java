/*
 * Password storage helpers: salted, iterated hashing to a Base64 digest, random Base64 salts sized
 * per algorithm, and a string comparison whose loop always covers the shorter string's full
 * length.
 */
package de.galberex.usr.auth;

import de.galberex.cry.hash.CryHashAlgorithm;
import de.galberex.cry.jna.CryJnaHash;
import de.galberex.cry.jna.CryJnaRandom;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbStrings;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrPasswordAlgorithm;
import de.galberex.usr.UsrPasswordSalt;

public final class UsrAuthUtils
{
	public static String createPasswordDigestBase64(UsrPassword password, UsrPasswordSalt salt,
			CryHashAlgorithm algorithm, PbIntPositive rounds) throws PbException
	{
		PbArguments.checkNotNull(password, "password");
		PbArguments.checkNotNull(salt, "salt");
		PbArguments.checkNotNull(algorithm, "algorithm");
		PbArguments.checkNotNull(rounds, "rounds");

		try
		{
			// Formats the salt and password with %s joined by a colon, so their toString output is
			// the text that gets hashed.
			final String passwordWithSalt = String.format("%s:%s", salt, password);
			final byte[] content = PbStrings.toUtf8(passwordWithSalt);

			PbJnaBuffer buffer = PbJnaBuffer.create();
			try
			{
				CryJnaHash hash = null;
				try
				{
					// Each round creates a fresh hash, feeds it the previous round's digest and
					// then the salted password, and replaces the buffer with the new digest; with
					// rounds 3 the content is hashed three times, each chained to the prior
					// result.
					for (int i = 0; i < rounds.intValue(); ++i)
					{
						hash = References.setNullable(hash,
								CryJnaHash.tryCreate(algorithm).orElse(null));
						if (hash == null)
						{
							throw PbException.newInstance("Could not create CRY hash instance.");
						}

						hash.update(buffer);
						hash.updateBytes(content);

						buffer = References.set(buffer, hash.finalHash(PbJnaReturnType.USE));
					}
				}
				finally
				{
					// Releases the hash held after the loop, also when a round throws.
					References.cleanupNullable(hash);
				}

				return RfcBaseEncode.encodeToString(buffer.toBuffer(), RfcBaseEncoding.BASE64);
			}
			finally
			{
				References.cleanup(buffer);
			}
		}
		catch (PbException e)
		{
			// Any PbException from creating, feeding or finalizing a hash is rethrown wrapped with
			// a generic message.
			throw PbException.newInstance("Hashing password failed.", e);
		}
	}

	public static String createPasswordDigestBase64WithSha512Rounds10000(UsrPassword password,
			UsrPasswordSalt salt) throws PbException
	{
		return createPasswordDigestBase64(password, salt, CryHashAlgorithm.SHA2_512,
				PbIntPositive.valueOf(10000));
	}

	public static UsrPasswordSalt createPasswordSalt(int byteCount)
	{
		// At least one byte is required; the salt is the Base64 text of that many random bytes,
		// e.g. 3 bytes give 4 characters.
		PbArguments.checkGreaterOrEqual(byteCount, "byteCount", 1, "1");

		final PbJnaBuffer buffer = CryJnaRandom.random(byteCount);
		try
		{
			return UsrPasswordSalt
					.newInstance(RfcBaseEncode.encodeToString(buffer.toBuffer(), RfcBaseEncoding.BASE64));
		}
		finally
		{
			References.cleanupNullable(buffer);
		}
	}

	public static UsrPasswordSalt createPasswordSalt(UsrPasswordAlgorithm algorithm)
	{
		PbArguments.checkNotNull(algorithm, "algorithm");

		return createPasswordSalt(algorithm.getRecommendedSaltByteCount().intValue());
	}

	public static UsrPasswordSalt createPasswordSaltForSha512Rounds10000()
	{
		return createPasswordSalt(UsrPasswordAlgorithm.SHA_512_ROUNDS_10000);
	}

	/**
	 * Compares the password1 and password2 string contents for equality. The comparison does not stop at the
	 * first differing character, which hinders timing attacks.
	 */
	public static boolean passwordsEqual(String password1, String password2)
	{
		PbArguments.checkNotNull(password1, "password1");
		PbArguments.checkNotNull(password2, "password2");

		// Starts non-zero when the lengths differ, so a prefix still fails, e.g. "ab" and "abc"
		// give 2^3 = 1; the loop then ORs in each character difference, e.g. "abc" against "abd"
		// adds 'c'^'d' = 7.
		int diff = password1.length() ^ password2.length();
		for (int i = 0; i < password1.length() && i < password2.length(); ++i)
		{
			diff |= password1.charAt(i) ^ password2.charAt(i);
		}

		return diff == 0;
	}

	private UsrAuthUtils()
	{
	}
}
