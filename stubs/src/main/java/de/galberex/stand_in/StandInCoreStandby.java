/*
 * Stand-in for the anynode core daemon's hot standby role change (part of the core stand-in,
 * StandInCore; the host program is not here). This system has no standby system it reaches: a hot
 * standby master of its saved configuration (StandInMonitorCoreConfiguration: an object of sort
 * AN_STANDBY_MASTER, or the program's HOT_STANDBY) never has its link up, so
 *   anStandbyMasterTryChangeRole(object, flags) -> AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_LINK
 *       (canceled: link down) for such an object; the error frame for any other name.
 */
package de.galberex.stand_in;

import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleFlag;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleResult;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

final class StandInCoreStandby {

  static void install(final StandInDaemon daemon) {
    daemon.register("anStandbyMasterTryChangeRole", call -> {
      final PbDecoder in = call.decoder();
      final CsObjectRecordName object = CsObjectRecordName.newInstance(in.decodeString());
      PbFlagSet.parse(in.decodeString(), AnStandbyMasterChangeRoleFlag.values(), AnStandbyMasterChangeRoleFlag.class);
      in.ensureEof();
      final PbOptional<String> sort = StandInMonitorCoreConfiguration.read(daemon).sortOf(object.toString());
      if (!sort.isPresent() || !(sort.get().equals(AnStandbyMaster.SORT.toString()) || sort.get().equals("HOT_STANDBY"))) {
        call.fail();
        return;
      }
      call.answer(PbEncoder.newInstance().encodeString(AnStandbyMasterChangeRoleResult.LINK.toString()));
    });
  }

  private StandInCoreStandby() {
  }
}
