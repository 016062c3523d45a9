/*
 * Wraps a required Handler and calls its onEvent with this instance as sender, either at once
 * through execute() and newInstanceAndExecute, or later through signal(), which defers the call
 * with GWT's Scheduler until the current browser event has finished.
 */
package de.galberex.gwt;

import com.google.gwt.core.client.Scheduler;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signalable;

public final class EventSignalable extends Signalable {

	private final Handler handler;

	public static EventSignalable newInstance(Handler handler) {
		return new EventSignalable(handler);
	}

	public static EventSignalable newInstanceAndExecute(Handler handler) {
		EventSignalable result = newInstance(handler);
		result.fireHandler();
		return result;
	}

	private EventSignalable(Handler handler) {
		PbArguments.checkNotNull(handler, "handler");
		this.handler = handler;
	}

	public void execute() {
		fireHandler();
	}

	@Override
	public final void signal() {
		// Each call queues its own command, so three signals before the deferred pass lead to
		// three onEvent calls.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				fireHandler();
			}
		});
	}

	private void fireHandler() {
		handler.onEvent(this);
	}

	//--------------------------------------------------------------------------

	public interface Handler {
		void onEvent(EventSignalable sender);
	}
}
