/*
 * Collects the second registration step's fields (nickname, email, city, school and living
 * status), writes them into the shared User and opens RegisterStep3Activity. On creation it starts
 * an AMap location request, and the first non-empty city it reports fills the city field. The
 * request ends after five seconds, when a city arrives, or when the activity stops. The city can
 * also be set from CitySelectorActivity through onActivityResult. The living status comes from an
 * action sheet whose callback sets both the visible label and the code saved on the user.
 */
package pipi.weightlimit.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.InputCheckUtil;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener, AMapLocationListener, ActionSheetDialog.OnSheetItemClickListener {

    /**
     * Holds this activity so it can be passed both as the Context and as the AMap listener.
     */
    private RegisterStep2Activity mContext;
    private ImageView back_btn;
    private TextView next_register_btn;
    private View location_layout;
    private EditText nickname,email,school;
    private TextView city;
    private RelativeLayout live_status;
    private TextView lifeStatus;
    /**
     * Code "0", "1" or "2" set by onClick(int); it stays null until an action sheet item is
     * chosen.
     */
    private String life_status_value;
    /**
     * Request code that onActivityResult checks to recognise the city picker's reply.
     */
    private final int REQUEST_CEDE_CITY_SELECT = 2;
    /**
     * Non-null only while a location request is active; stopLocation sets it back to null.
     */
    private LocationManagerProxy mLocationManagerProxy;
    private AMapLocation aMapLocation;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2);
        initView();
        setListener();
    }

    private void initView() {
        mContext = this;
        handler = new Handler();
        back_btn = (ImageView) findViewById(R.id.back_btn);
        next_register_btn = (TextView) findViewById(R.id.next_register_btn);
        location_layout = findViewById(R.id.location_layout);
        nickname = (EditText) findViewById(R.id.weixin_name);
        email = (EditText) findViewById(R.id.email);
        city = (TextView) findViewById(R.id.city);
        school = (EditText) findViewById(R.id.school);
        lifeStatus = (TextView) findViewById(R.id.lifeStatus);
        live_status = (RelativeLayout) findViewById(R.id.live_status);
        // Runs last because startLocation posts its timeout to handler and its callback writes to
        // city, so both must already be assigned.
        startLocation();
    }

    private void setListener() {
        back_btn.setOnClickListener(this);
        next_register_btn.setOnClickListener(this);
        location_layout.setOnClickListener(this);
        live_status.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        User user = User.getUser();
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.next_register_btn:
                // The checks short-circuit, so once one returns false the later ones are skipped
                // and nothing is saved. The status check reads the visible label, while the value
                // stored is life_status_value.
                if (InputCheckUtil.checkNickname(this,nickname.getText().toString()) &&
                        InputCheckUtil.checkEmail(this,email.getText().toString()) &&
                        InputCheckUtil.checkCity(this,city.getText().toString()) &&
                        InputCheckUtil.checkSchool(this,school.getText().toString())&&
                        InputCheckUtil.checkLifeStatus(this,lifeStatus.getText().toString())) {
                    user.setNickname(nickname.getText().toString());
                    user.setEmail(email.getText().toString());
                    user.setCity(city.getText().toString());
                    user.setSchool(school.getText().toString());
                    user.setLifeStatus(life_status_value);
                    // Stores the object back so the next step sees these fields through
                    // User.getUser.
                    User.setUser(user);
                    intent.setClass(mContext, RegisterStep3Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.location_layout:
                intent.setClass(mContext, CitySelectorActivity.class);
                // The picked city is applied in onActivityResult under this request code.
                startActivityForResult(intent, REQUEST_CEDE_CITY_SELECT);
                break;
            case R.id.live_status:
                // Every item uses this activity as its listener, so the choice arrives in
                // onClick(int).
                new ActionSheetDialog(mContext)
                        .builder()
                        .setTitle(getResources().getString(R.string.live_status))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(getResources().getString(R.string.live_status_0), ActionSheetDialog.SheetItemColor.Blue,
                                this)
                        .addSheetItem(getResources().getString(R.string.live_status_1), ActionSheetDialog.SheetItemColor.Blue,
                                this)
                        .addSheetItem(getResources().getString(R.string.live_status_2), ActionSheetDialog.SheetItemColor.Blue,
                                this)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the city text unchanged, including any
        // located city.
        if (requestCode == REQUEST_CEDE_CITY_SELECT && resultCode == Activity.RESULT_OK) {
            city.setText(data.getStringExtra("city"));
        }
    }


    /**
     * 开始定位
     */
    private void startLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
        // Requests "lbs" updates every 5000 ms with a minimum-distance argument of 15, delivered
        // to onLocationChanged(AMapLocation).
        mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 15, mContext);

        // 定位最多持续5秒
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLocation();
            }
        }, 5 * 1000);
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Because of this guard, calling stopLocation several times (city found, timeout, onStop)
        // is harmless.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mContext);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        // A null or empty city is ignored and updates continue until the timeout. The first usable
        // city overwrites the field and ends the request.
        if ((aMapLocation != null) && (aMapLocation.getCity() != null) && !"".equals(aMapLocation.getCity())) {
            city.setText(aMapLocation.getCity());
            stopLocation();
        }
    }

    /**
     * Only the AMapLocation callback does any work; the standard listener callbacks here are
     * empty.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onStop() {
        // Ends location whenever the activity stops, including when step 3 or the city picker
        // opens. Location is not restarted on return, because startLocation is called only from
        // initView.
        stopLocation();
        super.onStop();
    }

    @Override
    public void onClick(int which) {
        // Treats which as the 1-based position in the order the items were added: 1 gives
        // live_status_0 and code "0", 2 gives "1", 3 gives "2". Any other value leaves the label
        // and code as they were.
        switch (which){
            case 1:
                lifeStatus.setText(getResources().getString(R.string.live_status_0));
                life_status_value = "0";
                break;
            case 2:
                lifeStatus.setText(getResources().getString(R.string.live_status_1));
                life_status_value = "1";
                break;
            case 3:
                lifeStatus.setText(getResources().getString(R.string.live_status_2));
                life_status_value = "2";
                break;
        }
    }
}
