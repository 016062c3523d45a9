/*
 * Encodes a URL parameter list as a form body in three steps. It copies each name and value into
 * an Apache HttpClient name-value pair, lets UrlEncodedFormEntity encode and join the pairs in the
 * given charset, and reads the entity's stream into a PbBuffer.
 */
package de.galberex.http;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbBuffer;
import de.galberex.http.url.UrlParameter;
import de.galberex.http.url.UrlParameterList;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class HttpContentUtilsGwtEmulation {
    public static PbBuffer generateUrlEncodedFormContent(UrlParameterList parameters, Charset charset) {
        checkNotNull(parameters, "parameters");
        checkNotNull(charset, "charset");
        // Pairs keep the list's iteration order, so parameters a=1 and b="x y" come out as
        // a=1&b=x+y.
        final List<NameValuePair> params = new ArrayList<>(parameters.size());
        for (UrlParameter parameter : parameters) {
            params.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));
        }
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
        InputStream inputStream;
        // The entity holds its encoded bytes in memory, so an IOException here or while copying is
        // treated as impossible and turned into an AssertionError.
        try {
            inputStream = entity.getContent();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try {
            return PbBuffer.Builder.newInstance().append(inputStream).build();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private HttpContentUtilsGwtEmulation() {
    }
}
