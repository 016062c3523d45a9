/*
 * Carries a certificate key pair, made of a private and a public key, between the Java value
 * CertKeyPair and a native object held through a JNA pointer. A native pair comes from existing
 * keys (certKeyPairCreateFromKeys, createFrom), from generating one with a bit count (tryCreate),
 * or from a store (restore). Each of these takes an optional TrJnaAnchor, which reaches native
 * code as a null pointer when absent. Going the other way, publicKey and privateKey fetch native
 * keys and convert them, toCertKeyPair joins both, and store gives the native stored form.
 * Temporary native objects are passed to References.cleanup in finally blocks, innermost first.
 */
package de.galberex.cert.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;
import de.galberex.cry.pkey.jna.CryPkeyJnaPublic;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

/**
 * @see de.galberex.cert.CertKeyPair
 */
public final class CertJnaKeyPair extends PbJnaObject<CertJnaKeyPair>
{
    /**
     * Create {@link CertJnaKeyPair} from {@link Pointer}.
     *
     * @param ptr Pointer to create from.
     *
     * @return The new {@link CertJnaKeyPair}
     */
    public static CertJnaKeyPair wrap(
        Pointer ptr)
    {
        // Takes ptr as it is. tryCreate and restore test their native result for null before they
        // call this.
        return new CertJnaKeyPair(ptr);
    }

