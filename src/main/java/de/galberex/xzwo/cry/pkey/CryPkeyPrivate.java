/*
 * Wraps a PEM block labelled "RSA PRIVATE KEY", "EC PRIVATE KEY" or "PRIVATE KEY" and turns it
 * into a java.security PrivateKey. Construction, restore and the fromPem helpers share one label
 * check, but fromPem returns an empty optional instead of throwing. toPrivateKey picks a key spec
 * by label. The RSA label is decoded field by field in toRsaKeySpec, the generic label goes into a
 * PKCS#8 spec tried with the RSA and then the EC key factory, and the EC label is refused.
 * Storage, equality, hashing, ordering and text delegate to the PEM.
 */
package de.galberex.xzwo.cry.pkey;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.CryPemLabel;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.rfc.asn1.Asn1Integer;
import de.galberex.rfc.asn1.Asn1OctetString;
import de.galberex.rfc.asn1.Asn1Sequence;
import de.galberex.rfc.asn1.DerDecoder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;

public final class CryPkeyPrivate
    implements Comparable<CryPkeyPrivate>
{
    public static final CryPemLabel PEM_LABEL_RSA_PRIVATE_KEY = CryPemLabel.newInstance("RSA PRIVATE KEY");
    public static final CryPemLabel PEM_LABEL_EC_PRIVATE_KEY  = CryPemLabel.newInstance("EC PRIVATE KEY");
    public static final CryPemLabel PEM_LABEL_PRIVATE_KEY     = CryPemLabel.newInstance("PRIVATE KEY");

    public static CryPkeyPrivate newInstance(final CryPem pem)
    {
        PbArguments.checkNotNull(pem, "pem");

        return new CryPkeyPrivate(pem);
    }

    /**
     * Empty in gives empty out, and a present PEM with an unaccepted label also gives empty, so
     * the result alone does not tell the two cases apart.
     */
    public static PbOptional<CryPkeyPrivate> fromPem(final PbOptional<CryPem> pem)
    {
        PbArguments.checkNotNull(pem, "pem");

        if (pem.isPresent())
        {
            return fromPem(pem.get());
        }

        return PbOptional.empty();
    }

    /**
     * A label mismatch yields empty instead of the IllegalArgumentException that newInstance would
     * throw; the null check inside isPemOk still applies.
     */
    public static PbOptional<CryPkeyPrivate> fromPem(final CryPem pem)
    {
        if (isPemOk(pem))
        {
            return PbOptional.of(CryPkeyPrivate.newInstance(pem));
        }

        return PbOptional.empty();
    }

    /**
     * A bad label is reported as PbRestorationException here, unlike the IllegalArgumentException
     * from newInstance.
     */
    public static CryPkeyPrivate restore(final PbStore store)
        throws PbRestorationException
    {
        final CryPem pem = CryPem.restore(store);

        if (isPemOk(pem) == false)
        {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.getLabel());
        }

        return CryPkeyPrivate.newInstance(pem);
    }

    /**
     * Checks only the label, so accepted data can still fail in toPrivateKey; "EC PRIVATE KEY"
     * passes here but is refused there.
     */
    public static boolean isPemOk(final CryPem pem)
    {
        PbArguments.checkNotNull(pem, "pem");

        if (PEM_LABEL_RSA_PRIVATE_KEY.equals(pem.getLabel()) ||
            PEM_LABEL_EC_PRIVATE_KEY.equals(pem.getLabel())  ||
            PEM_LABEL_PRIVATE_KEY.equals(pem.getLabel()))
        {
            return true;
        }

        return false;
    }

    /**
     * This is the only state. It is fixed at construction after the label check, which every later
     * method relies on.
     */
    private final CryPem pem;

    private CryPkeyPrivate(final CryPem pem)
    {
        this.checkPemOk(pem);

        this.pem = pem;
    }

    public final CryPem getPem()
    {
        return this.pem;
    }

    @GwtIncompatible("PrivateKey")
    public PrivateKey toPrivateKey()
        throws CryInvalidPkeyPrivateException
    {
        final KeySpec keySpec;
        boolean rsa = false;
        boolean ec  = false;
        // Each label selects a spec and which key factories may be tried; the flags drive the two
        // attempts below.
        if (PEM_LABEL_RSA_PRIVATE_KEY.equals(this.pem.getLabel()))
        {
            keySpec = this.toRsaKeySpec();
            rsa = true;
        }
        else if (PEM_LABEL_EC_PRIVATE_KEY.equals(this.pem.getLabel()))
        {
            // The exception is thrown before any key factory runs, so this label never reaches the
            // RSA or EC attempts.
            throw new CryInvalidPkeyPrivateException("PEM Format \"EC PRIVATE KEY\" unsupported.");
        }
        else if (PEM_LABEL_PRIVATE_KEY.equals(this.pem.getLabel()))
        {
            // The PKCS#8 bytes are not decoded here; the key factories parse them. The algorithm
            // is found by trying RSA first and then EC.
            keySpec = new PKCS8EncodedKeySpec(this.pem.getData().toByteArray());

            rsa = true;
            ec  = true;
        }
        else
        {
            // This branch is impossible because the constructor accepts no other label.
            throw new PbUnreachableCodeError();
        }

        PrivateKey privateKey = null;
        InvalidKeySpecException invalidKeySpecException = null;
        if (rsa)
        {
            final KeyFactory keyFactory;
            try
            {
                keyFactory = KeyFactory.getInstance("RSA");
            }
            catch (final NoSuchAlgorithmException e)
            {
                // A missing RSA or EC key factory is treated as an impossible platform state
                // rather than as a bad key.
                throw new AssertionError(e);
            }
            try
            {
                privateKey = keyFactory.generatePrivate(keySpec);
            }
            catch (final InvalidKeySpecException e)
            {
                invalidKeySpecException = e;
            }
            if (privateKey != null)
            {
                // A result that is not an RSAPrivateKey fails at once rather than going on to try
                // EC.
                if ((privateKey instanceof RSAPrivateKey) == false)
                {
                    throw new CryInvalidPkeyPrivateException("Private key is no RSA private key.");
                }
            }
        }

        // EC runs only for the generic label, and only when RSA produced no key. The RSA failure
        // is cleared first, so only the EC outcome decides whether an error is raised.
        if (ec && (privateKey == null))
        {
            invalidKeySpecException = null;
            final KeyFactory keyFactory;
            try
            {
                keyFactory = KeyFactory.getInstance("EC");
            }
            catch (final NoSuchAlgorithmException e)
            {
                throw new AssertionError(e);
            }
            try
            {
                privateKey = keyFactory.generatePrivate(keySpec);
            }
            catch (final InvalidKeySpecException e)
            {
                invalidKeySpecException = e;
            }
            if (privateKey != null)
            {
                if ((privateKey instanceof ECPrivateKey) == false)
                {
                    throw new CryInvalidPkeyPrivateException("Private key is no EC private key.");
                }
            }
        }

        // Holds only the failure of the last factory tried; success from either factory leaves it
        // null.
        if (invalidKeySpecException != null)
        {
            throw new CryInvalidPkeyPrivateException(invalidKeySpecException);
        }

        return privateKey;
    }

    public PbStore store()
    {
        return this.pem.store();
    }

    @Override
    public int hashCode()
    {
        return this.pem.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof CryPkeyPrivate))
        {
            return false;
        }

        final CryPkeyPrivate other = (CryPkeyPrivate) obj;
        if (!this.pem.equals(other.pem))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return this.pem.toString();
    }

    /**
     * Ordering follows the PEM, matching equals and hashCode, which look only at the PEM.
     */
    @Override
    public int compareTo(final CryPkeyPrivate other)
    {
        return this.pem.compareTo(other.pem);
    }

    private void checkPemOk(final CryPem pem)
    {
        PbArguments.checkNotNull(pem, "pem");

        if (isPemOk(pem) == false)
        {
            throw new IllegalArgumentException("Invalid PEM label: " + pem.getLabel());
        }
    }

    /**
     * Reads the PKCS#1 RSAPrivateKey fields in their fixed order: version, modulus, public
     * exponent, private exponent, prime P, prime Q, the two prime exponents and the CRT
     * coefficient. The decoder advances one element per call, so reordering these calls would feed
     * values into the wrong spec parameters. Each failure names the field that could not be read.
     */
    @GwtIncompatible("RSAPrivateCrtKeySpec")
    private RSAPrivateCrtKeySpec toRsaKeySpec()
        throws CryInvalidPkeyPrivateException
    {
        DerDecoder decoder;

        decoder = DerDecoder.newInstance(this.pem.getData());
        final Asn1Sequence sequence;
        try
        {
            sequence = decoder.decodeSequence();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException(e);
        }

        // A fresh decoder over the sequence content is needed to reach the fields nested inside
        // it.
        decoder = DerDecoder.newInstance(sequence.getValue());

        // the version is read but not checked
        try
        {
            decoder.decodeObject();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid version.", e);
        }

        final Asn1Integer modulus;
        try
        {
            modulus = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid modulus.", e);
        }

        final Asn1Integer publicExponent;
        try
        {
            publicExponent = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid public exponent.", e);
        }

        final Asn1Integer privateExponent;
        try
        {
            privateExponent = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid private exponent.", e);
        }

        final Asn1Integer primeP;
        try
        {
            primeP = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid prime P.", e);
        }

        final Asn1Integer primeQ;
        try
        {
            primeQ = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid prime Q.", e);
        }

        final Asn1Integer primeExponentP;
        try
        {
            primeExponentP = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid prime exponent P.", e);
        }

        final Asn1Integer primeExponentQ;
        try
        {
            primeExponentQ = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid prime exponent Q.", e);
        }

        final Asn1Integer crtCoefficient;
        try
        {
            crtCoefficient = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid coefficient.", e);
        }

        // The constructor arguments follow the same order as the decoding above, which
        // RSAPrivateCrtKeySpec expects.
        return new RSAPrivateCrtKeySpec(
                                        modulus.getValue(),
                                        publicExponent.getValue(),
                                        privateExponent.getValue(),
                                        primeP.getValue(),
                                        primeQ.getValue(),
                                        primeExponentP.getValue(),
                                        primeExponentQ.getValue(),
                                        crtCoefficient.getValue()
                                       );
    }

    /**
     * Decodes the start of an RFC 5915 ECPrivateKey: an outer sequence, then a version that must
     * equal 1, then the private key octets, which become the secret scalar.
     */
    @GwtIncompatible("ECPrivateKeySpec")
    private ECPrivateKeySpec toEcKeySpec()
        throws CryInvalidPkeyPrivateException
    {
        DerDecoder decoder;

        decoder = DerDecoder.newInstance(this.pem.getData());
        final Asn1Sequence sequence;
        try
        {
            sequence = decoder.decodeSequence();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException(e);
        }

        decoder = DerDecoder.newInstance(sequence.getValue());

        final Asn1Integer version;
        try
        {
            version = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid version.", e);
        }
        // Any version other than 1 is rejected; for example, version 0 gives "Invalid version
        // number: 0".
        if (version.getValue().equals(BigInteger.ONE) == false)
        {
            throw new CryInvalidPkeyPrivateException("Invalid version number: " + version.getValue().toString());
        }

        final Asn1OctetString privateKey;
        try
        {
            privateKey = decoder.decodeOctetString();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPrivateException("Invalid privateKey.", e);
        }

        // Signum 1 reads the octets as an unsigned big-endian magnitude, so a single byte 0xFF
        // gives 255 rather than -1.
        final BigInteger s = new BigInteger(1, privateKey.getValue().toByteArray());

        // curve parameters are not decoded
        final ECParameterSpec params = null;

        return new ECPrivateKeySpec(s, params);
    }
}
