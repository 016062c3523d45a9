/*
 * Options provider contract for WS client endpoint establisher options, plus hierarchical
 * providers that derive such options from a parent provider. HierarchicalTemplate and its Imp bind
 * the generic HierarchicalOptionsProvider2 machinery to this options type. Each concrete provider
 * pairs a public reference-counted wrapper with an Imp that implements extractOptions, which turns
 * parent options into child options, and insertOptions, which turns child options into new parent
 * options. CastingInstance narrows generic endpoint establisher options to the WS subtype.
 * ChannelEstablisherChildOptionsProvider exposes the channel establisher nested inside the WS
 * options. Both factory methods create the Imp, wrap it, and then call References.cleanup on it in
 * a finally block.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptions;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsProvider;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public interface IpcxWsClientEndpointEstablisherOptionsProvider extends //
		OptionsProvider2<IpcxWsClientEndpointEstablisherOptions> {

	@SuppressWarnings("javadoc")
	public static abstract class HierarchicalTemplate //
			<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> //
					extends HierarchicalOptionsProvider2<IpcxWsClientEndpointEstablisherOptions, PARENT, PARENT_OPTIONS> //
					implements IpcxWsClientEndpointEstablisherOptionsProvider {

		protected HierarchicalTemplate(final ReferenceCountedObjectSort sort, final Imp<PARENT, PARENT_OPTIONS> imp) {
			super(sort, imp);
		}

		@SuppressWarnings("javadoc")
		public abstract static class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> //
				extends HierarchicalOptionsProvider2.Imp<IpcxWsClientEndpointEstablisherOptions, PARENT, PARENT_OPTIONS> //
				implements IpcxWsClientEndpointEstablisherOptionsProvider {

			protected Imp(final ReferenceCountedObjectSort sort, final Class<?> clazz, final PARENT parent, final IpcxWsClientEndpointEstablisherOptions options) {
				// The raw (Class) cast lets the wildcard clazz reach the superclass's typed class
				// parameter; the identity adapter is passed through unchanged.
				super(sort, (Class) clazz, parent, options, HierarchicalOptionsProvider2IdentityAdapter.newInstance());
			}
		}
	}

	/**
	 * Exposes the parent's options only when they are WS endpoint establisher options.
	 */
	public static final class CastingInstance //
			extends HierarchicalTemplate<IpcxClientEndpointEstablisherOptionsProvider, IpcxClientEndpointEstablisherOptions> {

		/**
		 * Each wrapper and Imp class gets its own sort, registered under IpcxWsModule.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, CastingInstance.class);

		public static CastingInstance newInstance(final IpcxClientEndpointEstablisherOptionsProvider parent, final IpcxWsClientEndpointEstablisherOptions options) {
			// The finally block calls References.cleanup(imp) on both the success path and the
			// exception path, so a failing constructor does not skip the cleanup of the new Imp.
			final Imp imp = new Imp(parent, options);
			try {
				return new CastingInstance(imp);
			} finally {
				References.cleanup(imp);
			}
		}

		private CastingInstance(final Imp imp) {
			super(SORT, imp);
		}

		public static final class Imp //
				extends HierarchicalTemplate.Imp<IpcxClientEndpointEstablisherOptionsProvider, IpcxClientEndpointEstablisherOptions> {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, Imp.class);

			private Imp(final IpcxClientEndpointEstablisherOptionsProvider parent, final IpcxWsClientEndpointEstablisherOptions options) {
				super(SORT, CastingInstance.class, parent, options);
			}

			@Override
			protected PbOptional<IpcxWsClientEndpointEstablisherOptions> extractOptions(final IpcxClientEndpointEstablisherOptions parentOptions) {
				PbArguments.checkNotNull(parentOptions, "parentOptions");

				// Any other subclass of IpcxClientEndpointEstablisherOptions yields an empty
				// result instead of a ClassCastException.
				if (!(parentOptions instanceof IpcxWsClientEndpointEstablisherOptions)) {
					return PbOptional.empty();
				}

				return PbOptional.of((IpcxWsClientEndpointEstablisherOptions) parentOptions);
			}

			@Override
			protected PbOptional<IpcxClientEndpointEstablisherOptions> insertOptions(final IpcxClientEndpointEstablisherOptions parentOptions, final IpcxWsClientEndpointEstablisherOptions options) {
				PbArguments.checkNotNull(parentOptions, "parentOptions");
				PbArguments.checkNotNull(options, "options");

				// parentOptions is only null-checked: the WS options are themselves a parent-type
				// value, so they replace the parent's options wholesale.
				return PbOptional.of((IpcxClientEndpointEstablisherOptions) options);
			}
		}
	}

	/**
	 * Provides the channel establisher options nested in the parent's endpoint establisher options.
	 */
	public static final class ChannelEstablisherChildOptionsProvider //
			extends IpcxWsClientChannelEstablisherOptionsProvider.HierarchicalTemplate<IpcxWsClientEndpointEstablisherOptionsProvider, IpcxWsClientEndpointEstablisherOptions> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, ChannelEstablisherChildOptionsProvider.class);

		public static ChannelEstablisherChildOptionsProvider newInstance(final IpcxWsClientEndpointEstablisherOptionsProvider parent, final IpcxWsClientChannelEstablisherOptions options) {
			// Same create, wrap and clean-up sequence as CastingInstance.newInstance.
			final Imp imp = new Imp(parent, options);
			try {
				return new ChannelEstablisherChildOptionsProvider(imp);
			} finally {
				References.cleanup(imp);
			}
		}

		@SuppressWarnings("unused")
		private ChannelEstablisherChildOptionsProvider(final Imp imp) {
			super(SORT, imp);
		}

		public Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> getInterfaceClass() {
			// Holds isMonitor and calls checkReleased before delegating, so the query is
			// serialized with other guarded calls on this wrapper.
			synchronized (this.isMonitor) {
				this.checkReleased();

				return this.imp().getInterfaceClass();
			}
		}

		@Override
		protected Imp imp() {
			// The cast holds because the only constructor accepts just this Imp type.
			return (Imp) this.imp;
		}

		public static final class Imp //
				extends IpcxWsClientChannelEstablisherOptionsProvider.HierarchicalTemplate.Imp<IpcxWsClientEndpointEstablisherOptionsProvider, IpcxWsClientEndpointEstablisherOptions> {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, Imp.class);

			public Imp(final IpcxWsClientEndpointEstablisherOptionsProvider parent, final IpcxWsClientChannelEstablisherOptions options) {
				super(SORT, ChannelEstablisherChildOptionsProvider.class, parent, options);
			}

			public Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> getInterfaceClass() {
				// Reports the WS channel provider interface as the type this child provider stands
				// for.
				return IpcxWsClientChannelEstablisherOptionsProvider.class;
			}

			@Override
			protected PbOptional<IpcxWsClientChannelEstablisherOptions> extractOptions(final IpcxWsClientEndpointEstablisherOptions parentOptions) {
				PbArguments.checkNotNull(parentOptions, "parentOptions");

				// Always present, because built WS endpoint options never hold a null channel
				// establisher.
				return PbOptional.of(parentOptions.getChannelEstablisher());
			}

			@Override
			protected PbOptional<IpcxWsClientEndpointEstablisherOptions> insertOptions(final IpcxWsClientEndpointEstablisherOptions parentOptions, final IpcxWsClientChannelEstablisherOptions options) {
				PbArguments.checkNotNull(parentOptions, "parentOptions");
				PbArguments.checkNotNull(options, "options");

				// Builds a new parent value through copyOf with the channel establisher replaced;
				// the existing parentOptions object is left as it is.
				return PbOptional.of(parentOptions.newBuilder().setChannelEstablisher(options).build());
			}
		}
	}
}
