package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo.iri.Iri;
import de.galberex.cry.pkey.jna.CryPkeyJnaPrivate;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwk.EllipticCurveJsonWebKey;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

/**
 * A utility class for dealing with JavaScript object signing and encryption (JOSE).
 */
public final class AcmeJoseUtils {

    /**
     * Extracts the public key from the given private key.
     *
     * @param privateKey The private key.
     * @return The extracted public key.
     * @throws AcmePublicFromPrivateKeyExtractionException Thrown if the extraction of the public key failed.
     */
    public static CryPkeyPublic extractPublicKey(CryPkeyPrivate privateKey)
            throws AcmePublicFromPrivateKeyExtractionException {
        // The JNA wrapper holds a native reference; it is cleaned up in finally even if publicKey
        // throws, and the Optional is checked only afterwards.
        CryPkeyJnaPrivate privateKeyJna = CryPkeyJnaPrivate.createFrom(privateKey);
        PbOptional<CryPkeyPublic> publicKey;

        try {
            publicKey = privateKeyJna.publicKey();
        } finally {
            References.cleanup(privateKeyJna);
        }

        if (!publicKey.isPresent()) {
            throw new AcmePublicFromPrivateKeyExtractionException(privateKey);
        }

        return publicKey.get();
    }

    /**
     * Creates a signed JOSE request.
     *
     * @param url        The URL the request will be sent to; will be added to the protected header.
     * @param version    The ACME version; may change the structure of the request.
     * @param nonce      An optional ACME nonce; will be added to the protected header.
     * @param privateKey The private key for signing.
     * @param payload    The optional payload which will get signed and embedded in the request.
     * @param kid        An optional key identifier; will be added to the protected header; if present, no public key will
     *                   be embedded in the header.
     * @return The request as a JSON object.
     * @throws UnexpectedException Will not be thrown in case of a valid private key, unless there is a
     *                             de.galberex.acme-protocol bug.
     */
    public static JsonObject createJoseRequest(
            Iri url,
            AcmeVersion version,
            PbOptional<AcmeNonce> nonce,
            CryPkeyPrivate privateKey,
            PbOptional<JsonObject> payload,
            PbOptional<String> kid) throws PbException {
        PbArguments.checkNotNull(url, "url");
        PbArguments.checkNotNull(privateKey, "privateKey");
        PbArguments.checkNotNull(payload, "payload");
        PbArguments.checkNotNull(nonce, "nonce");
        PbArguments.checkNotNull(kid, "kid");

        // Public key is derived even when kid is present, because toKeyAlgorithm needs the JWK to
        // choose the signature algorithm.
        CryPkeyPublic publicKey = extractPublicKey(privateKey);

        PrivateKey privateKeyJava = privateKey.toPrivateKey();
        PublicKey publicKeyJava = publicKey.toPublicKey();

        PublicJsonWebKey jwk;

        try {
            jwk = PublicJsonWebKey.Factory.newPublicJwk(publicKeyJava);
        } catch (JoseException e) {
            throw new AcmeJoseException(e);
        }

        JsonWebSignature jws = new JsonWebSignature();
        jws.getHeaders().setObjectHeaderValue("url", url.toString());
        // Header carries exactly one of kid or jwk: the account key identifier once known,
        // otherwise the embedded public key.
        if (kid.isPresent()) {
            jws.getHeaders().setObjectHeaderValue("kid", kid.get());
        } else {
            jws.getHeaders().setJwkHeaderValue("jwk", jwk);
        }
        if (nonce.isPresent()) {
            jws.getHeaders().setObjectHeaderValue("nonce", nonce.get());
        }

        final String payloadStr;
        if (payload.isPresent()) {
            payloadStr = payload.get().toString();
        } else {
            // With no payload, version 1 signs an empty JSON object while version 2 signs the
            // empty string, which makes it a POST-as-GET; a new enum constant must be added here
            // or it fails with UnimplementedEnumError.
            switch (version) {
                case VERSION_1:
                    payloadStr = "{}";
                    break;
                case VERSION_2:
                    payloadStr = "";
                    break;
                default:
                    throw new UnimplementedEnumError(version);
            }
        }
        jws.setPayload(payloadStr);

        // Algorithm follows the key type, for example a P-384 key signs with ES384 and any RSA key
        // with RS256.
        jws.setAlgorithmHeaderValue(toKeyAlgorithm(jwk));
        jws.setKey(privateKeyJava);

        try {
            jws.sign();
        } catch (JoseException e) {
            throw new AcmeJoseException(e);
        }

        JsonObject.Builder result = JsonObject.Builder.newInstance();

        // Flattened JWS JSON serialization: three base64url parts instead of one compact
        // dot-joined string.
        result.putString("protected", jws.getHeaders().getEncodedHeader());
        result.putString("payload", jws.getEncodedPayload());
        result.putString("signature", jws.getEncodedSignature());

        return result.build();
    }

