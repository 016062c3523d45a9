/*
 * Builds URLs under the application's base URL and sends the browser to them. Login and logout
 * replace the current page through Window.Location.assign. Configuration export, single-object
 * export, the REST documentation and the two installer downloads each open in a new window through
 * Window.open with target "_blank".
 */
package de.galberex.anfe.web_frontend.proxies;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.gwt.user.client.Window;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbOptional;
import de.galberex.gwt.GwtClientUtils;

public final class StaticWebActions {

	private StaticWebActions() {
	}

	/**
	 * assign navigates the current window, so the running client page is left rather than kept
	 * open beside the target.
	 */
	public static void redirectToLogoutPage() {
		Window.Location.assign(GwtClientUtils.getBaseUrl(true) + "app/public/logout.html");
	}

	public static void redirectToLoginPage() {
		Window.Location.assign(GwtClientUtils.getBaseUrl(true) + "app/public/login.html");
	}

	/**
	 * backendName itself must not be null. When it is empty the URL has no query string; when it
	 * is present, its string form is appended as is, giving base +
	 * "app/download/exportconfig?backendName=" + name.
	 */
	public static void downloadCoreConfiguration(PbOptional<AnynodefeBackendName> backendName) {
		checkNotNull(backendName, "backendName");
		final StringBuilder href = new StringBuilder();
		href.append(GwtClientUtils.getBaseUrl(true));
		href.append("app/download/exportconfig");
		if (backendName.isPresent())
			href.append("?backendName=").append(backendName.get());
		Window.open(href.toString(), "_blank", "");
	}

	/**
	 * The identifier is appended as a decimal query parameter; for example 42 yields base +
	 * "app/export/singleObject?fileIdentifier=42".
	 */
	public static void downloadSingleObject(int identifier) {
		final StringBuilder href = new StringBuilder();
		href.append(GwtClientUtils.getBaseUrl(true));
		href.append("app/export/singleObject");
		href.append("?fileIdentifier=").append(identifier);
		Window.open(href.toString(), "_blank", "");
	}

	public static void showRestDocs() {
		Window.open(GwtClientUtils.getBaseUrl(true) + "app/public/rest_doc/index.html", "_blank", "");
	}

	public static void downloadTraceAnalyzer32() {
		Window.open(GwtClientUtils.getBaseUrl(true) + "app/public/files/anynodetr-4.3.8-x32-release.msi", "_blank", "enabled");
	}

	public static void downloadTraceAnalyzer64() {
		Window.open(GwtClientUtils.getBaseUrl(true) + "app/public/files/anynodetr-4.3.8-x64-release.msi", "_blank", "enabled");
	}

}
