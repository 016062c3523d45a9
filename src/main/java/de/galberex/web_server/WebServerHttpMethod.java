package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The HTTP request methods the web server handles (those of {@code HttpServlet}). The string of a
 * constant is the method token as it stands in the request line.
 */
public enum WebServerHttpMethod {
    GET("GET"),
    HEAD("HEAD"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    OPTIONS("OPTIONS"),
    TRACE("TRACE");

    private final String name;

    private WebServerHttpMethod(String name) {
        // The token is kept apart from the constant's name(), so toString and fromString stay on
        // it even if a constant is renamed.
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Method tokens are case-sensitive (RFC 9110), so only the exact token matches; an unknown
     * token gives an empty result rather than an exception.
     */
    public static PbOptional<WebServerHttpMethod> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        // values() returns a fresh array on each call; with seven constants the linear scan is
        // cheap.
        for (WebServerHttpMethod method : WebServerHttpMethod.values()) {
            if (method.name.equals(value)) {
                return PbOptional.of(method);
            }
        }
        return PbOptional.empty();
    }
}
