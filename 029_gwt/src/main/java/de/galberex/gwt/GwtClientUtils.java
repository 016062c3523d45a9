package de.galberex.gwt;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.Window;

import de.galberex.in.InAddressOrDomainNameHost;
import de.galberex.in.tcp.TcpPort;
import de.galberex.iri.Iri;
import de.galberex.iri.IriScheme;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;

import java.util.Date;

public final class GwtClientUtils {

    private static final IriScheme SCHEME_HTTP = IriScheme.newInstance("http").normalize();
    private static final IriScheme SCHEME_HTTPS = IriScheme.newInstance("https").normalize();

    /**
     * Returns the offset of the current local time zone to UTC in minutes,
     * positive east of UTC.
     */
    public static int getTimezoneOffsetMinutes() {
        // Date.getTimezoneOffset() is UTC minus local time in minutes, so it is negated; e.g.
        // UTC+2 yields -120 and the result is 120.
        final int result = -new Date().getTimezoneOffset();
        return result;
    }

    /**
     * Returns the offset of the local time zone to UTC in minutes at the given
     * date and time, positive east of UTC.
     */
    public static int getTimezoneOffsetMinutes(final PbDateTime dateTime) {
        // Uses the offset in effect at the given instant, so a daylight saving change between now
        // and dateTime is reflected.
        final int result = -dateTime.toDate().getTimezoneOffset();
        return result;
    }

    private GwtClientUtils() {
    }

    /**
     * <p>
     * Returns the absolute URL of the application's public files folder (the
     * one containing the .html file which loads this application).
     * </p>
     *
     * @return a safe URL pointing to the public folder
     */
    public static SafeUri getHostPageBaseUrl() {
        String url = GWT.getHostPageBaseURL();
        SafeUri safe = SafeUriUtils.fromString(url);
        return safe;
    }

    /**
     * <p>
     * Returns the absolute URL of this module's base URL--the URL dynamically
     * determined from the module's location on the page.
     * </p>
     *
     * @return a safe URL pointing to the module URL
     */
    public static SafeUri getModuleBaseUrl() {
        String url = GWT.getModuleBaseURL();
        SafeUri safe = SafeUriUtils.fromString(url);
        return safe;
    }

    /**
     * <p>
     * Returns the absolute URL of the application's public files folder (the
     * one containing the .html file which loads this application), with its
     * scheme replaced by the given one.
     * </p>
     */
    public static String getHostPageBaseUrl(final String scheme) {
        PbArguments.checkNotNull(scheme, "scheme");
        final String url = GWT.getHostPageBaseURL();
        final int schemeEnd = url.indexOf("://");
        // A URL without "://" would make substring(-1) throw, so it is asserted before slicing.
        PbAsserts.assertUnequal(schemeEnd, "schemeEnd", -1, "-1");
        return scheme + url.substring(schemeEnd);
    }

    /**
     * <p>
     * Returns the absolute URL of this module's base URL--the URL dynamically
     * determined from the module's location on the page, with its scheme
     * replaced by the given one.
     * </p>
     */
    public static String getModuleBaseUrl(final String scheme) {
        PbArguments.checkNotNull(scheme, "scheme");
        final String url = GWT.getModuleBaseURL();
        // Same splice as for the host page URL: scheme plus everything from "://" on.
        final int schemeEnd = url.indexOf("://");
        PbAsserts.assertUnequal(schemeEnd, "schemeEnd", -1, "-1");
        return scheme + url.substring(schemeEnd);
    }

    public static String getBaseUrl(final boolean addTrailingSlash) {
        return getBaseUrl(PbOptional.<IriScheme> empty(), addTrailingSlash);
    }

    public static String getBaseUrl(final IriScheme scheme, final boolean addTrailingSlash) {
        return getBaseUrl(PbOptional.of(scheme), addTrailingSlash);
    }

    /**
     * Builds the base URL of the current location. The port is omitted if it
     * is the default port of the protocol or not given.
     */
    public static String getBaseUrl(final PbOptional<IriScheme> scheme, final boolean addTrailingSlash) {
        PbArguments.checkNotNull(scheme, "scheme");

        final String protocol;
        if (scheme.isPresent()) {
            // Window.Location.getProtocol() includes the trailing colon, so an explicit scheme
            // gets one appended to match.
            protocol = scheme.get().toString() + ":";
        } else {
            protocol = Window.Location.getProtocol();
        }
        final String host = Window.Location.getHostName();
        final String port = Window.Location.getPort();

        final String baseUrl;
        // Default ports are compared case-insensitively, while the protocol text in the result
        // keeps its original case.
        final String protocolLowerCase = protocol.toLowerCase();
        if ((protocolLowerCase.equals("http:") && port.equals("80"))
                        || (protocolLowerCase.equals("https:") && port.equals("443"))
                        || (protocolLowerCase.equals("ws:") && port.equals("80"))
                        || (protocolLowerCase.equals("wss:") && port.equals("443")) || port.isEmpty()) {
            baseUrl = protocol + "//" + host;
        } else {
            baseUrl = protocol + "//" + host + ":" + port;
        }

        if (addTrailingSlash) {
            return baseUrl + "/";
        } else {
            return baseUrl;
        }
    }

