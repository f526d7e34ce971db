/*
 * Dispatches the activity's lifecycle, dialog, menu, back-key, intent and permission callbacks to
 * the helper that matches the launch controller's current step: 1 the activity helper, 2 the
 * market, 3 the download controller, 4 the native game bridge. Each native call made here in step
 * 4 runs while holding the bridge's lock, and any exception it throws is shown as a toast instead
 * of leaving the callback. Dialogs are built in onCreateDialog and refreshed in onPrepareDialog,
 * with ids offset from AppUtils.dialogIdBase or ClientConfig.dialogIdBase. onCreate sets step 0,
 * onResume advances from it, and onDestroy releases the download service, the billing connection
 * and the controller's helper references.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Objects;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.download.service.ActivityCloseListener;
import app.download.service.ActivityFinishListener;
import app.download.service.CancelClickListener;
import app.download.service.CancelDialogListener;
import app.download.service.DownloadController;
import app.download.service.DownloadService;
import app.download.service.FinishClickListener;
import app.download.service.ResumeClickListener;
import app.download.service.StopClickListener;
import app.ui.dialog.AppUtils;

public abstract class HostActivity extends Activity {
    /**
     * One controller per activity instance, built with this activity; its step field, set to 0 in
     * onCreate, chooses which helper each callback reaches, and onDestroy clears its helper
     * fields.
     */
    public LaunchController state = new LaunchController(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LaunchController state = this.state;
        if (state.billingHandler != null) {
            BillingCallbackHandler handler = (BillingCallbackHandler) state.billingHandler;
        }
        // Only steps 1 and 4 are checked, each throwing NullPointerException if its helper is
        // null; otherwise the result goes on to the superclass.
        switch (state.step) {
        case 1:
            Objects.requireNonNull(state.activityHelper);
            break;
        case 4:
            Objects.requireNonNull(state.host);
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only step 4 reacts, by telling native code; super.onBackPressed is never called, so in
        // no step does the back key finish the activity through the default handling.
        if (state.step == 4) {
            KineticActivityBridge studio = state.host;
            // Holding the bridge's lock keeps this native call from overlapping the other native
            // calls here, in MarketCheckCallback and in the touch views, which take the same lock;
            // an exception becomes a toast so the callback returns normally.
            synchronized (studio.lock) {
                try {
                    studio.nativeInterface.JniOnBackPressed();
                } catch (Exception e) {
                    studio.showToast(e.toString());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only checks that a controller exists; no step is told about the new configuration.
        Objects.requireNonNull(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LaunchController state = this.state;
        // Keeps the saved bundle on the controller and makes an opaque white RelativeLayout the
        // whole content view.
        state.savedState = savedInstanceState;
        state.rootLayout = new RelativeLayout(state.activity);
        state.rootLayout.setBackgroundColor(0xffffffff);
        state.activity.setContentView(state.rootLayout);
        // Step 0 starts no helper; onResume sees it and calls advanceStep. A missing activity
        // helper already throws NullPointerException here.
        state.step = 0;
        Objects.requireNonNull(state.activityHelper);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        LaunchController state = this.state;
        // AppUtils builds shared dialogs first, so any id it returns a dialog for never reaches
        // the step-specific ids below.
        Dialog dialog = AppUtils.createDialog(state.activity, id, args);
        if (dialog != null) {
            return dialog;
        } else {
            switch (state.step) {
            case 1:
                Objects.requireNonNull(state.activityHelper);
                return null;
            case 2:
                Objects.requireNonNull(state.market);
                return null;
            case 3:
                // Step 3 builds five download dialogs, ids AppUtils.dialogIdBase + 20 to + 24; all
                // except + 23 are non-cancellable single-button alerts that differ only in the
                // listener on that button.
                DownloadController downloader = (DownloadController) state.downloader;
                Objects.requireNonNull(downloader);
                int dialogIdBase = AppUtils.dialogIdBase;
                if (id == dialogIdBase + 20) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                    builder.setCancelable(false);
                    builder.setTitle(downloader.resourceTitle);
                    // onPrepareDialog replaces this message with the 'message' argument whenever
                    // one is passed, for all five download dialogs.
                    builder.setMessage("dummy");
                    builder.setPositiveButton("OK", new StopClickListener(downloader));
                    return builder.create();
                } else if (id == dialogIdBase + 21) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                    builder.setCancelable(false);
                    builder.setTitle(downloader.resourceTitle);
                    builder.setMessage("dummy");
                    builder.setPositiveButton("退出游戏", new ActivityFinishListener(downloader));
                    return builder.create();
                } else if (id == dialogIdBase + 22) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                    builder.setCancelable(false);
                    builder.setTitle(downloader.resourceTitle);
                    builder.setMessage("dummy");
                    builder.setPositiveButton("退出游戏", new FinishClickListener(downloader));
                    return builder.create();
                } else if (id == dialogIdBase + 23) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                    // + 23 is the only one the back key can dismiss, which reaches
                    // CancelDialogListener; its buttons go to ResumeClickListener and
                    // CancelClickListener, and touches outside the dialog do not close it.
                    builder.setCancelable(true);
                    builder.setTitle(downloader.resourceTitle);
                    builder.setMessage("dummy");
                    builder.setPositiveButton("下载开始", new ResumeClickListener(downloader));
                    builder.setNegativeButton("取消", new CancelClickListener(downloader));
                    builder.setOnCancelListener(new CancelDialogListener(downloader));
                    Dialog resumeDialog = builder.create();
                    resumeDialog.setCanceledOnTouchOutside(false);
                    return resumeDialog;
                } else if (id == dialogIdBase + 24) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(downloader.activity);
                    builder.setCancelable(false);
                    builder.setTitle(downloader.resourceTitle);
                    builder.setMessage("dummy");
                    builder.setPositiveButton("退出游戏", new ActivityCloseListener(downloader));
                    return builder.create();
                }

                // Other ids in step 3 get no dialog.
                return null;
            case 4:
                KineticActivityBridge studio = state.host;
                Objects.requireNonNull(studio);
                // Game dialog ids are offset from ClientConfig.dialogIdBase, not from
                // AppUtils.dialogIdBase.
                if (id == ClientConfig.dialogIdBase + 2000) {
                    // The name field is kept on the bridge so onPrepareDialog can write the
                    // 'default_name' argument into this same field each time the dialog is shown.
                    studio.dialogInput = new EditText(studio.activity);
                    NameInputListener onOK = new NameInputListener(studio);
                    AlertDialog.Builder builder = new AlertDialog.Builder(studio.activity);
                    builder.setCancelable(false);
                    builder.setView(studio.dialogInput);
                    builder.setMessage("请输入您的名字。");
                    builder.setPositiveButton("OK", onOK);
                    return builder.create();
                } else if (id == ClientConfig.dialogIdBase + 2001) {
                    // Ids + 2001 and + 2002 require args carrying edit_start_str: a null args or
                    // edit_start_str throws NullPointerException at getString or length().
                    // Example: edit_start_str "abc" appears with characters 0 to 3 selected, so
                    // typing replaces the whole text.
                    String titleStr = args.getString("title_str");
                    String editStartStr = args.getString("edit_start_str");
                    String okButtonStr = args.getString("ok_button_str");
                    String cancelButtonStr = args.getString("cancel_button_str");
                    EditText editBox = new EditText(studio.activity);
                    editBox.setInputType(InputType.TYPE_CLASS_TEXT);
                    editBox.setText(editStartStr);
                    editBox.setSelection(0, editStartStr.length());
                    EditBoxOkListener onOk = new EditBoxOkListener(studio, editBox);
                    // The cancel listener gets the starting text, while the OK listener gets the
                    // box itself.
                    EditBoxCancelListener onCancel = new EditBoxCancelListener(studio, editStartStr);
                    AlertDialog.Builder builder = new AlertDialog.Builder(studio.activity);
                    builder.setCancelable(false);
                    builder.setView(editBox);
                    builder.setTitle(titleStr);
                    builder.setPositiveButton(okButtonStr, onOk);
                    builder.setNegativeButton(cancelButtonStr, onCancel);

                    return builder.create();
                } else if (id == ClientConfig.dialogIdBase + 2002) {
                    String titleStr = args.getString("title_str");
                    String editStartStr = args.getString("edit_start_str");
                    String okButtonStr = args.getString("ok_button_str");
                    String cancelButtonStr = args.getString("cancel_button_str");
                    EditText editBox = new EditText(studio.activity);
                    editBox.setInputType(InputType.TYPE_CLASS_TEXT);
                    editBox.setText(editStartStr);
                    editBox.setSelection(0, editStartStr.length());
                    EditMsgOkListener onOk = new EditMsgOkListener(studio, editBox);
                    EditMsgCancelListener onCancel = new EditMsgCancelListener(studio, editStartStr);
                    AlertDialog.Builder builder = new AlertDialog.Builder(studio.activity);
                    builder.setCancelable(false);
                    builder.setView(editBox);
                    builder.setTitle(titleStr);
                    builder.setPositiveButton(okButtonStr, onOk);
                    builder.setNegativeButton(cancelButtonStr, onCancel);
                    return builder.create();
                } else {
                    // Any other id goes back to AppUtils, this time with the bridge's activity as
                    // context.
                    return AppUtils.createDialog(studio.activity, id, args);
                }
            default:
                // Step 0 and unknown steps build no dialog of their own.
                return null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In step 4, native code handles menu creation and false is returned, so Android shows no
        // options menu; every other step returns true.
        if (state.step == 4) {
            KineticActivityBridge studio = state.host;
            synchronized (studio.lock) {
                try {
                    studio.nativeInterface.JniOnCreateOptionsMenu();
                } catch (Exception e) {
                    studio.showToast(e.toString());
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LaunchController state = this.state;
        Objects.requireNonNull(state);
        // These statics outlive the activity; clearing them keeps the next instance's onResume
        // from reopening the busy progress dialog and its onPause from dismissing a dialog it
        // never showed.
        AppUtils.progressDialog = null;
        AppUtils.busy = false;
        switch (state.step) {
        case 2:
            Objects.requireNonNull(state.market);
            break;
        case 3:
            DownloadController downloader = (DownloadController) state.downloader;
            // The download service is unbound and stopped through the application context only
            // when the controller still has both an activity and a service; service is then nulled
            // so this does not run twice.
            Activity activity = downloader.activity;
            if (activity != null && downloader.service != null) {
                Context appContext = activity.getApplicationContext();
                appContext.unbindService(downloader.serviceConnection);
                appContext.stopService(new Intent(appContext, DownloadService.class));
                downloader.service = null;
            }
            break;
        case 4:
            KineticActivityBridge studio = state.host;
            synchronized (studio.lock) {
                try {
                    // Native teardown, view clearing and overlay removal run together under the
                    // lock; the bridge's references to the root layout, native interface,
                    // settings, activity and context are dropped after it.
                    studio.nativeInterface.JniOnDestroy();
                } catch (Exception e) {
                    studio.showToast("onDestroy: " + e.toString());
                }
                studio.clearViews();
                studio.removeOverlays();
            }
            studio.rootLayout = null;
            studio.nativeInterface = null;
            studio.settings = null;
            studio.activity = null;
            studio.context = null;
            break;
        default:
            break;
        }
        // Billing teardown runs in every step whenever a billing handler is set, but only if
        // BillingManager still has a client.
        if (state.billingHandler != null) {
            BillingCallbackHandler handler = (BillingCallbackHandler) state.billingHandler;
            b.a.a.a.c_2 billingClient = BillingManager.billingClient;
            if (billingClient != null) {
                b.a.a.a.d_2 billing = (b.a.a.a.d_2) billingClient;
                // Each stage checks its own fields for null, so a partly set-up client can still
                // be torn down; any exception is logged with its text, and the finally block sets
                // billing.a to 3 whether or not teardown threw.
                try {
                    billing.d.a();
                    b.a.a.a.t connection = billing.g;
                    if (connection != null) {
                        synchronized (connection.a) {
                            connection.c = null;
                            connection.b_4 = true;
                        }
                    }
                    // Unbinding with g happens only when both g and f are set; nulling g and f
                    // afterwards keeps a repeated teardown from unbinding again.
                    if (billing.g != null && billing.f != null) {
                        b.b.a.a.a.a.a_2.a("BillingClient", "Unbinding from service.");
                        billing.e.unbindService(billing.g);
                        billing.g = null;
                    }
                    billing.f = null;
                    if (billing.r != null) {
                        billing.r.shutdownNow();
                        billing.r = null;
                    }
                } catch (Exception e) {
                    String errorText = String.valueOf(e);
                    b.b.a.a.a.a.a_2.b("BillingClient", new StringBuilder(errorText.length() + 48).append("There was an exception while ending connection: ").append(errorText).toString());
                } finally {
                    billing.a = 3;
                }
                // The static client and setup result are cleared even after a failed teardown,
                // because the catch absorbs the exception.
                BillingManager.billingClient = null;
                BillingManager.setupResult = null;
            }
        }
        // The controller's helper fields are dropped last, after each step's teardown has used
        // them; step keeps its value.
        state.host = null;
        state.rootLayout = null;
        state.activityHelper = null;
        state.market = null;
        state.downloader = null;
        state.billingHandler = null;
        state.savedState = null;
    }

    @Override
    public void onLowMemory() {
        // Native code is told first, then the framework handles low memory.
        if (state.step == 4) {
            KineticActivityBridge studio = state.host;
            synchronized (studio.lock) {
                try {
                    studio.nativeInterface.JniOnLowMemory();
                } catch (Exception e) {
                    studio.showToast(e.toString());
                }
            }
        }
        super.onLowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switch (state.step) {
        case 1:
            Objects.requireNonNull(state.activityHelper);
            break;
        case 4:
            KineticActivityBridge studio = state.host;
            Objects.requireNonNull(studio);
            // In step 4 only an intent carrying a data URI reaches native code, as its string
            // form; a null intent or one without data is ignored.
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    synchronized (studio.lock) {
                        try {
                            studio.nativeInterface.JniOnNewIntentUri(data.toString());
                        } catch (Exception e) {
                            studio.showToast(e.toString());
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LaunchController applet = state;
        Activity activity = applet.activity;
        // A busy progress dialog is dismissed with the same id, AppUtils.dialogIdBase + 3, that
        // onResume shows it with.
        if (AppUtils.progressDialog != null) {
            AppUtils.progressDialog = null;
            activity.dismissDialog(AppUtils.dialogIdBase + 3);
        }

        switch (applet.step) {
        case 1:
            Objects.requireNonNull(applet.activityHelper);
            break;
        case 2:
            Objects.requireNonNull(applet.market);
            break;
        case 3:
            DownloadController downloader = (DownloadController) applet.downloader;
            // The update handler is dropped here; onResume creates a fresh DownloadHandler when
            // the download step resumes.
            downloader.dismissProgress();
            downloader.updateHandler = null;
            break;
        case 4:
            KineticActivityBridge studio = applet.host;
            studio.resumed = false;
            synchronized (studio.lock) {
                try {
                    studio.nativeInterface.JniOnPause();
                } catch (Exception e) {
                    studio.showToast("onPause: " + e.toString());
                }
                // unregisterReceiver needs the battery receiver to be registered when step 4
                // pauses; Android throws IllegalArgumentException otherwise.
                studio.activity.unregisterReceiver(studio.batteryReceiver);
            }

            // After the native pause, a present overlay view is shown and paused, and a present
            // video player is stopped with its views cleared.
            if (studio.overlayView != null) {
                studio.overlayView.setVisibility(View.VISIBLE);
                studio.overlayView.onPause();
            }
            if (studio.playerView != null) {
                studio.movieStarting = false;
                studio.playerView.stopPlayback();
                studio.clearViews();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        LaunchController state = this.state;
        Objects.requireNonNull(state);
        // AppUtils refreshes every dialog first, in every step, before the step-specific updates.
        AppUtils.updateDialog(id, dialog, args);

        switch (state.step) {
        case 1:
            Objects.requireNonNull(state.activityHelper);
            break;
        case 2:
            Objects.requireNonNull(state.market);
            break;
        case 3:
            // Throws NullPointerException if step 3 has no download controller.
            Objects.requireNonNull((DownloadController) state.downloader);
            int dialogIdBase = AppUtils.dialogIdBase;
            String message;
            // The five download dialogs take their text from the 'message' argument; without args
            // or message the previous text stays. Example: showing AppUtils.dialogIdBase + 20 with
            // message "x" makes it read "x", and showing it again without args still reads "x".
            if (id == dialogIdBase + 20) {
                if (args == null) {
                    return;
                } else {
                    message = args.getString("message");
                    if (message == null) {
                        return;
                    }

                    ((AlertDialog) dialog).setMessage(message);
                    return;
                }
            } else if (id == dialogIdBase + 21) {
                if (args == null) {
                    return;
                } else {
                    message = args.getString("message");
                    if (message == null) {
                        return;
                    }

                    ((AlertDialog) dialog).setMessage(message);
                    return;
                }
            } else if (id == dialogIdBase + 22) {
                if (args == null) {
                    return;
                } else {
                    message = args.getString("message");
                    if (message == null) {
                        return;
                    }

                    ((AlertDialog) dialog).setMessage(message);
                    return;
                }
            } else if (id == dialogIdBase + 23) {
                if (args == null) {
                    return;
                } else {
                    message = args.getString("message");
                    if (message == null) {
                        return;
                    }

                    ((AlertDialog) dialog).setMessage(message);
                    return;
                }
            } else if (id == dialogIdBase + 24) {
                if (args == null) {
                    return;
                } else {
                    message = args.getString("message");
                    if (message == null) {
                        return;
                    }

                    ((AlertDialog) dialog).setMessage(message);
                    return;
                }
            } else {
                return;
            }
        case 4:
            KineticActivityBridge studio = state.host;
            Objects.requireNonNull(studio);
            // The name dialog writes 'default_name' into the field made in onCreateDialog and sets
            // that field as the view again; without that argument the field keeps its current
            // text.
            if (id == ClientConfig.dialogIdBase + 2000) {
                if (args != null) {
                    String defaultName = args.getString("default_name");
                    if (defaultName != null) {
                        studio.dialogInput.setText(defaultName);
                        ((AlertDialog) dialog).setView(studio.dialogInput);
                    }
                }
            } else if (id != ClientConfig.dialogIdBase + 2001 && id != ClientConfig.dialogIdBase + 2002) {
                AppUtils.updateDialog(id, dialog, args);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1000 in step 4 is handled. Example: grantResults {PERMISSION_DENIED}
        // or {} calls JniLocationOnFail under the lock, while {PERMISSION_GRANTED} calls no native
        // code here.
        if (state.step == 4) {
            KineticActivityBridge studio = state.host;
            Objects.requireNonNull(studio);
            // an empty result means the request was cancelled and counts as a failure
            if (requestCode == 1000 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                synchronized (studio.lock) {
                    try {
                        studio.nativeInterface.JniLocationOnFail();
                    } catch (Exception e) {
                        studio.showToast(e.toString());
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        LaunchController state = this.state;
        Activity activity = state.activity;
        // A busy flag left by AppUtils reopens the progress dialog with id AppUtils.dialogIdBase +
        // 3, the one onPause dismisses.
        if (AppUtils.busy) {
            Bundle b = new Bundle();
            b.putString("message", "正在取消次次处理…");
            AppUtils.showDialogSafe(activity, AppUtils.dialogIdBase + 3, b);
        }
        // Without an external files directory the activity shows an error confirmation whose
        // FinishListener finishes it, and no step handling runs on this resume, so step 0 is not
        // advanced.
        if (state.activity.getExternalFilesDir(null) == null) {
            AppUtils.showConfirm(state.activity, "错误", "SD カードにアクセスできませんでした。アプリケーションを終了します。", new FinishListener(state));
            return;
        }
        switch (state.step) {
        case 0:
            // Step 0, left by onCreate, is moved on through advanceStep, and this resume does no
            // further step work.
            state.advanceStep();
            return;
        case 1:
            Objects.requireNonNull(state.activityHelper);
            break;
        case 2:
            Objects.requireNonNull(state.market);
            break;
        case 3:
            // The next line replaces the handler that onPause nulled with a new DownloadHandler
            // and schedules its first update with a delay of 0.
            DownloadController downloader = (DownloadController) state.downloader;
            (downloader.updateHandler = downloader.new DownloadHandler()).scheduleUpdate(0L);
            break;
        case 4:
            state.host.onResume();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LaunchController applet = state;
        // Start and stop reach only the step-4 bridge; earlier steps ignore both.
        if (applet.step == 4) {
            applet.host.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LaunchController applet = state;
        if (applet.step == 4) {
            KineticActivityBridge studio = applet.host;
            synchronized (studio.lock) {
                try {
                    studio.nativeInterface.JniOnStop();
                } catch (Exception e) {
                    studio.showToast("onStop: " + e.toString());
                }
            }
        }
    }
}
