/*
 * Supplies HTTP client domain options built from the ACME service options and the proxy options,
 * and republishes them when either source changes. The public class is a reference-counted facade
 * whose methods lock, check it is not released and forward to the private Imp. Imp holds the
 * retained source providers, the current value and an update signal. It computes the value on
 * construction; once started it schedules its task, whose run subscribes to both sources, rebuilds
 * the value and asserts the signal only when the value differs.
 */
package de.galberex.acme;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainOptionsProvider;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class AcmeHttpClientDomainOptionsDefaultProvider extends SyncHaltTaskTemplate
		implements HttpClientDomainOptionsProvider
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(HttpModule.INSTANCE, HttpClientDomain.class);

	public static AcmeHttpClientDomainOptionsDefaultProvider newInstance(
			final AcmeServiceOptionsProvider acmeServiceOptionsProvider,
			final HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
			final TraceAnchorFactory anchorFactory)
	{
		final Imp imp = new Imp(acmeServiceOptionsProvider, httpClientDomainProxyOptionsProvider, anchorFactory);
		try
		{
			return new AcmeHttpClientDomainOptionsDefaultProvider(imp);
		}
		finally
		{
			// Drops this method's own reference to imp on both the success and the exception path.
			References.cleanup(imp);
		}
	}

	private AcmeHttpClientDomainOptionsDefaultProvider(final Imp imp)
	{
		super(SORT, imp);
	}

	@Override
	public HttpClientDomainOptions getValue()
	{
		// Each public call locks, rejects use after release through checkReleased, then forwards
		// to Imp, which checks again under its own monitor.
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getValue();
		}
	}

	@Override
	public void addValueUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addValueUpdatedSignalable(signalable);
		}
	}

	@Override
	public void removeValueUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeValueUpdatedSignalable(signalable);
		}
	}

	private Imp imp()
	{
		return (Imp) imp;
	}

	private static final class Imp extends SyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(HttpModule.INSTANCE, Imp.class);

		private final AcmeServiceOptionsProvider fixAcmeServiceOptionsProvider;
		private final HttpClientDomainProxyOptionsProvider fixHttpClientDomainProxyOptionsProvider;
		/**
		 * Last computed options; replaced only when a rebuild yields an unequal value.
		 */
		private HttpClientDomainOptions extValue;
		/**
		 * Signal for the current value: it is asserted once on a change and then swapped for a
		 * fresh instance, so signalables added afterwards wait for the next change.
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();

		private Imp(
				final AcmeServiceOptionsProvider acmeServiceOptionsProvider,
				final HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
				final TraceAnchorFactory anchorFactory)
		{
			super(SORT, AcmeHttpClientDomainOptionsDefaultProvider.class, anchorFactory);

			PbArguments.checkNotNull(acmeServiceOptionsProvider, "acmeServiceOptionsProvider");
			PbArguments.checkNotNull(httpClientDomainProxyOptionsProvider, "httpClientDomainProxyOptionsProvider");

			// Both providers are retained here and cleaned up again in onReleaseImpl after
			// unsubscribing.
			this.fixAcmeServiceOptionsProvider = References.retain(acmeServiceOptionsProvider);
			this.fixHttpClientDomainProxyOptionsProvider = References
					.retain(httpClientDomainProxyOptionsProvider);
			// Building the value in the constructor lets getValue return options before the task
			// has run even once.
			this.extValue = buildValue();
		}

		public HttpClientDomainOptions getValue()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extValue;
			}
		}

		public void addValueUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extValueUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeValueUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extValueUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl()
		{
			// Starting only schedules the task; the subscription to the sources happens in its
			// first run.
			isTask.schedule();
		}

		@Override
		protected void runImpl()
		{
			// The task registers with both sources on every run, before reading them, so a source
			// change that lands during the rebuild still reschedules it.
			fixAcmeServiceOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
			fixHttpClientDomainProxyOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());

			final HttpClientDomainOptions newValue = buildValue();
			// An equal rebuild leaves both the value and the signal untouched, so listeners are
			// woken only by real changes.
			if (!newValue.equals(extValue))
			{
				extValue = newValue;
				extValueUpdatedSignal.setAsserted();
				extValueUpdatedSignal = Signal.newInstance();
			}
		}

		@Override
		protected void onReleaseImpl()
		{
			// Unsubscribes the task from both sources before releasing them, so no update reaches
			// a released provider.
			fixAcmeServiceOptionsProvider.removeValueUpdatedSignalable(isTask.asSignalable());
			fixHttpClientDomainProxyOptionsProvider.removeValueUpdatedSignalable(isTask.asSignalable());

			References.cleanup(fixAcmeServiceOptionsProvider);
			References.cleanup(fixHttpClientDomainProxyOptionsProvider);
		}

		private HttpClientDomainOptions buildValue()
		{
			// Server certificate settings come from the ACME service options and proxy settings
			// from the proxy provider; the builder receives nothing else.
			final AcmeServiceOptions acmeServiceOptions = fixAcmeServiceOptionsProvider.getValue();

			return HttpClientDomainOptions.Builder.newInstance()
					.setServerCertificates(acmeServiceOptions.getServerCertificates())
					.setBuiltInServerCertificates(acmeServiceOptions.isBuiltInServerCertificates())
					.setProxySettings(fixHttpClientDomainProxyOptionsProvider.getValue())
					.build();
		}
	}
}
