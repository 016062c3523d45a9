/*
 * Wraps a natively held certificate signing request behind a Java object and converts it to and
 * from the plain CertSigningRequest value type. Static factories obtain a native pointer (fresh,
 * copied, decoded from an X.509 CSR, or restored from a store) and hand it to wrap. Getters read
 * through the held pointer, while setters and deleters pass the PointerByReference itself. Each
 * overload taking non-JNA types builds temporary JNA wrappers, delegates to the JNA overload,
 * converts the result back, and releases every temporary through References.cleanup in finally
 * blocks. toCertSigningRequest and createFrom(CertSigningRequest, ...) are the two directions of
 * this field-by-field mapping.
 */
package de.galberex.cert.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cert.CertSigningRequest;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;
import de.galberex.cry.pkey.jna.CryPkeyJnaPublic;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.cry.x509.jna.CryX509JnaCsr;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaFlagSetUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

/**
 * Every instance owns one native pointer through the PbJnaObject base, and wrapImpl lets that base
 * class build further instances of this type from a reference.
 */
public final class CertJnaSigningRequest extends PbJnaObject<CertJnaSigningRequest> {
	/**
	 * Certificate signing request creation
	 */
	public static CertJnaSigningRequest create(final PbOptional<TrJnaAnchor> anchor) {
		PbArguments.checkNotNull(anchor, "anchor");

		// An absent anchor becomes a null pointer for the native call; a present one contributes
		// its own pointer.
		Pointer anchorAsPtr = null;
		if (anchor.isPresent()) {
			anchorAsPtr = anchor.get()._ptr();
		}

		return wrap(CertJnaLibrary.certSigningRequestCreate(anchorAsPtr));
	}

	/**
	 * Certificate signing request creation from
	 */
	public static CertJnaSigningRequest createFrom(final CertJnaSigningRequest source) {
		// No null check is made here, so a null source fails when its pointer is read rather than
		// with the PbArguments message.
		return wrap(CertJnaLibrary.certSigningRequestCreateFrom(source._ptr()));
	}

	/**
	 * Builds a new native request and copies all eight fields of the value object onto it, one
	 * setter per field. Optional fields go through the PbOptional overloads, so an absent
	 * signature, algorithm or public key is deleted rather than set.
	 */
	public static CertJnaSigningRequest createFrom(final CertSigningRequest source,
			final PbOptional<TrJnaAnchor> anchor) {
		PbArguments.checkNotNull(source, "source");

		final CertJnaSigningRequest result = create(anchor);
		result.setSubject(source.getSubject());
		result.setSignature(source.getSignature());
		result.setSignatureAlgorithm(source.getSigningAlgorithm());
		result.setUsage(source.getUsage());
		result.setExtendedUsage(source.getExtendedUsage());
		result.setSubjectAlternativeNames(source.getSubjectAlternativeNames());
		result.setPublicKey(source.getPublicKey());
		result.setCa(source.isCa());
		return result;
	}

