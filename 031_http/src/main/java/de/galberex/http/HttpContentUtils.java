/*
 * Builds an application/x-www-form-urlencoded body from a URL parameter list in the given charset
 * by handing the whole job to HttpContentUtilsGwtEmulation.
 */
package de.galberex.http;

import de.galberex.base.Buffer;
import de.galberex.http.url.UrlParameterList;

import java.nio.charset.Charset;

public final class HttpContentUtils {
    public static Buffer generateUrlEncodedFormContent(UrlParameterList parameters, Charset charset) {
        return HttpContentUtilsGwtEmulation.generateUrlEncodedFormContent(parameters, charset);
    }

    private HttpContentUtils() {
    }
}
