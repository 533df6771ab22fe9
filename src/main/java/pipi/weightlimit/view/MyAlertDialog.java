/*
 * Wraps a plain Dialog around an inflated layout with a title, a content frame, two buttons and a
 * divider. builder must run first, because it inflates the layout and creates the dialog that
 * every setter uses. Each button setter sets a click handler that runs the caller's listener and
 * then closes the dialog.
 */
package pipi.weightlimit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import pipi.weightlimit.R;

/**
 * iOS 风格的提示框: 标题、自定义内容 (如滚轮选择器)、底部的取消/确定按钮。
 * 用法: new MyAlertDialog(context).builder().setTitle(..).setView(..).setNegativeButton(..) ... show()。
 * 点任一按钮先执行它的监听, 再关闭对话框。
 */
public class MyAlertDialog {
    private Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private FrameLayout mContent;
    private TextView mNegativeBtn;
    private TextView mPositiveBtn;
    private View mLine;

    public MyAlertDialog(Context context) {
        mContext = context;
    }

    public MyAlertDialog builder() {
        // Inflated without a parent, so its size comes from the layout params passed to
        // setContentView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_my_alert_dialog, null);
        mTitle = view.findViewById(R.id.my_alert_dialog_title);
        mContent = view.findViewById(R.id.my_alert_dialog_content);
        mNegativeBtn = view.findViewById(R.id.my_alert_dialog_negative);
        mPositiveBtn = view.findViewById(R.id.my_alert_dialog_positive);
        mLine = view.findViewById(R.id.my_alert_dialog_line);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 宽度为屏幕的 85%
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
        // Example: a screen 1080 px wide gives a dialog 918 px wide; the height wraps the content.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background leaves only the layout's own background visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // Any earlier content view is removed, so a second setView call replaces the content
        // rather than adding to it.
        mContent.removeAllViews();
        mContent.addView(view);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setText(text);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissing after the listener lets the listener still read the content views; a
                // null listener only closes the dialog.
                mDialog.dismiss();
            }
        });
        // Checked again after each button setter, so the divider shows once both buttons are
        // visible, whichever is set first.
        updateLine();
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setText(text);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });
        updateLine();
        return this;
    }

    /**
     * 两个按钮都在时中间才有分隔线
     */
    private void updateLine() {
        boolean both = mNegativeBtn.getVisibility() == View.VISIBLE && mPositiveBtn.getVisibility() == View.VISIBLE;
        mLine.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    public void show() {
        // builder must have run before this, or mDialog is null here.
        mDialog.show();
    }
}
