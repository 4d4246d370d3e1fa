/*
 * Routes nearby-transfer send and receive requests to their screens, recording usage events
 * through FeatureStats before each launch, and gates the transfer page for non-premium users.
 * Sending maps FileItems through TransferFileMapper and hands them to NearbyTransfer. Receiving
 * starts either the classic FileReceiveActivity or the NearbyTransfer receive screen, and a
 * classic screen can hand over to the new one. getKnownPackageFiles snapshots Global.item_list and
 * turns its APK and XAPK entries into titled KnownTransferFile records. A static weak reference is
 * shared by checkAccessOnTransferPage and showMemberOnlyDialog so that only one member-only dialog
 * shows at a time.
 */
package com.calneno.cc.extractor.transport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.calneno.cc.MainNewActivity;
import com.calneno.cc.R;
import com.calneno.cc.extractor.FileReceiveActivity;
import com.calneno.cc.extractor.Global;
import com.calneno.cc.extractor.items.FileItem;
import com.calneno.cc.extractor.items.ImportItem;
import com.calneno.cc.util.FeatureStats;
import com.cc.membership.MembershipSDK;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LoginActivity;
import com.cc.membership.pay.BuyForMembershipActivity;
import com.cc.membership.premium.AdUnlockProvider;
import com.cc.membership.premium.LocalAdMembership;
import com.cc.membership.premium.PremiumGate;
import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.model.KnownTransferFile;
import com.cc.nearbytransfer.model.TransferFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Entry points for the nearby transfer send and receive screens. */
public final class TransferEntry {

    private static final String FEATURE_NEARBY = "nearby_transfer";
    /**
     * Weak so that this static field does not keep a dismissed dialog, and the activity it belongs
     * to, alive; it is set just before the dialog shows and cleared on dismiss.
     */
    private static WeakReference<AlertDialog> sMemberDialogRef;

    private TransferEntry() {}

    public static void openSend(Context context, List<FileItem> items) {
        openSend(context, items, null);
    }

    public static void openSend(Context context, List<FileItem> items, Runnable onAlreadyOnNewUi) {
        // An empty list launches nothing but still runs the callback, so callers get the same
        // follow-up either way; otherwise the callback runs after the send screen is requested.
        if (items.isEmpty()) {
            if (onAlreadyOnNewUi != null) onAlreadyOnNewUi.run();
            return;
        }
        openSendNew(context, items);
        if (onAlreadyOnNewUi != null) onAlreadyOnNewUi.run();
    }

    public static void openReceive(Activity activity, int requestCode) {
        openReceiveNew(activity, requestCode);
    }

    /**
     * The result comes back to the calling activity's onActivityResult under requestCode.
     */
    public static void openReceiveClassic(Activity activity, int requestCode) {
        FeatureStats.track("tr_ui_old");
        FeatureStats.track("tr_r");
        activity.startActivityForResult(new Intent(activity, FileReceiveActivity.class), requestCode);
    }

    public static void openReceiveNew(Activity activity, int requestCode) {
        FeatureStats.track("tr_ui_new");
        FeatureStats.track("tr_r");
        NearbyTransfer.openReceive(activity, requestCode);
    }

    /**
     * Leaves the classic UI and opens the new receive UI.
     */
    public static void switchToNewFromClassic(Activity activity) {
        // A call on an activity that is already finishing does nothing, so the new receive screen
        // is not launched a second time.
        if (activity.isFinishing()) {
            return;
        }
        // FileReceiveActivity has its own finish path for this switch; any other activity is
        // finished plainly.
        if (activity instanceof FileReceiveActivity) {
            ((FileReceiveActivity) activity).finishForTransferSwitch();
        } else {
            activity.finish();
        }
        // The new screen is started from the activity that was just finished, with request code 0.
        openReceiveNew(activity, 0);
    }

    @NonNull
    public static List<KnownTransferFile> getKnownPackageFiles(@NonNull Context context) {
        List<ImportItem> items;
        // Copying under the list's own lock gives a stable snapshot, so the loop below does not
        // read the shared list while other code may change it.
        synchronized (Global.item_list) {
            items = new ArrayList<>(Global.item_list);
        }
        List<KnownTransferFile> out = new ArrayList<>(items.size());
        // Tracks paths already emitted, so the first item with a given path wins; for example, two
        // APK items pointing at the same path yield one entry.
        Set<String> seenPaths = new LinkedHashSet<>();
        for (ImportItem item : items) {
            if (item == null) continue;
            if (item.getImportType() != ImportItem.ImportType.APK && item.getImportType() != ImportItem.ImportType.XAPK) {
                continue;
            }
            FileItem file = item.getFileItem();
            // Share-URI items are kept without an existence check, while any other file must still
            // exist on disk.
            if (file == null || (!file.isShareUriInstance() && !file.exists())) continue;
            String path = file.getPath();
            if (path == null || !seenPaths.add(path)) continue;
            TransferFile transferFile = TransferFileMapper.fromFileItem(context, file);
            String fallback = item.getItemName();
            // The application label is preferred; the item's own name is used when there is no
            // usable label.
            String title = resolvePackageTitle(context, item, fallback);
            out.add(new KnownTransferFile(
                    transferFile,
                    title,
                    item.getLastModifiedDisplayText(),
                    item.getFileTypeLabel(),
                    item.getVersionDisplayText(),
                    item.getIconDrawable()));
        }
        return out;
    }

