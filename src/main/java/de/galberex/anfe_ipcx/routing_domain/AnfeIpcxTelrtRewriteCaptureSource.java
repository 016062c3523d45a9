/*
 * Pairs each capture source with the name written when a rewrite segment is stored and with the
 * matching TelrtRewriteCaptureSource, and looks sources up again from strings; both lookups pass
 * all constants to Enums.fromString.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteCaptureSource;

public enum AnfeIpcxTelrtRewriteCaptureSource {
    /**
     * Stored names can differ from constant names: DEFAULT is written as MOST_APPROPRIATE, and the
     * redirect constants as FIRST_DIVERSION and LAST_DIVERSION.
     */
    DEFAULT("MOST_APPROPRIATE", TelrtRewriteCaptureSource.DEFAULT),
    SOURCE("SOURCE", TelrtRewriteCaptureSource.SOURCE),
    ASSERTED("ASSERTED", TelrtRewriteCaptureSource.ASSERTED),
    DESTINATION("DESTINATION", TelrtRewriteCaptureSource.DESTINATION),
    FIRST_REDIRECT("FIRST_DIVERSION", TelrtRewriteCaptureSource.FIRST_REDIRECT),
    LAST_REDIRECT("LAST_DIVERSION", TelrtRewriteCaptureSource.LAST_REDIRECT),
    TRANSFERRER("TRANSFERRER", TelrtRewriteCaptureSource.TRANSFERRER),
    ELIN("ELIN", TelrtRewriteCaptureSource.ELIN);

    private final String name;

    private final TelrtRewriteCaptureSource xzwoType;

    private AnfeIpcxTelrtRewriteCaptureSource(final String nameArg, final TelrtRewriteCaptureSource xzwoTypeArg) {
        name = nameArg;

        xzwoType = xzwoTypeArg;
    }

    public TelrtRewriteCaptureSource asXzwoType() {
        return xzwoType;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxTelrtRewriteCaptureSource> fromString(final String valueArg) {
        return Enums.fromString(valueArg, values());
    }

    /**
     * Segment restore passes its optional stored value straight into this overload.
     */
    public static PbOptional<AnfeIpcxTelrtRewriteCaptureSource> fromString(
            final PbOptional<String> valueArg) {
        return Enums.fromString(valueArg, values());
    }
}
