/*
 * Abstract base that binds a config type C and a meta data type AM to ConfigStatusObjectRecord and
 * fixes the builder type its subclasses return. The nested Builder offers the superclass's three
 * construction paths: a new name, a copy of a record, and a restore from a PbStore with an
 * expected sort. It redeclares each setter shown only to return Builder<C, AM>, so chained calls
 * stay on this type. build() and newBuilder() remain abstract for the concrete record.
 */
package de.galberex.anfe.config.websocket_controller;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;

public abstract class WebsocketControllerBackend<C, AM extends ConfigStatusAnynodefeMetaData>
    extends ConfigStatusObjectRecord<C, AM> {

  protected WebsocketControllerBackend(
      ConfigStatusObjectRecord.Builder<C, AM> builder) {
    super(builder);
  }

  /**
   * Narrows the return type so callers holding this base type still get a Builder<C, AM>.
   */
  @Override
  public abstract Builder<C, AM> newBuilder();

  public abstract static class Builder<C, AM extends ConfigStatusAnynodefeMetaData>
      extends ConfigStatusObjectRecord.Builder<C, AM> {

    protected Builder(ConfigStatusObjectRecord<C, AM> source) {
      super(source);
    }

    /**
     * expectedSort is forwarded with the store, so each concrete subclass names its own sort on
     * the restore path.
     */
    protected Builder(CsObjectRecordName name, PbSort expectedSort, PbStore store)
        throws PbRestorationException {
      super(name, expectedSort, store);
    }

    protected Builder(CsObjectRecordName name) {
      super(name);
    }

    /**
     * The unchecked cast relies on the superclass setter returning this builder; the same holds
     * for every setter below.
     */
    @Override
    public Builder<C, AM> setName(CsObjectRecordName name) {
      return (Builder<C, AM>) super.setName(name);
    }

    @Override
    public Builder<C, AM> setName(String name) {
      return (Builder<C, AM>) super.setName(name);
    }

    @Override
    public Builder<C, AM> setEnabled(boolean enabled) {
      return (Builder<C, AM>) super.setEnabled(enabled);
    }

    @Override
    public Builder<C, AM> setDisabledHere(boolean disabledHere) {
      return (Builder<C, AM>) super.setDisabledHere(disabledHere);
    }

    @Override
    public Builder<C, AM> setFallback(boolean fallback) {
      return (Builder<C, AM>) super.setFallback(fallback);
    }

    @Override
    public Builder<C, AM> setVisible(boolean visible) {
      return (Builder<C, AM>) super.setVisible(visible);
    }

    @Override
    public Builder<C, AM> setProtected(boolean value) {
      return (Builder<C, AM>) super.setProtected(value);
    }

    @Override
    public Builder<C, AM> setTrMark(boolean trMark) {
      return (Builder<C, AM>) super.setTrMark(trMark);
    }

    @Override
    public Builder<C, AM> setComment(String comment) {
      return (Builder<C, AM>) super.setComment(comment);
    }

    @Override
    public Builder<C, AM> setConfig(C config) {
      return (Builder<C, AM>) super.setConfig(config);
    }

    @Override
    public Builder<C, AM> setAnynodefeMetaData(AM anynodefeMetaData) {
      return (Builder<C, AM>) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    @Override
    public Builder<C, AM> setReplication(ReplicationOptions replication) {
      return (Builder<C, AM>) super.setReplication(replication);
    }

    @Override
    public Builder<C, AM> setMetaData(PbStore metaData) {
      return (Builder<C, AM>) super.setMetaData(metaData);
    }

    /**
     * Left to the concrete subclass, since only it can construct its own record type.
     */
    @Override
    public abstract WebsocketControllerBackend<C, AM> build();
  }
}
