/*
 * Abstract base for reference-counted holders of a served path. A holder carries a path spec,
 * optional request domains, optional connector identifiers, a connection counter and a shutdown
 * alert, while subclasses supply the Jetty ContextHandler. All values are set once in the
 * constructor and must be non-null. Each getter locks the monitor and fails once the holder is
 * released. Only the connection counter is reference-counted: it is retained on construction,
 * retained again for each getter call, and cleaned up on release.
 */
package de.galberex.web_server.path;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerRequestDomainSet;

import org.eclipse.jetty.server.handler.ContextHandler;

public abstract class WebServerPathHolder extends BaseReferenceCountedObject
{
	protected final String fixPathSpec;
	protected final PbOptional<WebServerRequestDomainSet> fixRequestDomains;
	protected final PbOptional<PbIdentifierSet> fixConnectorIdentifiers;
	protected final WebServerConnectionCounter fixConnectionCounter;
	protected final Alert fixShutdownAlert;
	
	
	protected WebServerPathHolder(final ReferenceCountedObjectSort sort, final String pathSpec,
		final PbOptional<WebServerRequestDomainSet> requestDomains,
		final PbOptional<PbIdentifierSet> connectorIdentifiers, final WebServerConnectionCounter connectionCounter,
		final Alert shutdownAlert)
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
		// This retain is balanced by the cleanup in onRelease.
		fixConnectionCounter = References.retain(connectionCounter);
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
	
	public final WebServerConnectionCounter getConnectionCounter()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			// The caller receives its own retained reference and must clean it up. The other
			// getters return their values unchanged.
			return References.retain(fixConnectionCounter);
		}
	}
	
	public final Alert getShutdownAlert()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return fixShutdownAlert;
		}
	}
	
	/**
	 * Subclasses decide which handler serves this path.
	 */
	public abstract ContextHandler getRequestHandler();
	
	@Override
	protected void onRelease()
	{
		// The holder's own counter reference is dropped before the base release runs.
		References.cleanup(fixConnectionCounter);
		
		super.onRelease();
	}
	
}
