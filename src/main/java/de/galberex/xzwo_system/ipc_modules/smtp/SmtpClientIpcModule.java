/*
 * Extends PbRcObject and exposes the SMTP probe function holder through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.smtp;

import de.galberex.pb.rc.PbRcObject;

public interface SmtpClientIpcModule extends PbRcObject {
  SmtpClientIpcFunctions getSmtp();

  SmtpClientIpcFunctions smtp();
}
