/*
 * A small menu screen with a fixed title bar; only the back arrow and the address row react to
 * taps. Back closes the screen, and the address row opens ReceivingInformationActivity.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;

public class CommonInformationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private View mAddressLayout;
    private View mInfoLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_information);
        init();
    }
    private void init(){
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("常用信息");
        mAddressLayout = findViewById(R.id.activity_common_information_address);
        mBackBtn.setOnClickListener(this);
        // Only these two views get the listener, so onClick handles just their two ids and ignores
        // any other.
        mAddressLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_common_information_address:
                // Opened with a plain intent and no extras, and not for a result, so nothing comes
                // back to this screen.
                Intent intent = new Intent(this, ReceivingInformationActivity.class);
                startActivity(intent);
                break;
        }
    }
}
