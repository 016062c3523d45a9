/*
 * Static browser-side helpers: the local offset from UTC in minutes, the host page and module base
 * URLs as SafeUri or with a replaced scheme, and the page's origin rebuilt from Window.Location.
 */
package de.galberex.gwt;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.Window;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;

import java.util.Date;

public final class GwtClientUtils {

	public static int getTimezoneOffsetMinutes() {
		// Date.getTimezoneOffset gives UTC minus local time, so negating it yields local minus
		// UTC: at UTC+2 it gives -120 and this returns 120.
		return -(new Date().getTimezoneOffset()); 
	}

	public static int getTimezoneOffsetMinutes(DateTime dateTime) {
		return -(dateTime.toDate().getTimezoneOffset()); 
	}

	private GwtClientUtils() {}

	public static SafeUri getHostPageBaseUrl() {
		return SafeUriUtils.fromString(GWT.getHostPageBaseURL());
	}

	public static SafeUri getModuleBaseUrl() {
		return SafeUriUtils.fromString(GWT.getModuleBaseURL());
	}

	public static String getHostPageBaseUrl(String scheme) {
		PbArguments.checkNotNull(scheme, "scheme");

		String hostPageBaseUrl = GWT.getHostPageBaseURL();
		int schemeEnd = hostPageBaseUrl.indexOf("://");
		PbAsserts.assertUnequal(schemeEnd, "schemeEnd", -1, "-1");

		return scheme + hostPageBaseUrl.substring(schemeEnd);
	}

	public static String getModuleBaseUrl(String scheme) {
		PbArguments.checkNotNull(scheme, "scheme");

		String moduleBaseUrl = GWT.getModuleBaseURL();
		int schemeEnd = moduleBaseUrl.indexOf("://");
		PbAsserts.assertUnequal(schemeEnd, "schemeEnd", -1, "-1");

		return scheme + moduleBaseUrl.substring(schemeEnd);
	}

	public static String getBaseUrl(boolean trailingSlash) {
		String protocol = Window.Location.getProtocol();
		String hostName = Window.Location.getHostName();
		String port = Window.Location.getPort();

		String protocolLowerCase = protocol.toLowerCase();

		// An empty port means the protocol's default port
		String host;
		// The protocol includes its colon and is compared case-insensitively. Port "443" with
		// "HTTPS:" is dropped, leaving only the host name, while port "8080" gives the host name
		// followed by ":8080".
		if (
				port.isEmpty()
				||
				protocolLowerCase.equals("http:") && port.equals("80")
				||
				protocolLowerCase.equals("https:") && port.equals("443"))
			host = hostName;
		else host = hostName + ":" + port;

		return
				protocol
				+ "//"
				+ host
				+ (trailingSlash ? "/" : "")
				;
	}
}
