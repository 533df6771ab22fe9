// Stand-in for the zhangphil iOS-dialog library (not served by any registry): a title, a message and two buttons
// shown as an android.app.AlertDialog; a tapped button calls its listener with the button view and closes the dialog.
package zhangphil.iosdialog.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {
    private Context mContext;
    private android.app.AlertDialog.Builder mBuilder;

    public AlertDialog(Context context) {
        this.mContext = context;
    }

    public AlertDialog builderSystemAlert() {
        mBuilder = new android.app.AlertDialog.Builder(mContext);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mBuilder.setMessage(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        mBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
            }
        });
        return this;
    }

    public void show() {
        mBuilder.show();
    }
}
