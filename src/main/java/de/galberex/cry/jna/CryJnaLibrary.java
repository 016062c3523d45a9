/*
 * Declares the native entry points of the cryptographic library for JNA, grouped by object kind:
 * PEM blocks, random data, hashes, key info, private and public keys, PKCS#12, signature
 * verifiers, trust bundles and tokens, X.509 certificates, certificate lists and CSRs. _startup
 * registers this class with PbJnaUtils and _shutdown unregisters it. The wrapper classes call
 * these static methods with raw pointers taken from their objects. Calls that only read take a
 * plain Pointer. The setters and other calls that change PEM, key info and certificate list
 * objects take a PointerByReference, through which the native side can write back a different
 * object pointer.
 */
package de.galberex.cry.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaUtils;

public class CryJnaLibrary
{
  /**
   * Hands this class to PbJnaUtils for registration; _shutdown undoes it with the matching
   * unregister call.
   */
  public static void _startup()
  {
    PbJnaUtils.registerXzwoLibrary(CryJnaLibrary.class);
  }

  public static void _shutdown()
  {
    PbJnaUtils.unregisterXzwoLibrary(CryJnaLibrary.class);
  }

  public static native Pointer cryPemCreate();

  public static native Pointer cryPemLabel(Pointer pem);

  public static native void cryPemSetLabel(
    PointerByReference pem,
    Pointer label);

  public static native Pointer cryPemData(Pointer pem);

  public static native void cryPemSetData(PointerByReference pem, Pointer data);

  /**
   * cryRandom writes into a native buffer reached through the reference, while cryRandomBytes
   * fills a Java array; CryJnaRandom uses each for one of its two results.
   */
  public static native void cryRandom(
    PointerByReference buffer,
    long byteCount);

  public static native void cryRandomBytes(byte[] bytes, long byteCount);

  /**
   * CryJnaHash passes the algorithm as a long converted by PbJnaEnumUtils and treats a null result
   * as no hash.
   */
  public static native Pointer cryHashTryCreate(long algorithm);

  /**
   * Hash updates take data as a whole native buffer, as a buffer with offset and length, as a
   * buffer with a length only, as one byte, or as a Java array with an explicit length.
   */
  public static native void cryHashUpdate(Pointer hash, Pointer data);

  public static native void cryHashUpdateInner(
    Pointer hash,
    Pointer data,
    long offset,
    long length);

  public static native void cryHashUpdateOuter(
    Pointer hash,
    Pointer data,
    long offset,
    long length);

  public static native void cryHashUpdateLeading(
    Pointer hash,
    Pointer data,
    long length);

  public static native void cryHashUpdateTrailing(
    Pointer hash,
    Pointer data,
    long length);

  public static native void cryHashUpdateByte(Pointer hash, byte data);

  public static native void cryHashUpdateBytes(Pointer hash, byte[] data, long length);

  public static native Pointer cryHashFinal(Pointer hash);

  /**
   * CryJnaHash queries this before each update and final call and refuses to work on a hash that
   * reports being final.
   */
  public static native boolean cry___HashIsFinal(Pointer hash);

  public static native long cryHashAlgorithmFromString(Pointer value);

  /**
   * Each key info field (type, bits, EC named curve) has a Has, a getter, a Set and a Del call, so
   * a field can be absent; getters return long codes.
   */
  public static native Pointer cryPkeyInfoCreate();

  public static native Pointer cryPkeyInfoCreateFrom(Pointer source);

  public static native long cryPkeyInfoType(Pointer info);

  public static native boolean cryPkeyInfoHasType(Pointer info);

  public static native void cryPkeyInfoSetType(PointerByReference info, long type);

  public static native void cryPkeyInfoDelType(PointerByReference info);

  public static native long cryPkeyInfoBits(Pointer info);

  public static native boolean cryPkeyInfoHasBits(Pointer info);

  public static native void cryPkeyInfoSetBits(PointerByReference info, long bits);

  public static native void cryPkeyInfoDelBits(PointerByReference info);

  public static native long cryPkeyInfoEcNamedCurve(Pointer info);

  public static native boolean cryPkeyInfoHasEcNamedCurve(Pointer info);

  public static native void cryPkeyInfoSetEcNamedCurve(
    PointerByReference info,
    long curve);

  public static native void cryPkeyInfoDelEcNamedCurve(PointerByReference info);

  public static native Pointer cryPkeyPrivateTryCreateFromPem(Pointer pem);

  public static native Pointer cryPkeyPrivatePem(Pointer privateKey);

  public static native Pointer cryPkeyPrivatePublicKey(Pointer privateKey);

  public static native Pointer cryPkeyPrivateInfo(Pointer pkey);

