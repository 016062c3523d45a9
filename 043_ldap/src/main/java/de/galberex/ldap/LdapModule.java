/*
 * Runtime module that turns on UnboundID LDAP SDK debug logging at every level at startup, passing
 * records to the parent logging handlers, and switches it off at shutdown.
 */
package de.galberex.ldap;

import com.unboundid.util.Debug;

import de.galberex.pb.runtime.PbRuntimeModule;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LdapModule extends PbRuntimeModule {
	public static final LdapModule INSTANCE = new LdapModule();

	private LdapModule() {
	}

	@Override
	protected boolean startupImpl() {
		Debug.setEnabled(true);
		final Logger logger = Debug.getLogger();
		logger.setLevel(Level.ALL);
		logger.setUseParentHandlers(true);

		return true;
	}

	@Override
	protected void shutdownImpl() {
		Debug.setEnabled(false);
	}
}
