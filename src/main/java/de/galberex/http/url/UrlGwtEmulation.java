/*
 * Converts between a URL string and the program's Url type using java.net together with Apache
 * HttpClient's URIBuilder. decode parses through URL, then URI, then URIBuilder, rejects a missing
 * scheme or host, and copies port, path, fragment and query parameters into a Url.Builder. encode
 * takes the reverse route through URIBuilder, URI and URL. Both methods wrap the checked library
 * exceptions in the program's own exception types.
 */
package de.galberex.http.url;

import de.galberex.pb.PbArguments;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

public final class UrlGwtEmulation {

    public static Url.Builder decode(String str) throws PbParsingException {

        PbArguments.checkNotNull(str, "str");

        URL url;
        try {
            // Parsing goes through URL and then URI: new URL rejects strings without a recognised
            // protocol, and toURI then applies URI syntax rules, so either step can fail.
            url = new URL(str);
        } catch (MalformedURLException e) {
            throw PbParsingException.newInstance(e);
        }

        URI uri;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            throw PbParsingException.newInstance(e);
        }

        URIBuilder uriBuilder = new URIBuilder(uri);
        if (uriBuilder.getScheme() == null) {
            throw PbParsingException.newInstance("No scheme specified.");
        }
        if (uriBuilder.getHost() == null) {
            throw PbParsingException.newInstance("No host specified.");
        }

        Url.Builder builder = Url.Builder.newInstance(uriBuilder.getScheme(), uriBuilder.getHost());
        // URIBuilder reports -1 when the string has no port, and in that case the Url is left with
        // no port set.
        if (uriBuilder.getPort() != -1) {
            builder.setPort(uriBuilder.getPort());
        }
        if (uriBuilder.getPath() != null) {
            builder.setPath(uriBuilder.getPath());
        }
        if (uriBuilder.getFragment() != null) {
            builder.setFragment(uriBuilder.getFragment());
        }

        // Query parameters keep their order and repeated names stay separate entries; the list
        // builder is sized to the parameter count.
        List<NameValuePair> parameters = uriBuilder.getQueryParams();
        if (!parameters.isEmpty()) {

            UrlParameterList.Builder parametersBuilder = UrlParameterList.Builder.newInstance(parameters.size());
            for (NameValuePair parameter : parameters) {
                parametersBuilder.add(UrlParameter.newInstance(parameter.getName(), parameter.getValue()));
            }
            builder.setParameters(parametersBuilder.build());
        }

        return builder;
    }

    public static String encode(Url url) throws EncodingException {

        PbArguments.checkNotNull(url, "url");

        URIBuilder builder = new URIBuilder().setScheme(url.getScheme()).setHost(url.getHost());
        if (url.getPort().isPresent()) {
            builder.setPort(url.getPort().get().intValue());
        }

        String path = url.getPath();
        // Forces an absolute path so the path follows the host correctly; for example "a/b"
        // becomes "/a/b" and an empty path becomes "/".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        builder.setPath(path);

        if (url.getFragment().isPresent()) {
            builder.setFragment(url.getFragment().get());
        }

        for (UrlParameter parameter : url.getParameters()) {
            builder.addParameter(parameter.getName(), parameter.getValue());
        }

        URI uri;
        try {
            uri = builder.build();
        } catch (URISyntaxException e) {
            throw EncodingException.newInstance(e);
        }

        URL resultUrl;
        try {
            resultUrl = uri.toURL();
        } catch (MalformedURLException e) {
            throw EncodingException.newInstance(e);
        }
        return resultUrl.toString();
    }

    private UrlGwtEmulation() {

        // No instances allowed.
    }
}
