/*
 * Builds the app's modal dialogs: a rate prompt whose repeat schedule is kept in the "Pref"
 * preferences, an update prompt driven by Remote Config version numbers, and an exit dialog that
 * wraps whichever native ad the rotation picked. Each dialog keeps its per-show state in
 * AtomicBoolean flags captured by its lambdas. Click handlers set the flags, and the dismiss
 * listener reads them to tell how the dialog was closed. openStoreListing is the shared route to
 * the store page for the rate and update prompts. Analytics events go through
 * AdAnalytics.logEvent, labelled with the context's class name or a fixed string.
 */
package com.dallavel.gplayer.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.AdRotation;
import com.dallavel.gplayer.ads.AppNextAdFactory;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.settings.SettingActivity;
import com.squareup.picasso.Picasso;
import top.jaylin.mvparch.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogHelper {
    /**
     * With showAgain true, the prompt shows at once and the schedule is skipped. Otherwise the
     * method returns early once need_again is false, or when the last unrated close is too recent.
     * On first run show_time is 0, so current minus 0 is far more than a day and the prompt shows.
     */
    public static void showRateUs(final Context c, boolean showAgain) {
        final SharedPreferences sp = c.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        if (showAgain) {
            AdAnalytics.logEvent(c, "CLICK_SETTING_FIVESTARS", SettingActivity.class.getSimpleName());
        } else {
            // need_again turns false only when the user is sent to the store; after that the
            // automatic prompt never returns.
            boolean needShow = sp.getBoolean("need_again", true);
            if (!needShow) {
                return;
            } else {
                long current = System.currentTimeMillis();
                long previousTime = sp.getLong("show_time", 0);
                Logger.debug("previousTime:" + previousTime);
                long oneDay = 24 * 60 * 60 * 1000;
                // Within a day of the last close, calendar days are compared. For a close at 10:00
                // and a reopen at 20:00 the same day, the year is equal and the day difference is
                // 0, which is under 5, so it returns. For a close at 23:00 on the last day of a
                // year and a reopen at 01:00 next day, nowYear is greater, neither branch returns,
                // and the prompt shows. After a full day has passed, this block is skipped and the
                // prompt shows.
                if (current - previousTime < oneDay) {
                    Date pre = new Date(previousTime);
                    Date now = new Date();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);

                    int nowYear = calendar.get(Calendar.YEAR);
                    int nowDays = calendar.get(Calendar.DAY_OF_YEAR);


                    calendar.setTime(pre);

                    int preYear = calendar.get(Calendar.YEAR);
                    int preDays = calendar.get(Calendar.DAY_OF_YEAR);
                    Logger.debug("nowYear:" + nowYear + " preYear:" + preYear + " nowDays:" + nowDays + " preDays:" + preDays);
                    if (nowYear == preYear) {
                        if (nowDays - preDays < 5) {
                            return;
                        }
                    } else if (nowYear < preYear) {
                        return;
                    }
                }
                // FIVE_STAR_SHOW is logged only for scheduled shows; a show opened from settings
                // logged CLICK_SETTING_FIVESTARS above instead.
                AdAnalytics.logEvent(c, "FIVE_STAR_SHOW", c.getClass().getSimpleName());
            }
        }


        View contentView = View.inflate(c, R.layout.rate_us_layout, null);
        RatingBar rb = contentView.findViewById(R.id.ratingBar);

        // notRated stays true until the store is opened, and it decides whether closing records
        // show_time. actionTaken becomes true on any user choice, including a rating below 5, and
        // it decides whether FIVE_STAR_NOT_CLICK is logged.
        final AtomicBoolean notRated = new AtomicBoolean(true);
        final AtomicBoolean actionTaken = new AtomicBoolean(false);

        final AlertDialog dialog = new AlertDialog.Builder(c)
                .setView(contentView)
                .setPositiveButton(R.string.go, (dialogInterface, which) -> onRateGoClicked(notRated, c, sp, actionTaken, dialogInterface, which))
                .create();

        // Sweeps the shown rating from 4 to 5 every 1.5 s until the user touches the bar or the
        // dialog closes.
        final ValueAnimator vAnimator = new ValueAnimator();
        vAnimator.setFloatValues(4, 5);
        vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        vAnimator.setDuration(1500);
        vAnimator.setRepeatCount(ValueAnimator.INFINITE);
        vAnimator.setRepeatMode(ValueAnimator.RESTART);
        vAnimator.addUpdateListener(valueAnimator -> updateRatingFromAnimator(rb, valueAnimator));

        vAnimator.start();

        // The animator's setRating also fires this listener with fromUser false, and
        // onRatingChanged ignores those calls.
        rb.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onRatingChanged(vAnimator, rb, c, notRated, sp, dialog, actionTaken, ratingBar, rating, fromUser));

        dialog.setOnDismissListener((dialogInterface) -> onRateDismissed(vAnimator, notRated, showAgain, sp, actionTaken, c, dialogInterface));

        // A tap on the content view itself counts the same as pressing Go.
        contentView.setOnClickListener((v) -> {
            onRateClicked(dialog, c, notRated, actionTaken, sp, v);
        });

        // Sets the window width to 275 dp converted to pixels, for example 550 px at a display
        // density of 2.0.
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 275, c.getResources().getDisplayMetrics());
        dialog.getWindow().setAttributes(wl);

        dialog.show();
    }

    /**
     * The Go path counts as rated, opens the store, and turns off all future automatic prompts.
     */
    private static void onRateGoClicked(AtomicBoolean notRated, Context c, SharedPreferences sp, AtomicBoolean actionTaken, DialogInterface dialog, int which) {
        notRated.set(false);
        openStoreListing(c);
        sp.edit().putBoolean("need_again", false).apply();
        dialog.dismiss();
        actionTaken.set(true);
        AdAnalytics.logEvent(c, "FIVE_STAR_CLICKED", "GO");
    }

    private static void updateRatingFromAnimator(RatingBar rb, ValueAnimator valueAnimator) {
        float step = (Float) valueAnimator.getAnimatedValue();
        rb.setRating(step);
    }

    /**
     * Only user touches act: the sweep stops, the touched value is kept, and the event name
     * carries the rating, for example FIVE_STAR_CLICK_SUCCESS=3.0. Only exactly 5 opens the store
     * and stops future prompts. A lower rating just closes the dialog with need_again unchanged,
     * so the schedule keeps running.
     */
    private static void onRatingChanged(ValueAnimator vAnimator, RatingBar rb, Context c, AtomicBoolean notRated,
                                        SharedPreferences sp, AlertDialog dialog, AtomicBoolean actionTaken, RatingBar ratingBar,
                                        float rating, boolean fromUser) {
        if (fromUser) {
            vAnimator.cancel();
            rb.setRating(rating);
            AdAnalytics.logEvent(c, "FIVE_STAR_CLICK_SUCCESS=" + rating,
                    c.getClass().getSimpleName());
            if (rating == 5) {
                notRated.set(false);
                openStoreListing(c);
                sp.edit().putBoolean("need_again", false).apply();
            }
            dialog.dismiss();
            actionTaken.set(true);
        }
    }

    /**
     * Runs on every close. An automatic show that closed without a store visit stores the close
     * time as show_time, which restarts the wait checked in showRateUs; shows opened from settings
     * leave show_time alone. A close with no choice made, such as back or an outside touch, logs
     * FIVE_STAR_NOT_CLICK.
     */
    private static void onRateDismissed(ValueAnimator vAnimator, AtomicBoolean notRated, boolean showAgain, SharedPreferences sp, AtomicBoolean actionTaken, Context c, DialogInterface dialog) {
        // The sweep is infinite: stop it however the dialog closed.
        vAnimator.cancel();
        if (notRated.get() && !showAgain) {
            sp.edit().putLong("show_time", System.currentTimeMillis()).apply();
        }

        if (!actionTaken.get()) {
            AdAnalytics.logEvent(c, "FIVE_STAR_NOT_CLICK",
                    c.getClass().getSimpleName());
        }
    }

    /**
     * Has the same effect as Go, but the event label is the context's class name instead of GO.
     */
    private static void onRateClicked(AlertDialog dialog, Context c, AtomicBoolean notRated, AtomicBoolean actionTaken, SharedPreferences sp, View v) {
        dialog.dismiss();
        openStoreListing(c);
        notRated.set(false);
        actionTaken.set(true);
        sp.edit().putBoolean("need_again", false).apply();
        AdAnalytics.logEvent(c, "FIVE_STAR_CLICKED",
                c.getClass().getSimpleName());
    }


    public static void openStoreListing(Context c) {
        Intent rateIntent = new Intent();
        rateIntent.setAction(Intent.ACTION_VIEW);
        String link = c.getString(R.string.app_share_link) + c.getPackageName();

        if (isPlayStoreInstalled(c)) {
            rateIntent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            rateIntent.setData(Uri.parse(link));
        } else {
            rateIntent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
        }

        // Asks the package manager, since Intent.resolveActivity returns a set component unchecked.
        if (c.getPackageManager().resolveActivity(rateIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            // If nothing resolves, the explicit component is cleared and the web link is used
            // instead, so any handler for that link can open it.
            rateIntent.setComponent(null);
            rateIntent.setData(Uri.parse(link));
        }
        c.startActivity(rateIntent);
    }

    public static boolean isPlayStoreInstalled(Context c) {
        // Scans every installed package, requested with flags 0, and compares names
        // case-insensitively, returning at the first match.
        List<PackageInfo> packs = c.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            if (pi.packageName.equalsIgnoreCase("com.android.vending")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Go opens the store and Cancel only logs. Either AlertDialog button also closes the dialog,
     * so the dismiss listener runs after that button's flag is set.
     */
    private static void showUpdateDialog(Context context, String msg, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        final AtomicBoolean canceled = new AtomicBoolean(false);
        final AtomicBoolean goClicked = new AtomicBoolean(false);
        b.setTitle(R.string.check_update).setMessage(Html.fromHtml(msg))
                .setPositiveButton(R.string.go, (dialog, which) -> onUpdateGoClicked(context, goClicked, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onUpdateCancelClicked(context, canceled, dialog, which))
                .setOnDismissListener(dialog -> onUpdateDismissed(canceled, context, goClicked, listener, dialog))
                .show();

    }

    private static void onUpdateGoClicked(Context context, AtomicBoolean goClicked, DialogInterface dialog, int which) {
        openStoreListing(context);
        AdAnalytics.logEvent(context, "GO_UPDATE", "");
        goClicked.set(true);
    }

    private static void onUpdateCancelClicked(Context context, AtomicBoolean canceled, DialogInterface dialog, int which) {
        AdAnalytics.logEvent(context, "UPDATE_CANCEL", "");
        canceled.set(true);
    }

    /**
     * A close with neither flag set came from back or an outside touch, and is logged as
     * UPDATE_CANCEL_BACK. Here the caller's listener receives the real dialog, unlike the null it
     * gets from checkForUpdate when no dialog is shown.
     */
    private static void onUpdateDismissed(AtomicBoolean canceled, Context context, AtomicBoolean goClicked,
                                          DialogInterface.OnDismissListener listener, DialogInterface dialog) {
        if (!canceled.get() && !goClicked.get()) {
            AdAnalytics.logEvent(context, "UPDATE_CANCEL_BACK", "");
        }
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }


    /**
     * 检查是否有新版本，有则弹出更新对话框
     *
     * @param view     必需传入一个view，因为需要dialog，必须传入一个view的context，否则容易报错
     * @param listener 不论是否有新版本，update后得到对话框消失回调，一定会调用listener的onDismiss方法
     */
    public static void checkForUpdate(View view, FirebaseRemoteConfig remote, DialogInterface.OnDismissListener listener) {
        // getLong gives 0 when the key has no value, so an unset app_version never exceeds the
        // installed version.
        long onlineVersion = remote.getLong("app_version");
        try {
            Context context = view.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long version;
            // From Android P onward the long version code is read; older releases only offer the
            // int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                version = info.getLongVersionCode();
            } else {
                version = info.versionCode;
            }
            Logger.debug("version:" + version + " onSer:" + onlineVersion);
            // For example, app_version 12 with installed version 11 shows the dialog, while an
            // equal or lower value calls the listener directly with a null dialog.
            if (onlineVersion > version) {
                String msg = remote.getString("update_msg");
                Logger.debug("msg:" + msg);
                showUpdateDialog(context, "\n" + context.getString(R.string.update_tips) + "\n" + msg + "\n", listener);
            } else if (listener != null) {
                listener.onDismiss(null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDismiss(null);
            }
        }
    }

    /**
     * The app exits through clickListener.onClick(null, 0), either here when no ad is available or
     * from the dialog's exit button, so the listener must accept a null dialog.
     */
    public static void showExitDialog(Context context, ArrayMap<Integer, Object> exitAds,
                                      DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyGuideDlg);
        builder.setTitle(R.string.recommended_ad_title);
        AlertDialog dlg = null;
        Object exitAd = null;
        // Keys -2 and -1 in exitAds hold the Du and AppNext ads. Any other category leaves exitAd
        // null, and the app exits without a dialog.
        // The network that showExitAd chose for the exit slot; reading it does not advance it.
        switch (AdRotation.categoryStates.get(1)) {
            case -2:
            case 1:
                exitAd = exitAds.get(-2);
                if (exitAd != null) {
                    dlg = buildDuExitAd(context, (DuNativeAd) exitAd, clickListener, builder);
                }
                break;
            case -1:
            case 2:
                exitAd = exitAds.get(-1);
                if (exitAd != null) {
                    dlg = buildAppNextExitAd(context, (NativeAd) exitAd, clickListener, builder);
                }
                break;
        }


        // Both builders return a dialog, so this branch is taken when the chosen key held no ad or
        // the category matched no case.
        if (exitAd == null || dlg == null) {
            clickListener.onClick(null, 0);
            AdAnalytics.logEvent(context, "exit_without_ad", "exit_dlg");
        } else {
            dlg.show();
        }
    }

    /**
     * Fills the AppNextViewHolder with the ad's texts and images, registers six views as ad click
     * targets, and wires the exit button. The dialog is only built here; showExitDialog shows it.
     */
    private static AlertDialog buildAppNextExitAd(Context context, NativeAd nativeAd,
                                                  DialogInterface.OnClickListener clickListener,
                                                  AlertDialog.Builder builder) {
        View contentView = View.inflate(context, R.layout.app_next_exit_native_ad_layout, null);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();

        Button btn = contentView.findViewById(R.id.exitBtn);
        final AtomicBoolean clicked = new AtomicBoolean(false);
        btn.setOnClickListener(v -> onAppNextExitClicked(clicked, dialog, clickListener, context, v));

        AppNextAdFactory.AppNextViewHolder holder = new AppNextAdFactory.AppNextViewHolder(contentView);
        holder.mDescription.setText(nativeAd.getAdDescription());
        holder.mNaTitle.setText(nativeAd.getAdTitle());
        holder.mRating.setText(nativeAd.getStoreRating());
        holder.mInstall.setText(nativeAd.getCTAText());
        // Hides the holder layout's progress bar, since the ad fields are filled in directly here.
        holder.mProgressBar.setVisibility(View.GONE);

        nativeAd.downloadAndDisplayImage(holder.mNaIcon, nativeAd.getIconURL());
        nativeAd.setMediaView(holder.mNaMedia);
        nativeAd.setNativeAdView(holder.mNaView);

        List<View> clickable = new ArrayList<>();
        clickable.add(holder.mInstall);
        clickable.add(holder.mNaIcon);
        clickable.add(holder.mDescription);
        clickable.add(holder.mRating);
        clickable.add(holder.mNaMedia);
        clickable.add(holder.mNaView);

        nativeAd.registerClickableViews(clickable);
        // An ad click closes the dialog without exiting, and clicked stays false, so the dismiss
        // handler requests a new ad.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(NativeAd ad) {
                super.onAdClicked(ad);
                dialog.dismiss();
                AdAnalytics.logEvent(context, "AppNextExitAdOnClick", "app_next");
            }
        });

        dialog.setOnDismissListener((dialogInterface -> onAppNextExitDismissed(clicked, context, dialogInterface)));

        return dialog;
    }

    /**
     * clicked is set before dismiss() so the dismiss handler skips the reload; the app then exits
     * through clickListener.
     */
    private static void onAppNextExitClicked(AtomicBoolean clicked, AlertDialog dialog, DialogInterface.OnClickListener clickListener, Context context, View v) {
        clicked.set(true);
        dialog.dismiss();
        clickListener.onClick(null, 0);
        AdAnalytics.logEvent(context, "exit_btn_click", "app_next");
    }

    /**
     * Any close other than the exit button (back, an outside touch or an ad click) calls
     * AppNextAdFactory.createNativeAd for the exit placement.
     */
    private static void onAppNextExitDismissed(AtomicBoolean clicked, Context context, DialogInterface dialogInterface) {
        if (!clicked.get()) {
            AppNextAdFactory.createNativeAd(context, "APPNEXT_EXIT_PLACEMENT_ID", 1);
        }
    }

    /**
     * Mirrors the other builder for a DuNativeAd. With a null ad, the layout's own texts stay, the
     * rating shows the 4.6 preset, and no dismiss handler is set, so nothing is reloaded.
     */
    private static AlertDialog buildDuExitAd(Context context, DuNativeAd nativeAd,
                                             DialogInterface.OnClickListener clickListener,
                                             AlertDialog.Builder builder) {
        View contentView = View.inflate(context, R.layout.dialog_exit_layout, null);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        TextView titleTv = contentView.findViewById(R.id.card_name);
        TextView desTv = contentView.findViewById(R.id.card__des);
        View adLabel = contentView.findViewById(R.id.card_label);
        ImageView adIcon = contentView.findViewById(R.id.card_icon);
        ImageView adImage = contentView.findViewById(R.id.card_image);
        TextView actionBtn = contentView.findViewById(R.id.card_btn);
        RatingBar ratingBar = contentView.findViewById(R.id.card_rating);
        Button btn = contentView.findViewById(R.id.exitBtn);

        ratingBar.setRating(4.6f);

        final AtomicBoolean clicked = new AtomicBoolean(false);

        btn.setOnClickListener(v -> onDuExitClicked(clicked, dialog, clickListener, context, v));

        if (nativeAd != null) {

            List<View> clickable = new ArrayList<>();
            clickable.add(titleTv);
            clickable.add(adImage);
            clickable.add(adIcon);
            clickable.add(ratingBar);

            // actionBtn is the call-to-action view, and the list adds the title, image, icon and
            // rating as further click targets.
            nativeAd.registerViewForInteraction(actionBtn, clickable);
            desTv.setText(nativeAd.getShortDesc());
            titleTv.setText(nativeAd.getTitle());
            adLabel.setVisibility(View.VISIBLE);
            // Picasso loads both images asynchronously, so the dialog can appear before they
            // arrive.
            Picasso.get()
                    .load(nativeAd.getIconUrl())
                    .into(adIcon);
            Picasso.get()
                    .load(nativeAd.getImageUrl())
                    .into(adImage);
            ratingBar.setRating(nativeAd.getRatings());
            actionBtn.setText(nativeAd.getCallToAction());
            nativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onAdLoaded(DuNativeAd duNativeAd) {

                }

                @Override
                public void onClick(DuNativeAd duNativeAd) {
                    // An ad click closes the dialog without exiting; clicked stays false, so the
                    // reload below follows.
                    dialog.dismiss();
                    AdAnalytics.logEvent(context, "DuExitAdOnClick", "du_exit");
                }

                @Override
                public void onError(DuNativeAd duNativeAd, AdError adError) {

                }
            });

            dialog.setOnDismissListener(dialogInterface -> onDuExitDismissed(clicked, nativeAd, dialogInterface));
        }


        return dialog;
    }

    /**
     * Mirrors onAppNextExitClicked: the flag is set first so the dismiss handler skips the reload,
     * and then the app exits.
     */
    private static void onDuExitClicked(AtomicBoolean clicked, AlertDialog dialog, DialogInterface.OnClickListener clickListener, Context context, View v) {
        clicked.set(true);
        dialog.dismiss();
        clickListener.onClick(null, 0);
        AdAnalytics.logEvent(context, "exit_btn_click", "du_exit");
    }

    /**
     * A close without the exit button calls load and then fill on the same ad object, readying it
     * for the next exit.
     */
    private static void onDuExitDismissed(AtomicBoolean clicked, DuNativeAd nativeAd, DialogInterface dialogInterface) {
        if (!clicked.get()) {
            nativeAd.load();
            nativeAd.fill();
        }
    }
}
