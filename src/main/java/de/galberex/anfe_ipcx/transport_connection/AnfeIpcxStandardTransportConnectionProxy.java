/*
 * Holds an IRI and four boolean flags, each optional, in final fields, and converts them to and
 * from a PbStore. Values are gathered in the nested Builder, and build() copies its five optionals
 * into a new instance. newBuilder() goes the other way, so an instance is changed by copying it,
 * editing and rebuilding. store() writes only present fields under the keys in Values, and
 * Builder.restore reads the same keys back, so absent fields stay empty across a round trip.
 * Equality and hashing cover all five fields, and the Builder delegates both to a freshly built
 * instance.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class AnfeIpcxStandardTransportConnectionProxy
{
  /**
   * Built from an empty builder, so every field is empty; all callers share this one instance.
   */
  private static final AnfeIpcxStandardTransportConnectionProxy DEFAULT_INSTANCE = new AnfeIpcxStandardTransportConnectionProxy(
    Builder.newInstance());

  public static AnfeIpcxStandardTransportConnectionProxy getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxStandardTransportConnectionProxy restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Maps each field to its store key. store() and Builder.restore must use the same entry for a
   * field, or a round trip drops that field.
   */
  private enum Values implements PbStoreField
  {
    IRI("iri"),
    FLOW("flow"),
    OMIT_INITIAL_ROUTE_SET("omitInitialRouteSet"),
    OPTIONS("options"),
    OPTIONS_NEXT_HOP("optionsNextHop");

    private final PbStoreAddress address;

    Values(String address)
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

  /**
   * The builder starts each of these empty and its setters check for null, so these hold optionals
   * rather than null.
   */
  private final PbOptional<SipsnIri> iri;
  private final PbOptional<Boolean> flow;
  private final PbOptional<Boolean> omitInitialRouteSet;
  private final PbOptional<Boolean> options;
  private final PbOptional<Boolean> optionsNextHop;

  /**
   * Takes the builder's optionals by reference. Builder setters only reassign the builder's own
   * fields, so later edits to the builder leave this instance as built.
   */
  public AnfeIpcxStandardTransportConnectionProxy(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.iri = builder.iri;
    this.flow = builder.flow;
    this.omitInitialRouteSet = builder.omitInitialRouteSet;
    this.options = builder.options;
    this.optionsNextHop = builder.optionsNextHop;
  }

  public PbOptional<SipsnIri> getIri()
  {
    return iri;
  }

  public PbOptional<Boolean> getFlow()
  {
    return flow;
  }

  public PbOptional<Boolean> getOmitInitialRouteSet()
  {
    return omitInitialRouteSet;
  }

  public PbOptional<Boolean> getOptions()
  {
    return options;
  }

  public PbOptional<Boolean> getOptionsNextHop()
  {
    return optionsNextHop;
  }

  /**
   * A key is written only for a present field, so an empty optional leaves no key at all and an
   * instance with nothing set yields an empty store. The IRI is written in its string form and the
   * flags as booleans.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (iri.isPresent())
    {
      storeBuilder.setValue(Values.IRI.getAddress(), iri.get().toString());
    }
    if (flow.isPresent())
    {
      storeBuilder.setValueBool(Values.FLOW.getAddress(), flow.get().booleanValue());
    }
    if (omitInitialRouteSet.isPresent())
    {
      storeBuilder.setValueBool(Values.OMIT_INITIAL_ROUTE_SET.getAddress(),
        omitInitialRouteSet.get().booleanValue());
    }
    if (options.isPresent())
    {
      storeBuilder.setValueBool(Values.OPTIONS.getAddress(), options.get().booleanValue());
    }
    if (optionsNextHop.isPresent())
    {
      storeBuilder.setValueBool(Values.OPTIONS_NEXT_HOP.getAddress(),
        optionsNextHop.get().booleanValue());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash code, where 0 means not yet computed; an instance whose hash really is 0
   * recomputes it on every call.
   */
  private int hash;

  @Override
  public int hashCode()
  {
    // Each field folds in as 31 * result + fieldHash from a start of 1. With field hashes h1..h5
    // this gives 31^5 + 31^4*h1 + 31^3*h2 + 31^2*h3 + 31*h4 + h5, wrapping silently on int
    // overflow.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + iri.hashCode();
      result = prime * result + flow.hashCode();
      result = prime * result + omitInitialRouteSet.hashCode();
      result = prime * result + options.hashCode();
      result = prime * result + optionsNextHop.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    
    if (!(obj instanceof AnfeIpcxStandardTransportConnectionProxy))
    {
      return false;
    }
    
    AnfeIpcxStandardTransportConnectionProxy other = (AnfeIpcxStandardTransportConnectionProxy) obj;
    
    // Cached hashes are compared only when both sides have computed one. Differing values prove
    // inequality without the field checks, and 0 on either side falls through to them.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
    {
      return false;
    }
    
    if (!iri.equals(other.iri))
    {
      return false;
    }
    if (!flow.equals(other.flow))
    {
      return false;
    }
    if (!omitInitialRouteSet.equals(other.omitInitialRouteSet))
    {
      return false;
    }
    if (!options.equals(other.options))
    {
      return false;
    }
    if (!optionsNextHop.equals(other.optionsNextHop))
    {
      return false;
    }
    
    return true;
  }

  @Override
  public String toString()
  {
    // Uses the store's text form, so only present fields appear.
    return store().toString();
  }

  /**
   * Mutable holder for the five optionals. Setters return the builder for chaining, and each
   * build() call makes a new instance from the current values.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxStandardTransportConnectionProxy source)
    {
      return new Builder(source);
    }

    /**
     * Starts from an empty builder and sets a field only when the value read from the store comes
     * back as a present optional. A key that is missing, or whose value does not yield a present
     * optional, leaves that field empty rather than failing.
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
      if (iri.isPresent())
      {
        builder.setIri(iri.get());
      }
      PbOptional<Boolean> flow = store.getValueBool(Values.FLOW.getAddress());
      if (flow.isPresent())
      {
        builder.setFlow(flow.get());
      }
      PbOptional<Boolean> omitInitialRouteSet = store.getValueBool(Values.OMIT_INITIAL_ROUTE_SET
        .getAddress());
      if (omitInitialRouteSet.isPresent())
      {
        builder.setOmitInitialRouteSet(omitInitialRouteSet.get());
      }
      PbOptional<Boolean> options = store.getValueBool(Values.OPTIONS.getAddress());
      if (options.isPresent())
      {
        builder.setOptions(options.get());
      }
      PbOptional<Boolean> optionsNextHop = store.getValueBool(Values.OPTIONS_NEXT_HOP
        .getAddress());
      if (optionsNextHop.isPresent())
      {
        builder.setOptionsNextHop(optionsNextHop.get());
      }

      return builder;
    }

    private PbOptional<SipsnIri> iri;
    private PbOptional<Boolean> flow;
    private PbOptional<Boolean> omitInitialRouteSet;
    private PbOptional<Boolean> options;
    private PbOptional<Boolean> optionsNextHop;

    private Builder()
    {
      this.iri = PbOptional.empty();
      this.flow = PbOptional.empty();
      this.omitInitialRouteSet = PbOptional.empty();
      this.options = PbOptional.empty();
      this.optionsNextHop = PbOptional.empty();
    }

    /**
     * Shares the source's optionals; setters only reassign fields, so editing this builder never
     * alters the source.
     */
    private Builder(AnfeIpcxStandardTransportConnectionProxy source)
    {
      PbArguments.checkNotNull(source, "source");

      this.iri = source.iri;
      this.flow = source.flow;
      this.omitInitialRouteSet = source.omitInitialRouteSet;
      this.options = source.options;
      this.optionsNextHop = source.optionsNextHop;
    }

    public PbOptional<SipsnIri> getIri()
    {
      return iri;
    }

    public Builder setIri(PbOptional<SipsnIri> iri)
    {
      PbArguments.checkNotNull(iri, "iri");
      this.iri = iri;
      return this;
    }

    /**
     * Wraps the plain value in an optional and passes it to the checked setter. To clear the
     * field, pass an empty optional to the other overload.
     */
    public Builder setIri(SipsnIri iri)
    {
      return this.setIri(PbOptional.of(iri));
    }

    public PbOptional<Boolean> getFlow()
    {
      return flow;
    }

    public Builder setFlow(PbOptional<Boolean> flow)
    {
      PbArguments.checkNotNull(flow, "flow");
      this.flow = flow;
      return this;
    }

    public Builder setFlow(Boolean flow)
    {
      return this.setFlow(PbOptional.of(flow));
    }

    public PbOptional<Boolean> getOmitInitialRouteSet()
    {
      return omitInitialRouteSet;
    }

    public Builder setOmitInitialRouteSet(PbOptional<Boolean> omitInitialRouteSet)
    {
      PbArguments.checkNotNull(omitInitialRouteSet, "omitInitialRouteSet");
      this.omitInitialRouteSet = omitInitialRouteSet;
      return this;
    }

    public Builder setOmitInitialRouteSet(Boolean omitInitialRouteSet)
    {
      return this.setOmitInitialRouteSet(PbOptional.of(omitInitialRouteSet));
    }

    public PbOptional<Boolean> getOptions()
    {
      return options;
    }

    public Builder setOptions(PbOptional<Boolean> options)
    {
      PbArguments.checkNotNull(options, "options");
      this.options = options;
      return this;
    }

    public Builder setOptions(Boolean options)
    {
      return this.setOptions(PbOptional.of(options));
    }

    public PbOptional<Boolean> getOptionsNextHop()
    {
      return optionsNextHop;
    }

    public Builder setOptionsNextHop(PbOptional<Boolean> optionsNextHop)
    {
      PbArguments.checkNotNull(optionsNextHop, "optionsNextHop");
      this.optionsNextHop = optionsNextHop;
      return this;
    }

    public Builder setOptionsNextHop(Boolean optionsNextHop)
    {
      return this.setOptionsNextHop(PbOptional.of(optionsNextHop));
    }

    public AnfeIpcxStandardTransportConnectionProxy build()
    {
      return new AnfeIpcxStandardTransportConnectionProxy(this);
    }

    public PbStore store()
    {
      return build().store();
    }

    /**
     * Builds a new instance on every call, so the instance hash cache is not reused and the result
     * follows the builder's current values.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      
      if (!(obj instanceof Builder))
      {
        return false;
      }
      
      Builder other = (Builder) obj;
      
      // Two builders are equal when they would build equal instances.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
