/*
 * Calls a Handler's onEvent at once through execute(), or through a deferred GWT command after
 * signal() that fires only while the instance is registered and then clears that flag. Each
 * register() therefore arms a single deferred event. register() and deregister() set the flag and
 * report it to onRegister and onDeregister; deregister() does so even if the flag was already
 * false.
 */
package de.galberex.gwt;

import com.google.gwt.core.client.Scheduler;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signalable;

public final class EventSignalable2 extends Signalable {

	public interface Handler {
		void onEvent(EventSignalable2 sender);
		void onRegister(EventSignalable2 sender);
		void onDeregister(EventSignalable2 sender);
	}

	public static abstract class SimpleHandler implements Handler {
		@Override public void onRegister(EventSignalable2 sender) { }
		@Override public void onDeregister(EventSignalable2 sender) { }
	}

	//--------------------------------------------------------------------------

	private final Handler handler;

	private boolean registered;

	public static EventSignalable2 newInstance(Handler handler) {
		return new EventSignalable2(handler);
	}

	public static EventSignalable2 newInstanceAndExecute(Handler handler) {
		EventSignalable2 result = newInstance(handler);
		result.execute();
		return result;
	}

	private EventSignalable2(Handler handler) {
		PbArguments.checkNotNull(handler, "handler");
		this.handler = handler;
	}

	public void execute() {
		fireHandler();
	}

	public boolean isRegistered() {
		return registered;
	}

	public void register() {
		registered = true;
		fireRegister();
	}

	public void deregister() {
		registered = false;
		fireDeregister();
	}

	@Override
	public final void signal() {
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				// The flag is read when the command runs, not when signal() was called.
				// Deregistering in between cancels the event, and a second queued command finds
				// the flag already cleared.
				if (!registered)
					return;

				// Cleared before onEvent so the handler can call register() to arm the next event;
				// no onDeregister is sent here.
				registered = false;
				fireHandler();
			}
		});
	}

	private void fireHandler() {
		handler.onEvent(this);
	}

	private void fireRegister() {
		handler.onRegister(this);
	}

	private void fireDeregister() {
		handler.onDeregister(this);
	}
}
