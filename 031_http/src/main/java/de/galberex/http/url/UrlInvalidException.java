package de.galberex.http.url;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.ParsingException;
import de.galberex.base.Strings;

/**
 * Thrown when a string can't be parsed into an URL.
 */
public class UrlInvalidException extends ConversionException {

    private final String url;

    /**
     * @param url String
     * @param e ParsingException
     */
    public UrlInvalidException(String url, ParsingException e) {
        // Both arguments are checked inside the super call because no statement may come before
        // it.
        super(Strings.format("The URL is invalid. URL: %s", Arguments.checkNotNull(url, "url")), Arguments.checkNotNull(e,
                "e"));

        this.url = url;
    }

    public String getUrl() {

        return this.url;
    }
}
