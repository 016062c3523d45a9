/*
 * Abstract user model: subclasses supply the display name, permissions, configuration, local
 * password state and login bookkeeping through the abstract methods, while static helpers turn a
 * possibly absent user into a display name, quoted text or permissions. Several values come with
 * add/remove pairs for Signalable objects that are told about updates. A shared protected routine
 * works out the minutes left before a password expires, from a login policy and a creation time,
 * and returns a value only when a warning is due. A nested result class carries the optional old
 * and new passwords of a password upgrade.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class User extends de.galberex.base.refcount.BaseReferenceCountedObject
{
   /**
    * An absent user gives an empty result rather than an error, so callers can pass along an
    * optional user without checking it first.
    */
   public static PbOptional<String> getDisplayName(PbOptional<? extends User> user)
   {
      PbArguments.checkNotNull(user, "user");

      if (!user.isPresent())
      {
         return PbOptional.empty();
      }

      return PbOptional.of(user.get().getDisplayName());
   }

   public static String getDisplayNameTrs(PbOptional<? extends User> user)
   {
      PbArguments.checkNotNull(user, "user");

      // An absent user is shown as a single dash, so text built from the result always has
      // something in this position.
      if (!user.isPresent())
      {
         return "-";
      }

      return getDisplayNameTrs(user.get());
   }

   public static String getDisplayNameTrs(User user)
   {
      PbArguments.checkNotNull(user, "user");

      // Wraps the name in double quotes, so a user named admin is rendered as "admin" with the
      // quotes included.
      return "\"" + user.getDisplayName() + "\"";
   }

   public static Permissions getPermissions(PbOptional<? extends User> user)
   {
      PbArguments.checkNotNull(user, "user");

      // An absent user gets the shared empty Permissions instance, so callers can query
      // permissions without a separate presence check.
      if (!user.isPresent())
      {
         return Permissions.getEmptyInstance();
      }

      return user.get().getPermissions();
   }

   // --------------------------------------------------------------------------

   protected User(de.galberex.base.refcount.ReferenceCountedObjectSort sort)
   {
      // The sort is only passed on to the reference-counting base class.
      super(sort);
   }

   public abstract de.galberex.usr.UsrUser genericUser();
   public abstract de.galberex.usr.UsrUser getGenericUser();
   /**
    * Several getters below are paired with add and remove methods for Signalable objects, while
    * isEnabled, getBlockedUntil, isAccountUpgradeRequired, getLastFailedLogin and getFailedLogins
    * have none.
    */
   public abstract String getDisplayName();
   public abstract void addDisplayNameUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removeDisplayNameUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract boolean isLocalPasswordAvailable();
   public abstract void addLocalPasswordAvailableUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removeLocalPasswordAvailableUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract Permissions getPermissions();
   public abstract void addPermissionsUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removePermissionsUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract de.galberex.anfe.user_management.UserConfig getConfig();
   public abstract void setConfig(de.galberex.anfe.user_management.UserConfig config);
   public abstract void addConfigUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removeConfigUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract boolean isEnabled();
   public abstract PbOptional<de.galberex.base.DateTime> getBlockedUntil();
   public abstract PbOptional<String> getLocalUserName();
   public abstract void addLocalUserNameUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removeLocalUserNameUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract boolean isAccountUpgradeRequired();
   public abstract PbOptional<de.galberex.anfe.user_management.PasswordChange> getPasswordChange();
   public abstract void addPasswordChangeUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removePasswordChangeUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract PbOptional<de.galberex.pb.PbDuration> getPasswordExpiresWarningMinutes();
   /**
    * The expected password change and expected version are passed in with the new password, and
    * the declared UserException is how an implementation reports that the change could not be
    * made.
    */
   public abstract void changeLocalPassword(String oldPassword, String newPassword, PbOptional<PasswordChange> expectedPasswordChange, de.galberex.pb.PbIntUnsigned expectedVersion) throws de.galberex.anfe.user_management.UserException;
   public abstract void changeLocalPassword(String oldPassword, String newPassword, PbOptional<PasswordChange> expectedPasswordChange, de.galberex.pb.PbIntUnsigned expectedVersion, de.galberex.originator.Originator originator) throws de.galberex.anfe.user_management.UserException;
   public abstract void addLocalPasswordUpdatedEventQueue(de.galberex.anfe.user_management.LocalUserPasswordUpdatedEventQueue eventQueue);
   public abstract void removeLocalPasswordUpdatedEventQueue(de.galberex.anfe.user_management.LocalUserPasswordUpdatedEventQueue localUserPasswordUpdatedEventQueue);
   public abstract boolean verifyLocalPassword(String password);
   public abstract void upgradeLocalPassword(String password);
   public abstract PbOptional<de.galberex.base.DateTime> getLastLogin();
   public abstract void addLastLoginUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void removeLastLoginUpdatedSignalable(de.galberex.base.Signalable signalable);
   public abstract void recordLastLogin();
   public abstract PbOptional<de.galberex.base.DateTime> getLastFailedLogin();
   public abstract de.galberex.pb.PbIntUnsigned getFailedLogins();
   public abstract void recordLoginFailure();
   public abstract void resetLoginFailures();

   /**
    * Returns empty when there is no creation time, when the policy (after its default) sets no
    * expiration, or when expiry is still further off than the warning window; otherwise returns
    * the minutes left, or zero once the password has expired.
    */
   protected static PbOptional<de.galberex.pb.PbDuration> getPasswordExpiresWarningMinutesImpl(LoginPolicy loginPolicy, PbOptional<de.galberex.base.DateTime> creationTime)
   {
      PbArguments.checkNotNull(loginPolicy, "loginPolicy");
      PbArguments.checkNotNull(creationTime, "creationTime");

      if (!creationTime.isPresent())
      {
         return PbOptional.empty();
      }

      // When the policy leaves the expiration unset, the class-wide default applies; only if that
      // is also absent is there no expiry and no warning.
      PbOptional<de.galberex.pb.PbIntPositive> passwordExpiration = loginPolicy.getPasswordExpiration().orDefault(LoginPolicy.getPasswordExpirationDefault());

      if (!passwordExpiration.isPresent())
      {
         return PbOptional.empty();
      }

      de.galberex.pb.PbIntUnsigned passwordExpirationWarning = loginPolicy.getPasswordExpirationWarning().orDefault(LoginPolicy.getPasswordExpirationWarningDefault());

      // 1440 minutes, used to split the remaining minutes into whole days plus a remainder.
      int minutesPerDay = 24 * 60;

      //
      // Now we get the current time ...
      //

      de.galberex.base.DateTime now = de.galberex.base.DateTime.newInstanceNow();

      //
      // ... and the time(stamp) at which the user's account's
      // password will expire.
      //

      de.galberex.base.DateTime passwordExpirationDateTime = creationTime.get().addDays(passwordExpiration.get().intValue());

      // Expiry at exactly the current instant already counts as expired, so the caller gets a
      // present zero instead of an empty result.
      if (passwordExpirationDateTime.compareTo(now) <= 0)
      {
         //
         // Password has already expired.
         //
         // We return zero minutes remaining.
         //

         return PbOptional.of(de.galberex.pb.PbDuration.valueOf(0));
      }
      else
      {
         //
         // ... calculate time difference between both given time
         // stamps in minutes and split it into whole days and the
         // remaining minutes.
         //
         // Then we check the warning policy and return the remaining
         // minutes in case a warning is to be issued.
         //

         de.galberex.pb.PbDuration expiresInMinutes = now.getDurationMinutesUntilSaturating(passwordExpirationDateTime);

         // Example: 10260 minutes left gives 7 whole days and a remainder of 180 minutes.
         int expiresInDays = expiresInMinutes.intValue() / minutesPerDay;
         int expiresInDaysRemainder = expiresInMinutes.intValue() % minutesPerDay;

         // No warning when more days remain than the warning setting, or exactly that many days
         // plus some minutes; with a setting of 7, 7 days 3 hours stays silent while exactly 7
         // days or 6 days 23 hours warns. With a setting of 0 only a zero-minute result passes.
         if (expiresInDays >= passwordExpirationWarning.intValue() && (expiresInDays != passwordExpirationWarning.intValue() || expiresInDaysRemainder != 0))
         {
            //
            // Warning should not be shown.
            //

            return PbOptional.empty();
         }
         else
         {
            //
            // Warning should be shown.
            //

            return PbOptional.of(expiresInMinutes);
         }
      }
   }

   /**
    * The base class calls this when the object is released; this class holds nothing of its own to
    * free there.
    */
   @Override
   protected void onRelease()
   {
      // Does nothing.
   }

   // --------------------------------------------------------------------------

   public static final class UpgradeLocalPasswordResult
   {
      /**
       * The old password is present whenever one of the first two constructors is used; only the
       * third can leave it empty.
       */
      private final PbOptional<Password> oldPassword;
      private final PbOptional<Password> newPassword;

      protected UpgradeLocalPasswordResult(Password oldPassword, Password newPassword)
      {
         this(oldPassword, PbOptional.of(newPassword));
      }

      /**
       * Lets the new password be absent while the old one is still recorded.
       */
      protected UpgradeLocalPasswordResult(Password oldPassword, PbOptional<Password> newPassword)
      {
         this(PbOptional.of(oldPassword), newPassword);
      }

      /**
       * Both optionals are required objects even when they are empty.
       */
      protected UpgradeLocalPasswordResult(PbOptional<Password> oldPassword, PbOptional<Password> newPassword)
      {
         PbArguments.checkNotNull(oldPassword, "oldPassword");
         PbArguments.checkNotNull(newPassword, "newPassword");

         this.oldPassword = oldPassword;
         this.newPassword = newPassword;
      }

      public PbOptional<Password> getOldPassword()
      {
         return this.oldPassword;
      }

      public PbOptional<Password> getNewPassword()
      {
         return this.newPassword;
      }
   }
}
