package de.galberex.anfe.crypt;

import org.eclipse.jdt.annotation.NonNull;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cert.CertKeySize;

/**
 * RSA key bits.
 */
public enum RsaKeyBits {
    /** 1024. */
    BITS_1024(CertKeySize.valueOf(1024)),
    /** 2048. */
    BITS_2048(CertKeySize.valueOf(2048)),
    /** 4096. */
    BITS_4096(CertKeySize.valueOf(4096)),
    /** 8192. */
    BITS_8192(CertKeySize.valueOf(8192));

    /** Key size. */
    @SuppressWarnings("null")
    private final CertKeySize keySize;

    /**
     * Enum constructor.
     *
     * @param keySize {@link #keySize}.
     */
    private RsaKeyBits(@NonNull CertKeySize keySize) {
        // Each constant is built from a fixed CertKeySize, so a null here could only come from
        // CertKeySize.valueOf.
        PbArguments.checkNotNull(keySize, "keySize"); //$NON-NLS-1$
        this.keySize = keySize;
    }

    /**
     * @return Returns {@link #keySize}.
     */
    @SuppressWarnings("null")
    public @NonNull CertKeySize getKeySize() {
        return keySize;
    }

    /**
     * @return Returns the {@link RsaKeyBits}-object matching {@code bits}.
     * @param bits The amount of bits.
     */
    public static @NonNull PbOptional<RsaKeyBits> fromBits(int bits) {
        // Only the four listed sizes are accepted; any other count, including 0, negative values
        // or 3072, gives an empty result instead of an exception.
        switch (bits) {
            case 1024: return PbOptional.of(BITS_1024);
            case 2048: return PbOptional.of(BITS_2048);
            case 4096: return PbOptional.of(BITS_4096);
            case 8192: return PbOptional.of(BITS_8192);
        }

        return PbOptional.empty();
    }

    /**
     * @return Returns the {@link RsaKeyBits}-object whose literal matches {@code str}.
     * @param str The literal.
     */
    @SuppressWarnings("null")
    public static @NonNull PbOptional<RsaKeyBits> fromString(@NonNull String str) {
        // Matches the constant name such as "BITS_2048", not a bare number like "2048"; use
        // fromBits for a bit count.
        return Enums.fromString(str, RsaKeyBits.values());
    }

    /**
     * @return Returns the {@link RsaKeyBits}-object whose literal matches {@code str}.
     * @param str The literal.
     */
    @SuppressWarnings("null")
    public static @NonNull PbOptional<RsaKeyBits> fromString(@NonNull PbOptional<String> str) {
        return Enums.fromString(str, RsaKeyBits.values());
    }
}
