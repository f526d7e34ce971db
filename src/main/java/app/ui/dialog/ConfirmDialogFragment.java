/*
 * Shows a non-cancelable alert dialog built from arguments set by the two factory methods. Its
 * buttons report to whatever ConfirmCallback is stored in AppUtils.pendingCallback when clicked.
 * The arguments Bundle carries the title, message and button labels, and onCreateDialog reads them
 * back by the same keys, so they survive the fragment being recreated.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends DialogFragment {
  /**
   * With no "negative_text" key, the dialog shows only the positive button.
   */
  public static ConfirmDialogFragment newInstance(
          String title, String message, String positiveButtonText) {
    final Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putString("positive_text", positiveButtonText);

    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public static ConfirmDialogFragment newInstanceWithNegative(
          String title, String message, String positiveButtonText, String negativeButtonText) {
    final Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putString("positive_text", positiveButtonText);
    args.putString("negative_text", negativeButtonText);

    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = null, message = null, positiveButton = null, negativeButton = null;

    // With no arguments, all four values stay null, which gives an untitled dialog with just an
    // "OK" button.
    Bundle args = getArguments();
    if (args != null) {
      title = args.getString("title");
      message = args.getString("message");
      positiveButton = args.getString("positive_text");
      negativeButton = args.getString("negative_text");
    }

    if (positiveButton == null) {
      positiveButton = "OK";
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(false);

    if (title != null) {
      builder.setTitle(title);
    }
    if (message != null) {
      builder.setMessage(message);
    }

    builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The callback is read at click time, not at creation, so a null pendingCallback just
        // closes the dialog without notifying anyone.
        ConfirmCallback pendingCallback = AppUtils.pendingCallback;
        if (pendingCallback != null) {
          pendingCallback.onPositive();
        }
        dialog.cancel();
      }
    });

    // The negative button exists only when a label was supplied, as newInstanceWithNegative does.
    if (negativeButton != null) {
      builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ConfirmCallback pendingCallback = AppUtils.pendingCallback;
          if (pendingCallback != null) {
            pendingCallback.onNegative();
          }
          dialog.cancel();
        }
      });
    }

    Dialog alertDialog = builder.create();

    // The fragment applies its own cancelable flag to the Dialog it shows, so it is cleared on the
    // fragment too. Outside touches are also blocked, so only a button closes the dialog.
    setCancelable(false);
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);

    return alertDialog;
  }

  /**
   * Receives this fragment's button presses through AppUtils.pendingCallback.
   */
  public interface ConfirmCallback {
    void onPositive();

    void onNegative();
  }
}
