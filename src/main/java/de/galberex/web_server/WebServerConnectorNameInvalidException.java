/*
 * Conversion exception for a connector name string that could not be parsed, keeping the rejected
 * string for callers and putting it into the message.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class WebServerConnectorNameInvalidException    extends PbConversionException
    {
    public static WebServerConnectorNameInvalidException newInstance (final String value)
        {
        return new WebServerConnectorNameInvalidException(value);
        }



    private final String    value;



    private WebServerConnectorNameInvalidException (final String value)
        {
        // The value is checked inside the super call because a constructor may run no statement
        // before super.
        super (PbStrings.format("The web server connector name is invalid. Value: %s",
                                PbArguments.checkNotNull(value, "value")));

        this.value = value;
        }



    /**
     * Returns an invalid web server connector name.
     *
     * @return  web server connector name string
     */

    public String getValue ()
        {
        return this.value;
        }
    }
