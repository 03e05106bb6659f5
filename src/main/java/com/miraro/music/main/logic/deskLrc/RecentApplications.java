/*
 * Finds the music app among recently used tasks and brings it back to the screen.
 * readRecentApplications fills recentTagList with up to ten recent tasks from ActivityManager,
 * skipping the home screen and any task whose activity cannot be resolved or lacks a label or
 * icon. startCoolMusic then takes the first entry from the "com.miraro.music" package and passes
 * it to switchTo. switchTo moves a live task to the front or relaunches a dead one from its
 * intent. The list is rebuilt on each call, so it reflects the tasks at that moment.
 */
package com.miraro.music.main.logic.deskLrc;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentApplications {

    private static final String TAG = LogHelper.__FILE__();;
    /**
     * Upper bound on the tasks requested from getRecentTasks; skipped and unresolved entries make
     * the list shorter.
     */
    private static final int MAX_RECENT_TASKS = 10;
    private Context mContext;

    // 缓存最近启动的任务的列表
    private ArrayList<RecentTag> recentTagList = new ArrayList<RecentTag>();

    /**
     * Package-private, so only classes in this package can create it.
     */
    RecentApplications(Context context) {
        mContext = context;
    }

    public void startCoolMusic() {
        CoolLog.d(TAG, "context:"+mContext);
        readRecentApplications();

        print();

        // The list keeps getRecentTasks order, so the first match is the earliest one
        // ActivityManager returned; if nothing matches, nothing happens.
        for (int i = 0; i < recentTagList.size(); i++) {
            if (recentTagList.get(i).intent.getComponent().getPackageName()
                    .equals("com.miraro.music")) {
                CoolLog.d(TAG, "*******Start i:" + i + "*********");
                switchTo(recentTagList.get(i));
                break;
            }
        }
    }

    private void readRecentApplications() {
        final PackageManager pm = mContext.getPackageManager();
        final ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        // RECENT_IGNORE_UNAVAILABLE leaves out tasks that cannot be resumed.
        final List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
                MAX_RECENT_TASKS, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        final ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(
                Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);

        // Cleared so repeated calls do not pile up entries from earlier reads.
        if (recentTagList.size() > 0) {
            recentTagList.clear();
        }

        final int numTasks = recentTasks.size();
        for (int i = 0; i < numTasks; i++) {
            final ActivityManager.RecentTaskInfo info = recentTasks.get(i);

            // Copied so the flag and component changes below do not alter the task's own
            // baseIntent.
            Intent intent = new Intent(info.baseIntent);
            // origActivity, when set, replaces the base intent's component so the intent points at
            // that activity.
            if (info.origActivity != null) {
                intent.setComponent(info.origActivity);
            }

            // Skip the current home activity.
            if (homeInfo != null
                    && homeInfo.packageName.equals(intent.getComponent().getPackageName())
                    && homeInfo.name.equals(intent.getComponent().getClassName())) {
                continue;
            }

            // Drops FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and adds FLAG_ACTIVITY_NEW_TASK, which
            // startActivity in switchTo needs when called from a non-activity context.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                final ActivityInfo activityInfo = resolveInfo.activityInfo;
                final String title = activityInfo.loadLabel(pm).toString();
                Drawable icon = activityInfo.loadIcon(pm);

                // Tasks without a label or an icon are left out, so they can never be switched to.
                if (title != null && title.length() > 0 && icon != null) {
                    RecentTag recentTag = new RecentTag();
                    recentTag.info = info;
                    recentTag.intent = intent;
                    recentTagList.add(recentTag);
                }
            }
        }
    }

    private void switchTo(RecentTag tag) {
        // A non-negative id means the task is still running and can be brought forward. A task
        // that is not running has id -1 and must be restarted from its intent.
        if (tag.info.id >= 0) {
            CoolLog.d(TAG, "switch to id:"+tag.info.id);
            // This is an active task; it should just go to the foreground.
            final ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(tag.info.id, ActivityManager.MOVE_TASK_WITH_HOME);
        } else if (tag.intent != null) {
            CoolLog.d(TAG, "switch to id:"+tag.info.id+"tag.intent != null");
            // Marks the launch as coming from history and places the task on top of the home
            // screen.
            tag.intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            try {
                mContext.startActivity(tag.intent);
            } catch (ActivityNotFoundException e) {
                Log.w("Recent", "Unable to launch recent task", e);
            }
        }

    }

    /**
     * Logs each entry's id, package and class name.
     */
    private void print() {
        for (int i = 0; i < recentTagList.size(); i++) {
            CoolLog.d(TAG, "i:" + i + "    id:" + recentTagList.get(i).info.id + "      "
                    + recentTagList.get(i).intent.getComponent().getPackageName()
                    + "      className:"
                    + recentTagList.get(i).intent.getComponent().getClassName());
        }
    }

    /**
     * Performs the same steps as startCoolMusic.
     */
    private void test() {
        readRecentApplications();

        print();

        for (int i = 0; i < recentTagList.size(); i++) {
            if (recentTagList.get(i).intent.getComponent().getPackageName()
                    .equals("com.miraro.music")) {
                CoolLog.d(TAG, "*******Start i:" + i + "*********");
                switchTo(recentTagList.get(i));
                break;
            }
        }
    }

    /**
     * Pairs a recent task with the adjusted intent used to relaunch it.
     */
    class RecentTag {
        ActivityManager.RecentTaskInfo info;
        Intent intent;
    }
}
