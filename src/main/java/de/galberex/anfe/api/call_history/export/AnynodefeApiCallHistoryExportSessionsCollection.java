/*
 * Exposes one monitor session to FreeMarker as a collection of call-history export sessions, where
 * each iterator() call builds a fresh iterator from the same session, iterator options, export
 * options, object wrapper and base URL. The collection is reference counted: it retains the
 * session when constructed. On release it cleans up every iterator it has handed out, then the
 * session, then its own trace stream. The accessors and iterator() run under the inherited monitor
 * and call checkReleased first.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.base.refcount.References.cleanup;
import static de.galberex.base.refcount.References.retain;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.http.url.Url;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.XzwoSystemSession;

import freemarker.template.ObjectWrapper;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateModelIterator;

import java.util.LinkedList;

public final class AnynodefeApiCallHistoryExportSessionsCollection 
	extends BaseReferenceCountedObject
	implements TemplateCollectionModel
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeApiCallHistoryExportSessionsCollection.class);
	
	public static AnynodefeApiCallHistoryExportSessionsCollection newInstance(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, TraceAnchorFactory anchor)
	{ return new AnynodefeApiCallHistoryExportSessionsCollection(anynodemonSession, options, exportOptions, objectWrapper, requestBaseUrl, anchor); }
	
	private final TraceStream isTrs = Trace.newStream(AnynodefeApiCallHistoryExportSessionsCollection.class);
	private final XzwoSystemSession fixAnynodemonSession;
	private final AnynodefeApiCallHistoryExportSessionsIteratorOptions fixOptions;
	private final AnynodefeApiCallHistoryExportOptions fixExportOptions;
	private final ObjectWrapper fixObjectWrapper;
	private final Url fixRequestBaseUrl;
	
	/**
	 * Holds every iterator handed out by iterator(). Entries leave this list only on release, so
	 * the iterators are cleaned up together with the collection and not by the template that used
	 * them.
	 */
	private final LinkedList<AnynodefeApiCallHistoryExportSessionsIterator> extIterators = new LinkedList<AnynodefeApiCallHistoryExportSessionsIterator>();
	
	private AnynodefeApiCallHistoryExportSessionsCollection(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, TraceAnchorFactory anchor)
	{
		super(SORT);
		checkNotNull(anynodemonSession, "anynodemonSession");
		checkNotNull(options, "options");
		checkNotNull(exportOptions, "exportOptions");
		checkNotNull(objectWrapper, "objectWrapper");
		checkNotNull(requestBaseUrl, "requestBaseUrl");
		checkNotNull(anchor, "anchor");
		
		// Completes the caller's trace anchor against this collection's own stream, which links
		// the two in the trace output.
		anchor.createAndComplete(isTrs);
		
		// Only the session is retained; the options, wrapper and URL are kept as given. The
		// cleanup in onRelease balances this retain.
		this.fixAnynodemonSession = retain(anynodemonSession);
		this.fixOptions = options;
		this.fixExportOptions = exportOptions;
		this.fixObjectWrapper = objectWrapper;
		this.fixRequestBaseUrl = requestBaseUrl;
	}
	
	public AnynodefeApiCallHistoryExportSessionsIteratorOptions getOptions()
	{
		synchronized (isMonitor) {
			checkReleased();
			return fixOptions;
		}
	}
	
	public AnynodefeApiCallHistoryExportOptions getExportOptions()
	{
		synchronized (isMonitor) {
			checkReleased();
			return fixExportOptions;
		}
	}
	
	@Override
	protected void onRelease()
	{
		synchronized (isMonitor) {
			// The iterators are cleaned up while the monitor is held, so iterator() cannot add one
			// partway through the loop. The list is then cleared to drop the references.
			for (AnynodefeApiCallHistoryExportSessionsIterator it : extIterators) {
				cleanup(it);
			}
			
			extIterators.clear();
		}
		
		// The session and trace stream are cleaned up outside the lock, after the iterators that
		// were built from them.
		cleanup(fixAnynodemonSession);
		
		cleanup(isTrs);
	}
	
	@Override
	public TemplateModelIterator iterator() throws TemplateModelException
	{
		AnynodefeApiCallHistoryExportSessionsIterator it;
		
		synchronized (isMonitor) {
			checkReleased();
			// Hands the new iterator an anchor factory taken from this collection's trace stream,
			// and records the iterator before returning it.
			it = AnynodefeApiCallHistoryExportSessionsIterator.newInstance(fixAnynodemonSession, fixOptions, fixExportOptions, fixObjectWrapper, fixRequestBaseUrl, isTrs.parentAnchorFactory());
			extIterators.add(it);
		}
		
		return it;
	}
	
	@Override
	public String toString()
	{
		synchronized (isMonitor) {
			checkReleased();
			// Shows only the iterator options, in their store(false) form.
			return fixOptions.toString();
		}
	}
	
}
