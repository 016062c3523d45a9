package de.galberex.anfe.rest.objects.network_controllers;

import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe_ipcx.network_controller.AnfeIpcxNetworkFilter;

/**
 * Util class to convert network filter into {@link AnfeIpcxNetworkFilter}s
 */
public class NetworkFilterRest {

  /**
   * Converts the given {@link NetworkFilter network filter} to its "struct" representation.
   *
   * @param source
   *        the {@link NetworkFilter network filter} to convert
   * @return the {@link AnfeIpcxNetworkFilter struct} representing the {@link NetworkFilter network filter}
   */
  public static AnfeIpcxNetworkFilter toIpcxStruct(final NetworkFilter source) {
    final AnfeIpcxNetworkFilter.Builder builder = AnfeIpcxNetworkFilter.Builder.newInstance();

    // Address and prefix length are exported as two separate fields, taken from the same
    // address-filter-and-prefix value.
    builder.setAddressFilter(source.getAddressFilterAndPrefix().getAddress());
    builder.setAddressVersion(source.getAddressVersion());
    builder.setFlags(source.getFlags());
    builder.setInterfaceFilter(source.getInterfaceFilter());
    builder.setPrefixLength(source.getAddressFilterAndPrefix().getPrefixLength());

    return builder.build();
  }
}
