/*
 * Creates CSRF session plugins on demand: each call to newSessionPlugin returns a new
 * WebServerCsrfSessionPlugin, so every session gets its own token state. The factory is itself
 * reference counted, like the plugins, and is obtained through newInstance.
 */
package de.galberex.web_server.csrf;

import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSession;
import de.galberex.web_server.WebServerSessionPlugin;
import de.galberex.web_server.WebServerSessionPluginDb;
import de.galberex.web_server.WebServerSessionPluginFactory;

/**
 * Factory of {@link WebServerCsrfSessionPlugin} instances. 
 * 
 */
public class WebServerCsrfSessionPluginFactory extends BaseReferenceCountedObject implements WebServerSessionPluginFactory
    {

/** Constants ------------------------------------------------------------------------------------------------------------------------------------------------ **/

    public static WebServerCsrfSessionPluginFactory newInstance()
        {
  /* Return                                   */ return new WebServerCsrfSessionPluginFactory();
        }
    

    /**
     * Identifies this factory class to the reference-counting base.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerCsrfSessionPluginFactory.class);

/** Methods -------------------------------------------------------------------------------------------------------------------------------------------------- **/

/**-- Constructor -------------------------------------------------------------------------------------------------------------------------------------------- **/

    /**
     * Constructor of class {@link WebServerCsrfSessionPluginFactory}.
     * 
     */
    
    private WebServerCsrfSessionPluginFactory()
        {
            // Passes SORT to the reference-counted base class.
            super(SORT);
        }
    
    /**
     * All four arguments are ignored. The new plugin starts with no token until newToken is called
     * on it.
     */
    public WebServerSessionPlugin newSessionPlugin(PbRcContextMap contextDb, WebServerSession session, WebServerSessionPluginDb pluginDb, TraceAnchorFactory anchorFactory)
        {
  /* Return                                   */ return WebServerCsrfSessionPlugin.newInstance();
        }
    }