  public static native Pointer cryPkeyPublicTryCreateFromPem(Pointer pem);

  public static native Pointer cryPkeyPublicPem(Pointer publicKey);

  public static native Pointer cryPkeyPublicInfo(Pointer publicKey);

  public static native Pointer cryPkcs12From(Pointer source);

  public static native Pointer cryPkcs12TryCreate(
    Pointer privateKey,
    Pointer certificate,
    Pointer options);

  public static native Pointer cryPkcs12TryCreateFromBuffer(
    Pointer data,
    Pointer password);

  /**
   * The diagnostics variants add an out parameter for a native diagnostics object; the last one
   * also takes a code pointer.
   */
  public static native Pointer cryPkcs12TryCreateFromBufferWithDiagnostics(
    Pointer data,
    Pointer password,
    PointerByReference diagnostics);

  public static native Pointer cryPkcs12TryCreateFromBufferWithDiagnosticsAndCode(
    Pointer data,
    Pointer password,
    PointerByReference diagnostics,
    Pointer code);

  public static native Pointer cryPkcs12PrivateKey(Pointer pkcs12);

  public static native Pointer cryPkcs12Certificate(Pointer pkcs12);

  public static native Pointer cryPkcs12Certificates(Pointer pkcs12);

  public static native Pointer cryPkcs12Store(Pointer pkcs12);

  public static native Pointer cryPkcs12TryEncode(
    Pointer pkcs12,
    Pointer password);

  public static native Pointer crySignVerifierTryCreate(
    long algorithm,
    Pointer publicKey,
    Pointer options);

  public static native void crySignVerifierUpdateBytes(
    Pointer verifier,
    byte[] data,
    long length);

  public static native boolean crySignVerifierFinal(Pointer verifier);

  /**
   * Packing reports its outcome as a boolean and hands the packed data back through resultData;
   * unpacking returns a pointer and also fills resultData.
   */
  public static native boolean cryTrustBundleTryPackWithBuffer(
    Pointer target,
    Pointer certificates,
    PointerByReference resultData);

  public static native Pointer cryTrustBundleTryUnpackWithBuffer(
    Pointer trustBundle,
    PointerByReference resultData);

  public static native Pointer cryTrustTokenCreate();

  public static native Pointer cryTrustTokenCreateFrom(Pointer value);

  public static native boolean cryTrustTokenTryVerifyWithBuffer(
    Pointer trustToken,
    Pointer trustBundle);

  public static native Pointer cryX509CertificateTryCreateFromPem(Pointer pem);

  public static native Pointer cryX509CertificatePem(Pointer certificate);

  /**
   * Certificate lists support index-based get, set, delete and insert, plus append, prepend and
   * store and restore through a buffer; indices and lengths are long.
   */
  public static native Pointer cryX509CertificatesCreate();

  public static native Pointer cryX509CertificatesCreateFrom(Pointer value);

  public static native Pointer cryX509CertificatesTryCreateFromPemVector(
    Pointer certificates);

  public static native Pointer cryX509CertificatesStore(Pointer certificates);

  public static native Pointer cryX509CertificatesRestore(Pointer buffer);

  public static native void cryX509CertificatesClearCertificates(
    PointerByReference certificates);

  public static native Pointer cryX509CertificatesCertificatesVector(Pointer certificates);

  public static native void cryX509CertificatesSetCertificatesVector(
    PointerByReference certificates,
    Pointer value);

  public static native long cryX509CertificatesCertificatesLength(Pointer certificates);

  public static native Pointer cryX509CertificatesCertificateAt(
    Pointer certificates,
    long index);

  public static native void cryX509CertificatesSetCertificateAt(
    PointerByReference certificates,
    long index,
    Pointer value);

  public static native void cryX509CertificatesDelCertificateAt(
    PointerByReference certificates,
    long index);

  public static native void cryX509CertificatesAppend(
    PointerByReference certificates,
    Pointer value);

  public static native void cryX509CertificatesPrepend(
    PointerByReference certificates,
    Pointer value);

  public static native void cryX509CertificatesInsert(
    PointerByReference certificates,
    long index,
    Pointer value);

  public static native void cryX509CertificatesAppendCertificate(
    PointerByReference certificates,
    Pointer value);

  public static native void cryX509CertificatesPrependCertificate(
    PointerByReference certificates,
    Pointer value);

  public static native void cryX509CertificatesInsertCertificate(
    PointerByReference certificates,
    long index,
    Pointer value);

  public static native Pointer cryX509CsrTryCreateFromPem(Pointer pem);

  public static native Pointer cryX509CsrPem(Pointer csr);
}
