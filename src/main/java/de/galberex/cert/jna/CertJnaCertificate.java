/*
 * Wraps a native certificate-description object behind a Java facade: each property has a reader
 * that returns a native wrapper, a convenience reader that turns it into a plain Java value,
 * setters for both forms, and for optional properties a has/delete pair. Static factories build
 * the native object empty, from another native certificate, from an X.509 certificate, from an
 * encoded buffer or from a store, and each overload taking plain Java types first converts its
 * argument into a temporary native wrapper. Every temporary wrapper is handed to
 * References.cleanup in a finally block, so it is released even when conversion throws.
 * toCertCertificate and createFrom(CertCertificate, ...) copy the same sixteen properties in
 * opposite directions, and encodeToCryCertificate signs the description into an X.509 certificate
 * with a private key.
 */
package de.galberex.cert.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.bn.jna.JnaBnInt;
import de.galberex.cert.CertCertificate;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.cert.CertCertificateExtendedUsageFlag;
import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.cert.CertCertificateVersion;
import de.galberex.cert.CertDigestAlgorithm;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;
import de.galberex.cry.pkey.jna.CryPkeyJnaPublic;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.cry.x509.jna.CryX509JnaCertificate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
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
import de.galberex.pb.jna.PbJnaTime;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

import java.math.BigInteger;

/**
 * All native state lives behind the pointer reference inherited from PbJnaObject; every set and
 * del method passes ptrByRef itself to CertJnaLibrary, while every reader, store() and
 * encodeToCryCertificate pass ptrByRef.getValue().
 */
public final class CertJnaCertificate extends PbJnaObject<CertJnaCertificate> {

  /*
   * Constructors
   */
  public static CertJnaCertificate create(
      final PbOptional<TrJnaAnchor> anchor) {
    // The optional itself must be non-null; only its contents may be absent.
    PbArguments.checkNotNull(anchor, "anchor");
    // An absent anchor is passed to the native call as a null pointer, and the same pattern
    // appears in every factory that accepts an anchor.
    Pointer anchorAsPtr = null;
    if (anchor.isPresent()) {
      anchorAsPtr = anchor.get()._ptr();
    }
    return wrap(CertJnaLibrary.certCertificateCreate(anchorAsPtr));
  }

  public static CertJnaCertificate createFrom(
      final CertJnaCertificate source) {
    // No null check on source here, so a null argument fails when source._ptr() is dereferenced
    // rather than with a PbArguments message.
    return wrap(CertJnaLibrary.certCertificateCreateFrom(source._ptr()));
  }

  /**
   * Builds a native object field by field from a plain CertCertificate; the anchor check happens
   * inside create, so only source is checked here.
   */
  public static CertJnaCertificate createFrom(
      final CertCertificate source,
      final PbOptional<TrJnaAnchor> anchor) {
    PbArguments.checkNotNull(source, "source");
    // The object must exist before any setter runs, because every setter writes through this
    // instance's pointer reference.
    final CertJnaCertificate result = create(anchor);
    // The property list here matches the one read back in toCertCertificate, so converting a
    // CertCertificate in and back out touches the same sixteen properties.
    result.setSubject(source.getSubject());
    result.setIssuer(source.getIssuer());
    result.setSerialNumber(source.getSerial());
    result.setValidFrom(source.getValidFrom());
    result.setValidUntil(source.getValidUntil());
    result.setVersion(source.getVersion());
    result.setSignature(source.getSignature());
    result.setSignatureAlgorithm(source.getSigningAlgorithm());
    result.setDigest(source.getDigest());
    result.setDigestAlgorithm(source.getDigestAlgorithm());
    result.setUsage(source.getUsage());
    result.setExtendedUsage(source.getExtendedUsage());
    result.setSubjectAlternativeNames(source.getSubjectAlternativeNames());
    result.setPublicKey(source.getPublicKey());
    result.setPathLengthConstraint(source.getPathLengthConstraint());
    result.setCa(source.isCa());
    return result;
  }

