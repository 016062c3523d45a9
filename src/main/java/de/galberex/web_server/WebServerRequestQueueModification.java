/*
 * Reference-counted base for requests that change a Request queue registration, holding the target
 * path spec and a void result future. Both getters read under the monitor and check for release
 * first.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public abstract class WebServerRequestQueueModification extends BaseReferenceCountedObject
{
	private final String fixPathSpec;
	
	/**
	 * Created at construction in an unset state; getResult() hands out this same instance on every
	 * call.
	 */
	private final PbSimpleFutureResultNoThrow<PbVoid> fixResult
		= PbSimpleFutureResultNoThrow.newInstance();
	
	//
	
	protected WebServerRequestQueueModification(
		ReferenceCountedObjectSort sort,
		String pathSpec
	)
	{
		super(sort);
		
		PbArguments.checkNotNull(pathSpec, "pathSpec");
		
		fixPathSpec = pathSpec;
	}
	
	public final String getPathSpec()
	{
		synchronized (isMonitor)
		{
			// Fails once the object is released, even though the field itself never changes.
			checkReleased();
			
			return fixPathSpec;
		}
	}
	
	public final PbSimpleFutureResultNoThrow<PbVoid> getResult()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return fixResult;
		}
	}
	
	@Override
	protected void onRelease()
	{
	}
}
