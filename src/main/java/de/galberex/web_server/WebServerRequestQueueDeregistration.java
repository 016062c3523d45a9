/*
 * Reference-counted request to remove the Request queue registered under a path spec; it only
 * supplies its own sort, while the path spec and the result future live in
 * WebServerRequestQueueModification.
 */
package de.galberex.web_server;

import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class WebServerRequestQueueDeregistration extends WebServerRequestQueueModification
{
	// Static data.
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		WebServerModule.INSTANCE,
		WebServerRequestQueueDeregistration.class
	);
	
	
	// Static functions.
	
	public static WebServerRequestQueueDeregistration newInstance(String pathSpec)
	{
		return new WebServerRequestQueueDeregistration(pathSpec);
	}
	
	
	// Constructors and destructor.
	
	private WebServerRequestQueueDeregistration(String pathSpec)
	{
		super(SORT, pathSpec);
	}
	
	@Override
	protected void onRelease()
	{
		// Adds no cleanup of its own beyond the base class.
		super.onRelease();
	}
}
