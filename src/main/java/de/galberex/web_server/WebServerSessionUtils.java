/*
 * Stores one WebServerSessionEntity per HTTP session under a fixed attribute and reads it back,
 * synchronizing on the HttpSession object around each read and write of that attribute. The public
 * getters retain the entity they return. The package-private setters clean up the entity being
 * replaced or removed and retain the one being stored. The request-based overloads resolve the
 * session from the request and delegate to the session-based ones.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

public final class WebServerSessionUtils
{
	/**
	 * Attribute key built from the class name, so it reads
	 * "de.galberex.web_server.WebServerSessionUtils.INSTANCE".
	 */
	private static final String ATTRIBUTE = WebServerSessionUtils.class.getName() + ".INSTANCE";

	public static WebServerSessionEntity getSessionEntity(HttpSession httpSession)
	{
		PbArguments.checkNotNull(httpSession, "httpSession");
		synchronized(httpSession)
		{
			var sessionEntityObj = httpSession.getAttribute(ATTRIBUTE);
			// A missing attribute is null and fails instanceof as well, so a session without an
			// entity raises AssertionError rather than returning null.
			if(!(sessionEntityObj instanceof WebServerSessionEntity))
			{
				throw new AssertionError("Could not get session entity from attributes.");
			}
			return References.retain((WebServerSessionEntity)sessionEntityObj);
		}
	}

	public static PbOptional<WebServerSessionEntity> getSessionEntity(HttpServletRequest request)
	{
		// getSession(false) never creates a session. A request without one yields an empty
		// optional.
		HttpSession httpSession = request.getSession(false);
		if(httpSession == null)
		{
			return PbOptional.empty();
		}
		else
		{
			return PbOptional.of(getSessionEntity(httpSession));
		}
	}

	public static WebServerSessionEntity getSessionEntityOrCreate(HttpServletRequest request)
	{
		// getSession(true) creates a session if none exists. The entity must already be in its
		// attributes when it is read, otherwise getSessionEntity throws AssertionError.
		HttpSession httpSession = request.getSession(true);
		PbAsserts.assertNotNull(httpSession, "httpSession");
		return getSessionEntity(httpSession);
	}


	static void setSessionEntity(HttpSession httpSession, PbOptional<WebServerSessionEntity> sessionEntity)
	{
		PbArguments.checkNotNull(sessionEntity, "sessionEntity");
		if(sessionEntity.isPresent())
		{
			setSessionEntity(httpSession, sessionEntity.get());
		}
		else
		{
			removeSessionEntity(httpSession);
		}
	}

	static void setSessionEntity(HttpSession httpSession, WebServerSessionEntity sessionEntity)
	{
		synchronized(httpSession)
		{
			var sessionEntityObj = httpSession.getAttribute(ATTRIBUTE);
			if(sessionEntityObj instanceof WebServerSessionEntity)
			{
				// The entity being replaced is cleaned up before the new one is stored, so the
				// attribute ends up holding only the newly retained reference.
				References.cleanup((WebServerSessionEntity)sessionEntityObj);
			}
			httpSession.setAttribute(ATTRIBUTE, References.retain(sessionEntity));
		}
	}

	static void removeSessionEntity(HttpSession httpSession)
	{
		PbArguments.checkNotNull(httpSession, "httpSession");
		synchronized(httpSession)
		{
			var sessionEntityObj = httpSession.getAttribute(ATTRIBUTE);
			// The attribute is removed whenever it is set. Cleanup happens only when the value is
			// a WebServerSessionEntity, so a foreign value under this key is removed without
			// cleanup.
			if(sessionEntityObj != null)
			{
				httpSession.removeAttribute(ATTRIBUTE);
			}
			if(sessionEntityObj instanceof WebServerSessionEntity)
			{
				References.cleanup((WebServerSessionEntity)sessionEntityObj);
			}
		}
	}


	static void setSessionEntity(HttpServletRequest request, PbOptional<WebServerSessionEntity> sessionEntity)
	{
		PbArguments.checkNotNull(sessionEntity, "sessionEntity");
		if(sessionEntity.isPresent())
		{
			setSessionEntity(request, sessionEntity.get());
		}
		else
		{
			removeSessionEntity(request);
		}
	}

	static void setSessionEntity(HttpServletRequest request, WebServerSessionEntity sessionEntity)
	{
		PbArguments.checkNotNull(request, "request");
		// getSession() creates a session when absent, because storing an entity needs one.
		setSessionEntity(request.getSession(), sessionEntity);
	}

	static void removeSessionEntity(HttpServletRequest request)
	{
		// With no session there is nothing to remove, and none is created just to clear it.
		HttpSession httpSession = request.getSession(false);
		if(httpSession == null)
		{
			return;
		}
		removeSessionEntity(httpSession);
	}


	private WebServerSessionUtils()
	{
	}
}
