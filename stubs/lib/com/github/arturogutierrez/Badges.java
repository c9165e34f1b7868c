package com.github.arturogutierrez;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for the launcher badge library com.github.arturogutierrez:badges, which no registry
 * here serves; it has only the member the app calls. It hands the count to the home launcher as
 * a BADGE_COUNT_UPDATE broadcast naming the app's launcher activity, and throws
 * BadgesNotSupportedException when there is no launcher or no launcher activity to name.
 */
public class Badges {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadge(Context context, int badgeCount) throws BadgesNotSupportedException {
        ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (home == null || launch == null) {
            throw new BadgesNotSupportedException("No launcher shows badges for " + context.getPackageName());
        }
        ComponentName activity = launch.getComponent();
        context.sendBroadcast(new Intent(ACTION_BADGE_COUNT_UPDATE)
                .setPackage(home.activityInfo.packageName)
                .putExtra("badge_count", badgeCount)
                .putExtra("badge_count_package_name", activity.getPackageName())
                .putExtra("badge_count_class_name", activity.getClassName()));
    }
}
