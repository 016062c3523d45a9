/*
 * Wraps a native public-key object, held by pointer, and converts to and from the Java-side
 * CryPkeyPublic by way of PEM text. createFrom turns the Java key into a temporary native PEM and
 * parses it natively. pem() and toPublicKey copy the native key back out through a native PEM
 * wrapper. Every intermediate wrapper is cleaned up in a finally block.
 */
package de.galberex.xzwo_jna.cry.pkey;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Asserts;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.cry.JnaCryLibrary;
import de.galberex.xzwo_jna.cry.JnaCryPem;
import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaCryPkeyPublic
    extends JnaPbObject<JnaCryPkeyPublic>
{
  /**
   * An unparseable source PEM makes the assertion fail; the temporary PEM is still cleaned up by
   * the finally block.
   */
  public static JnaCryPkeyPublic createFrom(final CryPkeyPublic source) {
    final JnaCryPem pem = JnaCryPem.createFrom(source.getPem());

    try {
      final Optional<JnaCryPkeyPublic> result = tryCreateFromPem(pem);
      Asserts.assertPresent(result, "result");
      return result.get();
    }
    finally {
      References.cleanup(pem);
    }
  }

  public static Optional<JnaCryPkeyPublic> tryCreateFromPem(final JnaCryPem pem) {
    final Pointer ptr = JnaCryLibrary.cryPkeyPublicTryCreateFromPem(JnaPbObject.Internals.ptr(pem));
    // The native parse returns null on failure, which becomes an empty Optional here.
    if (ptr == null) {
      return Optional.empty();
    }
    else {
      return Optional.of(wrap(ptr));
    }
  }

  public static JnaCryPkeyPublic wrap(final Pointer ptr) {
    return new JnaCryPkeyPublic(ptr);
  }

  private JnaCryPkeyPublic(final Pointer ptr) {
    super(ptr);
  }

  private JnaCryPkeyPublic(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public JnaCryPem pem(final XzwoJnaReturnType type) {
    return JnaCryPem.wrap(
        JnaCryLibrary.cryPkeyPublicPem(this.ptrByRef.getValue())
    );
  }

  /**
   * The temporary native PEM lives only until its contents are copied into a Java CryPem.
   */
  public CryPem pem() {
    final JnaCryPem pem = pem(XzwoJnaReturnType.USE);

    try {
      return pem.toPem();
    }
    finally {
      References.cleanup(pem);
    }
  }

  @Override
  protected JnaCryPkeyPublic wrapImpl(final PointerByReference ptrByRef) {
    return new JnaCryPkeyPublic(ptrByRef);
  }

  /**
   * Each call rebuilds the Java key from a new PEM read of the native object.
   */
  public CryPkeyPublic toPublicKey() {
    return CryPkeyPublic.newInstance(pem());
  }
}
