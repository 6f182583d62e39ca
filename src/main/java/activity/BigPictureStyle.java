/*
 * Builds the platform big-picture notification style for a compat builder: apply wraps the
 * framework builder, sets the picture and, only when hasLargeIcon is true, the expanded large
 * icon, choosing the Icon or Bitmap overload by SDK level.
 */
package activity;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public final class BigPictureStyle extends NotificationCompat.Style {
   public IconCompat bigLargeIcon;
   public boolean hasLargeIcon;
   public IconCompat bigPicture;

   public BigPictureStyle() {
   }

   @Override
   public final void apply(NotificationBuilderWithBuilderAccessor builderContext) {
      Notification.BigPictureStyle style = (new Notification.BigPictureStyle(builderContext.getBuilder())).setBigContentTitle((CharSequence)null);
      IconCompat icon = this.bigPicture;
      // The context comes from the builder this style is attached to, so the style must be set on
      // a builder before apply runs.
      Context context = this.mBuilder.mContext;
      if (icon != null) {
         // From API 31 any icon type is passed as an Icon; below that only bitmap-backed icons are
         // set, and other types leave no picture.
         if (Build.VERSION.SDK_INT >= 31) {
            style.bigPicture(this.bigPicture.toIcon(context));
         } else if (icon.getType() == 1) {
            // type 1: icon backed by a bitmap
            style = style.bigPicture(this.bigPicture.getBitmap());
         }
      }

      if (this.hasLargeIcon) {
         icon = this.bigLargeIcon;
         // A null icon, or a non-bitmap icon below API 23, clears the expanded large icon with a
         // null bitmap.
         if (icon == null) {
            style.bigLargeIcon((Bitmap)null);
         } else if (Build.VERSION.SDK_INT >= 23) {
            style.bigLargeIcon(this.bigLargeIcon.toIcon(context));
         } else if (icon.getType() == 1) {
            style.bigLargeIcon(this.bigLargeIcon.getBitmap());
         } else {
            style.bigLargeIcon((Bitmap)null);
         }
      }

      // On API 31 and up the picture stays hidden while collapsed and no content description is
      // set.
      if (Build.VERSION.SDK_INT >= 31) {
         style.showBigPictureWhenCollapsed(false);
         style.setContentDescription((CharSequence)null);
      }

   }

   @Override
   public final String getClassName() {
      return "androidx.core.app.NotificationCompat$BigPictureStyle";
   }
}
