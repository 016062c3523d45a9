package de.galberex.ipcx_ws.client;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Supplies the options of an IPCX websocket channel establisher; it is also the key under which
 * the websocket establisher and credentials factories are registered.
 */
public interface IpcxWsClientChannelEstablisherOptionsProvider extends //
		IpcxClientChannelEstablisherOptionsProvider<IpcxWsClientChannelEstablisherOptions> {

	/**
	 * Template for providers that take their value from a parent provider.
	 */
	public static abstract class HierarchicalTemplate //
			<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> //
					extends IpcxClientChannelEstablisherOptionsProvider.HierarchicalTemplate<IpcxWsClientChannelEstablisherOptions, PARENT, PARENT_OPTIONS> //
					implements IpcxWsClientChannelEstablisherOptionsProvider {

		/**
		 * Only narrows the generic template to websocket options; sort and imp pass through
		 * unchanged.
		 */
		protected HierarchicalTemplate(final ReferenceCountedObjectSort sort, final Imp<PARENT, PARENT_OPTIONS> imp) {
			super(sort, imp);
		}

		/**
		 * Receives the parent provider and the current websocket options. It also implements this
		 * interface, so it can stand wherever a websocket options provider is expected.
		 */
		public abstract static class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> //
				extends IpcxClientChannelEstablisherOptionsProvider.HierarchicalTemplate.Imp<IpcxWsClientChannelEstablisherOptions, PARENT, PARENT_OPTIONS> //
				implements IpcxWsClientChannelEstablisherOptionsProvider {

			protected Imp(final ReferenceCountedObjectSort sort, final Class<?> clazz, final PARENT parent, final IpcxWsClientChannelEstablisherOptions options) {
				super(sort, clazz, parent, options);
			}
		}
	}
}
