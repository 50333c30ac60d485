/*
 * Counts app launches and, after enough launches and days since the first one, offers a share
 * dialog and a rate dialog. appLaunched reads and updates the launch count and first-launch time
 * in the activity's Configuration. It then checks each prompt's own do-not-show flag and
 * thresholds separately, so both dialogs can open on the same launch. Each dialog's buttons
 * perform the action, postpone it, or set the do-not-show flag, and report the choice to
 * MyTracker.
 */
package com.mellelin.sharedialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mellelin.R;
import com.mellelin.activity.BaseNormalActivity;
import com.mellelin.configuration.Configuration;
import com.mellelin.tracking.MyTracker;

public class ShareRateRemember {
    private static final int LAUNCHES_UNTIL_SHARE_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_RATE_PROMPT = 2;
    private static final int DAYS_UNTIL_SHARE_PROMPT = 3;
    private static final int DAYS_UNTIL_RATE_PROMPT = 2;

    public static void appLaunched(BaseNormalActivity activity) {
        final Configuration config = activity.getConfiguration();
        // The count read before the increment is the one tested. The first launch therefore sees
        // 0, and with a threshold of 2 a prompt can first appear on the third launch.
        int launchCount = config.getLaunchCount();

        config.setLaunchCount(launchCount + 1);

        Long date_firstLaunch = config.getDateFirstLaunch();
        // Zero means the first launch has not been recorded yet. The current time is stored once
        // and kept from then on.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            config.setDateFirstLaunch(date_firstLaunch);
        }

        // Wait at least n days before opening
        if (!config.getShareDontShowAgain()) {
            if (launchCount >= LAUNCHES_UNTIL_SHARE_PROMPT) {
                // Example: if the first launch was at time T, the share prompt can appear only
                // from T + 3 × 86,400,000 = T + 259,200,000 ms onwards.
                if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_SHARE_PROMPT * DateUtils.DAY_IN_MILLIS)) {
                    showShareDialog(activity);
                }
            }
        }

        if (!config.getRateDontShowAgain()) {
            if (launchCount >= LAUNCHES_UNTIL_RATE_PROMPT) {
                // Rating uses a two-day wait (172,800,000 ms), so its prompt can appear a day
                // before the share prompt.
                if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_RATE_PROMPT * DateUtils.DAY_IN_MILLIS)) {
                    showRateDialog(activity);
                }
            }
        }
    }

    public static void showShareDialog(final BaseNormalActivity activity) {
        final Dialog dialog = new Dialog(activity);

        dialog.setTitle(R.string.share_title);
        dialog.setContentView(R.layout.share_dialog);
        final Button shareButton = (Button) dialog.findViewById(R.id.shareShareButton);
        final Button shareLaterButton = (Button) dialog.findViewById(R.id.shareLaterButton);
        final Button shareNoButton = (Button) dialog.findViewById(R.id.shareNoButton);

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike rating, sharing leaves the do-not-show flag unset, so this prompt can
                // appear again on later qualifying launches.
                share(activity);
                dialog.dismiss();
            }
        });

        shareLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Later only records the choice. The flag stays unset, so the dialog returns on
                // the next qualifying launch.
                MyTracker.shareLater(activity);
                dialog.dismiss();
            }
        });


        shareNoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stored flag stops appLaunched from offering the share dialog again.
                activity.getConfiguration().setShareDontShowAgain(true);

                MyTracker.shareNo(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public static void showRateDialog(final BaseNormalActivity activity) {
        final Dialog dialog = new Dialog(activity);

        dialog.setTitle(R.string.rate_title);
        dialog.setContentView(R.layout.rate_dialog);
        final Button rateButton = (Button) dialog.findViewById(R.id.rateRateButton);
        final Button rateLaterButton = (Button) dialog.findViewById(R.id.rateLaterButton);
        final Button rateNoButton = (Button) dialog.findViewById(R.id.rateNoButton);

        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rate(activity);
                dialog.dismiss();
            }
        });

        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyTracker.rateLater(activity);
                dialog.dismiss();
            }
        });


        rateNoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.getConfiguration().setRateDontShowAgain(true);

                MyTracker.rateNo(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void share(BaseNormalActivity activity) {
        // A plain-text send intent, wrapped in a chooser so the user picks which app receives it.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = activity.getString(R.string.share_content);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_content_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_via)));

        MyTracker.shareShared(activity);

    }

    public static void rate(BaseNormalActivity activity) {
        // The flag is set before the store is opened, so the prompt stops even if no store app can
        // handle the link.
        activity.getConfiguration().setRateDontShowAgain(true);

        MyTracker.rateRated(activity);

        // The market scheme opens the app's own store listing by package name. If no activity
        // handles it, startActivity throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
        }

    }

}
