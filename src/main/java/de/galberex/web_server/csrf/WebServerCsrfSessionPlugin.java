/*
 * A per-session plugin that issues one random anti CSRF token and checks incoming tokens against
 * it. newToken creates the token on its first call and returns that same token afterward. Both
 * checkToken overloads compare a supplied token with it and throw PbException on a mismatch,
 * recording the failure in the trace stream first. Until newToken has been called there is nothing
 * to compare, and every check returns without error. Every read of the token and its single write
 * happen while holding isMonitor.
 */
package de.galberex.web_server.csrf;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSessionPlugin;

/**
 * Session plugin used to store and check anti CSRF tokens. 
 * 
 */
public final class WebServerCsrfSessionPlugin extends BaseReferenceCountedObject implements WebServerSessionPlugin
    {

/** Constants ------------------------------------------------------------------------------------------------------------------------------------------------ **/

    /**
     * Returns a new instance of an {@link WebServerCsrfSessionPlugin}.
     * 
     * @return a new instance of an {@link WebServerCsrfSessionPlugin}.
     * 
     */
    public static WebServerCsrfSessionPlugin newInstance()
        {
  /* Return                                   */ return new WebServerCsrfSessionPlugin();
        }
    

    /**
     * Identifies this class to the reference-counting base and is passed to the superclass
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerCsrfSessionPlugin.class);

/** Methods -------------------------------------------------------------------------------------------------------------------------------------------------- **/

/**-- Constructor -------------------------------------------------------------------------------------------------------------------------------------------- **/

    /**
     * Constructor of class {@link WebServerCsrfSessionPlugin}.
     * 
     */
    
    private WebServerCsrfSessionPlugin()
        {
            super(SORT);
        }
    
/**-- Public ------------------------------------------------------------------------------------------------------------------------------------------------- **/

        public void checkToken(WebServerConnection connection) throws PbException
            {
    /* TrsMethod */ final String trsMethod = "checkToken";

            PbArguments.checkNotNull(connection, "connection");
            
            // The token is shared by the checks and by newToken, so all reads and the first write
            // happen under the same monitor.
            synchronized (isMonitor)
                {
                checkReleased();
                try
                    {
                    // Only newToken sets the token, so an empty token means none was ever issued,
                    // and the check passes instead of rejecting the request.
                    if (!extCsrfToken.isPresent())
                        {
                        // Anti CSRF token has not been created yet. 
                        return;
                        }
                    
                    // The header is tried first, and the request parameter is consulted only when
                    // the header is absent. A present but wrong header is therefore not rescued by
                    // a correct parameter.
                    PbOptional<String> csrfTokenStr = connection.getRequestHeader("x-csrf-token");
                    
                    if (!csrfTokenStr.isPresent())
                        {
                        // Header does not provide an anti CSRF token => look for a request parameter instead
                        csrfTokenStr = connection.getRequestParameterValue("csrfToken");
                        }
                    
                    if (!csrfTokenStr.isPresent())
                        {
                        // Anti CSRF token is missing in both header and parameters. 
                        throw PbException.newInstance("Neither the anti CSRF token header \"x-csrf-token\" nor the parameter \"csrfToken\" is present.");
                        }
                    
                    // Text that does not parse as a PbSecureIdentifier gives an empty result,
                    // which is reported together with the raw value.
                    PbOptional<PbSecureIdentifier> csrfToken = PbSecureIdentifier.fromString(csrfTokenStr.get());
                    
                    if (!csrfToken.isPresent())
                        {
                        // Sent anti CSRF token is invalid. 
                        throw PbException.newInstanceFmt("Anti CSRF token is invalid. Token: %s", csrfTokenStr.get());                        
                        }
                        
                    // Both values are present here, so checkTokenImpl only has to compare them.
                    checkTokenImpl(extCsrfToken.get(), csrfToken.get());
                    }
                catch (PbException ex)
                    {
                    // Failures are recorded as notable trace entries and then rethrown unchanged
                    // to the caller.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, ex);
    /* Throw */   throw ex;
                    }
                }
            }
            
        /**
         * For callers that already hold a parsed token; the null check on it happens in
         * checkTokenImpl. When no token has been issued, even a null argument returns without
         * error.
         */
        public void checkToken(PbSecureIdentifier csrfToken) throws PbException
            {
    /* TrsMethod */ final String trsMethod = "checkToken";

            synchronized (isMonitor)
                {
                checkReleased();
                try
                    {
                    if (!extCsrfToken.isPresent())
                        {
                        // Anti CSRF token has not been created yet. 
                        return;
                        }
                    
                    checkTokenImpl(extCsrfToken.get(), csrfToken);
                    }
                catch (PbException ex)
                    {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, ex);
    /* Throw */   throw ex;
                    }
                }
            }

        /**
         * Comparison shared by both overloads; both call it while holding isMonitor.
         */
        private void checkTokenImpl(PbSecureIdentifier expectedCsrfToken, PbSecureIdentifier csrfToken) throws PbException
            {
            PbArguments.checkNotNull(expectedCsrfToken, "expectedCsrfToken");
            PbArguments.checkNotNull(csrfToken, "csrfToken");
           
            
            // Only an equal identifier passes; any other value, including a different well-formed
            // token, throws.
            if (expectedCsrfToken.equals(csrfToken))
                {
                // Anti CSRF token is as expected.
                
                return;
                }
            
            // Anti CSRF token does not match.
    /* Throw */ throw PbException.newInstanceFmt("The anti CSRF token to be checked does not match the expected one. Token: %s", csrfToken);
            }
        
        public PbSecureIdentifier newToken()
            {
    /* TrsMethod */ final String trsMethod = "newToken";

            synchronized (isMonitor)
                {
                checkReleased();
               
                // Repeated calls return the existing token, and nothing in this class replaces it
                // once it is set.
                if (extCsrfToken.isPresent())
                    {
    /* Return */    return extCsrfToken.get();
                    }
                
                // A random identifier is generated only on the first call, and the trace entry
                // below is written only then.
                PbSecureIdentifier csrfToken = PbSecureIdentifier.newRandomInstance();
                
                isTrs.appendFmt(getClass(), trsMethod, "New anti CSRF token was requested.");
            
                extCsrfToken = PbOptional.of(csrfToken);
                
    /* Return */    return csrfToken;
                } 
            }
        
    /** Members ------------------------------------------------------------------------------------------------------------------------------------------------ **/
        
       private PbOptional<PbSecureIdentifier> extCsrfToken = PbOptional.empty();
        
        /** Internals ----------------------------------------------------------------------------------------------------------------------------------------------- **/
            
        /**-- Trace -------------------------------------------------------------------------------------------------------------------------------------------------- **/
            
        private final TraceStream isTrs = Trace.newStream(WebServerCsrfSessionPlugin.class);
	   
/**-- On Release ---------------------------------------------------------------------------------------------------------------------------------------------- **/
         
        protected void onRelease()
            {
            // Releases the trace stream before the base class finishes its own release.
            References.cleanup(isTrs);
            
            super.onRelease();
            }
    }
