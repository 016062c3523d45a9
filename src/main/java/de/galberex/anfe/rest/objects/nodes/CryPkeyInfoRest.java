package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPkeyInfo;
import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPkeyType;
import de.galberex.cry.pkey.CryPkeyEcNamedCurve;
import de.galberex.cry.pkey.CryPkeyInfo;
import de.galberex.cry.pkey.CryPkeyType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;

/**
 * Utilities for private key details.
 */
public final class CryPkeyInfoRest {

    /**
     * Converts a {@link CryPkeyInfo} into the corresponding {@link AnfeIpcxCryPkeyInfo} (IPCX).
     *
     * @param source The {@link CryPkeyInfo}.
     * @return The {@link AnfeIpcxCryPkeyInfo}.
     */
    public static AnfeIpcxCryPkeyInfo toIpcxStruct(final CryPkeyInfo source) {

        PbArguments.checkNotNull(source, "source");

        AnfeIpcxCryPkeyInfo.Builder builder = AnfeIpcxCryPkeyInfo.Builder.newInstance();

        PbOptional<CryPkeyType> optPkType = source.getType();
        if (optPkType.isPresent()) {
            builder.setKeyType(AnfeIpcxCryPkeyType.fromXzwoType(optPkType.get()));
        }
        PbOptional<PbIntUnsigned> optKeySize = source.getBits();
        if (optKeySize.isPresent()) {
            // Passes the optional as it is, not its value, unlike the key type and curve.
            builder.setKeySize(optKeySize);
        }
        PbOptional<CryPkeyEcNamedCurve> optEcNamedCurve = source.getEcNamedCurve();
        if (optEcNamedCurve.isPresent()) {
            builder.setEllipticCurve(optEcNamedCurve.get());
        }

        return builder.build();
    }

    /**
     * Converts {@link AnfeIpcxCryPkeyInfo} (IPCX) into the corresponding {@link CryPkeyInfo}.
     *
     * @param object The {@link AnfeIpcxCryPkeyInfo}.
     * @return The {@link CryPkeyInfo}.
     */
    public static CryPkeyInfo toIpcxStruct(final AnfeIpcxCryPkeyInfo object) {
        // Starts from the default instance, so any field missing in the IPCX structure ends up
        // with that instance's value.
        return copyFromRestStruct(CryPkeyInfo.getDefaultInstance(), object);
    }

    /**
     * Updates a cry private key info object with data from an IPCX REST structure.
     *
     * @param source Cry private key object that will be updated with the IPCX REST data
     * structure. Must not be {@code null}.
     * @param restStruct IPCX REST data structure. Must not be {@code null}.
     *
     * @return Updated cry private key object.
     */
    public static CryPkeyInfo copyFromRestStruct(final CryPkeyInfo source, final AnfeIpcxCryPkeyInfo restStruct) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(restStruct, "restStruct");
        CryPkeyInfo.Builder builder = source.newBuilder();
        if (restStruct.getKeyType().isPresent()) {
            // The key type is only overwritten when present; bits and curve below are always
            // overwritten, so an empty key size or curve clears the value copied from source.
            builder.setType(restStruct.getKeyType().get().getXzwoType());
        }
        builder.setBits(restStruct.getKeySize());
        builder.setEcNamedCurve(restStruct.getEllipticCurve());
        return builder.build();
    }

}
