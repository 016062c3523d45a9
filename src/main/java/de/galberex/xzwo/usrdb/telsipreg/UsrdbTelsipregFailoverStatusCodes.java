package de.galberex.xzwo.usrdb.telsipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.UsrdbValueToken;

/**
 * UsrdbTelsipregFailoverStatusCodes.
 * 
 */
public class UsrdbTelsipregFailoverStatusCodes
{
    /**
     * Creates failover status codes.
     * 
     * @param text
     *            The source text. Must not be {@code null}.
     * @param usrdbMarker
     *            The marker. Must not be {@code null}.
     * 
     * @return The new failover status codes. Never {@code null}.
     */
    public static PbOptional<UsrdbTelsipregFailoverStatusCodes> fromString( final PbOptional<String> text,
            final UsrdbMarker usrdbMarker )
    {
        // An absent text is not an error. It means the field was not set, and the result is empty.
        if ( !text.isPresent() )
        {
            return PbOptional.empty();
        }

        // A value token takes precedence. Text that passes UsrdbValueToken.isOk is kept as a
        // column reference and is never parsed as a status code set.
        if ( UsrdbValueToken.isOk(text.get(), usrdbMarker) )
        {
            return PbOptional.of(newInstance(UsrdbValueToken.newInstance(text.get(), usrdbMarker)));
        }

        // This is the fallback for text that is not a value token. If the text is not a valid set
        // either, the result is empty instead of an exception.
        final PbOptional<SipsnStatusCodeFrom400To999Set> oSet = SipsnStatusCodeFrom400To999Set.fromString(text);

        if ( oSet.isPresent() )
        {
            return PbOptional.of(newInstance(oSet.get()));
        }

        return PbOptional.empty();
    }

    /**
     * Creates status codes from string.
     * 
     * @param str
     *            The text. Must not be {@code null}.
     * @param usrdbMarker
     *            The marker. Must not be {@code null}.
     * 
     * @return Never {@code null}.
     */
    public static UsrdbTelsipregFailoverStatusCodes newInstance( final String str, final UsrdbMarker usrdbMarker )
    {
        PbArguments.checkNotNull(str, "str");

        // Unlike fromString, this trims surrounding whitespace before choosing between value token
        // and status code set.
        String normalized = str.trim();

        if ( UsrdbValueToken.isOk(normalized, usrdbMarker) )
        {
            return newInstance(UsrdbValueToken.newInstance(normalized, usrdbMarker));
        }
        else
        {
            // There is no empty fallback here. Text that is neither form is handed straight to the
            // set parser, which decides how to react.
            return newInstance(SipsnStatusCodeFrom400To999Set.newInstance(normalized));
        }
    }

    /**
     * Creates failover status codes using a status code set.
     * 
     * @param statusCodes
     *            The status codes. Must not be {@code null}.
     * 
     * @return The new failover status codes. Never {@code null}.
     */
    public static UsrdbTelsipregFailoverStatusCodes newInstance( final SipsnStatusCodeFrom400To999Set statusCodes )
    {
        // Exactly one of the two optionals is present in every instance created through these
        // factories. toString depends on that.
        return new UsrdbTelsipregFailoverStatusCodes(PbOptional.of(statusCodes), PbOptional.empty());
    }

    /**
     * Creates failover status codes using a column name.
     * 
     * @param columnName
     *            The column name. Must not be {@code null}.
     * 
     * @return The new failover status codes. Never {@code null}.
     */
    public static UsrdbTelsipregFailoverStatusCodes newInstance( final UsrdbValueToken columnName )
    {
        // Only the column name is set. The status codes stay empty, which keeps the one-of-two
        // rule.
        return new UsrdbTelsipregFailoverStatusCodes(PbOptional.empty(), PbOptional.of(columnName));
    }

    /**
     * The optional status code set.
     */
    private final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes;

    /**
     * The optional column name value token.
     */
    private final PbOptional<UsrdbValueToken> columnName;

    /**
     * Constructor.
     * 
     * @param statusCodes
     *            The status codes. Must not be {@code null}.
     * @param columnName
     *            The optional column name. Must not be {@code null}.
     */
    private UsrdbTelsipregFailoverStatusCodes( final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes,
            final PbOptional<UsrdbValueToken> columnName )
    {
        // The constructor accepts both optionals empty, but it is private, and the factories never
        // create that combination.
        PbArguments.checkNotNull(statusCodes, "statusCodes");
        PbArguments.checkNotNull(columnName, "columnName");
        this.statusCodes = statusCodes;
        this.columnName = columnName;
    }

    /**
     * Gets the text representation.
     * 
     * @return The text representation. Never {@code null}.
     */
    @Override
    public String toString()
    {
        // The column name is checked first. Under the one-of-two rule the order does not matter,
        // but this output is what store and JSON persist and what fromString reads back.
        if ( this.columnName.isPresent() )
        {
            return this.columnName.get().toString();
        }

        if ( this.statusCodes.isPresent() )
        {
            return this.statusCodes.get().toString();
        }

        // This is reached only if both optionals are empty, which the factories never produce.
        throw new PbUnreachableCodeError();
    }

}
