package de.galberex.web_server.path;

import de.galberex.pb.PbAlert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerRequestDomainSet;

import org.eclipse.jetty.server.handler.ContextHandler;

/**
 * Base for one path registered with the server: path spec, optional domain and connector filters,
 * a connection counter and a shutdown alert, plus the request handler subclasses give.
 */
public abstract class WebServerPathHolder extends PbRcBaseObject
{
	protected final String fixPathSpec;
	protected final PbOptional<WebServerRequestDomainSet> fixRequestDomains;
	protected final PbOptional<PbIdentifierSet> fixConnectorIdentifiers;
	protected final WebServerConnectionCounter fixConnectionCounter;
	protected final PbAlert fixShutdownAlert;
	
	
	protected WebServerPathHolder(final PbRcObjectSort sort, final String pathSpec,
		final PbOptional<WebServerRequestDomainSet> requestDomains,
		final PbOptional<PbIdentifierSet> connectorIdentifiers, final WebServerConnectionCounter connectionCounter,
		final PbAlert shutdownAlert)
	{
		super(sort);
		
		PbArguments.checkNotNull(pathSpec, "pathSpec");
		PbArguments.checkNotNull(requestDomains, "requestDomains");
		PbArguments.checkNotNull(connectorIdentifiers, "connectorIdentifiers");
		PbArguments.checkNotNull(connectionCounter, "connectionCounter");
		PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
		
		fixPathSpec = pathSpec;
		fixRequestDomains = requestDomains;
		fixConnectorIdentifiers = connectorIdentifiers;
		// The counter is reference counted; this holder keeps its own reference until onRelease.
		fixConnectionCounter = PbRcReferences.retain(connectionCounter);
		fixShutdownAlert = shutdownAlert;
	}
	
	public final String getPathSpec()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return fixPathSpec;
		}
	}
	
	public final PbOptional<WebServerRequestDomainSet> getRequestDomains()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return fixRequestDomains;
		}
	}
	
	public final PbOptional<PbIdentifierSet> getConnectorIdentifiers()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return fixConnectorIdentifiers;
		}
	}
	
	/**
	 * Returns a newly retained reference, which the caller must clean up, unlike the other
	 * getters.
	 */
	public final WebServerConnectionCounter getConnectionCounter()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return PbRcReferences.retain(fixConnectionCounter);
		}
	}
	
	public final PbAlert getShutdownAlert()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return fixShutdownAlert;
		}
	}
	
	public abstract ContextHandler getRequestHandler();
	
	@Override
	protected void onRelease()
	{
		// Releases the counter reference taken in the constructor before base class teardown.
		PbRcReferences.cleanup(fixConnectionCounter);
		
		super.onRelease();
	}
	
}
