package de.galberex.servlet;

import de.galberex.pb.runtime.PbRuntimeModule;

/**
* This is module {@code servlet}. 
* 
* <p>The following contents are enclosed into this module:</p>
* 
* <table border="1">
* <tr>
* <th>Name</th><th>Title</th>
* </tr>
* <tr>
* <td>{@link de.galberex.servlet.timeout.SessionTimeoutServletFilter}</td>
* <td>Session Timeout Servlet Filter.</td>
* </tr>
* <tr>
* <td>{@link de.galberex.servlet.timeout.SessionTimeoutSessionListener}</td>
* <td>Session Timeout Session Listener.</td>
* </tr>
* </table>
*/
public final class ServletModule extends PbRuntimeModule {
	
	/**
	* The one single instance of this class.
	*/
	public static final ServletModule INSTANCE = new ServletModule();

	/**
	 * The only instance is INSTANCE, used as the module when creating object sorts.
	 */
	private ServletModule() {
		// Do nothing here.
	}

}