    public static IriScheme getScheme() {
        final String protocol = Window.Location.getProtocol();
        // The protocol must be non-empty and end with exactly one colon at its last position, so
        // stripping the last character yields the bare scheme.
        PbAsserts.assertFalse(protocol.isEmpty(), "protocol.isEmpty()");
        PbAsserts.assertTrue(protocol.lastIndexOf(':') == protocol.length() - 1, "protocol.lastIndexOf(':') == protocol.length() - 1");
        return IriScheme.newInstance(protocol.substring(0, protocol.length() - 1));
    }

    public static InAddressOrDomainNameHost getHost() {
        final String host = Window.Location.getHostName();
        return InAddressOrDomainNameHost.newInstance(host);
    }

    public static PbDefaultable<TcpPort> getPort() {
        final String port = Window.Location.getPort();
        final int value;
        // An empty port means the location uses the protocol's default, reported as the default
        // value rather than a number.
        if (!port.isEmpty()) {
            try {
                value = Integer.parseInt(port);
            } catch (final NumberFormatException e) {
                // A non-numeric port is treated as an impossible state, not as input to recover
                // from.
                throw new AssertionError("The port is not a number. Port: " + port, e);
            }
            return PbDefaultable.of(TcpPort.newInstance(value));
        } else {
            return PbDefaultable.<TcpPort> getDefault();
        }
    }

    public static boolean isSecure() {
        // Normalized before comparing so the result does not depend on how the scheme is cased;
        // any scheme other than http or https throws.
        final IriScheme scheme = getScheme().normalize();
        if (scheme.equals(SCHEME_HTTP)) {
            return false;
        } else if (scheme.equals(SCHEME_HTTPS)) {
            return true;
        } else {
            throw new AssertionError("Unexpected scheme found. Scheme: " + scheme);
        }
    }

    public static PbOptional<OperatingSystem> getOperationSystem() {
        // Matching is done on the lowercased platform string; anything unrecognised gives an empty
        // result rather than an error.
        final String platform = Window.Navigator.getPlatform().toLowerCase();
        if (platform.contains("linux")) {
            return PbOptional.of(OperatingSystem.LINUX);
        } else if (platform.contains("windows") || platform.contains("win16") || platform.contains("win32") || platform.contains("win64")
                        || platform.contains("wince")) {
            return PbOptional.of(OperatingSystem.WINDOWS);
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Get the hardware e.g. the processor architecture, derived from the
     * user-agent, e.g. "Mozilla/5.0 (Windows NT 10.0; Win64; x64)...". Falls
     * back to 32 bit if no 64 bit marker is found.
     */
    public static PbOptional<Hardware> getHardware() {
        // Any one of the 64 bit markers selects X64; otherwise X32 is returned, so the result is
        // never empty.
        final String userAgent = Window.Navigator.getUserAgent().toLowerCase();
        if (userAgent.contains("x86_64") || userAgent.contains("x86-64") || userAgent.contains("win64") || userAgent.contains("x64;")
                        || userAgent.contains("amd64") || userAgent.contains("wow64") || userAgent.contains("x64_64") || userAgent.contains("ia64")
                        || userAgent.contains("sparc64") || userAgent.contains("ppc64") || userAgent.contains("irix64")) {
            return PbOptional.of(Hardware.X64);
        } else {
            return PbOptional.of(Hardware.X32);
        }
    }

    /**
     * Start a HTTP GET request initiated by JavaScript.
     * 
     * @param url the url to call
     */
    public static void startHttpGet(final Iri url) {
        PbArguments.checkNotNull(url, "url");
        startHttpGetImpl(url.toString());
    }

    /**
     * The anchor is attached to the document before click() and stays in the body afterwards; each
     * call adds another element.
     */
    private static native void startHttpGetImpl(String url) /*-{
        var a = $doc.createElement('a');
        var b = $doc.createElement('b');

        a.href = url;
        b.appendChild($doc.createTextNode("1"));
        a.appendChild(b);

        $doc.body.appendChild(a);

        a.click();
    }-*/;

    public enum OperatingSystem {

        WINDOWS,

        LINUX;

    }

    public enum Hardware {

        X32,

        X64;

    }
}
