/*
 * Holds an immutable set of six detail levels (general, object, digital identity, digital trust,
 * X509 protocol settings and replication). They are assembled in the nested Builder and stored in
 * a PbStore. A builder is filled from scratch, from an existing instance through copyOf, or from a
 * store through restore. build then freezes its fields into a new instance, whose store method
 * writes every level back under the keys in Values. In the builder, setGeneral writes its value
 * into all six fields, so it acts as a reset that specific setters refine afterwards. The hash
 * code is computed lazily and cached, and equals uses it as an early mismatch check.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class DigitalIdentityAndTrustDetailLevels {

  /**
   * Keys under which store writes and restore reads each level. restore looks for exactly these
   * strings, so changing one leaves values saved under the old key unread.
   */
  private static enum Values implements PbStoreField {
    GENERAL("general"),
    OBJECT("object"),
    DIGITAL_IDENTITY("digitalIdentity"),
    DIGITAL_TRUST("digitalTrust"),
    X509_PROTOCOL_SETTINGS("x509ProtocolSettings"),
    REPLICATION("replication");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  } /* enum Values */

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final DigitalIdentityAndTrustDetailLevels source) {
      return new Builder(source);
    }

    /**
     * Order matters: general is applied first because it overwrites the other five fields, and
     * each specific key read afterwards replaces only its own field. For example, a store with
     * general at X and digitalTrust at LOW yields digitalTrust LOW and the other five at X. If
     * DetailLevel.fromString yields nothing for a key, that field keeps general's value, or LOW
     * when general was absent too.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      PbOptional<DetailLevel> digitalIdentity = DetailLevel.fromString(store.getValue(Values.DIGITAL_IDENTITY.getAddress()));
      if (digitalIdentity.isPresent()) {
        builder.setDigitalIdentity(digitalIdentity.get());
      }
      PbOptional<DetailLevel> digitalTrust = DetailLevel.fromString(store.getValue(Values.DIGITAL_TRUST.getAddress()));
      if (digitalTrust.isPresent()) {
        builder.setDigitalTrust(digitalTrust.get());
      }
      PbOptional<DetailLevel> x509ProtocolSettings = DetailLevel.fromString(store.getValue(Values.X509_PROTOCOL_SETTINGS.getAddress()));
      if (x509ProtocolSettings.isPresent()) {
        builder.setX509ProtocolSettings(x509ProtocolSettings.get());
      }
      PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      return builder;
    }

    /**
     * All six fields start at LOW. This is the state DEFAULT_INSTANCE captures and isDefault tests
     * against.
     */
    private DetailLevel general = DetailLevel.LOW;
    private DetailLevel object = DetailLevel.LOW;
    private DetailLevel digitalIdentity = DetailLevel.LOW;
    private DetailLevel digitalTrust = DetailLevel.LOW;
    private DetailLevel x509ProtocolSettings = DetailLevel.LOW;
    private DetailLevel replication = DetailLevel.LOW;

    private Builder() {
      super();
    }

    /**
     * Assigns every field directly instead of calling setGeneral, so a copied instance with mixed
     * levels keeps each of them.
     */
    private Builder(final DigitalIdentityAndTrustDetailLevels source) {
      super();
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.digitalIdentity = source.digitalIdentity;
      this.digitalTrust = source.digitalTrust;
      this.x509ProtocolSettings = source.x509ProtocolSettings;
      this.replication = source.replication;
    }

    public DetailLevel getGeneral() {
      return general;
    }

    /**
     * Writes the value into object, digitalIdentity, digitalTrust, x509ProtocolSettings and
     * replication as well, discarding any level set earlier by a specific setter. For example,
     * setDigitalTrust(X) followed by setGeneral(Y) leaves digitalTrust at Y.
     */
    public Builder setGeneral(final DetailLevel general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.digitalIdentity = general;
      this.digitalTrust = general;
      this.x509ProtocolSettings = general;
      this.replication = general;
      return this;
    }

    public DetailLevel getObject() {
      return object;
    }

    public Builder setObject(final DetailLevel object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public DetailLevel getDigitalIdentity() {
      return digitalIdentity;
    }

    public Builder setDigitalIdentity(final DetailLevel digitalIdentity) {
      PbArguments.checkNotNull(digitalIdentity, "digitalIdentity");
      this.digitalIdentity = digitalIdentity;
      return this;
    }

    public DetailLevel getDigitalTrust() {
      return digitalTrust;
    }

    public Builder setDigitalTrust(final DetailLevel digitalTrust) {
      PbArguments.checkNotNull(digitalTrust, "digitalTrust");
      this.digitalTrust = digitalTrust;
      return this;
    }

    public DetailLevel getX509ProtocolSettings() {
      return x509ProtocolSettings;
    }

    public Builder setX509ProtocolSettings(final DetailLevel x509ProtocolSettings) {
      PbArguments.checkNotNull(x509ProtocolSettings, "x509ProtocolSettings");
      this.x509ProtocolSettings = x509ProtocolSettings;
      return this;
    }

    public DetailLevel getReplication() {
      return replication;
    }

    public Builder setReplication(final DetailLevel replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    /**
     * Creates a new instance on each call, so the builder can keep changing without affecting
     * instances already built.
     */
    public DigitalIdentityAndTrustDetailLevels build() {
      return new DigitalIdentityAndTrustDetailLevels(this);
    }

    /**
     * Builds a temporary instance and returns its store, holding all six current levels.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Goes through a freshly built instance, so the result reflects the builder's present levels
     * and changes after any setter.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Builders compare by their current levels, via two freshly built instances.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (!Builder.class.isInstance(obj)) return false;
      final Builder other = Builder.class.cast(obj);
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  } /* static Class Builder */

  /**
   * Standardinstanz; alle Detailstufen stehen auf {@link DetailLevel#LOW}.
   */
  private static final DigitalIdentityAndTrustDetailLevels DEFAULT_INSTANCE = new DigitalIdentityAndTrustDetailLevels(Builder.newInstance());

  public static DigitalIdentityAndTrustDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shortcut for Builder.restore followed by build. Any level the store does not supply comes out
   * as general's value or LOW.
   */
  public static DigitalIdentityAndTrustDetailLevels restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final DetailLevel general;
  private final DetailLevel object;
  private final DetailLevel digitalIdentity;
  private final DetailLevel digitalTrust;
  private final DetailLevel x509ProtocolSettings;
  private final DetailLevel replication;

  /**
   * Lazily filled hash cache, with 0 meaning not yet computed. A true hash of 0 is recomputed on
   * every call.
   */
  private int hash;

  private DigitalIdentityAndTrustDetailLevels(final Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.digitalIdentity = builder.digitalIdentity;
    this.digitalTrust = builder.digitalTrust;
    this.x509ProtocolSettings = builder.x509ProtocolSettings;
    this.replication = builder.replication;
  }

  public DetailLevel getGeneral() {
    return general;
  }

  public DetailLevel getObject() {
    return object;
  }

  public DetailLevel getDigitalIdentity() {
    return digitalIdentity;
  }

  public DetailLevel getDigitalTrust() {
    return digitalTrust;
  }

  public DetailLevel getX509ProtocolSettings() {
    return x509ProtocolSettings;
  }

  public DetailLevel getReplication() {
    return replication;
  }

  /**
   * True only when all six levels are LOW, because DEFAULT_INSTANCE is built from an untouched
   * builder.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes all six levels, even those equal to general. On restore, general spreads first and each
   * specific key then restores its own field exactly.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.GENERAL.getAddress(), general);
    builder.setValue(Values.OBJECT.getAddress(), object);
    builder.setValue(Values.DIGITAL_IDENTITY.getAddress(), digitalIdentity);
    builder.setValue(Values.DIGITAL_TRUST.getAddress(), digitalTrust);
    builder.setValue(Values.X509_PROTOCOL_SETTINGS.getAddress(), x509ProtocolSettings);
    builder.setValue(Values.REPLICATION.getAddress(), replication);
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Folds the six field hashes in declaration order as result = 31 * result + field.hashCode(),
   * starting from 1 and letting int overflow wrap. With six fields, the first term is 1 * 31^6
   * before the field terms are added. The value is cached in hash once it has been computed.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + digitalIdentity.hashCode();
      result = prime * result + digitalTrust.hashCode();
      result = prime * result + x509ProtocolSettings.hashCode();
      result = prime * result + replication.hashCode();

      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!DigitalIdentityAndTrustDetailLevels.class.isInstance(obj)) return false;
    final DigitalIdentityAndTrustDetailLevels other = DigitalIdentityAndTrustDetailLevels.class.cast(obj);
    // The cached hashes are compared only when both are non-zero, that is, already computed.
    // Unequal hashes mean the objects differ, and equal hashes fall through to the field-by-field
    // checks.
    if (this.hash != 0 && other.hash != 0) {
      if (this.hash != other.hash) return false;
    }
    if (!general.equals(other.general)) return false;
    if (!object.equals(other.object)) return false;
    if (!digitalIdentity.equals(other.digitalIdentity)) return false;
    if (!digitalTrust.equals(other.digitalTrust)) return false;
    if (!x509ProtocolSettings.equals(other.x509ProtocolSettings)) return false;
    if (!replication.equals(other.replication)) return false;
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