    public static CertJnaKeyPair certKeyPairCreateFromKeys(
        CryPkeyJnaPrivate privateKey,
        CryPkeyJnaPublic publicKey,
        PbOptional<TrJnaAnchor> anchor)
    {
        PbArguments.checkNotNull(privateKey, "privateKey");
        PbArguments.checkNotNull(publicKey, "publicKey");
        // All three are required. An absent anchor must be an empty PbOptional, not null.
        PbArguments.checkNotNull(anchor, "anchor");
        // Null is what native code receives when there is no anchor. It is replaced only when the
        // optional holds one.
        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }
        // Only the raw pointers of the key wrappers are passed, so privateKey and publicKey remain
        // the caller's to release, as createFrom shows.
        return wrap(
            CertJnaLibrary.certKeyPairCreateFromKeys(
                privateKey._ptr(),
                publicKey._ptr(),
                anchorPtr));
    }

    public static PbOptional<CertJnaKeyPair> tryCreate(
        long bits,
        PbOptional<TrJnaAnchor> anchor)
    {
        PbArguments.checkNotNull(anchor, "anchor");
        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }
        // bits goes to native code unchecked here.
        Pointer resultPtr =
            CertJnaLibrary.certKeyPairTryCreate(
                bits,
                anchorPtr);
        // A null pointer from native code means no pair was made. It becomes an empty optional
        // instead of being wrapped.
        if (resultPtr == null) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(wrap(resultPtr));
        }
    }

    /**
     * @param source {@link CertKeyPair} to create from.
     * @param anchor {@link TrJnaAnchor}.
     *
     * @return Newly created {@link CertJnaKeyPair}.
     */
    public static CertJnaKeyPair createFrom(
        CertKeyPair source,
        PbOptional<TrJnaAnchor> anchor)
    {
        PbArguments.checkNotNull(source, "source");
        // The private key wrapper is made first and released last. The nested try blocks free the
        // public one before it, and still free both if certKeyPairCreateFromKeys or the public key
        // conversion throws.
        CryPkeyJnaPrivate privateKeyJna =
            CryPkeyJnaPrivate.createFrom(source.getPrivateKey());
        try {
            CryPkeyJnaPublic publicKeyJna =
                CryPkeyJnaPublic.createFrom(source.getPublicKey());
            try {
                return certKeyPairCreateFromKeys(
                    privateKeyJna,
                    publicKeyJna,
                    anchor);
            } finally {
                References.cleanup(publicKeyJna);
            }
        } finally {
            References.cleanup(privateKeyJna);
        }
    }

    /**
     * Unlike tryCreate, a null native result is reported by throwing instead of returning an
     * empty optional.
     */
    public static CertJnaKeyPair restore(
        PbJnaStore store,
        PbOptional<TrJnaAnchor> anchor)
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(anchor, "anchor");
        Pointer anchorAsPtr = null;
        if (anchor.isPresent()) {
            anchorAsPtr = anchor.get()._ptr();
        }
        Pointer resultPtr =
            CertJnaLibrary.certKeyPairTryRestore(
                store._ptr(),
                anchorAsPtr);
        if (resultPtr == null) {
            // This exception reflects what the store holds. A null store or anchor is rejected
            // earlier by the argument checks.
            throw new IllegalArgumentException("store does not hold a valid key pair");
        }
        return wrap(resultPtr);
    }

    public static CertKeyPair restore(
        PbStore store,
        PbOptional<TrJnaAnchor> anchor)
    {
        // Converts the Java store to native form, restores the pair, and copies the result back
        // into a Java CertKeyPair. Both native temporaries are released, the pair before the
        // store, so only Java values leave this method.
        PbJnaStore storeJna = PbJnaStore.createFrom(store);
        try {
            CertJnaKeyPair keyPairJna = restore(storeJna, anchor);
            try {
                return keyPairJna.toCertKeyPair();
            } finally {
                References.cleanup(keyPairJna);
            }
        } finally {
            References.cleanup(storeJna);
        }
    }

    private CertJnaKeyPair(
        Pointer ptr)
    {
        super(ptr);
    }

    private CertJnaKeyPair(
        PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public PbJnaStore store()
    {
        // The returned wrapper is not released here. Unlike with the Java-value getters below,
        // cleaning it up is left to the caller.
        return PbJnaStore.wrap(
            CertJnaLibrary.certKeyPairStore(
                ptrByRef.getValue()));
    }

    /**
     * @see de.galberex.cert.CertKeyPair#getPublicKey()
     */
    public CryPkeyJnaPublic publicKey(PbJnaReturnType type)
    {
        // Reads the current pointer from ptrByRef at every call.
        Pointer publicKeyPtr =
            CertJnaLibrary.certKeyPairPublicKey(
                ptrByRef.getValue());
        return CryPkeyJnaPublic.wrap(publicKeyPtr);
    }

    /**
     * @see de.galberex.cert.CertKeyPair#getPublicKey()
     */
    public CryPkeyPublic publicKey()
    {
        // The wrapper is released after conversion, so only the Java key escapes.
        CryPkeyJnaPublic publicKeyJna = publicKey(PbJnaReturnType.USE);
        try {
            return publicKeyJna.toPublicKey();
        } finally {
            References.cleanup(publicKeyJna);
        }
    }

    /**
     * @see de.galberex.cert.CertKeyPair#getPrivateKey()
     */
    public CryPkeyJnaPrivate privateKey(PbJnaReturnType type)
    {
        Pointer privateKeyPtr =
            CertJnaLibrary.certKeyPairPrivateKey(
                ptrByRef.getValue());
        return CryPkeyJnaPrivate.wrap(privateKeyPtr);
    }

    /**
     * @see de.galberex.cert.CertKeyPair#getPrivateKey()
     */
    public CryPkeyPrivate privateKey()
    {
        // Same pattern as publicKey(): convert first, then release the native wrapper even if
        // conversion throws.
        CryPkeyJnaPrivate privateKeyJna = privateKey(PbJnaReturnType.USE);
        try {
            return privateKeyJna.toPrivateKey();
        } finally {
            References.cleanup(privateKeyJna);
        }
    }

    /**
     * @return {@link CertKeyPair} this encodes.
     */
    public CertKeyPair toCertKeyPair()
    {
        // Public key comes first here, while certKeyPairCreateFromKeys takes the private key
        // first. Keep this in mind when changing either call.
        return CertKeyPair.newInstance(
            publicKey(),
            privateKey());
    }

    @Override
    protected CertJnaKeyPair wrapImpl(PointerByReference ptrByRef)
    {
        // Supplies the PointerByReference constructor to the wrapping logic inherited from
        // PbJnaObject.
        return new CertJnaKeyPair(ptrByRef);
    }
}
