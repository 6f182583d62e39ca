package activity;

import app.chart.BaseRenderer;
import notification.BuilderContext;

public final class BigTextStyle extends BaseRenderer {
   public CharSequence mBigText;

   public BigTextStyle() {
   }

   /**
    * The title is always set to null. mBigText is passed to the framework style as it is, even
    * when null.
    */
   @Override
   public final void apply(BuilderContext builderContext) {
      (new android.app.Notification.BigTextStyle((android.app.Notification.Builder)builderContext.builder)).setBigContentTitle((CharSequence)null).bigText(this.mBigText);
   }

   @Override
   public final String getClassName() {
      return "androidx.core.app.NotificationCompat$BigTextStyle";
   }
}
