/*
 * Holds the settings of a primary and secondary proxy page as an immutable value: a visible flag,
 * a comment for each proxy, and each proxy IRI wrapped in PbErrorable so an unset or invalid IRI
 * is an error value rather than null. Values are made through the nested Builder, which starts
 * from fixed defaults, and build copies its fields into a new instance. store writes the fields to
 * a PbStore under the keys in the Values enum, and restore reads them back through
 * Builder.restore, keeping the default for any missing key. The hash is computed lazily and
 * cached, and equals uses the cached hashes as an early exit.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbErrorable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class PrimaryAndSecondaryProxyPageOptions
{
  public static PrimaryAndSecondaryProxyPageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static PrimaryAndSecondaryProxyPageOptions restore(final PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Built from a fresh Builder, so it holds the builder defaults: not visible, two empty comments
   * and two error IRIs.
   */
  private static final PrimaryAndSecondaryProxyPageOptions DEFAULT_INSTANCE = new PrimaryAndSecondaryProxyPageOptions(
      Builder.newInstance());

  private final boolean visible;
  private final String primaryProxyComment;
  private final PbErrorable<SipsnIri> primaryProxyIri;
  private final String secondaryProxyComment;
  private final PbErrorable<SipsnIri> secondaryProxyIri;

  /**
   * Cached hash, where 0 means not yet computed; a hash that really is 0 is just recomputed on
   * each call with the same result.
   */
  private int hash;

  private PrimaryAndSecondaryProxyPageOptions(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    visible = builder.visible;
    primaryProxyComment = builder.primaryProxyComment;
    primaryProxyIri = builder.primaryProxyIri;
    secondaryProxyComment = builder.secondaryProxyComment;
    secondaryProxyIri = builder.secondaryProxyIri;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public String getPrimaryProxyComment()
  {
    return primaryProxyComment;
  }

  public String getSecondaryProxyComment()
  {
    return secondaryProxyComment;
  }

  public PbErrorable<SipsnIri> getPrimaryProxyIri()
  {
    return primaryProxyIri;
  }

  public PbErrorable<SipsnIri> getSecondaryProxyIri()
  {
    return secondaryProxyIri;
  }

  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
    storeBuilder.setValue(Values.PRIMARY_PROXY_COMMENT.getAddress(), primaryProxyComment);
    // An error IRI is not written, so its key is absent in the store; restoring that store leaves
    // the builder default, which is again an error, so the round trip keeps the IRI state.
    if (!primaryProxyIri.isError())
    {
      storeBuilder.setValue(Values.PRIMARY_PROXY_IRI.getAddress(), primaryProxyIri.get().toString());
    }
    storeBuilder.setValue(Values.SECONDARY_PROXY_COMMENT.getAddress(), secondaryProxyComment);
    if (!secondaryProxyIri.isError())
    {
      storeBuilder.setValue(Values.SECONDARY_PROXY_IRI.getAddress(), secondaryProxyIri.get().toString());
    }

    return storeBuilder.build();
  }

  /**
   * Only the comments and the IRIs are passed on, error IRIs included. The visible flag is left
   * at its default.
   */
  public de.galberex.anfe.config.telephony.presets.PrimaryAndSecondaryProxyPageOptions toNodeWizardOptions()
  {
    return de.galberex.anfe.config.telephony.presets.PrimaryAndSecondaryProxyPageOptions.Builder.newInstance()
        .setPrimaryProxyComment(primaryProxyComment)
        .setPrimaryProxyIri(primaryProxyIri)
        .setSecondaryProxyComment(secondaryProxyComment)
        .setSecondaryProxyIri(secondaryProxyIri)
        .build();
  }

  public PrimaryAndSecondaryProxyPageOptions.Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // The field is read once into a local, and the cache is written only after the whole sum is
    // done.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      // Folds each field with the usual factor 31, starting from 1; Booleans.hashCode gives 1231
      // for true and 1237 for false.
      result = prime * result + Booleans.hashCode(visible);
      result = prime * result + primaryProxyComment.hashCode();
      result = prime * result + primaryProxyIri.hashCode();
      result = prime * result + secondaryProxyComment.hashCode();
      result = prime * result + secondaryProxyIri.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof PrimaryAndSecondaryProxyPageOptions))
    {
      return false;
    }
    final PrimaryAndSecondaryProxyPageOptions other = (PrimaryAndSecondaryProxyPageOptions) obj;
    // Unequal cached hashes prove the values differ; if either hash is still 0, nothing is known
    // and the field checks decide.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
    {
      return false;
    }
    if (visible != other.visible)
    {
      return false;
    }
    if (!primaryProxyComment.equals(other.primaryProxyComment))
    {
      return false;
    }
    if (!primaryProxyIri.equals(other.primaryProxyIri))
    {
      return false;
    }
    if (!secondaryProxyComment.equals(other.secondaryProxyComment))
    {
      return false;
    }
    if (!secondaryProxyIri.equals(other.secondaryProxyIri))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Shows the store form, so error IRIs leave no key in the text.
    return store().toString();
  }

  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final PrimaryAndSecondaryProxyPageOptions source)
    {
      return new Builder(source);
    }

    /**
     * Each key is read independently; a missing key leaves the builder default, so an empty store
     * restores to the default instance.
     */
    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
      if (visible.isPresent())
      {
        builder.setVisible(visible.get());
      }

      PbOptional<String> primaryProxyComment = store.getValue(Values.PRIMARY_PROXY_COMMENT.getAddress());
      if (primaryProxyComment.isPresent())
      {
        builder.setPrimaryProxyComment(primaryProxyComment.get());
      }

      // The stored text is turned back into an IRI; if fromString yields nothing, the builder
      // keeps its error value.
      PbOptional<SipsnIri> primaryProxyIri = SipsnIri.fromString(
          store.getValue(Values.PRIMARY_PROXY_IRI.getAddress()));
      if (primaryProxyIri.isPresent())
      {
        builder.setPrimaryProxyIri(primaryProxyIri.get());
      }

      PbOptional<String> secondaryProxyComment = store.getValue(Values.SECONDARY_PROXY_COMMENT.getAddress());
      if (secondaryProxyComment.isPresent())
      {
        builder.setSecondaryProxyComment(secondaryProxyComment.get());
      }

      PbOptional<SipsnIri> secondaryProxyIri = SipsnIri.fromString(
          store.getValue(Values.SECONDARY_PROXY_IRI.getAddress()));
      if (secondaryProxyIri.isPresent())
      {
        builder.setSecondaryProxyIri(secondaryProxyIri.get());
      }

      return builder;
    }

    /**
     * The defaults that getDefaultInstance and any restore from missing keys end up with.
     */
    private boolean visible = false;
    private String primaryProxyComment = "";
    private PbErrorable<SipsnIri> primaryProxyIri = PbErrorable.error();
    private String secondaryProxyComment = "";
    private PbErrorable<SipsnIri> secondaryProxyIri = PbErrorable.error();

    private Builder()
    {
      super();
    }

    /**
     * Takes every field of the source, so a builder from newBuilder starts equal to that instance,
     * and later setters cannot alter the source because its fields are final.
     */
    private Builder(final PrimaryAndSecondaryProxyPageOptions source)
    {
      PbArguments.checkNotNull(source, "source");
      this.visible = source.visible;
      this.primaryProxyComment = source.primaryProxyComment;
      this.primaryProxyIri = source.primaryProxyIri;
      this.secondaryProxyComment = source.secondaryProxyComment;
      this.secondaryProxyIri = source.secondaryProxyIri;
    }

    public boolean isVisible()
    {
      return visible;
    }

    public Builder setVisible(final boolean visible)
    {
      PbArguments.checkNotNull(visible, "visible");
      this.visible = visible;
      return this;
    }

    public String getPrimaryProxyComment()
    {
      return primaryProxyComment;
    }

    public Builder setPrimaryProxyComment(final String primaryProxyComment)
    {
      PbArguments.checkNotNull(primaryProxyComment, "primaryProxyComment");
      this.primaryProxyComment = primaryProxyComment;
      return this;
    }

    public PbErrorable<SipsnIri> getPrimaryProxyIri()
    {
      return primaryProxyIri;
    }

    public Builder setPrimaryProxyIri(final PbErrorable<SipsnIri> primaryProxyIri)
    {
      PbArguments.checkNotNull(primaryProxyIri, "primaryProxyIri");
      this.primaryProxyIri = primaryProxyIri;
      return this;
    }

    /**
     * Wraps a plain IRI as a non-error PbErrorable and defers to the overload above, so the null
     * check on the wrapper is shared.
     */
    public Builder setPrimaryProxyIri(final SipsnIri primaryProxyIri)
    {
      return setPrimaryProxyIri(PbErrorable.of(primaryProxyIri));
    }

    public String getSecondaryProxyComment()
    {
      return secondaryProxyComment;
    }

    public Builder setSecondaryProxyComment(final String secondaryProxyComment)
    {
      PbArguments.checkNotNull(secondaryProxyComment, "secondaryProxyComment");
      this.secondaryProxyComment = secondaryProxyComment;
      return this;
    }

    public PbErrorable<SipsnIri> getSecondaryProxyIri()
    {
      return secondaryProxyIri;
    }

    public Builder setSecondaryProxyIri(final PbErrorable<SipsnIri> secondaryProxyIri)
    {
      PbArguments.checkNotNull(secondaryProxyIri, "secondaryProxyIri");
      this.secondaryProxyIri = secondaryProxyIri;
      return this;
    }

    public Builder setSecondaryProxyIri(final SipsnIri secondaryProxyIri)
    {
      return setSecondaryProxyIri(PbErrorable.of(secondaryProxyIri));
    }

    /**
     * Every call creates a new instance holding the current values; the builder stays usable, and
     * later setter calls do not touch instances already built.
     */
    public PrimaryAndSecondaryProxyPageOptions build()
    {
      return new PrimaryAndSecondaryProxyPageOptions(this);
    }

    public PbStore store()
    {
      return build().store();
    }

    @Override
    public int hashCode()
    {
      // Builds a new instance on each call, so the hash is never cached here and always matches
      // what build would yield right now.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof Builder))
      {
        return false;
      }
      final Builder other = (Builder) obj;
      // Two builders are equal when they would build equal values, even if they were set in a
      // different order.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * Maps each field to the store key it is written under; changing one of these strings means
   * stores written earlier no longer restore that field and fall back to its default.
   */
  private enum Values implements PbStoreField
  {
    VISIBLE("visible"),
    PRIMARY_PROXY_COMMENT("primaryProxyComment"),
    PRIMARY_PROXY_IRI("primaryProxyIri"),
    SECONDARY_PROXY_COMMENT("secondaryProxyComment"),
    SECONDARY_PROXY_IRI("secondaryProxyIri");

    private final PbStoreAddress address;

    private Values(final String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }
}
