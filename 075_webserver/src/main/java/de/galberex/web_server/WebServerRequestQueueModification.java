package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * Base for a pending change to the request queue of one path spec, carrying a future that reports
 * its outcome.
 */
public abstract class WebServerRequestQueueModification extends PbRcBaseObject
{
	private final String fixPathSpec;
	
	/**
	 * Created at construction, so every caller of getResult sees the same future.
	 */
	private final PbSimpleFutureResultNoThrow<PbVoid> fixResult
		= PbSimpleFutureResultNoThrow.newInstance();
	
	//
	
	protected WebServerRequestQueueModification(
		PbRcObjectSort sort,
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
