/*
 * A confirm-style alert dialog: callers chain the setters to store the texts and click listeners,
 * then call show(), which opens the dialog only while the owning Activity is not finishing.
 * showDialog() swaps in a custom layout and copies the stored values onto its views, so setters
 * called after showing take effect only on the next show.
 */
package pipi.weightlimit.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pipi.weightlimit.R;

public class MessageDialog extends AlertDialog {
    private String message;
    private String messageTitle;
    private String cancelMessage;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;
    /**
     * Kept only so show() can cast it to Activity and check isFinishing().
     */
    private Context context;

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MessageDialog setPositiveClickListener(View.OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public MessageDialog setNegativeClickListener(View.OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
        return this;
    }

    public MessageDialog setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
        return this;
    }

    /**
     * The custom layout is set only after super.show(), and every view lookup below depends on
     * that setContentView call.
     */
    public void showDialog() {
        super.show();
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.setContentView(R.layout.message_dialog_layout);
        TextView confirm_dialog_text = (TextView) window.findViewById(R.id.confirm_dialog_text);
        confirm_dialog_text.setText(message);
        TextView dialog_title_text = (TextView) window.findViewById(R.id.dialog_title_text);
        // The title view first gets the cancel message; a non-null messageTitle then overwrites it
        // and makes the view visible.
        dialog_title_text.setText(cancelMessage);
        Button dialog_confirm_btn = (Button) window.findViewById(R.id.dialog_confirm_btn);
        Button dialog_cancel_btn = (Button) window.findViewById(R.id.dialog_cancel_btn);
        if (messageTitle != null) {
            dialog_title_text.setVisibility(View.VISIBLE);
            dialog_title_text.setText(messageTitle);
        }
        // With no positive listener, the confirm button just dismisses. The default is stored in
        // the field, so later shows reuse it.
        if (positiveClickListener == null) {
            positiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog.this.dismiss();
                }
            };
        }

        dialog_confirm_btn.setOnClickListener(positiveClickListener);
        // The cancel button is made visible only when a negative listener was supplied; otherwise
        // it keeps the layout's visibility.
        if (negativeClickListener != null) {
            dialog_cancel_btn.setVisibility(View.VISIBLE);
            dialog_cancel_btn.setOnClickListener(negativeClickListener);
        }
    }

    @Override
    public void show() {

        if (!((Activity) context).isFinishing()) {
            showDialog();
        }
    }
}
