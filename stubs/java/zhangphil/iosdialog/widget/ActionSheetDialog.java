// Stand-in for the zhangphil iOS-dialog library (not served by any registry): an action sheet shown as an
// android.app.AlertDialog list; a tapped item tells its listener its 1-based position.
package zhangphil.iosdialog.widget;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    private Context mContext;
    private android.app.AlertDialog.Builder mBuilder;
    private boolean mCanceledOnTouchOutside;
    private List<String> mItemNames = new ArrayList<String>();
    private List<OnSheetItemClickListener> mItemListeners = new ArrayList<OnSheetItemClickListener>();

    public ActionSheetDialog(Context context) {
        this.mContext = context;
    }

    public ActionSheetDialog builder() {
        mBuilder = new android.app.AlertDialog.Builder(mContext);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    /** The colour is not used: the list shows every item in the dialog's own colour. */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        mItemNames.add(strItem);
        mItemListeners.add(listener);
        return this;
    }

    public void show() {
        mBuilder.setItems(mItemNames.toArray(new String[mItemNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mItemListeners.get(which).onClick(which + 1);
            }
        });
        android.app.AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialog.show();
    }

    public enum SheetItemColor {
        Blue
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
