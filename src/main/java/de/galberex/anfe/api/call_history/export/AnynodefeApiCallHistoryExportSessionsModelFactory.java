/*
 * Declares one factory method that turns a monitor session, export options, object wrapper, base
 * URL and trace anchor into a sessions collection. The caller does not pass iterator options, so
 * an implementation supplies them.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.http.url.Url;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemSession;

import freemarker.template.ObjectWrapper;

public interface AnynodefeApiCallHistoryExportSessionsModelFactory
{
	public AnynodefeApiCallHistoryExportSessionsCollection newSessionModel(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, TraceAnchorFactory anchor);
	
}
