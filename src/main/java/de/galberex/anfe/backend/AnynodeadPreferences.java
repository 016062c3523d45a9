/*
 * Sits between the local and remote backend preference classes and XzwoProductPreferences, adding
 * no values of its own. Its store, hash, equality and restore hooks only pass through to the
 * superclass, so subclasses chain their own fields after them. The builder setters narrow their
 * return type for chained calls.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbStore;

/**
 * Anynodefe backend preferences.
 */
public abstract class AnynodeadPreferences
    extends XzwoProductPreferences {

  protected AnynodeadPreferences(final AnynodeadPreferences.Builder builder) {
    super(builder);
  }

  /**
   * Creates preferences builder that is pre-initialized with this preferences' values for
   * modification.
   *
   * @return builder.
   */
  @Override
  public abstract AnynodeadPreferences.Builder newBuilder();

  @Override
  protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
    super.storeImpl(storeBuilder, includeDefaults);
  }

  @Override
  protected int hashCodeImpl(final int prime, int result) {
    // The result passes through unchanged, so hashes match the superclass's. Any value added at
    // this level must be folded in here and also compared in equalsImpl.
    result = super.hashCodeImpl(prime, result);
    return result;
  }

  protected boolean equalsImpl(final AnynodeadPreferences other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    return true;
  }

  public abstract static class Builder
      extends XzwoProductPreferences.Builder {

    protected static void restoreImpl(
        final AnynodeadPreferences.Builder builder,
        final PbStore store) {
      XzwoProductPreferences.Builder.restoreImpl(builder, store);
    }

    protected Builder() {
      // initialize with default values
    }

    protected Builder(
        final AnynodeadPreferences source) {
      super(source);
    }

    @Override
    public AnynodeadPreferences.Builder setReadOnly(
        final boolean readOnly) {
      // The cast narrows the return type so chained calls keep a builder type that offers subclass
      // setters.
      return (AnynodeadPreferences.Builder) super.setReadOnly(readOnly);
    }

    @Override
    public AnynodeadPreferences.Builder setIgnoreIncompatibility(
        final boolean ignoreIncompatibility) {
      return (AnynodeadPreferences.Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
    }

    /**
     * Creates instance initialized with this preferences builder's values.
     *
     * @return instance.
     */
    @Override
    public abstract AnynodeadPreferences build();
  }

}