    /**
     * Creates an external account binding object / HMAC-signed message.
     *
     * @param url       The URL the request will be sent to; will be added to the protected header.
     * @param publicKey The public key which will get embedded in the message.
     * @param kid       The key identifier; will be added to the protected header.
     * @param macKey    The HMAC key for signing.
     * @return The request as a JSON object.
     * @throws UnexpectedException  Will not be thrown in case of a valid private key, unless there is a
     *                              de.galberex.acme-protocol bug.
     */
    public static JsonObject createExternalAccountBinding(
            Iri url,
            CryPkeyPublic publicKey,
            String kid,
            AcmeExternalAccountBindingHmacKey macKey)
            throws PbException {
        PbArguments.checkNotNull(url, "url");
        PbArguments.checkNotNull(publicKey, "publicKey");
        PbArguments.checkNotNull(kid, "kid");
        PbArguments.checkNotNull(macKey, "macKey");

        PublicKey publicKeyJava = publicKey.toPublicKey();
        PublicJsonWebKey keyJwk;
        try {
            keyJwk = PublicJsonWebKey.Factory.newPublicJwk(publicKeyJava);
        } catch (JoseException e) {
            throw new AcmeJoseException(e);
        }

        // The algorithm label passed here is a placeholder; the JWS algorithm comes from
        // macKey.getAlgorithm instead.
        SecretKey macKeyJava = new SecretKeySpec(macKey.asBuffer().toByteArray(), "HMAC");

        JsonWebSignature jws = new JsonWebSignature();
        // The payload is the account public key as a JWK, binding that key to the external account
        // named by kid.
        jws.setPayload(keyJwk.toJson());
        jws.getHeaders().setObjectHeaderValue("url", url.toString());
        jws.getHeaders().setObjectHeaderValue("kid", kid);
        jws.setAlgorithmHeaderValue(macKey.getAlgorithm());
        jws.setKey(macKeyJava);
        // Key validation is off so HMAC keys of any length the binding key supplies are accepted
        // by jose4j.
        jws.setDoKeyValidation(false);

        try {
            jws.sign();
        } catch (JoseException e) {
            throw new AcmeJoseException(e);
        }

        JsonObject.Builder result = JsonObject.Builder.newInstance();
        result.putString("protected", jws.getHeaders().getEncodedHeader());
        result.putString("signature", jws.getEncodedSignature());
        result.putString("payload", jws.getEncodedPayload());

        return result.build();
    }

    private static String toMacKeyAlgorithm(SecretKey macKey) throws PbException {
        PbArguments.checkNotNull(macKey, "macKey");

        if (!macKey.getAlgorithm().equals("HMAC")) {
            throw PbException.newInstance(
                    String.format("Unsupported MAC algorithm. Algorithm: %s", macKey.getAlgorithm()));
        }

        // Maps key length to algorithm, for example a 48-byte key is 384 bits and gives HS384;
        // other lengths are rejected.
        final int size = macKey.getEncoded().length * 8;
        switch (size) {
            case 256:
                return "HS256";
            case 384:
                return "HS384";
            case 512:
                return "HS512";
            default:
                throw PbException.newInstance(String.format("Unsupported MAC key size. Size: %s", size));
        }
    }

    private static String toKeyAlgorithm(JsonWebKey jwk) throws PbException {
        PbArguments.checkNotNull(jwk, "jwk");

        if (jwk instanceof EllipticCurveJsonWebKey) {
            EllipticCurveJsonWebKey ecjwk = (EllipticCurveJsonWebKey) jwk;

            switch (ecjwk.getCurveName()) {
                case "P-256":
                    return "ES256";
                case "P-384":
                    return "ES384";
                // P-521 pairs with ES512 by name; the numbers differ on purpose.
                case "P-521":
                    return "ES512";
                default:
                    throw PbException.newInstance(
                            String.format("Unsupported elliptic curve name. Name: %s", ecjwk.getCurveName()));
            }
        } else if (jwk instanceof RsaJsonWebKey) {
            return "RS256";
        } else {
            throw PbException.newInstance(String.format("Unsupported algorithm. Algorithm: %s", jwk.getAlgorithm()));
        }
    }

    /**
     * Calculates the JWK thumbprint of the given public key.
     *
     * @param publicKey The public key.
     * @return The SHA-256 JWK thumbprint.
     * @throws UnexpectedException Will not be thrown in case of a valid public key, unless there is a de.galberex.acme-protocol
     *                             bug.
     */
    public static PbBuffer thumbprint(CryPkeyPublic publicKey) throws PbException {
        // Thumbprint is SHA-256 over the canonical JWK members, so equal public keys always give
        // the same 32-byte buffer.
        PbArguments.checkNotNull(publicKey, "publicKey");

        PublicKey publicKeyJava = publicKey.toPublicKey();

        try {
            PublicJsonWebKey jwk = PublicJsonWebKey.Factory.newPublicJwk(publicKeyJava);
            return PbBuffer.copyOf(jwk.calculateThumbprint("SHA-256"));
        } catch (JoseException e) {
            throw PbException.newInstance("Public key could not be converted to a public JSON web key", e);
        }
    }

    private AcmeJoseUtils() {
    }
}
