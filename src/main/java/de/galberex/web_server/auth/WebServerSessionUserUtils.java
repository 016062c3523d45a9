/*
 * Static helpers read, set and clear the user attached to a web server session, taking either an
 * HttpSession or an HttpServletRequest. Each HttpSession variant fetches the session entity
 * through WebServerSessionUtils, calls the matching user method on its session, and passes the
 * entity to References.cleanup in a finally block. The request variants differ in whether they
 * create a session. Reading and removal use getSession(false) and do nothing when no session
 * exists, while setting a user uses getSession(), which creates one.
 */
package de.galberex.web_server.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.WebServerSessionUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

public final class WebServerSessionUserUtils
{
    public static PbOptional<UsrUser> getUser(HttpSession httpSession)
    {
        WebServerSessionEntity sessionEntity = WebServerSessionUtils.getSessionEntity(httpSession);
        
        try
        {
            return sessionEntity.session().getUser();
        }
        finally
        {
            // Runs on normal return and on exception, so the entity fetched above is always passed
            // to References.cleanup.
            References.cleanup(sessionEntity);
        }
    }

    public static PbOptional<UsrUser> getUser(HttpServletRequest request)
    {
        PbArguments.checkNotNull(request, "request");

        // Passing false keeps a lookup from creating a session; with no session the result is an
        // empty optional, not an error.
        HttpSession httpSession = request.getSession(false);

        if (httpSession == null)
        {
            return PbOptional.empty();
        }

        return getUser(httpSession);
    }

    public static void setUser(HttpSession httpSession, PbOptional<UsrUser> user)
    {
        WebServerSessionEntity sessionEntity = WebServerSessionUtils.getSessionEntity(httpSession);

        try
        {
            sessionEntity.session().setUser(user);
        }
        finally
        {
            References.cleanup(sessionEntity);
        }
    }

    public static void setUser(HttpSession httpSession, UsrUser user)
    {
        WebServerSessionEntity sessionEntity = WebServerSessionUtils.getSessionEntity(httpSession);

        try
        {
            sessionEntity.session().setUser(user);
        }
        finally
        {
            References.cleanup(sessionEntity);
        }
    }

    public static boolean trySetUser(HttpSession httpSession, UsrUser user)
    {
        WebServerSessionEntity sessionEntity = WebServerSessionUtils.getSessionEntity(httpSession);

        try
        {
            return sessionEntity.session().trySetUser(user);
        }
        finally
        {
            References.cleanup(sessionEntity);
        }
    }

    public static void removeUser(HttpSession httpSession)
    {
        // Clearing is expressed as setting an empty optional, so it goes through the same entity
        // handling as setUser.
        setUser(httpSession, PbOptional.<UsrUser>empty());
    }
    
    public static void setUser(HttpServletRequest request, PbOptional<UsrUser> user)
    {
        PbArguments.checkNotNull(request, "request");

        // A present user is stored; an empty optional routes to removeUser, which does not create
        // a session just to clear it.
        if (user.isPresent())
        {
            setUser(request, user.get());
        }
        else
        {
            removeUser(request);
        }
    }
    
    public static void setUser(HttpServletRequest request, UsrUser user)
    {
        PbArguments.checkNotNull(request, "request");

        // getSession() without an argument creates a session when the request has none, so storing
        // a user always has a session to write to.
        setUser(request.getSession(), user);
    }
    
    public static boolean trySetUser(HttpServletRequest request, UsrUser user)
    {
        PbArguments.checkNotNull(request, "request");

        return trySetUser(request.getSession(), user);
    }

    public static void removeUser(HttpServletRequest request)
    {
        PbArguments.checkNotNull(request, "request");
        
        HttpSession httpSession = request.getSession(false);

        if (httpSession == null)
        {
            return;
        }
        
        removeUser(httpSession);
    }
}
