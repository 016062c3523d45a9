package de.galberex.xzwo.usrdb.pb.tag;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.tag.PbTag;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.UsrdbValueToken;

/**
 * Either a {@link PbTag} or a {@link UsrdbValueToken} (column) that yields the tag from the query
 * result. The text form is the tag or the token as written, so fromString reads it back.
 */
public final class UsrdbPbTagOrColumn implements Comparable<UsrdbPbTagOrColumn> {

    /**
     * A string accepted as a column token is never read as a tag, so column syntax wins over tag
     * syntax.
     *
     * @throws IllegalArgumentException if the text is neither.
     */
    public static UsrdbPbTagOrColumn newInstance(final String str, final UsrdbMarker usrdbMarker) {
        checkNotNull(str, "str");
        if (UsrdbValueToken.isOk(str, usrdbMarker)) {
            return newInstance(UsrdbValueToken.newInstance(str, usrdbMarker));
        }
        // Reached only when the text is no column token; PbTag.newInstance then rejects text that
        // is no tag either.
        return newInstance(PbTag.newInstance(str));
    }

    public static UsrdbPbTagOrColumn newInstance(final UsrdbValueToken column) {
        checkNotNull(column, "column");
        return new UsrdbPbTagOrColumn(PbOptional.<PbTag>empty(), PbOptional.of(column));
    }

    public static UsrdbPbTagOrColumn newInstance(final PbTag tag) {
        checkNotNull(tag, "tag");
        return new UsrdbPbTagOrColumn(PbOptional.of(tag), PbOptional.<UsrdbValueToken>empty());
    }

    /**
     * Unlike newInstance, text that is neither a column token nor a tag gives an empty result.
     */
    public static PbOptional<UsrdbPbTagOrColumn> fromString(final PbOptional<String> str, final UsrdbMarker usrdbMarker) {
        checkNotNull(str, "str");
        // isOk is checked first, so the newInstance call below does not reject the text.
        if (!str.isPresent() || !isOk(str.get(), usrdbMarker)) {
            return PbOptional.empty();
        }
        return PbOptional.of(newInstance(str.get(), usrdbMarker));
    }

    public static boolean isOk(final String str, final UsrdbMarker usrdbMarker) {
        checkNotNull(str, "str");
        // Text that fails the token check, such as a lone marker, can still be accepted here as a
        // tag if PbTag allows it.
        return UsrdbValueToken.isOk(str, usrdbMarker) || PbTag.isOk(str);
    }

    private final PbOptional<PbTag> tag;

    private final PbOptional<UsrdbValueToken> column;

    /**
     * Exactly one of the two optionals is present when built through the factories.
     */
    private UsrdbPbTagOrColumn(final PbOptional<PbTag> tag, final PbOptional<UsrdbValueToken> column) {
        // The constructor is private so that only the factories set the fields; toString relies on
        // one of them being present.
        this.tag = tag;
        this.column = column;
    }

    public PbOptional<PbTag> getTag() {
        return tag;
    }

    public PbOptional<UsrdbValueToken> getColumn() {
        return column;
    }

    @Override
    public int hashCode() {
        // Hashing by text keeps the equals contract, since equal objects hold equal optionals and
        // so print the same.
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrdbPbTagOrColumn)) {
            return false;
        }
        final UsrdbPbTagOrColumn other = (UsrdbPbTagOrColumn) obj;
        return tag.equals(other.tag) && column.equals(other.column);
    }

    @Override
    public String toString() {
        // Column is checked first; with exactly one optional present the order does not change the
        // result.
        if (column.isPresent()) {
            return column.get().toString();
        } else if (tag.isPresent()) {
            return tag.get().toString();
        } else {
            throw new PbUnreachableCodeError();
        }
    }

    /**
     * Ordering is by the text form; a tag and a column token never have the same text.
     */
    @Override
    public int compareTo(final UsrdbPbTagOrColumn other) {
        return toString().compareTo(other.toString());
    }
}
