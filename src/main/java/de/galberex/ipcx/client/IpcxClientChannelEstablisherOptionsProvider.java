/*
 * Declares options providers for client channel establishers, plus a registry that derives one
 * from an endpoint establisher options provider. getInterfaceClass supplies the key
 * IpcxClientChannelEstablisher.Implementations uses to find an establisher factory.
 * HierarchicalTemplate and its Imp build on the hierarchical options provider, with an identity
 * adapter between parent and own options. Implementations picks a provider factory by the class of
 * the parent's current options value.
 */
package de.galberex.ipcx.client;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.concurrent.ConcurrentHashMap;

/**
 * IPCX Client Channel Establisher Options.
 */
public interface IpcxClientChannelEstablisherOptionsProvider<OPTIONS extends IpcxClientChannelEstablisherOptions>
		extends OptionsProvider2<OPTIONS> {

	/**
	 * The returned class must equal the key passed to
	 * IpcxClientChannelEstablisher.Implementations.registerFactory, or establisher creation fails
	 * its assertion.
	 */
	Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> getInterfaceClass();

	/**
	 * Template for hierarchic providers.
	 */
	abstract static class HierarchicalTemplate<OPTIONS extends IpcxClientChannelEstablisherOptions, //
			PARENT extends OptionsProvider2<PARENT_OPTIONS>, //
			PARENT_OPTIONS extends PbToStoreConvertible>
			extends HierarchicalOptionsProvider2<OPTIONS, PARENT, PARENT_OPTIONS>
			implements IpcxClientChannelEstablisherOptionsProvider<OPTIONS> {

		protected HierarchicalTemplate(ReferenceCountedObjectSort sort, Imp<OPTIONS, PARENT, PARENT_OPTIONS> imp) {
			super(sort, imp);
		}

		public abstract static class Imp<OPTIONS extends IpcxClientChannelEstablisherOptions, //
				PARENT extends OptionsProvider2<PARENT_OPTIONS>, //
				PARENT_OPTIONS extends PbToStoreConvertible>
				extends HierarchicalOptionsProvider2.Imp<OPTIONS, PARENT, PARENT_OPTIONS>
				implements IpcxClientChannelEstablisherOptionsProvider<OPTIONS> {

			/**
			 * Always passes an identity adapter, so subclasses choose only the sort, class, parent
			 * and initial options.
			 */
			protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent, OPTIONS options) {
				super(sort, clazz, parent, options, //
						HierarchicalOptionsProvider2IdentityAdapter.newInstance());
			}
		}
	}

	final class Implementations {
		/**
		 * Keys are concrete options classes and lookup uses getClass() of the value, so a subclass
		 * of a registered class is not found unless it is registered itself.
		 */
		private static ConcurrentHashMap<Class<? extends IpcxClientEndpointEstablisherOptions>, //
				IpcxClientChannelEstablisherOptionsProviderFactory> factories = new ConcurrentHashMap<>();

		public static void registerFactory(Class<? extends IpcxClientEndpointEstablisherOptions> optionsClass,
				IpcxClientChannelEstablisherOptionsProviderFactory factory) {
			PbArguments.checkNotNull(optionsClass, "optionsClass"); //$NON-NLS-1$
			PbArguments.checkNotNull(factory, "factory"); //$NON-NLS-1$
			factories.put(optionsClass, factory);
		}

		public static void deregisterFactory(Class<? extends IpcxClientEndpointEstablisherOptions> optionsClass) {
			PbArguments.checkNotNull(optionsClass, "optionsClass"); //$NON-NLS-1$
			factories.remove(optionsClass);
		}

		public static IpcxClientChannelEstablisherOptionsProvider<?> newInstance(
				IpcxClientEndpointEstablisherOptionsProvider parent) {
			PbArguments.checkNotNull(parent, "parent"); //$NON-NLS-1$
			// The parent's value at the time of this call decides which factory is chosen;
			// selection happens only once, here.
			IpcxClientEndpointEstablisherOptions options = parent.getValue();
			IpcxClientChannelEstablisherOptionsProviderFactory factory = factories.get(options.getClass());
			// Fails by assertion when no factory was registered for that exact options class.
			PbAsserts.assertNotNull(factory, "factory"); //$NON-NLS-1$
			return factory.newInstance(parent);
		}
	}
}
