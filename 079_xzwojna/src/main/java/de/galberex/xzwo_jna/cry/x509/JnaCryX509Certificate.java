/*
 * Wraps a native X.509 certificate object, held by pointer, and moves certificates between it and
 * the Java-side CryX509Certificate using PEM text. createFrom turns the Java certificate into a
 * temporary native PEM, parses that natively, and asserts that the parse succeeded. pem() and
 * toCertificate read the native certificate back out through a native PEM wrapper. Each
 * intermediate PEM wrapper is cleaned up in a finally block.
 */
package de.galberex.xzwo_jna.cry.x509;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Asserts;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.cry.JnaCryLibrary;
import de.galberex.xzwo_jna.cry.JnaCryPem;
import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaCryX509Certificate
    extends JnaPbObject<JnaCryX509Certificate>
{
  public static JnaCryX509Certificate createFrom(final CryX509Certificate source) {
    final JnaCryPem pem = JnaCryPem.createFrom(source.getPem());

    // The finally block below cleans up the temporary PEM whether the assertion passes or throws.
    try {
      final Optional<JnaCryX509Certificate> result = tryCreateFromPem(pem);
      Asserts.assertPresent(result, "result");
      return result.get();
    }
    finally {
      References.cleanup(pem);
    }
  }

  public static Optional<JnaCryX509Certificate> tryCreateFromPem(final JnaCryPem pem) {
    final Pointer ptr = JnaCryLibrary.cryX509CertificateTryCreateFromPem(JnaPbObject.Internals.ptr(pem));
    // A null pointer means the native side rejected the PEM, so callers get an empty Optional
    // instead of a wrapper.
    if (ptr == null) {
      return Optional.empty();
    }
    else {
      return Optional.of(wrap(ptr));
    }
  }

  public static JnaCryX509Certificate wrap(final Pointer ptr) {
    return new JnaCryX509Certificate(ptr);
  }

  private JnaCryX509Certificate(final Pointer ptr) {
    super(ptr);
  }

  private JnaCryX509Certificate(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public JnaCryPem pem(final XzwoJnaReturnType type) {
    return JnaCryPem.wrap(
        JnaCryLibrary.cryX509CertificatePem(this.ptrByRef.getValue())
    );
  }

  public CryPem pem() {
    final JnaCryPem pem = pem(XzwoJnaReturnType.USE);

    // The Java CryPem is copied out before the native PEM wrapper is cleaned up.
    try {
      return pem.toPem();
    }
    finally {
      References.cleanup(pem);
    }
  }

  @Override
  protected JnaCryX509Certificate wrapImpl(final PointerByReference ptrByRef) {
    return new JnaCryX509Certificate(ptrByRef);
  }

  /**
   * The certificate is rebuilt from a fresh PEM on every call.
   */
  public CryX509Certificate toCertificate() {
    return CryX509Certificate.newInstance(pem());
  }
}
