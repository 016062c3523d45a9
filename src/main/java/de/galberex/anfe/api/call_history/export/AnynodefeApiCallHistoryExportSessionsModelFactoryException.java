/*
 * A checked exception whose four constructors pass the message and cause straight to Exception, so
 * callers of any method that declares it must catch it or rethrow it.
 */
package de.galberex.anfe.api.call_history.export;

public class AnynodefeApiCallHistoryExportSessionsModelFactoryException
	extends Exception
{
	public AnynodefeApiCallHistoryExportSessionsModelFactoryException()
	{ }
	
	public AnynodefeApiCallHistoryExportSessionsModelFactoryException(String message, Throwable cause)
	{ super(message, cause); }
	
	public AnynodefeApiCallHistoryExportSessionsModelFactoryException(String message)
	{ super(message); }
	
	public AnynodefeApiCallHistoryExportSessionsModelFactoryException(Throwable cause)
	{ super(cause); }
	
}
