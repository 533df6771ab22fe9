/*
 * Shows the about screen. It sets the shared title bar text, wires the title bar's back button to
 * close the screen, and shows the app version prefixed with V.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.utils.PiPiDeviceInfo;

/**
 * 关于我们: 应用图标、名称和版本号
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView title = findViewById(R.id.home_title_text);
        title.setText("关于我们");
        ImageView backBtn = findViewById(R.id.home_title_back);
        backBtn.setOnClickListener(this);

        TextView version = findViewById(R.id.activity_about_us_version);
        // If getAppVersion returns 2.1, the label reads V2.1.
        version.setText("V" + PiPiDeviceInfo.getAppVersion());
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is registered with this listener, and it finishes the
        // activity.
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }
}
