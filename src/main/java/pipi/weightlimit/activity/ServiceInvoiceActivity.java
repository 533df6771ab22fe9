/*
 * Shows a screen for requesting a service invoice, with a title bar, a text field and a submit
 * area inflated from its layout. Only the back button gets a click listener, and clicking it
 * finishes the activity.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;

public class ServiceInvoiceActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackBtn,mRightBtn;
    private TextView mTitle;

    private EditText mEdit;
    private View mSubmitLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_invoice);
        init();
    }

    /**
     * Looks up each view by ID, so it must run after setContentView in onCreate; the title text is
     * set here in code, not in the layout.
     */
    private void init() {

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText("申请服务发票");

        mEdit = (EditText)findViewById(R.id.activity_service_invoice_edit);


        mSubmitLayout = findViewById(R.id.activity_service_invoice_submit_layout);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's ID; no other view in this screen registers this
        // listener.
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
        }
    }
}
