/*
 * Base class for hierarchical providers whose options are AcmeServiceOptions; it creates child
 * providers, each bound to one account inside those options. A child finds its account in the
 * parent options' accounts table by an identifier fixed when the child is created. It writes
 * changes back by replacing that entry in a copy of the parent options. Child creation runs under
 * the parent's monitor, and the child is given that same monitor.
 */
package de.galberex.acme;

import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceOptionsProvider;
import de.galberex.acme.account.AcmeAccountServiceOptionsProviderTemplate;
import de.galberex.acme.account.AcmeAccountServiceOptionsTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;

public abstract class AcmeServiceOptionsProviderTemplate<
        PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
    extends HierarchicalOptionsProviderTemplate<AcmeServiceOptions, PARENT, PARENT_OPTIONS>
    implements AcmeServiceOptionsProvider {

  protected AcmeServiceOptionsProviderTemplate(
      ReferenceCountedObjectSort sort,
      Class<?> clazz,
      Object parentMonitor,
      PARENT parent,
      AcmeServiceOptions options,
      TraceAnchorFactory anchor) {
    super(sort, (Class) clazz, parentMonitor, parent, options, anchor);
  }

  @Override
  public AcmeAccountServiceOptionsProvider newAccountProvider(AcmeAccountServiceOptions options) {

    // Holding the shared monitor while checking release and creating the child keeps this step in
    // order with other work on the same monitor; the child receives the monitor too.
    synchronized (isMonitor) {

      checkReleased();
      return new AcmeAccountServiceOptionsDefaultProvider(
          isMonitor, this, options, isTrs.parentAnchorFactory());
    }
  }

  private static final class AcmeAccountServiceOptionsDefaultProvider
      extends AcmeAccountServiceOptionsProviderTemplate<
          AcmeServiceOptionsProviderTemplate<?, ?>, AcmeServiceOptions> {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            AcmeModule.INSTANCE, AcmeAccountServiceOptionsDefaultProvider.class);

    /**
     * This identifier is taken from the options passed at construction and serves as the fixed
     * lookup key into the parent's accounts table.
     */
    private final PbIdentifier fixIdentifier;

    public AcmeAccountServiceOptionsDefaultProvider(
        Object parentMonitor,
        AcmeServiceOptionsProviderTemplate<?, ?> parent,
        AcmeAccountServiceOptions options,
        TraceAnchorFactory anchor) {
      super(SORT, AcmeAccountServiceOptions.class, parentMonitor, parent, options, anchor);
      this.fixIdentifier = options.getIdentifier();
    }

    @Override
    protected PbOptional<AcmeAccountServiceOptions> extractOptions(
        AcmeServiceOptions parentOptions) {
      PbArguments.checkNotNull(parentOptions, "parentOptions");
      // This yields the account whose identifier matches, or nothing when the parent options no
      // longer contain that account.
      return parentOptions.getAccounts().get(fixIdentifier);
    }

    @Override
    protected PbOptional<AcmeServiceOptions> insertOptions(
        AcmeServiceOptions parentOptions, AcmeAccountServiceOptions options) {
      PbArguments.checkNotNull(parentOptions, "parentOptions");
      PbArguments.checkNotNull(options, "options");
      // A different identifier would make later lookups by fixIdentifier miss this entry, so such
      // updates are rejected.
      if (!options.getIdentifier().equals(fixIdentifier)) {
        throw new IllegalArgumentException(
            String.format(
                "The account identifier cannot be changed. Identifier: %s, Expected identifier: %s",
                options.getIdentifier(), fixIdentifier));
      }
      AcmeAccountServiceOptionsTable.Builder accounts =
          parentOptions.getAccounts().newBuilder();
      // When replace yields nothing, no updated parent options are produced.
      if (!accounts.replace(options).isPresent()) {
        return PbOptional.empty();
      }
      // The new parent options differ from the old ones only in the accounts table.
      return PbOptional.of(
          parentOptions.newBuilder().setAccounts(accounts.build()).build());
    }
  }
}