    public static void openPackageScanner(@NonNull Activity activity) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainNewActivity and removes the activities
        // above it; the extra asks it to open the APK finder, and this activity then finishes.
        activity.startActivity(new Intent(activity, MainNewActivity.class)
                .putExtra("open_find_apk", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        activity.finish();
    }

    private static String resolvePackageTitle(@NonNull Context context, @NonNull ImportItem item, String fallback) {
        PackageInfo packageInfo = item.getPackageInfo();
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            try {
                CharSequence label = packageInfo.applicationInfo.loadLabel(context.getPackageManager());
                // A label that is null, empty or only whitespace counts as missing; any exception
                // while loading it also falls through to the fallback.
                if (label != null && !TextUtils.isEmpty(label.toString().trim())) {
                    return label.toString().trim();
                }
            } catch (Exception ignored) {
            }
        }
        return fallback;
    }

    /**
     * Runs onAllowed for premium users; otherwise shows the member-only dialog unless it is already showing.
     */
    public static void checkAccessOnTransferPage(
            Activity activity,
            Runnable onAllowed,
            Runnable onClassic) {
        // Premium users go straight to onAllowed, and no dialog is shown.
        if (PremiumGate.isPremium(activity)) {
            onAllowed.run();
            return;
        }
        // When a member-only dialog is still showing, a repeated call returns without stacking a
        // second one.
        AlertDialog existing = sMemberDialogRef != null ? sMemberDialogRef.get() : null;
        if (existing != null && existing.isShowing()) {
            return;
        }
        showMemberOnlyDialog(activity, onAllowed, onClassic);
    }

    private static void openSendNew(Context context, List<FileItem> items) {
        FeatureStats.track("tr_ui_new");
        FeatureStats.track("tr_s");
        NearbyTransfer.openSend(context, TransferFileMapper.fromFileItems(context, items));
    }

    private static void showMemberOnlyDialog(Activity activity, Runnable onAllowed, Runnable onClassic) {
        AdUnlockProvider adProvider = MembershipSDK.getAdUnlockProvider();
        // The ad option appears only when a provider is registered and reports an ad as available.
        boolean adEnabled = adProvider != null && adProvider.isAdAvailable(activity);
        // Login state is read once, when the dialog is built, and that value decides which page
        // the positive button opens.
        boolean loggedIn = new AuthSession(activity).isLoggedIn();

        String message = activity.getString(R.string.transfer_member_only_message);
        if (adEnabled) {
            message += "\n\n" + activity.getString(R.string.transfer_member_only_ad_hint);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.transfer_member_only_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.transfer_member_open_and_use, (d, w) ->
                        openMembershipPage(activity, loggedIn))
                // Classic UI is not member-only.
                .setNegativeButton(R.string.transfer_use_classic, (d, w) -> onClassic.run());

        if (adEnabled) {
            builder.setNeutralButton(R.string.transfer_watch_ad_unlock, (d, w) ->
                    adProvider.showAdForUnlock(activity, FEATURE_NEARBY,
                            () -> {
                                // A watched ad grants local ad membership and then runs onAllowed;
                                // a failed ad only shows a toast, and the dialog's own buttons
                                // stay the way out.
                                new LocalAdMembership(activity).grant();
                                Toast.makeText(activity, R.string.transfer_unlock_ok, Toast.LENGTH_SHORT).show();
                                onAllowed.run();
                            },
                            () -> Toast.makeText(activity, R.string.transfer_ad_failed, Toast.LENGTH_SHORT).show()));
        }

        AlertDialog dialog = builder.create();
        // The dialog is built non-cancelable, so back presses and outside taps do not trigger
        // this; any cancel finishes the host activity.
        dialog.setOnCancelListener(d -> {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        });
        dialog.setOnDismissListener(d -> {
            // The identity check keeps a later dialog's reference from being cleared when an older
            // dialog is dismissed.
            if (sMemberDialogRef != null && sMemberDialogRef.get() == dialog) {
                sMemberDialogRef = null;
            }
        });
        // Stored before show() so that a repeated access check sees this dialog as the one already
        // showing.
        sMemberDialogRef = new WeakReference<>(dialog);
        dialog.show();
    }

    private static void openMembershipPage(Activity activity, boolean loggedIn) {
        // Logged-in users go straight to purchase; others log in first, with an extra asking for
        // the membership page afterwards.
        if (loggedIn) {
            activity.startActivity(new Intent(activity, BuyForMembershipActivity.class));
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("open_membership_after_login", true);
            activity.startActivity(intent);
        }
    }
}
