/*
 * Keeps the call-history export wizard options of a user's configuration and converts them to and
 * from a UserConfig. A single monitor guards both the current options and the update Signal, so a
 * change and its notification happen together. Each real change asserts the current Signal and
 * replaces it with a new one; signalables added earlier are not carried over, so a listener that
 * wants later changes must add itself again. Setting options equal to the current ones changes
 * nothing and notifies nobody.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.api.call_history.export.wizard.CallHistoryExportWizardOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.trace.TraceAnchorFactory;

public final class UserConfigSync
{
   public static UserConfigSync newInstance(UserConfig options)
   {
      return UserConfigSync.newInstance(options, PbOptional.<TraceAnchorFactory> empty());
   }

   public static UserConfigSync newInstance(UserConfig options, TraceAnchorFactory anchorFactory)
   {
      return UserConfigSync.newInstance(options, PbOptional.of(anchorFactory));
   }

   public static UserConfigSync newInstance(UserConfig options, PbOptional<TraceAnchorFactory> anchorFactory)
   {
      return new UserConfigSync(options, anchorFactory);
   }

   /**
    * Guards both fields together so readers never see new options paired with the previous Signal.
    */
   private final Object isMonitor = new Object();

   // --------------------------------------------------------------------------

   private CallHistoryExportWizardOptions extCallHistoryExportWizardOptions;
   private Signal extCallHistoryExportWizardOptionsUpdatedSignal;

   private UserConfigSync(UserConfig options, PbOptional<TraceAnchorFactory> anchorFactory)
   {
      this.extCallHistoryExportWizardOptions = CallHistoryExportWizardOptions.getDefaultInstance();
      this.extCallHistoryExportWizardOptionsUpdatedSignal = Signal.newInstance();

      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      if (anchorFactory.isPresent())
      {
      }
   }

   public UserConfig toOptions()
   {
      // The builder is created outside the lock; only the read of the options field needs the
      // monitor, and the final build happens after it is released.
      UserConfig.Builder builder = UserConfig.Builder.newInstance();

      synchronized (this.isMonitor)
      {
         builder.setCallHistoryExportWizard(this.extCallHistoryExportWizardOptions).build();
      }

      return builder.build();
   }

   public void fromOptions(UserConfig options)
   {
      PbArguments.checkNotNull(options, "options");

      synchronized (this.isMonitor)
      {
         // The equality check means loading a configuration with unchanged options sends no
         // notification.
         if (!this.extCallHistoryExportWizardOptions.equals(options.getCallHistoryExportWizard()))
         {
            this.extCallHistoryExportWizardOptions = options.getCallHistoryExportWizard();
            // Any change asserts the current Signal instance and installs a new one in its place.
            this.extCallHistoryExportWizardOptionsUpdatedSignal.setAsserted();
            this.extCallHistoryExportWizardOptionsUpdatedSignal = Signal.newInstance();
         }
      }
   }

   // --------------------------------------------------------------------------

   // Ext Call History Export Wizard

   public CallHistoryExportWizardOptions getCallHistoryExportWizardOptions()
   {
      synchronized (this.isMonitor)
      {
         return this.extCallHistoryExportWizardOptions;
      }
   }

   public void setCallHistoryExportWizardOptions(CallHistoryExportWizardOptions options)
   {
      synchronized (this.isMonitor)
      {
         // Same compare, assert and replace sequence as fromOptions, so both paths notify
         // listeners the same way.
         if (!this.extCallHistoryExportWizardOptions.equals(options))
         {
            this.extCallHistoryExportWizardOptions = options;
            this.extCallHistoryExportWizardOptionsUpdatedSignal.setAsserted();
            this.extCallHistoryExportWizardOptionsUpdatedSignal = Signal.newInstance();
         }
      }
   }

   public void addCallHistoryExportWizardOptionsUpdatedSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor)
      {
         // Adding under the monitor ties the signalable to whichever Signal is current, never to
         // one that a concurrent change is replacing.
         this.extCallHistoryExportWizardOptionsUpdatedSignal.addSignalable(signalable);
      }
   }

   public void removeCallHistoryExportWizardOptionsUpdatedSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor)
      {
         // Removal only reaches the current Signal; a signalable added before the last change sits
         // on the replaced instance and is not affected here.
         this.extCallHistoryExportWizardOptionsUpdatedSignal.removeSignalable(signalable);
      }
   }
}
