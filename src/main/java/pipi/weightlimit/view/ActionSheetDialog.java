/*
 * Collects a title, cancel flags and labelled items with listeners, then builds a standard
 * AlertDialog list with a cancel button when show is called. Items and listeners are kept in two
 * parallel lists at the same index, so each item keeps its own listener.
 */
package pipi.weightlimit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 底部选项菜单
 */
public class ActionSheetDialog {

    private final Context mContext;
    private final ArrayList<String> mItems = new ArrayList<String>();
    private final ArrayList<OnSheetItemClickListener> mListeners = new ArrayList<OnSheetItemClickListener>();
    private String mTitle;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    /**
     * Returns the same instance, so calls can chain as new ActionSheetDialog(context).builder().
     */
    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    /**
     * Items appear in the order they were added; a null listener is allowed, and that item then
     * only closes the dialog.
     */
    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        mItems.add(name);
        mListeners.add(listener);
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setCancelable(mCancelable)
                .setItems(mItems.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListeners.get(which) != null) {
                            // Listeners get a 1-based position: the first item added reports 1,
                            // not 0.
                            mListeners.get(which).onClick(which + 1);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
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
