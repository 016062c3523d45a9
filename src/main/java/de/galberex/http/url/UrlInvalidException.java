package de.galberex.http.url;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

/**
 * Thrown when a string can't be parsed into an URL.
 */
public class UrlInvalidException extends PbConversionException {

    private final String url;

    /**
     * @param url String
     * @param e ParsingException
     */
    public UrlInvalidException(String url, PbParsingException e) {
        // Both arguments are checked inside the super call because no statement may come before
        // it.
        super(PbStrings.format("The URL is invalid. URL: %s", PbArguments.checkNotNull(url, "url")), PbArguments.checkNotNull(e,
                "e"));

        this.url = url;
    }

    public String getUrl() {

        return this.url;
    }
}
