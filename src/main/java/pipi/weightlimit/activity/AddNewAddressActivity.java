/*
 * Screen for entering a new delivery address, with fields for name, phone, address and number, a
 * checkbox, and an area row. Tapping the area row opens a dialog with three linked wheels for
 * province, city and district, fed from the PiPiAddressDataManager singleton's arrays. Each wheel
 * change refreshes the wheels below it and rewrites mStr, the " | "-joined text of the three
 * current choices. The dialog's save button shows mStr as a toast. The save row calls
 * requestAddAddress on the PiPiAddressManager singleton.
 */
package pipi.weightlimit.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.CityEntity;
import pipi.weightlimit.model.data.PiPiAddress;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiAddressDataManager;
import pipi.weightlimit.model.managers.PiPiAddressManager;
import pipi.weightlimit.view.MyAlertDialog;
import pipi.weightlimit.wheelview.cityview.AbstractWheelTextAdapter;
import pipi.weightlimit.wheelview.cityview.ArrayWheelAdapter;
import pipi.weightlimit.wheelview.cityview.OnWheelChangedListener;
import pipi.weightlimit.wheelview.cityview.WheelView;

/**
 * 新增收货信息界面
 */
public class AddNewAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mBackBtn;
    private View mSave;
    private EditText mNameEdit;
    private EditText mPhoneEdit;
    private EditText mAddressEdit;
    private EditText mNumberEdit;
    private TextView mArea;
    private CheckBox mCheckBox;

    //省市数据
    private List<CityEntity> mProvineList = new ArrayList<>();
    private List<CityEntity> mCityList = new ArrayList<>();
    private List<CityEntity> mAreaList = new ArrayList<>();
    /**
     * Text of the current province, city and district choice. Every wheel listener in
     * createAreaView rewrites it, and the dialog's save button reads it. It is null until one of
     * those listeners has run.
     */
    private String mStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById call in init looks in
        // this inflated layout.
        setContentView(R.layout.activity_add_new_address);
        init();
    }

    /**
     * 初始化
     */
    private void init(){

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        // The back arrow in the title bar is made visible and routed to onClick, which finishes
        // the screen.
        mBackBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mBackBtn.setOnClickListener(this);
        mTitle.setText("新增收货信息");

        mNameEdit = (EditText)findViewById(R.id.activity_add_new_address_name_edit);
        mPhoneEdit = (EditText)findViewById(R.id.activity_add_new_address_phone_edit);
        mAddressEdit = (EditText)findViewById(R.id.activity_add_new_address_address_edit);
        mNumberEdit = (EditText)findViewById(R.id.activity_add_new_address_number_edit);
        mCheckBox = (CheckBox)findViewById(R.id.activity_add_new_address_checkbox);
        mSave = (View)findViewById(R.id.activity_add_new_address_save_layout);
        mSave.setOnClickListener(this);
        mArea = (TextView)findViewById(R.id.activity_add_new_address_area);
        mArea.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in init send clicks here, so the cases are told apart by
        // view id.
        switch (view.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_add_new_address_save_layout:

                PiPiAddressManager manager = PiPiAddressManager.getInstance();

                manager.requestAddAddress(null, new PiPiAddressManager.PiPiAddAddressCallback() {
                    @Override
                    public void callback(PiPiHttpTask ppTask, PiPiAddress address, PiPiResult result) {

                    }
                });

                break;
            case R.id.activity_add_new_address_area:

                showAreaDialog();

                break;
            default:
                break;
        }
    }

    /**
     * 显示地址选择框
     */
    private void showAreaDialog(){
        // The wheel view is built first so it can be handed to setView when the dialog is built.
        View view = createAreaView();
        MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("请选择地区").setView(view).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mStr holds whatever the last wheel listener wrote, so the toast shows the
                // selection as of the most recent wheel change.
                Toast.makeText(getApplicationContext(),mStr,Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * 创建地址选择View
     * @return
     */
    private View createAreaView(){
        // No parent is given because the view is placed into the dialog by setView rather than
        // into this activity's layout.
        View view = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout,null);
        WheelView country = (WheelView)view.findViewById(R.id.wheelcity_country);
        country.setVisibleItems(3);
        CountryAdapter adapter = new CountryAdapter(this);
        adapter.setTextSize(15);
        country.setViewAdapter(adapter);
        // Both arrays are indexed by province first: cities[p][c] and ccities[p][c][d]. Their
        // first index must follow the same order as getProvince(), which CountryAdapter displays.
        final CityEntity[][] cities = PiPiAddressDataManager.getInstance().getCities();
        final CityEntity[][][] ccities = PiPiAddressDataManager.getInstance().getArea();
        final WheelView city = (WheelView)view.findViewById(R.id.wheelcity_city);
        city.setVisibleItems(0);
        final WheelView ccity = (WheelView)view.findViewById(R.id.wheelcity_ccity);
        ccity.setVisibleItems(0);
        // A province change first swaps the city wheel to that province's list and resets it to
        // item 0. Only then is mStr built, so the city index refers to the new list.
        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities(city, cities,newValue);
                // Example with province 2, city 0 and district 0: the result is getProvince()[2] +
                // " | " + cities[2][0] + " | " + ccities[2][0][0]. Each CityEntity becomes text
                // through string concatenation.
                mStr =  PiPiAddressDataManager.getInstance().getProvince()[country.getCurrentItem()]
                        + " | " + cities[country.getCurrentItem()][city.getCurrentItem()]
                        + " | " + ccities[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];


            }
        });
        // A city change reloads the district wheel from ccities[current province][new city] before
        // mStr is rebuilt.
        city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                System.out.println("AddNewAddressActivity---------2222222222222");
                updatecCities(ccity, ccities,country.getCurrentItem(),newValue);
                mStr = PiPiAddressDataManager.getInstance().getProvince()[country.getCurrentItem()]
                        + " | " + cities[country.getCurrentItem()][city.getCurrentItem()]
                        + " | " + ccities[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
            }
        });
        // A district change alters no other wheel, so it only recomputes mStr.
        ccity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                System.out.println("AddNewAddressActivity---------3333333333333");
                mStr = PiPiAddressDataManager.getInstance().getProvince()[country.getCurrentItem()]
                        + " | " + cities[country.getCurrentItem()][city.getCurrentItem()]
                        + " | " + ccities[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];

            }
        });
        // Index 2 is selected on each wheel after all listeners are attached. Any change
        // notification these calls send therefore reaches the listeners above.
        country.setCurrentItem(2);
        city.setCurrentItem(2);
        ccity.setCurrentItem(2);
        return view;
    }

    /**
     * 更新第二个下拉列表数据
     * @param city
     * @param cities
     * @param index
     */
    private void updateCities(WheelView city, CityEntity[][] cities, int index){
        // The adapter is replaced with the list for province index, and the wheel is reset to 0.
        // This keeps an index from a longer previous list from pointing past the end of the new
        // one.
        final ArrayWheelAdapter<CityEntity> adapter = new ArrayWheelAdapter<CityEntity>(this,cities[index]);
        adapter.setTextSize(15);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    /**
     * 更新第三个下拉列表数据
     * @param city
     * @param ccities
     * @param index
     * @param index2
     */
    private void updatecCities(WheelView city, CityEntity[][][] ccities, int index, int index2){
        System.out.println("AddNewAddressActivity index = " + index + "   ----- index2 = " + index2);
        // The district list is picked by province index and city index2. The wheel then goes back
        // to its first entry for the same reason as in updateCities.
        final ArrayWheelAdapter<CityEntity> adapter = new ArrayWheelAdapter<CityEntity>(this,ccities[index][index2]);
        adapter.setTextSize(15);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    /**
     * 适配器
     */
    private class CountryAdapter extends AbstractWheelTextAdapter{

        /**
         * The province array is read once, when the adapter is built. getItemsCount and
         * getItemText both read from it, so the wheel shows exactly this array in this order.
         */
        private CityEntity[] countries = PiPiAddressDataManager.getInstance().getProvince();

        protected CountryAdapter(Context context) {
            // The row layout is given here and its label view id is set on the next line.
            // getItemText then supplies the text placed in that label.
            super(context, R.layout.wheelcity_country_layout, 0);
            setItemTextResource(R.id.wheelcity_country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Each row shows the region name of the province at that index.
            return countries[index].getREGION_NAME();
        }
    }

}
