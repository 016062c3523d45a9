/*
 * Abstract reference-counted link in the authentication chain. forward receives the raw request,
 * the connector name and a result future. The future must end with a result or an exception,
 * because AuthenticationHandler blocks the request thread until it does.
 */
package de.galberex.web_server.auth;

import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerModule;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

abstract class WebServerAuthForwarder extends BaseReferenceCountedObject {
	static public final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthForwarder.class);

	//region Constructor
	protected WebServerAuthForwarder() {
		super(SORT);
	}
	//endregion

	//region Interface
	abstract public void forward(HttpServletRequest request, HttpServletResponse response, WebServerConnectorName connectName, SimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result);
	//endregion
}
