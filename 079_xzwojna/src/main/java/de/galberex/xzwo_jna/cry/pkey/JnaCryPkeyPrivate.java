/*
 * Wraps a native private-key object, held by pointer, and converts between it and the Java-side
 * CryPkeyPrivate through PEM text. Creation goes from the Java key to a temporary native PEM,
 * which is then parsed natively. Reading back goes from the native key to a native PEM, then to a
 * Java CryPem, then to a new Java key. Each path cleans up its intermediate native wrapper in a
 * finally block once the Java value has been taken out.
 */
package de.galberex.xzwo_jna.cry.pkey;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Asserts;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.cry.JnaCryLibrary;
import de.galberex.xzwo_jna.cry.JnaCryPem;
import de.galberex.xzwo_jna.pb.JnaPbObject;

public final class JnaCryPkeyPrivate
    extends JnaPbObject<JnaCryPkeyPrivate>
{
  /**
   * The source key must hold PEM the native side can parse, or the presence assertion below fails
   * instead of returning a key.
   */
  public static JnaCryPkeyPrivate createFrom(final CryPkeyPrivate source) {
    final JnaCryPem pem = JnaCryPem.createFrom(source.getPem());

    try {
      final Optional<JnaCryPkeyPrivate> result = tryCreateFromPem(pem);
      Asserts.assertPresent(result, "result");
      return result.get();
    }
    finally {
      // Runs in finally, so the temporary PEM wrapper is cleaned up both when a key is returned
      // and when the assertion throws.
      References.cleanup(pem);
    }
  }

  public static Optional<JnaCryPkeyPrivate> tryCreateFromPem(final JnaCryPem pem) {
    final Pointer ptr = JnaCryLibrary.cryPkeyPrivateTryCreateFromPem(JnaPbObject.Internals.ptr(pem));
    // A null pointer from the native parse means the PEM was not accepted, and it maps to an empty
    // Optional rather than a wrapper around null.
    if (ptr == null) {
      return Optional.empty();
    }
    else {
      return Optional.of(wrap(ptr));
    }
  }

  public static JnaCryPkeyPrivate wrap(final Pointer ptr) {
    return new JnaCryPkeyPrivate(ptr);
  }

  private JnaCryPkeyPrivate(final Pointer ptr) {
    super(ptr);
  }

  private JnaCryPkeyPrivate(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public JnaCryPem pem(final XzwoJnaReturnType type) {
    return JnaCryPem.wrap(
        JnaCryLibrary.cryPkeyPrivatePem(this.ptrByRef.getValue())
    );
  }

  public CryPem pem() {
    // The native PEM is only needed long enough to copy it into a Java CryPem, so it is cleaned up
    // right after.
    final JnaCryPem pem = pem(XzwoJnaReturnType.USE);

    try {
      return pem.toPem();
    }
    finally {
      References.cleanup(pem);
    }
  }

  public Optional<JnaCryPkeyPublic> publicKey(final XzwoJnaReturnType type) {
    final Pointer publicKeyPtr = JnaCryLibrary.cryPkeyPrivatePublicKey(this.ptrByRef.getValue());
    // A null result from the native call becomes an empty Optional, and the no-argument overload
    // passes that emptiness on.
    if (publicKeyPtr == null) {
      return Optional.empty();
    }
    else {
      return Optional.of(JnaCryPkeyPublic.wrap(publicKeyPtr));
    }
  }

  public Optional<CryPkeyPublic> publicKey() {
    final Optional<JnaCryPkeyPublic> publicKey = publicKey(XzwoJnaReturnType.USE);

    try {
      if (!publicKey.isPresent()) {
        return Optional.empty();
      }

      return Optional.of(publicKey.get().toPublicKey());
    }
    finally {
      // Cleanup gets the Optional itself, so this line runs even on the early empty return.
      References.cleanup(publicKey);
    }
  }

  @Override
  protected JnaCryPkeyPrivate wrapImpl(final PointerByReference ptrByRef) {
    return new JnaCryPkeyPrivate(ptrByRef);
  }

  /**
   * Builds the Java key from a fresh PEM round trip, so each call asks the native object again.
   */
  public CryPkeyPrivate toPrivateKey() {
    return CryPkeyPrivate.newInstance(pem());
  }
}
