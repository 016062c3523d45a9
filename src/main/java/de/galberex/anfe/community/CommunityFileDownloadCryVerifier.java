/*
 * Verifies a downloaded file against a signature using native cryptography calls made through JNA.
 * Module startup resolves the hash algorithm and base64 encoding identifiers and creates the
 * public key from an embedded PEM. These go into static fields shared by every instance, and
 * module shutdown releases the key. Each instance decodes a base64 signature string and creates a
 * native sign verifier from it. It then receives the file's bytes through updateBytes and reports
 * the outcome through getHashResult. Instances are reference counted, and onRelease frees the
 * native verifier.
 */
package de.galberex.anfe.community;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo_jna.anynodefe.JnaAnynodefeLibrary;
import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.xzwo_jna.rfc.JnaRfcLibrary;

import java.nio.charset.StandardCharsets;

public final class CommunityFileDownloadCryVerifier extends BaseReferenceCountedObject
{

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CommunityFileDownloadCryVerifier.class);

	/**
	 * Set only in MODULE_STARTUP and read by every instance, so instances can be created only
	 * after module startup and before shutdown.
	 */
	private static long    hashAlgorithm;
	private static long    base64Encoding;
	private static Pointer publicKey;

	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction()
	{
		@Override
		protected void startup()
		{
			// Initialize hash algorithm
			byte[]  algorithmByteArray = "CRY_HASH_ALGORITHM_SHA2_256".getBytes(StandardCharsets.UTF_8);
			// Each lookup creates a native string and releases it in finally right after use; the
			// returned identifier is a plain long and outlives that string.
			Pointer algorithmString    = PbJnaLibrary.pbStringCreateFromUtf8(algorithmByteArray, algorithmByteArray.length);
			try
			{
				hashAlgorithm = CryJnaLibrary.cryHashAlgorithmFromString(algorithmString);
			}
			finally
			{
				JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(algorithmString));
			}
			// The algorithm identifier must be non-negative, otherwise startup stops with an
			// assertion failure.
			PbAsserts.assertGreaterOrEqual(hashAlgorithm, "hashAlgorithm", 0L, "0");

			// Initialize base64 encoder
			byte[]  encodingByteArray = "base64".getBytes(StandardCharsets.UTF_8);
			Pointer encodingString    = PbJnaLibrary.pbStringCreateFromUtf8(encodingByteArray, encodingByteArray.length);
			try
			{
				base64Encoding = JnaRfcLibrary.rfcBaseEncodingFromString(encodingString);
			}
			finally
			{
				JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(encodingString));
			}

			// Initialize public key
			CryPem cryPem;
			try
			{
				// The PEM text is a constant in the code, so a PbParsingException can only mean a
				// programming error and is rethrown as AssertionError.
				cryPem = CryPem.newInstanceFromString("-----BEGIN PUBLIC KEY-----\n"
						+ "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA0eZmq0z4xKpAsc1YB9o0\n"
						+ "oFwMJyxDtInlRhAW2RrRmSEZ9OwZqcDTEnDBZCvNqNcGaaRr8HayGnEGm0uY0QIN\n"
						+ "7ObK52zZ5MOGt/2lBLuUoBWyLZxSXZmLoLXOG2YZgkORpZETSu9Oha/wZQfglLzF\n"
						+ "0/Yf7bve2LsVQPqSwyA0zDDARdimzWOUC3GXit0kKgFS3ccoesng++23OC/Vauqb\n"
						+ "yDr/zmfs6EyAEtdpmysyzjHVBh0bIYjU2kxmte4KW+n+HAh/wNsllOfUFwEhCkGM\n"
						+ "Ggv7C+WodidD4JSyzUwzynMWbCjV2K9PjYn87BfnnxbOyDHTt7b3vaTj4MyXinS8\n"
						+ "1qsImmyDhBXLHtNknlc3YsjWBlIJpXKaCQR9AnZ5E8Qr/rzpqwvq3zJe16i45lZY\n"
						+ "1t6p1p1sL0H/ZnVtX1D798EvQLUh6Ov0BRM6mGK2WYowXMRKL67zYhziS1CPoI4J\n"
						+ "JdR/GmUs4lbMx3Hyu+DRtmTzzFzLwxCBZP5Jowp+nG8xAgMBAAE=\n"
						+ "-----END PUBLIC KEY-----");
			}
			catch (PbParsingException e)
			{
				throw new AssertionError(e);
			}
			// The parsed label and data are copied into a native string and buffer and set on a
			// native PEM object, which is then turned into the public key. The nested try/finally
			// blocks release the PEM, buffer and label in reverse order of creation, whether or
			// not key creation succeeds.
			byte[]  publicKeyLabelByteArray = cryPem.getLabel().toString().getBytes(StandardCharsets.UTF_8);
			byte[]  publicKeyDataByteArray  = cryPem.getData().toByteArray();
			Pointer cryPemLabel             = PbJnaLibrary.pbStringCreateFromUtf8(publicKeyLabelByteArray, publicKeyLabelByteArray.length);
			try
			{
				Pointer cryPemBuffer = PbJnaLibrary.pbBufferCreateFromBytesCopy(publicKeyDataByteArray, publicKeyDataByteArray.length);
				try
				{
					PointerByReference cryPemPointer = new PointerByReference(CryJnaLibrary.cryPemCreate());
					try
					{
						CryJnaLibrary.cryPemSetLabel(cryPemPointer, cryPemLabel);
						CryJnaLibrary.cryPemSetData(cryPemPointer, cryPemBuffer);
						publicKey = CryJnaLibrary.cryPkeyPublicTryCreateFromPem(cryPemPointer.getValue());
						// A null key means the PEM could not be turned into a public key, and
						// startup fails here.
						PbAsserts.assertNotNull(publicKey, "publicKey");
					}
					finally
					{
						JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(cryPemPointer);
					}
				}
				finally
				{
					JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(cryPemBuffer));
				}
			}
			finally
			{
				JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(cryPemLabel));
			}
		}
	};

	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction()
	{
		@Override
		protected void shutdown()
		{
			// Expects startup to have created the key and releases that single handle.
			PbAsserts.assertNotNull(publicKey, "publicKey");
			JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(publicKey));
		}
	};

	public static CommunityFileDownloadCryVerifier newInstance(String productHash) throws PbException
	{
		return new CommunityFileDownloadCryVerifier(productHash);
	}

	private Pointer crySignVerifier = null;

	private CommunityFileDownloadCryVerifier(String productHash) throws PbException
	{
		super(SORT);
		PbArguments.checkNotNull(productHash, "productHash");

		// productHash carries the base64 text of the signature, decoded with the encoding resolved
		// at startup; a null result means decoding failed.
		byte[]  signatureByteArray = productHash.getBytes(StandardCharsets.UTF_8);
		Pointer signatureString    = PbJnaLibrary.pbStringCreateFromUtf8(signatureByteArray, signatureByteArray.length);
		try
		{
			Pointer signature = JnaRfcLibrary.rfcBaseTryDecodeString(signatureString, base64Encoding);
			if (signature == null)
			{
				// A failed construction gives back the only reference, so the module can unload.
				releaseReference();
				throw PbException.newInstance(
						"Invalid signature of the file. Try again later. If the problem still exists, please contact the support.");
			}
			try
			{
				PbAsserts.assertNotNull(publicKey, "publicKey");
				// Combines the startup hash algorithm and public key with the decoded signature;
				// the finally below releases the decoded signature whether or not creation
				// succeeded.
				this.crySignVerifier = CryJnaLibrary.crySignVerifierTryCreate(hashAlgorithm, publicKey, signature);
				if (this.crySignVerifier == null)
				{
					releaseReference();
					throw PbException.newInstance(
							"Could not verify signature of the file. Try again later. If the problem still exists, please contact the support.");
				}
			}
			finally
			{
				JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(signature));
			}
		}
		finally
		{
			JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(signatureString));
		}
	}

	/**
	 * Feeds the first read bytes of buffer into the verifier. Call it once per chunk, in file
	 * order, before getHashResult.
	 */
	public void updateBytes(final byte[] buffer, final int read)
	{
		PbArguments.checkNotNull(buffer, "buffer");
		CryJnaLibrary.crySignVerifierUpdateBytes(this.crySignVerifier, buffer, read);
	}

	/**
	 * Finishes the native verification over all bytes fed so far and returns its boolean result;
	 * call it after the last updateBytes.
	 */
	public boolean getHashResult()
	{
		return CryJnaLibrary.crySignVerifierFinal(this.crySignVerifier);
	}

	@Override
	protected void onRelease()
	{
		// Releases the native verifier created in the constructor.
		JnaAnynodefeLibrary.anynodefeJnaUtilsObjectCleanup(new PointerByReference(this.crySignVerifier));
	}

}
