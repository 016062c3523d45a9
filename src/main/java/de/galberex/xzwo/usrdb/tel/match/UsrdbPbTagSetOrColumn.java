/*
 * Wraps a parsed value that is either a column token or a tag set, each held in its own optional.
 * The public factories each fill one optional and leave the other empty; the string factory picks
 * the kind by trying the column form first and falling back to decoding a tag set. toString
 * renders whichever one is present.
 */
package de.galberex.xzwo.usrdb.tel.match;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.UsrdbValueToken;

/** Either a {@link PbTagSet} or a {@link UsrdbValueToken} (Column): */
public class UsrdbPbTagSetOrColumn {

    public static UsrdbPbTagSetOrColumn newInstance(String str, UsrdbMarker usrdbMarker) {
        checkNotNull(str, "str");
        // Column is checked before tag-set decoding, so a string valid as both becomes a column.
        if (UsrdbValueToken.isOk(str, usrdbMarker)) {
            return newInstance(UsrdbValueToken.newInstance(str, usrdbMarker));
        }
        return newInstance(PbTagSet.decode(str));
    }

    public static UsrdbPbTagSetOrColumn newInstance(UsrdbValueToken column) {
        return new UsrdbPbTagSetOrColumn(PbOptional.empty(), PbOptional.of(column));
    }

    public static UsrdbPbTagSetOrColumn newInstance(PbTagSet tagSet) {
        return new UsrdbPbTagSetOrColumn(PbOptional.of(tagSet), PbOptional.empty());
    }

    private final PbOptional<PbTagSet> tagSet;

    private final PbOptional<UsrdbValueToken> column;

    /**
     * Private, so every instance comes from a factory with exactly one side filled.
     */
    private UsrdbPbTagSetOrColumn(PbOptional<PbTagSet> tagSet, PbOptional<UsrdbValueToken> column) {
        super();
        checkNotNull(tagSet, "tagSet");
        checkNotNull(column, "column");
        this.tagSet = tagSet;
        this.column = column;
    }

    public PbOptional<PbTagSet> getTagSet() {
        return tagSet;
    }

    public PbOptional<UsrdbValueToken> getColumn() {
        return column;
    }

    @Override
    public String toString() {
        if (column.isPresent()) {
            return column.get().toString();
        } else if (tagSet.isPresent()) {
            return tagSet.get().encode();
        } else {
            // Reached only when both optionals are empty, a state no factory creates.
            throw new PbUnreachableCodeError();
        }
    }

}
