/*
 * Abstract reference-counted base for a change to a served path. It holds the target path spec and
 * a no-throw future of PbVoid created together with the object. Both are read through locked
 * getters that fail after release.
 */
package de.galberex.web_server.path;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public abstract class WebServerPathModification extends BaseReferenceCountedObject
{
	private final String fixPathSpec;
	/**
	 * One future exists per modification, and getResult hands out this same instance on every
	 * call.
	 */
	private final PbSimpleFutureResultNoThrow<PbVoid> fixResult =
		PbSimpleFutureResultNoThrow.newInstance();
	
	
	protected WebServerPathModification(final ReferenceCountedObjectSort sort, final String pathSpec)
	{
		super(sort);
		
		PbArguments.checkNotNull(pathSpec, "pathSpec");
		
		fixPathSpec = pathSpec;
	}
	
	public final String getPathSpec()
	{
		synchronized (isMonitor)
		{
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
