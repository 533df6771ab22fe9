/*
 * Progress dialog with a fixed loading message that stays open when the user touches outside it.
 */
package pipi.weightlimit.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class PiPiLoadingDialog extends ProgressDialog {

    public PiPiLoadingDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCanceledOnTouchOutside(false);
    }
}
