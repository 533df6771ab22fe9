/*
 * Main tabbed screen. A user who isn't logged in is sent to the login screen and this screen
 * closes. Otherwise it keeps four tab fragments, reuses any that the fragment manager restored
 * under the tags tab0 to tab3, and switches between them by hiding and showing. Tab buttons and
 * the go_market broadcast both go through showFragment, which also marks the selected tab button.
 */
package pipi.weightlimit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.fragment.HomeFragment;
import pipi.weightlimit.fragment.MallFragment;
import pipi.weightlimit.fragment.Minefragment;
import pipi.weightlimit.fragment.PiPiCircleFragment;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;

/**
 * 主界面: 首页、商城、PiPi圈(会话)、我的 四个页面; 未登录时转到登录界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static boolean isRegister = false;

    private static final int[] TAB_IDS = {R.id.activity_main_tab_home, R.id.activity_main_tab_mall,
            R.id.activity_main_tab_circle, R.id.activity_main_tab_mine};

    /**
     * Indexed like TAB_IDS. It is null only when onCreate returned early for the login redirect.
     */
    private Fragment[] mFragments;

    private BroadcastReceiver mMarketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Index 1 is the mall tab in both arrays.
            showFragment(1);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PiPiCurrentUserManager.getInstance().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        mFragments = new Fragment[]{new HomeFragment(), new MallFragment(), new PiPiCircleFragment(), new Minefragment()};
        for (int i = 0; i < mFragments.length; i++) {
            // After recreation the manager already holds the added fragments, and taking them by
            // tag avoids adding a second copy of each.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                mFragments[i] = restored;
            }
        }
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        registerReceiver(mMarketReceiver, new IntentFilter("go_market"));
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showFragment(i);
            }
        }
    }

    /**
     * Shows the fragment at index, adding it under tag "tab" plus index the first time. It hides
     * every other added fragment and sets each tab button's selected state. For index 2, only the
     * circle fragment is visible and only its button is selected.
     */
    public void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                if (mFragments[i].isAdded()) {
                    transaction.show(mFragments[i]);
                } else {
                    transaction.add(R.id.activity_main_content, mFragments[i], "tab" + i);
                }
            } else if (mFragments[i].isAdded()) {
                transaction.hide(mFragments[i]);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // Allows committing after state has been saved, for example when the broadcast arrives
        // then, at the cost of losing this change if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered only when onCreate got past the login check, which is also
        // when mFragments is set.
        if (mFragments != null) {
            unregisterReceiver(mMarketReceiver);
        }
        super.onDestroy();
    }
}