  public static PbOptional<CertJnaCertificate> tryCreateFromCryCertificate(
      final CryX509JnaCertificate certificate,
      final PbOptional<TrJnaAnchor> anchor) {
    PbArguments.checkNotNull(certificate, "certificate");
    PbArguments.checkNotNull(anchor, "anchor");
    Pointer anchorAsPtr = null;
    if (anchor.isPresent()) {
      anchorAsPtr = anchor.get()._ptr();
    }
    // A null pointer from the native call means the certificate could not be converted, and it
    // becomes an empty optional rather than a wrapper around null.
    final Pointer result = CertJnaLibrary.certCertificateTryCreateFromCryCertificate(certificate._ptr(), anchorAsPtr);
    if (result == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(wrap(result));
  }

  /**
   * Convenience overload that takes a plain X.509 certificate and returns a plain CertCertificate,
   * with both native wrappers used only inside this call.
   */
  public static PbOptional<CertCertificate> tryCreateFromCryCertificate(
      final CryX509Certificate certificate,
      final PbOptional<TrJnaAnchor> anchor) {
    // Created outside the try because nothing needs cleaning up if this conversion itself throws.
    final CryX509JnaCertificate certificateJna = CryX509JnaCertificate.createFrom(certificate);
    try {
      final PbOptional<CertJnaCertificate> certificateInfoJna = tryCreateFromCryCertificate(certificateJna, anchor);
      // The nested try blocks release the wrappers in reverse order of creation: the result
      // wrapper first, then the converted input.
      try {
        if (!certificateInfoJna.isPresent()) {
          return PbOptional.empty();
        }
        // Conversion to the Java type happens inside the inner try, so it runs while the native
        // wrapper is still held, before cleanup.
        return PbOptional.of(certificateInfoJna.get().toCertCertificate());
      }
      finally {
        // Cleanup is called with the optional itself, including when it is empty.
        References.cleanup(certificateInfoJna);
      }
    }
    finally {
      References.cleanup(certificateJna);
    }
  }

  /**
   * Same contract as tryCreateFromCryCertificate, but the native side parses an encoded buffer; a
   * null result pointer yields an empty optional.
   */
  public static PbOptional<CertJnaCertificate> tryCreateFromBuffer(
      final PbJnaBuffer buf,
      final PbOptional<TrJnaAnchor> anchor) {
    PbArguments.checkNotNull(buf, "buf");
    PbArguments.checkNotNull(anchor, "anchor");
    Pointer anchorAsPtr = null;
    if (anchor.isPresent()) {
      anchorAsPtr = anchor.get()._ptr();
    }
    final Pointer result = CertJnaLibrary.certCertificateTryCreateFromBuffer(buf._ptr(), anchorAsPtr);
    if (result == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(wrap(result));
  }

  /**
   * Wraps the plain buffer in a temporary native buffer, parses it, and converts any result to a
   * CertCertificate before both wrappers are cleaned up.
   */
  public static PbOptional<CertCertificate> tryCreateFromBuffer(
      final PbBuffer buf,
      final PbOptional<TrJnaAnchor> anchor) {
    final PbJnaBuffer bufJna = PbJnaBuffer.createFrom(buf);
    try {
      final PbOptional<CertJnaCertificate> certificateInfoJna = tryCreateFromBuffer(bufJna, anchor);
      try {
        if (!certificateInfoJna.isPresent()) {
          return PbOptional.empty();
        }
        return PbOptional.of(certificateInfoJna.get().toCertCertificate());
      }
      finally {
        References.cleanup(certificateInfoJna);
      }
    }
    finally {
      References.cleanup(bufJna);
    }
  }

  /**
   * Unlike the try-factories, the restore result is wrapped without a null check, so the caller
   * always receives a wrapper.
   */
  public static CertJnaCertificate restore(
      final PbJnaStore store,
      final PbOptional<TrJnaAnchor> anchor) {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(anchor, "anchor");
    Pointer anchorAsPtr = null;
    if (anchor.isPresent()) {
      anchorAsPtr = anchor.get()._ptr();
    }
    return wrap(CertJnaLibrary.certCertificateRestore(store._ptr(), anchorAsPtr));
  }

  /**
   * Converts the plain store to a native store, restores the certificate from it and returns it as
   * a CertCertificate, releasing both temporaries in finally blocks.
   */
  public static CertCertificate restore(
      final PbStore store,
      final PbOptional<TrJnaAnchor> anchor) {
    final PbJnaStore storeJna = PbJnaStore.createFrom(store);
    try {
      final CertJnaCertificate certificateInfoJna = restore(storeJna, anchor);
      try {
        return certificateInfoJna.toCertCertificate();
      }
      finally {
        References.cleanup(certificateInfoJna);
      }
    }
    finally {
      References.cleanup(storeJna);
    }
  }

  /*
   * Wrapping
   */
  public static CertJnaCertificate wrap(final Pointer ptr) {
    // Wraps an existing native pointer without checking it; factories use this for every pointer
    // returned by CertJnaLibrary.
    return new CertJnaCertificate(ptr);
  }

  /**
   * Private constructors keep creation behind the static factories and wrap().
   */
  private CertJnaCertificate(final Pointer ptr) {
    super(ptr);
  }

  private CertJnaCertificate(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  /*
   * Store
   */
  public PbJnaStore store() {
    // Serializes the current native state into a new store wrapper, which restore can read back.
    return PbJnaStore.wrap(CertJnaLibrary.certCertificateStore(ptrByRef.getValue()));
  }

  /*
   * Subject (Vector<String>)
   */
  public PbJnaVector<PbJnaString> subject(
      final PbJnaReturnType type) {
    final Pointer subjectPtr = CertJnaLibrary.certCertificateSubject(ptrByRef.getValue());
    return PbJnaVector.wrap(subjectPtr, PbJnaString.WRAP_FUNCTION);
  }

  /**
   * Reads the native vector, copies its strings into a PbStringList and cleans up the vector
   * wrapper in the finally block.
   */
  public PbStringList subject() {
    final PbJnaVector<PbJnaString> subjectJna = subject(PbJnaReturnType.USE);
    try {
      return PbJnaString.vectorToList(subjectJna);
    }
    finally {
      References.cleanup(subjectJna);
    }
  }

  public void setSubject(
      final PbJnaVector<PbJnaString> subject) {
    // The native vector is required; there is no delete operation for subject, only replacement.
    PbArguments.checkNotNull(subject, "subject");
    CertJnaLibrary.certCertificateSetSubject(ptrByRef, subject._ptr());
  }

  public void setSubject(
      final PbStringList subject) {
    // The plain list is converted to a temporary native vector that lives only for the duration of
    // the native set call.
    final PbJnaVector<PbJnaString> subjectJna = PbJnaString.vectorCreateFrom(subject);
    try {
      setSubject(subjectJna);
    }
    finally {
      References.cleanup(subjectJna);
    }
  }

  /*
   * Issuer (Vector<String>)
   */
  public PbJnaVector<PbJnaString> issuer(
      final PbJnaReturnType type) {
    // Same wrapping as subject(type): each element is produced by PbJnaString.WRAP_FUNCTION.
    final Pointer issuerPtr = CertJnaLibrary.certCertificateIssuer(ptrByRef.getValue());
    return PbJnaVector.wrap(issuerPtr, PbJnaString.WRAP_FUNCTION);
  }

  /**
   * Mirrors subject(): native vector read, converted to a PbStringList, wrapper cleaned up
   * afterwards.
   */
  public PbStringList issuer() {
    final PbJnaVector<PbJnaString> issuerJna = issuer(PbJnaReturnType.USE);
    try {
      return PbJnaString.vectorToList(issuerJna);
    }
    finally {
      References.cleanup(issuerJna);
    }
  }

  public void setIssuer(
      final PbJnaVector<PbJnaString> issuer) {
    PbArguments.checkNotNull(issuer, "issuer");
    CertJnaLibrary.certCertificateSetIssuer(ptrByRef, issuer._ptr());
  }

  public void setIssuer(
      final PbStringList issuer) {
    // Temporary native vector, released in the finally block whether the set succeeds or throws.
    final PbJnaVector<PbJnaString> issuerJna = PbJnaString.vectorCreateFrom(issuer);
    try {
      setIssuer(issuerJna);
    }
    finally {
      References.cleanup(issuerJna);
    }
  }

  /*
   * Serial Number (BigInteger)
   */
  public PbOptional<JnaBnInt> serialNumber(
      final PbJnaReturnType type) {
    // A null pointer from the native side means no serial number is set and yields an empty
    // optional.
    final Pointer serialNumberPtr = CertJnaLibrary.certCertificateSerialNumber(ptrByRef.getValue());
    if (serialNumberPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(JnaBnInt.wrap(serialNumberPtr));
  }

  /**
   * Turns the native big integer into a BigInteger; for example, a certificate with no serial
   * yields an empty optional without any conversion.
   */
  public PbOptional<BigInteger> serialNumber() {
    final PbOptional<JnaBnInt> serialNumberJna = serialNumber(PbJnaReturnType.USE);
    try {
      if (!serialNumberJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(serialNumberJna.get().toBigInteger());
    }
    finally {
      References.cleanup(serialNumberJna);
    }
  }

  /**
   * Asks the native side directly instead of fetching and wrapping the value.
   */
  public boolean hasSerialNumber() {
    return CertJnaLibrary.certCertificateHasSerialNumber(ptrByRef.getValue());
  }

  public void setSerialNumber(
      final JnaBnInt serialNumber) {
    PbArguments.checkNotNull(serialNumber, "serialNumber");
    CertJnaLibrary.certCertificateSetSerialNumber(ptrByRef, serialNumber._ptr());
  }

  public void setSerialNumber(
      final BigInteger serialNumber) {
    // The BigInteger is converted into a temporary JnaBnInt that is cleaned up after the set call.
    final JnaBnInt serialNumberJna = JnaBnInt.createFrom(serialNumber);
    try {
      setSerialNumber(serialNumberJna);
    }
    finally {
      References.cleanup(serialNumberJna);
    }
  }

  /**
   * Present values go through the BigInteger overload; an empty optional removes the serial number
   * instead of setting anything.
   */
  public void setSerialNumber(
      final PbOptional<BigInteger> serialNumber) {
    PbArguments.checkNotNull(serialNumber, "serialNumber");
    if (serialNumber.isPresent()) {
      setSerialNumber(serialNumber.get());
    }
    else {
      delSerialNumber();
    }
  }

  public void delSerialNumber() {
    CertJnaLibrary.certCertificateDelSerialNumber(ptrByRef);
  }

  /*
   * Valid From (Time)
   */
  public PbOptional<PbJnaTime> validFrom(
      final PbJnaReturnType type) {
    // A null pointer means the start time is unset and becomes an empty optional.
    final Pointer validFromPtr = CertJnaLibrary.certCertificateValidFrom(ptrByRef.getValue());
    if (validFromPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaTime.wrap(validFromPtr));
  }

  /**
   * Reads the native time, converts it with toDateTime and cleans up the wrapper even if
   * conversion throws.
   */
  public PbOptional<DateTime> validFrom() {
    final PbOptional<PbJnaTime> validFromJna = validFrom(PbJnaReturnType.USE);
    try {
      if (!validFromJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(validFromJna.get().toDateTime());
    }
    finally {
      References.cleanup(validFromJna);
    }
  }

  public boolean hasValidFrom() {
    return CertJnaLibrary.certCertificateHasValidFrom(ptrByRef.getValue());
  }

  public void setValidFrom(
      final PbJnaTime validFrom) {
    PbArguments.checkNotNull(validFrom, "validFrom");
    CertJnaLibrary.certCertificateSetValidFrom(ptrByRef, validFrom._ptr());
  }

  public void setValidFrom(
      final DateTime validFrom) {
    // The DateTime is converted into a temporary native time that is released after the set.
    final PbJnaTime validFromJna = PbJnaTime.createFrom(validFrom);
    try {
      setValidFrom(validFromJna);
    }
    finally {
      References.cleanup(validFromJna);
    }
  }

  /**
   * An empty optional deletes the start time, so passing PbOptional.empty() clears an earlier
   * value.
   */
  public void setValidFrom(
      final PbOptional<DateTime> validFrom) {
    PbArguments.checkNotNull(validFrom, "validFrom");
    if (validFrom.isPresent()) {
      setValidFrom(validFrom.get());
    }
    else {
      delValidFrom();
    }
  }

  public void delValidFrom() {
    CertJnaLibrary.certCertificateDelValidFrom(ptrByRef);
  }

  /*
   * Valid Until (Time)
   */
  public PbOptional<PbJnaTime> validUntil(
      final PbJnaReturnType type) {
    // Same null-to-empty rule as validFrom(type), applied to the end time.
    final Pointer validUntilPtr = CertJnaLibrary.certCertificateValidUntil(ptrByRef.getValue());
    if (validUntilPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaTime.wrap(validUntilPtr));
  }

  /**
   * Reads the end time as a DateTime, releasing the native wrapper in the finally block.
   */
  public PbOptional<DateTime> validUntil() {
    final PbOptional<PbJnaTime> validUntilJna = validUntil(PbJnaReturnType.USE);
    try {
      if (!validUntilJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(validUntilJna.get().toDateTime());
    }
    finally {
      References.cleanup(validUntilJna);
    }
  }

  public boolean hasValidUntil() {
    return CertJnaLibrary.certCertificateHasValidUntil(ptrByRef.getValue());
  }

  public void setValidUntil(
      final PbJnaTime validUntil) {
    PbArguments.checkNotNull(validUntil, "validUntil");
    CertJnaLibrary.certCertificateSetValidUntil(ptrByRef, validUntil._ptr());
  }

  public void setValidUntil(
      final DateTime validUntil) {
    // Temporary native time for the set call, released in the finally block.
    final PbJnaTime validUntilJna = PbJnaTime.createFrom(validUntil);
    try {
      setValidUntil(validUntilJna);
    }
    finally {
      References.cleanup(validUntilJna);
    }
  }

  /**
   * Present value sets the end time; empty deletes it.
   */
  public void setValidUntil(
      final PbOptional<DateTime> validUntil) {
    PbArguments.checkNotNull(validUntil, "validUntil");
    if (validUntil.isPresent()) {
      setValidUntil(validUntil.get());
    }
    else {
      delValidUntil();
    }
  }

  public void delValidUntil() {
    CertJnaLibrary.certCertificateDelValidUntil(ptrByRef);
  }

  /*
   * Version (CertCertificateVersion)
   */
  public boolean hasVersion() {
    return CertJnaLibrary.certCertificateHasVersion(ptrByRef.getValue());
  }

  /**
   * The native call returns an enum id, and CertCertificateVersion.fromId maps it to the optional
   * returned here.
   */
  public PbOptional<CertCertificateVersion> version() {
    return CertCertificateVersion.fromId(CertJnaLibrary.certCertificateVersion(ptrByRef.getValue()));
  }

  public void setVersion(
      final CertCertificateVersion version) {
    // The enum is translated to its native id by PbJnaEnumUtils.toJna before the call.
    CertJnaLibrary.certCertificateSetVersion(ptrByRef, PbJnaEnumUtils.toJna(version));
  }

  /**
   * Present value sets the version through the enum overload; empty deletes it.
   */
  public void setVersion(
      final PbOptional<CertCertificateVersion> version) {
    PbArguments.checkNotNull(version, "version");
    if (version.isPresent()) {
      setVersion(version.get());
    }
    else {
      delVersion();
    }
  }

  public void delVersion() {
    CertJnaLibrary.certCertificateDelVersion(ptrByRef);
  }

  /*
   * Signature (Buffer)
   */
  public boolean hasSignature() {
    return CertJnaLibrary.certCertificateHasSignature(ptrByRef.getValue());
  }

  public PbOptional<PbJnaBuffer> signature(
      final PbJnaReturnType type) {
    // A null pointer means no signature bytes are stored and becomes an empty optional.
    final Pointer signaturePtr = CertJnaLibrary.certCertificateSignature(ptrByRef.getValue());
    if (signaturePtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaBuffer.wrap(signaturePtr));
  }

  /**
   * Copies the native buffer into a PbBuffer with toBuffer, then cleans up the native wrapper.
   */
  public PbOptional<PbBuffer> signature() {
    final PbOptional<PbJnaBuffer> signatureJna = signature(PbJnaReturnType.USE);
    try {
      if (!signatureJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(signatureJna.get().toBuffer());
    }
    finally {
      References.cleanup(signatureJna);
    }
  }

  public void setSignature(
      final PbJnaBuffer signature) {
    PbArguments.checkNotNull(signature, "signature");
    CertJnaLibrary.certCertificateSetSignature(ptrByRef, signature._ptr());
  }

  public void setSignature(
      final PbBuffer signature) {
    // Temporary native buffer for the set call, released in the finally block.
    final PbJnaBuffer signatureJna = PbJnaBuffer.createFrom(signature);
    try {
      setSignature(signatureJna);
    }
    finally {
      References.cleanup(signatureJna);
    }
  }

  /**
   * Present buffer sets the signature; empty deletes it.
   */
  public void setSignature(
      final PbOptional<PbBuffer> signature) {
    PbArguments.checkNotNull(signature, "signature");
    if (signature.isPresent()) {
      setSignature(signature.get());
    }
    else {
      delSignature();
    }
  }

  public void delSignature() {
    CertJnaLibrary.certCertificateDelSignature(ptrByRef);
  }

  /*
   * Signature Algorithm (CertSigningAlgorithm)
   */
  public boolean hasSignatureAlgorithm() {
    return CertJnaLibrary.certCertificateHasSignatureAlgorithm(ptrByRef.getValue());
  }

  public PbOptional<CertSigningAlgorithm> signatureAlgorithm() {
    // The native id is mapped to the enum by CertSigningAlgorithm.fromId, which supplies the
    // optional.
    return CertSigningAlgorithm.fromId(CertJnaLibrary.certCertificateSignatureAlgorithm(ptrByRef.getValue()));
  }

  public void setSignatureAlgorithm(
      final CertSigningAlgorithm signatureAlgorithm) {
    // Enum converted to its native id by PbJnaEnumUtils.toJna.
    CertJnaLibrary.certCertificateSetSignatureAlgorithm(ptrByRef, PbJnaEnumUtils.toJna(signatureAlgorithm));
  }

  /**
   * Present algorithm sets it; empty deletes it.
   */
  public void setSignatureAlgorithm(
      final PbOptional<CertSigningAlgorithm> signatureAlgorithm) {
    PbArguments.checkNotNull(signatureAlgorithm, "signatureAlgorithm");
    if (signatureAlgorithm.isPresent()) {
      setSignatureAlgorithm(signatureAlgorithm.get());
    }
    else {
      delSignatureAlgorithm();
    }
  }

  public void delSignatureAlgorithm() {
    CertJnaLibrary.certCertificateDelSignatureAlgorithm(ptrByRef);
  }

  /*
   * Digest (Buffer)
   */
  public boolean hasDigest() {
    return CertJnaLibrary.certCertificateHasDigest(ptrByRef.getValue());
  }

  public PbOptional<PbJnaBuffer> digest(
      final PbJnaReturnType type) {
    // Null pointer from the native side means no digest and yields an empty optional.
    final Pointer digestPtr = CertJnaLibrary.certCertificateDigest(ptrByRef.getValue());
    if (digestPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaBuffer.wrap(digestPtr));
  }

  /**
   * Converts the native digest buffer to a PbBuffer and releases the wrapper afterwards.
   */
  public PbOptional<PbBuffer> digest() {
    final PbOptional<PbJnaBuffer> digestJna = digest(PbJnaReturnType.USE);
    try {
      if (!digestJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(digestJna.get().toBuffer());
    }
    finally {
      References.cleanup(digestJna);
    }
  }

  public void setDigest(
      final PbJnaBuffer digest) {
    PbArguments.checkNotNull(digest, "digest");
    CertJnaLibrary.certCertificateSetDigest(ptrByRef, digest._ptr());
  }

  public void setDigest(
      final PbBuffer digest) {
    // Temporary native buffer released after the set.
    final PbJnaBuffer digestJna = PbJnaBuffer.createFrom(digest);
    try {
      setDigest(digestJna);
    }
    finally {
      References.cleanup(digestJna);
    }
  }

  /**
   * Present buffer sets the digest; empty deletes it.
   */
  public void setDigest(
      final PbOptional<PbBuffer> digest) {
    PbArguments.checkNotNull(digest, "digest");
    if (digest.isPresent()) {
      setDigest(digest.get());
    }
    else {
      delDigest();
    }
  }

  public void delDigest() {
    CertJnaLibrary.certCertificateDelDigest(ptrByRef);
  }

  /*
   * Digest Algorithm (CertDigestAlgorithm)
   */
  public boolean hasDigestAlgorithm() {
    return CertJnaLibrary.certCertificateHasDigestAlgorithm(ptrByRef.getValue());
  }

  public PbOptional<CertDigestAlgorithm> digestAlgorithm() {
    // Native id mapped to the enum through CertDigestAlgorithm.fromId.
    return CertDigestAlgorithm.fromId(CertJnaLibrary.certCertificateDigestAlgorithm(ptrByRef.getValue()));
  }

  public void setDigestAlgorithm(
      final CertDigestAlgorithm digestAlgorithm) {
    CertJnaLibrary.certCertificateSetDigestAlgorithm(ptrByRef, PbJnaEnumUtils.toJna(digestAlgorithm));
  }

  /**
   * Present algorithm sets it; empty deletes it.
   */
  public void setDigestAlgorithm(
      final PbOptional<CertDigestAlgorithm> digestAlgorithm) {
    PbArguments.checkNotNull(digestAlgorithm, "digestAlgorithm");
    if (digestAlgorithm.isPresent()) {
      setDigestAlgorithm(digestAlgorithm.get());
    }
    else {
      delDigestAlgorithm();
    }
  }

  public void delDigestAlgorithm() {
    CertJnaLibrary.certCertificateDelDigestAlgorithm(ptrByRef);
  }

  /*
   * Usage (CertCertificateUsageFlag)
   */
  public PbFlagSet<CertCertificateUsageFlag> usage() {
    // The native flag value is decoded into a PbFlagSet using the full list of
    // CertCertificateUsageFlag constants and its class; usage has no has or delete method.
    return PbJnaFlagSetUtils.fromFlagSetJna(CertJnaLibrary.certCertificateUsage(ptrByRef.getValue()),
                                            CertCertificateUsageFlag.values(),
                                            CertCertificateUsageFlag.class);
  }

  public void setUsage(
      final PbFlagSet<CertCertificateUsageFlag> usage) {
    // The flag set is encoded to its native form by PbJnaFlagSetUtils.toFlagSetJna; setting
    // replaces the whole set.
    CertJnaLibrary.certCertificateSetUsage(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(usage));
  }

  /*
   * Extended Usage (CertCertificateExtendedUsageFlag)
   */
  public PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage() {
    // Decoded like usage(), but against the CertCertificateExtendedUsageFlag constants.
    return PbJnaFlagSetUtils.fromFlagSetJna(CertJnaLibrary.certCertificateExtendedUsage(ptrByRef.getValue()),
                                            CertCertificateExtendedUsageFlag.values(),
                                            CertCertificateExtendedUsageFlag.class);
  }

  public void setExtendedUsage(
      final PbFlagSet<CertCertificateExtendedUsageFlag> extendedUsage) {
    // Replaces the whole extended usage set with the encoded flags.
    CertJnaLibrary.certCertificateSetExtendedUsage(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(extendedUsage));
  }

  /*
   * Subject Alternative Names (Vector<CertCertificateAlternativeName>)
   */
  public PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNames(
      final PbJnaReturnType type) {
    // The native vector of alternative names is wrapped with
    // CertJnaCertificateAlternativeName.WRAP_FUNCTION to build each element; the type argument is
    // not read.
    final Pointer subjectAlternativeNamesPtr = CertJnaLibrary.certCertificateSubjectAlternativeNames(ptrByRef
        .getValue());
    return PbJnaVector.wrap(subjectAlternativeNamesPtr, CertJnaCertificateAlternativeName.WRAP_FUNCTION);
  }

  /**
   * Converts the native vector into a CertCertificateAlternativeNameList and cleans up the vector
   * wrapper afterwards.
   */
  public CertCertificateAlternativeNameList subjectAlternativeNames() {
    final PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNamesJna = subjectAlternativeNames(PbJnaReturnType.USE);
    try {
      return CertJnaCertificateAlternativeName.vectorToList(subjectAlternativeNamesJna);
    }
    finally {
      References.cleanup(subjectAlternativeNamesJna);
    }
  }

  public void setSubjectAlternativeNames(
      final PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNames) {
    // The vector is required; there is no delete method for alternative names, so clearing means
    // setting another vector.
    PbArguments.checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
    CertJnaLibrary.certCertificateSetSubjectAlternativeNames(ptrByRef, subjectAlternativeNames._ptr());
  }

  public void setSubjectAlternativeNames(
      final CertCertificateAlternativeNameList subjectAlternativeNames) {
    // Builds a temporary native vector from the plain list, released after the set call.
    final PbJnaVector<CertJnaCertificateAlternativeName> subjectAlternativeNamesJna = CertJnaCertificateAlternativeName.vectorCreateFrom(subjectAlternativeNames);
    try {
      setSubjectAlternativeNames(subjectAlternativeNamesJna);
    }
    finally {
      References.cleanup(subjectAlternativeNamesJna);
    }
  }

  /*
   * Public Key (CryPkeyJnaPublic)
   */
  public boolean hasPublicKey() {
    return CertJnaLibrary.certCertificateHasPublicKey(ptrByRef.getValue());
  }

  public PbOptional<CryPkeyJnaPublic> publicKey(
      final PbJnaReturnType type) {
    // Null pointer means no public key and yields an empty optional.
    final Pointer publicKeyPtr = CertJnaLibrary.certCertificatePublicKey(ptrByRef.getValue());
    if (publicKeyPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(CryPkeyJnaPublic.wrap(publicKeyPtr));
  }

  /**
   * Converts the native key with toPublicKey and releases the native wrapper in the finally block.
   */
  public PbOptional<CryPkeyPublic> publicKey() {
    final PbOptional<CryPkeyJnaPublic> publicKeyJna = publicKey(PbJnaReturnType.USE);
    try {
      if (!publicKeyJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(publicKeyJna.get().toPublicKey());
    }
    finally {
      References.cleanup(publicKeyJna);
    }
  }

  public void setPublicKey(
      final CryPkeyJnaPublic publicKey) {
    PbArguments.checkNotNull(publicKey, "publicKey");
    CertJnaLibrary.certCertificateSetPublicKey(ptrByRef, publicKey._ptr());
  }

  public void setPublicKey(
      final CryPkeyPublic publicKey) {
    // Temporary native key for the set call, released afterwards.
    final CryPkeyJnaPublic publicKeyJna = CryPkeyJnaPublic.createFrom(publicKey);
    try {
      setPublicKey(publicKeyJna);
    }
    finally {
      References.cleanup(publicKeyJna);
    }
  }

  /**
   * Present key sets it; empty deletes it.
   */
  public void setPublicKey(
      final PbOptional<CryPkeyPublic> publicKey) {
    PbArguments.checkNotNull(publicKey, "publicKey");
    if (publicKey.isPresent()) {
      setPublicKey(publicKey.get());
    }
    else {
      delPublicKey();
    }
  }

  public void delPublicKey() {
    CertJnaLibrary.certCertificateDelPublicKey(ptrByRef);
  }

  /*
   * Path Length Constraint (PbIntUnsigned)
   */
  public boolean hasPathLengthConstraint() {
    return CertJnaLibrary.certCertificateHasPathLengthConstraint(ptrByRef.getValue());
  }

  public PbOptional<PbIntUnsigned> pathLengthConstraint() {
    // The native getter returns a long; PbIntegers.assertOk checks it before the narrowing cast to
    // int below.
    final long pathLengthConstraintLong = CertJnaLibrary.certCertificatePathLengthConstraint(ptrByRef.getValue());
    PbIntegers.assertOk(pathLengthConstraintLong, "pathLengthConstraintLong");
    // PbIntUnsigned.fromInt decides whether the narrowed value yields a present or empty optional.
    return PbIntUnsigned.fromInt((int) pathLengthConstraintLong);
  }

  public void setPathLengthConstraint(
      final PbIntUnsigned pathLengthConstraint) {
    PbArguments.checkNotNull(pathLengthConstraint, "pathLengthConstraint");
    // The unsigned value is passed to the native side as its intValue().
    CertJnaLibrary.certCertificateSetPathLengthConstraint(ptrByRef, pathLengthConstraint.intValue());
  }

  /**
   * Present constraint sets it; empty deletes it.
   */
  public void setPathLengthConstraint(
      final PbOptional<PbIntUnsigned> pathLengthConstraint) {
    PbArguments.checkNotNull(pathLengthConstraint, "pathLengthConstraint");
    if (pathLengthConstraint.isPresent()) {
      setPathLengthConstraint(pathLengthConstraint.get());
    }
    else {
      delPathLengthConstraint();
    }
  }

  public void delPathLengthConstraint() {
    CertJnaLibrary.certCertificateDelPathLengthConstraint(ptrByRef);
  }

  /*
   * CA (boolean)
   */
  public boolean ca() {
    // Plain boolean with no has or delete pair, so every certificate reports a CA value.
    return CertJnaLibrary.certCertificateCa(ptrByRef.getValue());
  }

  public void setCa(
      final boolean ca) {
    CertJnaLibrary.certCertificateSetCa(ptrByRef, ca);
  }

  /*
   * Encode to CryCertificate
   */
  public PbOptional<CryX509JnaCertificate> encodeToCryCertificate(
      final CryPkeyJnaPrivate privateKey,
      final CertSigningAlgorithm signingAlgorithm) {
    // Only the private key is checked for null; the signing algorithm goes straight to
    // PbJnaEnumUtils.toJna.
    PbArguments.checkNotNull(privateKey, "privateKey");
    final Pointer resultPtr = CertJnaLibrary.certCertificateEncodeToCryCertificate(ptrByRef.getValue(),
                                                                                   privateKey._ptr(),
                                                                                   PbJnaEnumUtils
                                                                                       .toJna(signingAlgorithm));
    // A null result pointer means encoding failed and becomes an empty optional instead of a
    // wrapped null.
    if (resultPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(CryX509JnaCertificate.wrap(resultPtr));
  }

  /**
   * Converts the plain private key into a temporary native key, encodes, and converts any result
   * to a plain X.509 certificate before cleanup.
   */
  public PbOptional<CryX509Certificate> encodeToCryCertificate(
      final CryPkeyPrivate privateKey,
      final CertSigningAlgorithm signingAlgorithm) {
    final CryPkeyJnaPrivate privateKeyJna = CryPkeyJnaPrivate.createFrom(privateKey);
    try {
      final PbOptional<CryX509JnaCertificate> certificateJna = encodeToCryCertificate(privateKeyJna, signingAlgorithm);
      try {
        if (!certificateJna.isPresent()) {
          return PbOptional.empty();
        }
        // toCertificate runs inside the inner try, so the native certificate is still held during
        // conversion.
        return PbOptional.of(certificateJna.get().toCertificate());
      }
      finally {
        References.cleanup(certificateJna);
      }
    }
    finally {
      // The native private-key wrapper is released last, after the result wrapper.
      References.cleanup(privateKeyJna);
    }
  }

  /*
   * To CertCertificate
   */
  public CertCertificate toCertCertificate() {
    // Each getter below is a separate native read through the convenience overloads, so every
    // native wrapper they use is already cleaned up before build() runs.
    final CertCertificate.Builder builder = CertCertificate.Builder.newInstance();
    builder.setSubject(subject())
           .setIssuer(issuer())
           .setSerial(serialNumber())
           .setValidFrom(validFrom())
           .setValidUntil(validUntil())
           .setVersion(version())
           .setSignature(signature())
           .setSigningAlgorithm(signatureAlgorithm())
           .setDigest(digest())
           .setDigestAlgorithm(digestAlgorithm())
           .setUsage(usage())
           .setExtendedUsage(extendedUsage())
           .setSubjectAlternativeNames(subjectAlternativeNames())
           .setPublicKey(publicKey())
           .setPathLengthConstraint(pathLengthConstraint())
           .setCa(ca());
    return builder.build();
  }

  /*
   * Overrides
   */
  @Override
  protected CertJnaCertificate wrapImpl(final PointerByReference ptrByRef) {
    // Used by the PbJnaObject base class to create instances of this concrete type from a pointer
    // reference.
    return new CertJnaCertificate(ptrByRef);
  }

}
