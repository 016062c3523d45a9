/*
 * Wraps a PEM block labelled "RSA PUBLIC KEY" or "PUBLIC KEY" and turns it into a java.security
 * PublicKey. Every construction path runs the same label check, so later methods can assume one of
 * those two labels. toPublicKey picks a key spec by label, with toRsaKeySpec decoding the bare RSA
 * structure by hand, and then tries the RSA key factory and, for the generic label, the EC factory
 * in turn. Storage, equality, hashing, ordering and text all delegate to the PEM.
 */
package de.galberex.cry.pkey;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.CryPemLabel;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.rfc.asn1.Asn1Integer;
import de.galberex.rfc.asn1.Asn1Sequence;
import de.galberex.rfc.asn1.DerDecoder;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class CryPkeyPublic
    implements Comparable<CryPkeyPublic>
{
    public static final CryPemLabel PEM_LABEL_RSA_PUBLIC_KEY = CryPemLabel.newInstance("RSA PUBLIC KEY");
    public static final CryPemLabel PEM_LABEL_PUBLIC_KEY     = CryPemLabel.newInstance("PUBLIC KEY");

    public static CryPkeyPublic newInstance(final CryPem pem)
    {
        PbArguments.checkNotNull(pem, "pem");

        return new CryPkeyPublic(pem);
    }

    /**
     * A bad label surfaces here as PbRestorationException, whereas newInstance reports it as
     * IllegalArgumentException from the constructor.
     */
    public static CryPkeyPublic restore(final PbStore store)
        throws PbRestorationException
    {
        final CryPem pem = CryPem.restore(store);

        if (isPemOk(pem) == false)
        {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.getLabel());
        }

        return CryPkeyPublic.newInstance(pem);
    }

    /**
     * Only the label is inspected and the data is not decoded, so a block with an accepted label
     * can still fail later in toPublicKey.
     */
    public static boolean isPemOk(final CryPem pem)
    {
        PbArguments.checkNotNull(pem, "pem");

        if (PEM_LABEL_RSA_PUBLIC_KEY.equals(pem.getLabel()) ||
            PEM_LABEL_PUBLIC_KEY.equals(pem.getLabel()))
        {
            return true;
        }

        return false;
    }

    /**
     * This is the only state. It is fixed at construction after the label check, so every other
     * method can rely on an accepted label.
     */
    protected final CryPem pem;

    protected CryPkeyPublic(final CryPem pem)
    {
        this.checkPemOk(pem);

        this.pem = pem;
    }

    public final CryPem getPem()
    {
        return this.pem;
    }

    @GwtIncompatible("PublicKey")
    public PublicKey toPublicKey()
        throws CryInvalidPkeyPublicException
    {
        final KeySpec keySpec;
        boolean rsa = false;
        boolean ec  = false;
        // "RSA PUBLIC KEY" is tried with RSA only. The generic label does not name an algorithm,
        // so both flags are set for it and RSA is tried before EC.
        if (PEM_LABEL_RSA_PUBLIC_KEY.equals(this.pem.getLabel()))
        {
            keySpec = this.toRsaKeySpec();
            rsa = true;
        }
        else if (PEM_LABEL_PUBLIC_KEY.equals(this.pem.getLabel()))
        {
            keySpec = new X509EncodedKeySpec(this.pem.getData().toByteArray());

            rsa = true;
            ec  = true;
        }
        else
        {
            // Reaching this branch is impossible because the constructor accepts no other label.
            throw new PbUnreachableCodeError();
        }

        PublicKey publicKey = null;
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
                // A missing RSA or EC key factory is treated as an impossible platform state, not
                // as an invalid key.
                throw new AssertionError(e);
            }
            try
            {
                publicKey = keyFactory.generatePublic(keySpec);
            }
            catch (final InvalidKeySpecException e)
            {
                invalidKeySpecException = e;
            }
            // A result that is not an RSAPublicKey fails at once instead of falling through to the
            // EC attempt.
            if (publicKey != null)
            {
                if ((publicKey instanceof RSAPublicKey) == false)
                {
                    throw new CryInvalidPkeyPublicException("Public key is no RSA public key.");
                }
            }
        }

        // EC runs only for the generic label, and only when RSA produced no key. The RSA failure
        // is cleared first, so only the EC outcome counts: if the RSA factory rejects an EC key
        // and the EC factory accepts it, the method returns that key without error.
        if (ec && (publicKey == null))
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
                publicKey = keyFactory.generatePublic(keySpec);
            }
            catch (final InvalidKeySpecException e)
            {
                invalidKeySpecException = e;
            }
            if (publicKey != null)
            {
                if ((publicKey instanceof ECPublicKey) == false)
                {
                    throw new CryInvalidPkeyPublicException("Public key is no EC public key.");
                }
            }
        }

        // Only a failure from the last factory tried reaches this check.
        if (invalidKeySpecException != null)
        {
            throw new CryInvalidPkeyPublicException(invalidKeySpecException);
        }

        return publicKey;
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
        if (!(obj instanceof CryPkeyPublic))
        {
            return false;
        }

        final CryPkeyPublic other = (CryPkeyPublic) obj;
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
     * Ordering follows the PEM, matching equals and hashCode, which also look only at the PEM.
     */
    @Override
    public int compareTo(final CryPkeyPublic other)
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
     * Decodes the bare two-integer RSA public key structure: an outer DER sequence, then its
     * modulus and public exponent in that order. Each parse failure becomes a
     * CryInvalidPkeyPublicException naming the field.
     */
    @GwtIncompatible("RSAPublicKeySpec")
    private RSAPublicKeySpec toRsaKeySpec()
        throws CryInvalidPkeyPublicException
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
            throw new CryInvalidPkeyPublicException(e);
        }

        // A second decoder is needed because the integers sit inside the sequence's content, not
        // at the top level of the PEM data.
        decoder = DerDecoder.newInstance(sequence.getValue());

        final Asn1Integer modulus;
        try
        {
            modulus = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPublicException("Invalid modulus.", e);
        }

        final Asn1Integer publicExponent;
        try
        {
            publicExponent = decoder.decodeInteger();
        }
        catch (final PbParsingException e)
        {
            throw new CryInvalidPkeyPublicException("Invalid public exponent.", e);
        }

        return new RSAPublicKeySpec(modulus.getValue(), publicExponent.getValue());
    }
}
