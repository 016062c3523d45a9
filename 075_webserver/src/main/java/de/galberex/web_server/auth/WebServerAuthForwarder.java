package de.galberex.web_server.auth;

import de.galberex.pb.PbSimpleFutureResult;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerModule;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One link in the authentication chain; forward must eventually complete result, either directly
 * or through a queued request.
 */
abstract class WebServerAuthForwarder extends PbRcBaseObject {
	static public final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE, WebServerAuthForwarder.class);

	//region Constructor
	protected WebServerAuthForwarder() {
		super(SORT);
	}
	//endregion

	//region Interface
	abstract public void forward(HttpServletRequest request, HttpServletResponse response, WebServerConnectorName connectName, PbSimpleFutureResult<WebServerAuthForwarderResult, WebServerAuthForwarderException> result);
	//endregion
}
