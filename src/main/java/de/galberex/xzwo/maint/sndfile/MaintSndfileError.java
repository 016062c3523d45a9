/*
 * Lists the outcomes a sound-file maintenance operation can report, from no error to failures when
 * opening or reading the source and opening or writing the destination. Each constant carries an
 * external name, returned by toString, and a numeric id from 0 to 6. fromString turns a stored
 * string back into a constant through PbIdEnums.
 */
package de.galberex.xzwo.maint.sndfile;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MaintSndfileError implements PbIdEnum {

    NO_ERROR ("MAINT_SNDFILE_ERROR_NO_ERROR"    , 0),
    GENERIC  ("MAINT_SNDFILE_ERROR_GENERIC"     , 1),
    INVALID_PARAM ("MAINT_SNDFILE_ERROR_INVALID_PARAM"    , 2),
    OPEN_SOURCE ("MAINT_SNDFILE_ERROR_OPEN_SOURCE"    , 3),
    READ_SOURCE ("MAINT_SNDFILE_ERROR_READ_SOURCE"    , 4),
    OPEN_DEST ("MAINT_SNDFILE_ERROR_OPEN_DEST"    , 5),
    WRITE_DEST ("MAINT_SNDFILE_ERROR_WRITE_DEST"    , 6);

    private final String name;

    private final long id;

    private MaintSndfileError(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<MaintSndfileError> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MaintSndfileError> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
