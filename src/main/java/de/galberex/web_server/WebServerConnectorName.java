package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;

/**
 * Connector name: an identifier plus a flag that marks a redirector; its text form puts
 * REDIRECT_TO_PREFIX in front of the identifier.
 */
public final class WebServerConnectorName    implements Comparable<WebServerConnectorName>
    {
    private static final String REDIRECT_TO_PREFIX = "redirect_to_";



    public static WebServerConnectorName newInstance (final PbIdentifier         identifier,
                                                      final boolean              redirector)
        {
        PbArguments.checkNotNull(identifier, "identifier");



        return new WebServerConnectorName(identifier, redirector);
        }



    /**
     * Converts a name to a web server connector name instance.
     *
     * Returns empty, if string is invalid.
     *
     * @param   str                 string
     *
     * @return  web server connector name
     */

    public static PbOptional<WebServerConnectorName> fromString (final String      str)
        {
        PbArguments.checkNotNull(str, "str");



        try
            {
            return PbOptional.of(fromStringOrFail(str));
            }
        catch (WebServerConnectorNameInvalidException e)
            {
            return PbOptional.empty();
            }
        }



    /**
     * Converts an optional name to an optional web server connector name instance.
     *
     * Returns empty, if input is empty or string is invalid.
     *
     * @param   str                 optional string
     *
     * @return  optional web server connector name
     */

    public static PbOptional<WebServerConnectorName> fromString (final PbOptional<String> str)
        {
        PbArguments.checkNotNull(str, "str");



        try
            {
            return fromStringOrFail(str);
            }
        catch (WebServerConnectorNameInvalidException e)
            {
            return PbOptional.empty();
            }
        }



    /**
     * Converts a name to a web server connector name instance.
     *
     * Throws, if string is invalid.
     *
     * @param   str                 string
     *
     * @return  web server connector name
     *
     * @throws  WebServerConnectorNameInvalidException  raised if conversion fails
     */

    public static WebServerConnectorName fromStringOrFail (final String  str)
                                        throws WebServerConnectorNameInvalidException
        {
        PbArguments.checkNotNull(str, "str");



        /*
         *  Assume it is a normal identifier.
         */

        String identifierStr = str;

        boolean redirector = false;



        /*
         * Is it a redirector?
         */

        if (str.startsWith(REDIRECT_TO_PREFIX))
            {
            redirector = true;



            /*
             * Extract pure identifier.
             */

            identifierStr = str.substring(REDIRECT_TO_PREFIX.length());
            }



        /*
         * Is the pure identifier a valid identifier?
         */

        final PbIdentifier identifier = PbIdentifier.fromString(identifierStr).orElse(null);

        if (identifier == null)
            {
            throw WebServerConnectorNameInvalidException.newInstance(str);
            }



        return new WebServerConnectorName(identifier, redirector);
        }



    /**
     * Converts an optional name to an optional web server connector name instance.
     *
     * Returns empty, if input is empty. Throws, if string is invalid.
     *
     * @param   str                 optional string
     *
     * @return  optional web server connector name
     *
     * @throws  WebServerConnectorNameInvalidException  raised if conversion fails
     */

    public static PbOptional<WebServerConnectorName> fromStringOrFail (final PbOptional<String> str)
                                        throws WebServerConnectorNameInvalidException
        {
        PbArguments.checkNotNull(str, "str");



        if (!str.isPresent())
            {
            return PbOptional.empty();
            }



        return PbOptional.of(fromStringOrFail(str.get()));
        }



    private final PbIdentifier identifier;

    private final boolean                      redirector;

    /**
     * Cached hash code; zero means not yet computed, so a real hash of zero is recomputed on every
     * call.
     */
    private int                        hash;



    private WebServerConnectorName (final PbIdentifier             identifier,
                                    final boolean                  redirector)
        {
        this.identifier                     = identifier;

        this.redirector                     = redirector;
        }



    public PbIdentifier getIdentifier ()
        {
        return this.identifier;
        }



    public boolean isRedirector ()
        {
        return this.redirector;
        }



    @Override
    public final int hashCode ()
        {
        int result = this.hash;

        if (result == 0)
            {
            final int prime = 31;

            result = 1;

            result = prime * result + this.identifier.hashCode();

            result = prime * result + Booleans.hashCode(this.redirector);

            // Benign race: concurrent threads compute the same value from immutable fields, so an
            // unsynchronized write is harmless.
            this.hash = result;
            }

        return result;
        }



    @Override
    public final boolean equals (final Object obj)
        {
        if (this == obj)
            {
            return true;
            }

        if (!(obj instanceof WebServerConnectorName))
            {
            return false;
            }

        final WebServerConnectorName other = (WebServerConnectorName) obj;



        // A shortcut only when both hashes are cached; unequal hashes prove the names differ,
        // equal ones still need the field checks.
        if ((this.hash != 0) && (other.hash != 0))
            {
            if (this.hash != other.hash)
                {
                return false;
                }
            }



        if (!this.identifier.equals(other.identifier))
            {
            return false;
            }

        if (this.redirector != other.redirector)
            {
            return false;
            }

        return true;
        }



    @Override
    public final String toString ()
        {
        // Inverse of fromStringOrFail: "redirect_to_" + "x" parses back to identifier x with the
        // redirector flag.
        if (this.redirector)
            {
            return REDIRECT_TO_PREFIX + this.identifier;
            }
        else
            {
            return this.identifier.toString();
            }
        }



    @Override
    public final int compareTo (final WebServerConnectorName other)
        {
        int result = this.identifier.compareTo(other.identifier);

        if (result != 0)
            {
            return result;
            }



        // Names with the same identifier are ordered by the redirector flag, which keeps the order
        // consistent with equals.
        result = Booleans.compare(this.redirector, other.redirector);

        return result;
        }
    }
