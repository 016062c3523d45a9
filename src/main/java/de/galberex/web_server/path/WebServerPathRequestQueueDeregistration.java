/*
 * Concrete path modification with its own sort and no extra state. It carries only the path spec
 * and the result future inherited from WebServerPathModification.
 */
package de.galberex.web_server.path;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

public final class WebServerPathRequestQueueDeregistration extends WebServerPathModification
{
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathRequestQueueDeregistration.class);
	
	
	/**
	 * A null pathSpec is rejected by the base constructor.
	 */
	public static WebServerPathRequestQueueDeregistration newInstance(final String pathSpec)
	{
		return new WebServerPathRequestQueueDeregistration(pathSpec);
	}
	
	
	private WebServerPathRequestQueueDeregistration(final String pathSpec)
	{
		super(SORT, pathSpec);
	}
	
	@Override
	protected void onRelease()
	{
		// Adds nothing to release; all cleanup is left to the base class.
		super.onRelease();
	}
	
}
