/*
 * Keeps one-time tokens, each a random secure identifier mapped to a context built from an
 * expected path spec and a session entity. The public facade checks that it is not released under
 * its own monitor and then hands every call to the private Imp. Imp owns the token map and changes
 * it only while holding its own monitor. Each new context gets the task's signalable attached as
 * an end signalable. When the task runs, it drops every entry whose context reports isEnd, unless
 * an external halt was requested, in which case it halts instead.
 */
package de.galberex.web_server.one_time_token;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSessionEntity;

import java.util.Iterator;

public final class WebServerOneTimeTokenService extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerOneTimeTokenService.class);
	
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);
		
		
		private final TraceStream isTrs = Trace.newStream(WebServerOneTimeTokenService.class);
		/**
		 * The map is owned by Imp. addToken, removeToken and lookupAndRemoveToken change it,
		 * runImpl sweeps it, and onReleaseImpl cleans it up.
		 */
		private final WebServerOneTimeTokenContextMap.Builder intTokenContexts =
			WebServerOneTimeTokenContextMap.Builder.newInstance();
		
		
		private Imp(final TraceAnchorFactory traceAnchorFactory)
		{
			super(SORT, WebServerOneTimeTokenService.class, traceAnchorFactory);
		}
		
		public PbSecureIdentifier addToken(final String pathSpecExpected, final WebServerSessionEntity sessionEntity)
		{
			final String trsMethod = "addToken";
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				final WebServerOneTimeTokenContext tokenContext =
					WebServerOneTimeTokenContext.newInstance(pathSpecExpected, sessionEntity);
				try
				{
					// The signalable is attached before the token is stored. onReleaseImpl
					// detaches it again from every context still in the map.
					tokenContext.addEndSignalable(isTask.asSignalable());
					
					// Draw random identifiers until one is not yet in use
					boolean modified;
					PbSecureIdentifier result;
					do
					{
						result = PbSecureIdentifier.newRandomInstance();
						// the put is skipped on a collision, so the loop only ends once the
						// identifier is stored.
						modified = !intTokenContexts.containsKey(result) && intTokenContexts.put(result, tokenContext);
					} while (!modified);
					
					isTrs.appendFmt(getClass(), trsMethod, "Token added.");
					return result;
				}
				finally
				{
					// Runs whether the loop returns or throws, so the reference that newInstance
					// handed to this method is always dropped here.
					References.cleanup(tokenContext);
				}
			}
		}
		
		public boolean removeToken(final PbSecureIdentifier token)
		{
			final String trsMethod = "removeToken";
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// The trace line is written even when remove reports that nothing was removed.
				final boolean result = intTokenContexts.remove(token);
				isTrs.appendFmt(getClass(), trsMethod, "Token removed. Id: %s", token);
				return result;
			}
		}
		
		public PbOptional<WebServerOneTimeTokenContext> lookupAndRemoveToken(final PbSecureIdentifier token)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				// Lookup and removal happen in one locked step, so two callers holding the same
				// token cannot both receive its context.
				return intTokenContexts.removeAndGet(token);
			}
		}
		
		@Override
		protected void startImpl()
		{
		}
		
		@Override
		protected void onReleaseImpl()
		{
			// Only contexts still in the map are detached here; entries already removed or swept
			// are not visited.
			for (final WebServerOneTimeTokenContext tokenContext : intTokenContexts.values())
				tokenContext.removeEndSignalable(isTask.asSignalable());
			
			References.cleanup(isTrs);
			References.cleanup(intTokenContexts);
		}
		
		protected void runImpl()
		{
			final String trsMethod = "runImpl";
			
			// An external halt ends the task before any sweep is done.
			if (extHalt)
			{
				haltTask();
				return;
			}
			
			final Iterator<PbRcBaseObjectMap.Entry<PbSecureIdentifier, WebServerOneTimeTokenContext>> tokenEntryIt =
				intTokenContexts.entrySet().iterator();
			while (tokenEntryIt.hasNext())
			{
				final PbRcBaseObjectMap.Entry<PbSecureIdentifier, WebServerOneTimeTokenContext> tokenEntry = tokenEntryIt.next();
				// Removal goes through the iterator, so the map can shrink while it is being
				// walked.
				if (tokenEntry.value().isEnd())
				{
					isTrs.appendFmt(getClass(), trsMethod, "Token expired. Id: %s", tokenEntry.getKey());
					tokenEntryIt.remove();
				}
			}
		}
		
	}
	
	
	/**
	 * The finally drops this method's reference to imp whether the facade constructor returns or
	 * throws.
	 */
	public static WebServerOneTimeTokenService newInstance(final TraceAnchorFactory traceAnchorFactory)
	{
		final Imp imp = new Imp(traceAnchorFactory);
		try
		{
			return new WebServerOneTimeTokenService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}
	
	
	/**
	 * The facade checks its own released state first; Imp then repeats the check on itself.
	 */
	public PbSecureIdentifier addToken(final String pathSpecExpected, final WebServerSessionEntity sessionEntity)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return imp().addToken(pathSpecExpected, sessionEntity);
		}
	}
	
	public boolean removeToken(final PbSecureIdentifier token)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return imp().removeToken(token);
		}
	}
	
	public PbOptional<WebServerOneTimeTokenContext> lookupAndRemoveToken(final PbSecureIdentifier token)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return imp().lookupAndRemoveToken(token);
		}
	}
	
	/**
	 * The cast holds because the only constructor passes an Imp to super.
	 */
	private Imp imp()
	{
		return (Imp) imp;
	}
	
	private WebServerOneTimeTokenService(final Imp imp)
	{
		super(SORT, imp);
	}
	
}
