/*
 * Shows one notice dialog in three variants that differ only in the positive button's action: just
 * dismissing, calling ActivityNavigator with an empty target, or opening a web address through
 * LinkOpener. Each call builds and shows a new dialog on the given activity.
 */
package app.notice;

import android.app.Activity;
import android.app.AlertDialog;

public class DisclaimerDialogs {

    // 最基础：只提示
    public static void showNotice(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("【本游戏由「示例社团」进行移植、汉化以及破解】");
        builder.setMessage("●禁止擅自二次破解、修改、封包与倒卖此资源等违法行为\n○下载后请于24小时内删除，造成一切问题后果自负，staff全员均不承担任何责任\n★移植：张三，李四\n☆汉化：张三\n♥程序：李四，张三\n◆感谢：王五\n◇以及：示例翻译小队\n▼点击（过去玩玩）来到移植者的Galgame站玩一玩吧\n▽有问题可以到此QQ群进行反馈：123456789");
        // A null listener means the tap only closes the dialog.
        builder.setPositiveButton("过去玩玩", null);
        // The comparison yields true, so back or outside taps also dismiss the dialog without
        // running any button action.
        builder.setCancelable("true".equals("true"));
        builder.show();
    }

    // 进阶：提示，确认后交给 ActivityNavigator 处理
    public static void showNoticeThenRun(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("【本游戏由「示例社团」进行移植、汉化以及破解】");
        builder.setMessage("●禁止擅自二次破解、修改、封包与倒卖此资源等违法行为\n○下载后请于24小时内删除，造成一切问题后果自负，staff全员均不承担任何责任\n★移植：张三，李四\n☆汉化：张三\n♥程序：李四，张三\n◆感谢：王五\n◇以及：示例翻译小队\n▼点击（过去玩玩）来到移植者的Galgame站玩一玩吧\n▽有问题可以到此QQ群进行反馈：123456789");
        builder.setPositiveButton("过去玩玩", (dialog, which) -> {
            // Runs only after the positive tap, and the empty string is passed to the navigator as
            // it is.
            ActivityNavigator.open(activity, "");
        });
        builder.setCancelable("true".equals("true"));
        builder.show();
    }

    // 进阶：提示后打开网页
    public static void showNoticeWithSiteLink(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("【本游戏由「示例社团」进行移植、汉化以及破解】");
        builder.setMessage("●禁止擅自二次破解、修改、封包与倒卖此资源等违法行为\n○下载后请于24小时内删除，造成一切问题后果自负，staff全员均不承担任何责任\n★移植：张三，李四\n☆汉化：张三\n♥程序：李四，张三\n◆感谢：王五\n◇以及：示例翻译小队\n▼点击（过去玩玩）来到移植者的Galgame站玩一玩吧\n▽有问题可以到此QQ群进行反馈：123456789");
        builder.setPositiveButton("过去玩玩", (dialog, which) -> {
            // The link opens only on the positive tap, so cancelling the dialog skips it.
            LinkOpener.open(activity, "https://www.summerpockets.com/");
        });
        builder.setCancelable("true".equals("true"));
        builder.show();
    }
}
