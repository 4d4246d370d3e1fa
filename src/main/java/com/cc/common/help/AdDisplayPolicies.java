package com.cc.common.help;

import android.app.Activity;
import android.app.Application;

/**
 * 全局广告展示判定。
 *
 * <p>调用协议：</p>
 * <ul>
 *   <li>需要展示广告的代码在调用前应调用 {@link #shouldBlockAds(Activity)}，
 *       返回 true 时直接跳过展示。</li>
 *   <li>宿主可通过 {@link #setAdBlocker(AdBlocker)} 注入广告屏蔽判定逻辑。</li>
 *   <li>未注入（或判定器抛异常）时，回退到 Application 实现的 {@link AdDisplayPolicy}；
 *       Application 未实现时放行。</li>
 * </ul>
 */
public final class AdDisplayPolicies {

    /**
     * 广告屏蔽判定器。
     */
    public interface AdBlocker {
        /**
         * @param activity 当前请求广告的 Activity
         * @return true 表示完全跳过广告展示
         */
        boolean shouldBlockAds(Activity activity);
    }

    /**
     * Volatile so a blocker installed on one thread is seen by callers on other threads.
     */
    private static volatile AdBlocker sBlocker;

    private AdDisplayPolicies() {
    }

    /**
     * 注入广告屏蔽判定器。
     */
    public static void setAdBlocker(AdBlocker blocker) {
        sBlocker = blocker;
    }

    /**
     * @return true 表示当前应完全跳过广告展示；activity 为 null 时也返回 true。
     */
    public static boolean shouldBlockAds(Activity activity) {
        if (activity == null) return true;
        // Read once so a concurrent setAdBlocker cannot swap it between the null check and the
        // call.
        AdBlocker local = sBlocker;
        if (local != null) {
            try {
                return local.shouldBlockAds(activity);
            } catch (Throwable t) {
                // 判定器抛异常时回退到 Application 层的判定
            }
        }
        Application app = activity.getApplication();
        if (app instanceof AdDisplayPolicy) {
            return ((AdDisplayPolicy) app).shouldBlockAds(activity);
        }
        // With no blocker and no Application policy, ads are allowed.
        return false;
    }
}