	/**
	 * Certificate signing request creation from cry x509 csr
	 */
	public static PbOptional<CertJnaSigningRequest> tryCreateFromCryCsr(final CryX509JnaCsr csr,
			final PbOptional<TrJnaAnchor> anchor) {
		PbArguments.checkNotNull(csr, "csr");
		PbArguments.checkNotNull(anchor, "anchor");

		Pointer anchorAsPtr = null;
		if (anchor.isPresent()) {
			anchorAsPtr = anchor.get()._ptr();
		}

		// The native decoder yields a null pointer when the CSR cannot be turned into a signing
		// request, and that case maps to an empty optional instead of a wrapped null.
		final Pointer result = CertJnaLibrary.certSigningRequestTryCreateFromCryCsr(csr._ptr(), anchorAsPtr);
		if (result == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(wrap(result));
	}

	public static PbOptional<CertSigningRequest> tryCreateFromCryCsr(final CryX509Csr csr,
			final PbOptional<TrJnaAnchor> anchor) {
		// The nested try blocks release the decoded request first and the temporary CSR wrapper
		// second. Both are released even when decoding or conversion throws.
		final CryX509JnaCsr csrJna = CryX509JnaCsr.createFrom(csr);
		try {
			final PbOptional<CertJnaSigningRequest> csrInfoJna = tryCreateFromCryCsr(csrJna, anchor);
			try {
				if (!csrInfoJna.isPresent()) {
					return PbOptional.empty();
				}

				// The value object is built before the finally block runs, so cleanup of the JNA
				// request cannot affect the returned data.
				return PbOptional.of(csrInfoJna.get().toCertSigningRequest());
			} finally {
				References.cleanup(csrInfoJna);
			}
		} finally {
			References.cleanup(csrJna);
		}
	}

	/**
	 * Restore signing request
	 */
	public static CertJnaSigningRequest restore(final PbJnaStore store, final PbOptional<TrJnaAnchor> anchor) {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(anchor, "anchor");

		Pointer anchorAsPtr = null;
		if (anchor.isPresent()) {
			anchorAsPtr = anchor.get()._ptr();
		}

		return wrap(CertJnaLibrary.certSigningRequestRestore(store._ptr(), anchorAsPtr));
	}

	public static CertSigningRequest restore(final PbStore store, final PbOptional<TrJnaAnchor> anchor) {
		// The plain store is copied into a native store only for the duration of this call. Both
		// temporaries are released in reverse order of creation.
		final PbJnaStore storeJna = PbJnaStore.createFrom(store);
		try {
			final CertJnaSigningRequest csrInfoJna = restore(storeJna, anchor);
			try {
				return csrInfoJna.toCertSigningRequest();
			} finally {
				References.cleanup(csrInfoJna);
			}
		} finally {
			References.cleanup(storeJna);
		}
	}

	/**
	 * Shared object
	 */
	public static CertJnaSigningRequest wrap(final Pointer ptr) {
		// Takes over the given pointer without a null check; callers that can receive null, such
		// as tryCreateFromCryCsr, test for it before wrapping.
		return new CertJnaSigningRequest(ptr);
	}

	private CertJnaSigningRequest(final Pointer ptr) {
		super(ptr);
	}

	/**
	 * Used only by wrapImpl, so the base class can create an instance that shares an existing
	 * pointer reference.
	 */
	private CertJnaSigningRequest(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/**
	 * Store representation of signing request
	 */
	public PbJnaStore store() {
		// Returns the native store form of the current field values, wrapped for the caller, who
		// must release it.
		return PbJnaStore.wrap(CertJnaLibrary.certSigningRequestStore(ptrByRef.getValue()));
	}

	/**
	 * Subject
	 */
	public PbJnaVector<PbJnaString> subject(final PbJnaReturnType type) {
		// The returned vector's elements are wrapped lazily with PbJnaString.WRAP_FUNCTION.
		final Pointer subjectPtr = CertJnaLibrary.certSigningRequestSubject(ptrByRef.getValue());

		return PbJnaVector.wrap(subjectPtr, PbJnaString.WRAP_FUNCTION);
	}

	/**
	 * Copies the native subject vector into a Java string list, then releases the temporary vector
	 * wrapper.
	 */
	public PbStringList subject() {
		final PbJnaVector<PbJnaString> subjectJna = subject(PbJnaReturnType.USE);
		try {
			return PbJnaString.vectorToList(subjectJna);
		} finally {
			References.cleanup(subjectJna);
		}
	}

	public void setSubject(final PbJnaVector<PbJnaString> subject) {
		PbArguments.checkNotNull(subject, "subject");

		// Setters pass the reference itself rather than its value, so the native side can write a
		// different object pointer back into this wrapper.
		CertJnaLibrary.certSigningRequestSetSubject(ptrByRef, subject._ptr());
	}

	public void setSubject(final PbStringList subject) {
		// The string list is converted into a temporary native vector that lives only for the set
		// call.
		final PbJnaVector<PbJnaString> subjectJna = PbJnaString.vectorCreateFrom(subject);
		try {
			setSubject(subjectJna);
		} finally {
			References.cleanup(subjectJna);
		}
	}

	/**
	 * Optional signature of signing request
	 */
	public boolean hasSignature() {
		return CertJnaLibrary.certSigningRequestHasSignature(ptrByRef.getValue());
	}

	/**
	 * A null pointer from the native getter means no signature is present.
	 */
	public PbOptional<PbJnaBuffer> signature(final PbJnaReturnType type) {
		final Pointer signaturePtr = CertJnaLibrary.certSigningRequestSignature(ptrByRef.getValue());
		if (signaturePtr == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(PbJnaBuffer.wrap(signaturePtr));
	}

	/**
	 * Returns a Java buffer copy of the signature, or empty when none is set; the temporary JNA
	 * buffer is released either way.
	 */
	public PbOptional<PbBuffer> signature() {
		final PbOptional<PbJnaBuffer> signatureJna = signature(PbJnaReturnType.USE);
		try {
			if (!signatureJna.isPresent()) {
				return PbOptional.empty();
			}

			return PbOptional.of(signatureJna.get().toBuffer());
		} finally {
			References.cleanup(signatureJna);
		}
	}

	public void setSignature(final PbJnaBuffer signature) {
		PbArguments.checkNotNull(signature, "signature");

		CertJnaLibrary.certSigningRequestSetSignature(ptrByRef, signature._ptr());
	}

	public void setSignature(final PbBuffer signature) {
		final PbJnaBuffer signatureJna = PbJnaBuffer.createFrom(signature);
		try {
			setSignature(signatureJna);
		} finally {
			References.cleanup(signatureJna);
		}
	}

	/**
	 * Maps the optional onto the two native operations: a present value sets the signature, and an
	 * empty one deletes any existing one. createFrom relies on this to carry absence over.
	 */
	public void setSignature(final PbOptional<PbBuffer> signature) {
		PbArguments.checkNotNull(signature, "signature");

		if (signature.isPresent()) {
			setSignature(signature.get());
		} else {
			delSignature();
		}
	}

	public void delSignature() {
		CertJnaLibrary.certSigningRequestDelSignature(ptrByRef);
	}

	/**
	 * Optional signature algorithm of signing request
	 */
	public boolean hasSignatureAlgorithm() {
		return CertJnaLibrary.certSigningRequestHasSignatureAlgorithm(ptrByRef.getValue());
	}

	public PbOptional<CertSigningAlgorithm> signatureAlgorithm() {
		// The native call returns a numeric identifier, and fromId turns it into an optional
		// algorithm, so an unknown or unset id can surface as empty.
		return CertSigningAlgorithm.fromId(CertJnaLibrary.certSigningRequestSignatureAlgorithm(ptrByRef.getValue()));
	}

	public void setSignatureAlgorithm(final CertSigningAlgorithm signatureAlgorithm) {
		// The enum is converted to its native identifier by PbJnaEnumUtils before the call.
		CertJnaLibrary.certSigningRequestSetSignatureAlgorithm(ptrByRef, PbJnaEnumUtils.toJna(signatureAlgorithm));
	}

	/**
	 * A present algorithm is set; an empty optional removes the stored one.
	 */
	public void setSignatureAlgorithm(final PbOptional<CertSigningAlgorithm> signatureAlgorithm) {
		PbArguments.checkNotNull(signatureAlgorithm, "signatureAlgorithm");

		if (signatureAlgorithm.isPresent()) {
			setSignatureAlgorithm(signatureAlgorithm.get());
		} else {
			delSignatureAlgorithm();
		}
	}

	public void delSignatureAlgorithm() {
		CertJnaLibrary.certSigningRequestDelSignatureAlgorithm(ptrByRef);
	}

	/**
	 * Optional usage requested
	 */
	public PbFlagSet<CertCertificateUsageFlag> usage() {
		// The native bit set is decoded against all constants of the flag enum, using the enum
		// class to build the Java flag set.
		return PbJnaFlagSetUtils.fromFlagSetJna(CertJnaLibrary.certSigningRequestUsage(ptrByRef.getValue()),
				CertCertificateUsageFlag.values(), CertCertificateUsageFlag.class);
	}

	public void setUsage(final PbFlagSet<CertCertificateUsageFlag> usage) {
		// Replaces the whole usage set; the flag set is encoded into its native form first.
		CertJnaLibrary.certSigningRequestSetUsage(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(usage));
	}

	/**
	 * Optional extended usage requested
	 */
	public PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage() {
		return PbJnaFlagSetUtils.fromFlagSetJna(CertJnaLibrary.certSigningRequestExtendedUsage(ptrByRef.getValue()),
				CertCertificateExtendedUsageFlag.values(), CertCertificateExtendedUsageFlag.class);
	}

	public void setExtendedUsage(final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage) {
		// Replaces the whole extended usage set, encoded the same way as the plain usage flags.
		CertJnaLibrary.certSigningRequestSetExtendedUsage(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(extendedUsage));
	}

	/**
	 * Optional subject alternative names requested
	 */
	public PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNames(final PbJnaReturnType type) {
		final Pointer subjectAlternativeNamesPtr = CertJnaLibrary
				.certSigningRequestSubjectAlternativeNames(ptrByRef.getValue());

		// Elements are wrapped with the alternative-name wrap function when they are read from the
		// vector.
		return PbJnaVector.wrap(subjectAlternativeNamesPtr, CertJnaCertificateAlternativeName.WRAP_FUNCTION);
	}

	/**
	 * Returns a Java list copy of the alternative names and releases the temporary native vector.
	 */
	public CertCertificateAlternativeNameList subjectAlternativeNames() {
		final PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNamesJna = subjectAlternativeNames(
				PbJnaReturnType.USE);
		try {
			return CertJnaCertificateAlternativeName.vectorToList(subjectAlternativeNamesJna);
		} finally {
			References.cleanup(subjectAlternativeNamesJna);
		}
	}

	public void setSubjectAlternativeNames(
			final PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNames) {
		PbArguments.checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");

		CertJnaLibrary.certSigningRequestSetSubjectAlternativeNames(ptrByRef, subjectAlternativeNames._ptr());
	}

	public void setSubjectAlternativeNames(final CertCertificateAlternativeNameList subjectAlternativeNames) {
		// The Java list is turned into a temporary native vector, passed to the JNA setter, and
		// released afterwards.
		final PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNamesJna = CertJnaCertificateAlternativeName
				.vectorCreateFrom(subjectAlternativeNames);
		try {
			setSubjectAlternativeNames(subjectAlternativeNamesJna);
		} finally {
			References.cleanup(subjectAlternativeNamesJna);
		}
	}

	/**
	 * Optional public key
	 */
	public boolean hasPublicKey() {
		return CertJnaLibrary.certSigningRequestHasPublicKey(ptrByRef.getValue());
	}

	/**
	 * A null pointer from the native getter maps to an empty optional, meaning no public key is
	 * stored.
	 */
	public PbOptional<CryPkeyJnaPublic> publicKey(final PbJnaReturnType type) {
		final Pointer publicKeyPtr = CertJnaLibrary.certSigningRequestPublicKey(ptrByRef.getValue());
		if (publicKeyPtr == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(CryPkeyJnaPublic.wrap(publicKeyPtr));
	}

	/**
	 * Converts the native key to a Java public key before the temporary wrapper is released in the
	 * finally block.
	 */
	public PbOptional<CryPkeyPublic> publicKey() {
		final PbOptional<CryPkeyJnaPublic> publicKeyJna = publicKey(PbJnaReturnType.USE);
		try {
			if (!publicKeyJna.isPresent()) {
				return PbOptional.empty();
			}

			return PbOptional.of(publicKeyJna.get().toPublicKey());
		} finally {
			References.cleanup(publicKeyJna);
		}
	}

	public void setPublicKey(final CryPkeyJnaPublic publicKey) {
		PbArguments.checkNotNull(publicKey, "publicKey");

		CertJnaLibrary.certSigningRequestSetPublicKey(ptrByRef, publicKey._ptr());
	}

	public void setPublicKey(final CryPkeyPublic publicKey) {
		// The Java key is converted to a temporary native key for the set call only.
		final CryPkeyJnaPublic publicKeyJna = CryPkeyJnaPublic.createFrom(publicKey);
		try {
			setPublicKey(publicKeyJna);
		} finally {
			References.cleanup(publicKeyJna);
		}
	}

	/**
	 * A present key is set; an empty optional deletes the stored key, mirroring the other optional
	 * setters.
	 */
	public void setPublicKey(final PbOptional<CryPkeyPublic> publicKey) {
		PbArguments.checkNotNull(publicKey, "publicKey");

		if (publicKey.isPresent()) {
			setPublicKey(publicKey.get());
		} else {
			delPublicKey();
		}
	}

	public void delPublicKey() {
		CertJnaLibrary.certSigningRequestDelPublicKey(ptrByRef);
	}

	/**
	 * Shall a CA-Certificate be created.
	 */
	public boolean ca() {
		// Reports whether the request asks for a CA certificate, read directly from the native
		// object.
		return CertJnaLibrary.certSigningRequestCa(ptrByRef.getValue());
	}

	public void setCa(final boolean ca) {
		CertJnaLibrary.certSigningRequestSetCa(ptrByRef, ca);
	}

	/**
	 * Encode signing request into csr
	 */
	public PbOptional<CryX509JnaCsr> encodeToCryCsr(final CryPkeyJnaPrivate privateKey,
			final CertSigningAlgorithm signingAlgorithm) {
		PbArguments.checkNotNull(privateKey, "privateKey");

		// Signs the request's fields with the given private key and algorithm. A null native
		// result, meaning encoding failed, becomes an empty optional.
		final Pointer resultPtr = CertJnaLibrary.certSigningRequestEncodeToCryCsr(ptrByRef.getValue(),
				privateKey._ptr(), PbJnaEnumUtils.toJna(signingAlgorithm));
		if (resultPtr == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(CryX509JnaCsr.wrap(resultPtr));
	}

	public PbOptional<CryX509Csr> encodeToCryCsr(final CryPkeyPrivate privateKey,
			final CertSigningAlgorithm signingAlgorithm) {
		// The private key is copied into a native key only for the encoding call. The encoded CSR
		// wrapper and the key wrapper are both released in finally blocks, innermost first.
		final CryPkeyJnaPrivate privateKeyJna = CryPkeyJnaPrivate.createFrom(privateKey);
		try {
			final PbOptional<CryX509JnaCsr> csrJna = encodeToCryCsr(privateKeyJna, signingAlgorithm);
			try {
				if (!csrJna.isPresent()) {
					return PbOptional.empty();
				}

				// toCsr builds the Java CSR while the native CSR is still alive.
				return PbOptional.of(csrJna.get().toCsr());
			} finally {
				References.cleanup(csrJna);
			}
		} finally {
			References.cleanup(privateKeyJna);
		}
	}

	/**
	 * Convert to non JNA representation
	 */
	public CertSigningRequest toCertSigningRequest() {
		// Each getter below makes its own native read and, where needed, creates and releases a
		// temporary wrapper, so the builder receives only Java-side copies. This is the inverse of
		// createFrom(CertSigningRequest, ...), field for field.
		final CertSigningRequest.Builder builder = CertSigningRequest.Builder.newInstance();

		builder
				.setSubject(subject())
				.setSignature(signature())
				.setSigningAlgorithm(signatureAlgorithm())
				.setUsage(usage())
				.setExtendedUsage(extendedUsage())
				.setSubjectAlternativeNames(subjectAlternativeNames())
				.setPublicKey(publicKey())
				.setCa(ca());

		return builder.build();
	}

	/**
	 * Called by the base class when it needs a new wrapper around an existing pointer reference.
	 */
	@Override
	protected CertJnaSigningRequest wrapImpl(final PointerByReference ptrByRef) {
		return new CertJnaSigningRequest(ptrByRef);
	}
}
