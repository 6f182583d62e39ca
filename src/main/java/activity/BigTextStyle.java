/*
 * Supplies the expanded big-text notification style: apply wraps the framework builder in a
 * BigTextStyle with no big title and the text from mBigText, and getClassName reports the compat
 * class name.
 */
package activity;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public final class BigTextStyle extends NotificationCompat.Style {
   public CharSequence mBigText;

   public BigTextStyle() {
   }

   @Override
   public final void apply(NotificationBuilderWithBuilderAccessor builderContext) {
      (new android.app.Notification.BigTextStyle(builderContext.getBuilder())).setBigContentTitle((CharSequence)null).bigText(this.mBigText);
   }

   @Override
   public final String getClassName() {
      return "androidx.core.app.NotificationCompat$BigTextStyle";
   }
}
