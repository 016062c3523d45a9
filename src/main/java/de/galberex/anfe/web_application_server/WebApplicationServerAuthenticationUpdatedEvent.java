/*
 * Reference-counted event that carries an updated WebApplicationServerAuthentication together with
 * the Originator of the update. The constructor retains the originator and onRelease cleans it up,
 * so the event holds one reference to it for its whole lifetime. Each accessor locks isMonitor and
 * calls checkReleased before returning a field.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

public final class WebApplicationServerAuthenticationUpdatedEvent extends BaseReferenceCountedObject {
	public static WebApplicationServerAuthenticationUpdatedEvent newInstance(
			WebApplicationServerAuthentication authentication, Originator originator) {
		return new WebApplicationServerAuthenticationUpdatedEvent(authentication, originator);
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			WebApplicationServerAuthenticationUpdatedEvent.class);

	private final WebApplicationServerAuthentication fixAuthentication;
	private final Originator fixOriginator;

	private WebApplicationServerAuthenticationUpdatedEvent(WebApplicationServerAuthentication authentication,
			Originator originator) {
		super(SORT);

		PbArguments.checkNotNull(originator, "originator");

		this.fixAuthentication = authentication;
		this.fixOriginator = References.retain(originator);
	}

	public WebApplicationServerAuthentication getAuthentication() {
		synchronized (isMonitor) {
			checkReleased();
			return fixAuthentication;
		}
	}

	/**
	 * Returns the originator without retaining it, so the reference stays owned by the event.
	 */
	public Originator originator() {
		synchronized (isMonitor) {
			checkReleased();
			return fixOriginator;
		}
	}

	/**
	 * Retains before returning, so the caller gets its own reference and must release it
	 * independently of this event.
	 */
	public Originator getOriginator() {
		synchronized (isMonitor) {
			checkReleased();
			return References.retain(fixOriginator);
		}
	}

	@Override
	protected void onRelease() {
		// Balances the retain done in the constructor.
		References.cleanup(fixOriginator);
	}
}
