/*
 * Renders the logged-in user's profile screen and sends taps on its entries to the related
 * activities. onCreateView inflates the layout, and onActivityCreated then calls init. init binds
 * the views and click handlers, draws the locally held user with initUserInfo, and starts
 * requestUserData, whose download replaces the user in PiPiCurrentUserManager and draws it again.
 * That manager's user is the shared state: initUserInfo reads it on every onResume, when the
 * profile editor returns and after the download, so each redraw resets everything it shows.
 * onActivityResult also handles the orders screen, which switches MainActivity's fragment, and the
 * signature editor, which updates the signature text in place.
 */
package pipi.weightlimit.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.EditAutographActivity;
import pipi.weightlimit.activity.MainActivity;
import pipi.weightlimit.activity.MyAptitudeActivity;
import pipi.weightlimit.activity.MyOrdersActivity;
import pipi.weightlimit.activity.MyPiPiJourneyActivity;
import pipi.weightlimit.activity.SettingActivity;
import pipi.weightlimit.activity.UpdateUserInfoActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.Displayer;
import pipi.weightlimit.utils.ImageUtils;

public class Minefragment extends Fragment implements View.OnClickListener {

	/**
	 * These are request and result codes used in pairs: onActivityResult reacts to the orders
	 * screen only when both REQUEST_CODE_ORDER and RESULT_CODE_ORDER match, and the same holds for
	 * the SIGN pair.
	 */
	private static final int REQUEST_CODE_ORDER = 1;
	public static final int RESULT_CODE_ORDER   = 2;
	public static final int REQUEST_CODE_SIGN   = 3;
	public static final int RESULT_CODE_SIGN    = 4;
	/**
	 * This request code is for the profile editor. Its return triggers a redraw whatever result
	 * code comes back.
	 */
	private static final int REQUEST_CODE       = 6;
	private View mRootView;
	private View mOrders;
	private ImageView mHeadImg;
	private View      mTopLayout;
	private View      mOrdersLayout;
	private TextView  mAutograph;
	/**
	 * These are the avatar loading options. init builds them before its first initUserInfo call,
	 * which passes them to the image loader.
	 */
	private DisplayImageOptions mOptions;

	private TextView         mTitleText;
	private ImageView        mTitleImg;
	private View             mSignLayout;
	private LinearLayout     mStartContainer;
	/**
	 * Holds the signature last drawn by initUserInfo, with null or empty turned into "". It is
	 * handed to the signature editor as the "sign" extra.
	 */
	private String           mAutographContent;
	private TextView         mName;
	private TextView         mInfo;
	private TextView         mSign;
	private TextView         mStarText;
	private View             mToCoach;
	private View             mAptitude;
	private View             mPiPiJourney;
	private View             mCurrency;
	private View             mService;
	private TextView         mInfluenceCount;
	private TextView         mBalance;
	private TextView         mMoney;

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {

		// The default head image covers loading, an empty URI and a failed load. Memory and disk
		// caching avoid refetching the avatar on each redraw, and RGB_565 stores two bytes per
		// pixel.
		mOptions = new DisplayImageOptions.Builder().showStubImage(
				R.mipmap.icon_default_head_bg)          //设置图片下载期间显示的图片
		                                                .showImageForEmptyUri(
				                                                R.mipmap.icon_default_head_bg)  //设置图片Uri为空或是错误的时候显示的图片
		                                                .showImageOnFail(
				                                                R.mipmap.icon_default_head_bg)    //设置图片加载/解码过程中错误时候显示的图片
		                                                .cacheInMemory(true)
		                                                .cacheOnDisc(true)
		                                                .bitmapConfig(Bitmap.Config.RGB_565)
		                                                .displayer(new Displayer(0))
		                                                .build();

		mTitleText = (TextView) mRootView.findViewById(R.id.home_title_text);
		mTitleImg = (ImageView) mRootView.findViewById(R.id.home_title_img);

		mTitleText.setText("个人中心");
		mTitleImg.setVisibility(View.VISIBLE);
		// The title image serves as the settings button handled in onClick.
		mTitleImg.setBackgroundResource(R.mipmap.icon_setting);

		mAutograph = (TextView) mRootView.findViewById(R.id.fragment_mine_autograph);
		mOrders = mRootView.findViewById(R.id.fragment_mine_orders_layout);
		mTopLayout = mRootView.findViewById(R.id.fragment_mine_top_layout);
		mHeadImg = (ImageView) mRootView.findViewById(R.id.fragment_mine_head);

		mName = (TextView) mRootView.findViewById(R.id.fragment_mine_name);
		mInfo = (TextView) mRootView.findViewById(R.id.fragment_mine_info);
		mSign = (TextView) mRootView.findViewById(R.id.fragment_mine_autograph);
		mStarText = (TextView) mRootView.findViewById(R.id.fragment_mine_star_text);
		mStartContainer = (LinearLayout) mRootView.findViewById(R.id.fragment_mine_star);
		mPiPiJourney = mRootView.findViewById(R.id.frgamnt_mine_pipi_journey_layout);
		mOrders = mRootView.findViewById(R.id.fragment_mine_orders_layout);
		mToCoach = mRootView.findViewById(R.id.fragment_mine_to_coach_layout);
		mAptitude = mRootView.findViewById(R.id.frgamnt_mine_aptitude_layout);
		mInfluenceCount = (TextView) mRootView.findViewById(R.id.frgamnt_mine_my_influence_text);

		mSignLayout = mRootView.findViewById(R.id.fragment_mine_sign_layout);

		// All six clickable areas share this fragment's onClick, which chooses its action by view
		// id.
		mSignLayout.setOnClickListener(this);
		mOrders.setOnClickListener(this);
		mAptitude.setOnClickListener(this);
		mTitleImg.setOnClickListener(this);
		mPiPiJourney.setOnClickListener(this);
		mTopLayout.setOnClickListener(this);

		// This uses the manager's coach flag. When a user is logged in, initUserInfo overrides it
		// right away and shows the entry only if the coach star count is above zero.
		if (!PiPiCurrentUserManager.getInstance().isCoach()) {
			mAptitude.setVisibility(View.GONE);
		}

		// Drawing the stored user first fills the screen at once; requestUserData refreshes it
		// when the server answers.
		initUserInfo();
		requestUserData();
	}

	/**
	 * Does nothing when no user is logged in, so the views keep what they showed before. Otherwise
	 * every field is recomputed from the manager's user, which is why the method can run many
	 * times.
	 */
	public void initUserInfo() {
		if (PiPiCurrentUserManager.getInstance().isLogin()) {
			PiPiUser user = PiPiCurrentUserManager.getInstance().getUser();
			// Concatenating with "" passes a String, because TextView.setText(int) would treat the
			// number as a resource id.
			mInfluenceCount.setText("" + user.getmInfluence());
			mName.setText(user.getmNickName());
			// Without an image object, the head view keeps whatever it showed before.
			if (user.getMpiPiPiImage() != null) {
				ImageUtils.getImageLoader()
				          .displayImage(user.getMpiPiPiImage().getmUrl(), mHeadImg, mOptions);
			}

			String autoGraph = user.getmAutograph();
			if (!TextUtils.isEmpty(autoGraph)) {
				autoGraph = user.getmAutograph();
			}
			else {
				autoGraph = "";
			}
			mAutograph.setText(autoGraph);
			mAutographContent = autoGraph;
			String weight = user.getmWeight();
			// Both an empty weight and the literal text "null" are shown as 0.
			if (TextUtils.isEmpty(weight) || weight.equals("null")) {
				weight = "0";
			}

			String gender;
			// Only the exact value "male" maps to the first label. null or any other value, for
			// example "", falls through to the second label.
			if (user.getmSex() != null) {
				if (user.getmSex().equals("male")) {
					gender = "男";
				}
				else {
					gender = "女";
				}
			}
			else {
				gender = "女";
			}

			// An age of zero or below is shown as 0.
			int age = 0;
			if (user.getmAge() > 0) {
				age = user.getmAge();
			}

			// Example: a male user aged 30 with an empty weight gives 性别：男/年龄：30/体重：0KG.
			mInfo.setText("性别：" + gender + "/年龄：" + age + "/体重：" + weight + "KG");
			// A positive star count shows the stars and the aptitude entry. Otherwise the stars
			// become INVISIBLE, keeping their space, and the entry becomes GONE.
			if (user.getmCoachStar() > 0) {
				mStarText.setVisibility(View.VISIBLE);
				mAptitude.setVisibility(View.VISIBLE);
				int start = user.getmCoachStar();
				// Clearing is needed because this method runs repeatedly; without it each redraw
				// would append five more stars.
				mStartContainer.removeAllViews();
				mStartContainer.setVisibility(View.VISIBLE);
				// five stars, filled up to the coach's rating
				for (int i = 1; i < 6; i++) {
					ImageView imageView = new ImageView(getActivity());
					// Example: a rating of 3 fills positions 1 to 3 and leaves 4 and 5 empty, and
					// a rating above 5 fills all five.
					if (i <= start) {
						imageView.setImageResource(R.mipmap.coach_star);
					}
					else {
						imageView.setImageResource(R.mipmap.coach_star_null);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(params);
					mStartContainer.addView(imageView);
				}
			}
			else {
				mStarText.setVisibility(View.INVISIBLE);
				mStartContainer.setVisibility(View.INVISIBLE);
				mAptitude.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends a request only when a user is logged in, using that user's ID.
	 */
	private void requestUserData() {
		if (PiPiCurrentUserManager.getInstance().isLogin()) {
			PiPiUserDataManager.getInstance().downloadUserInfo(
					PiPiCurrentUserManager.getInstance().getUser().getID(),
					new PiPiUserManager.PiPiUserInfoCallback() {
						@Override
						public void callback(PiPiResult result, PiPiUser user) {
							// On success the downloaded user becomes the shared one even if the
							// fragment is gone. The views are redrawn only while getActivity() is
							// non-null, since a detached fragment has no activity.
							if (result.isSucceeded()) {
								PiPiCurrentUserManager.getInstance().setUser(user);
								if (getActivity() != null) {
									initUserInfo();
								}
							}
							else if (getActivity() != null) {
								// On failure the result's message is shown as a toast, again only
								// while the fragment is attached.
								AppUtil.showToast(getActivity(), result.getMessage().toString());
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Redraws from the manager's user whatever the resultCode is.
		if (REQUEST_CODE == requestCode) {
			initUserInfo();
		}

		if (REQUEST_CODE_ORDER == requestCode && RESULT_CODE_ORDER == resultCode) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				// Asks MainActivity to show its fragment at index 1.
				activity.showFragment(1);
			}
		}

		if (REQUEST_CODE_SIGN == requestCode && RESULT_CODE_SIGN == resultCode) {
			if (mSign != null) {
				// The new signature arrives in the "autograph" extra, and an empty or missing
				// value leaves the text unchanged.
				String string = data.getStringExtra("autograph");
				if (!TextUtils.isEmpty(string)) {
					mSign.setText(string);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The profile editor, the signature editor and the orders screen use
		// startActivityForResult so that onActivityResult sees their return. The other screens use
		// plain startActivity.
		switch (v.getId()) {
			case R.id.fragment_mine_top_layout:
				Intent intent1 = new Intent();
				// These branches dereference the manager's user directly, so they require a
				// logged-in user.
				intent1.putExtra("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
				intent1.setClass(getActivity(), UpdateUserInfoActivity.class);
				startActivityForResult(intent1, REQUEST_CODE);
				break;
			case R.id.fragment_mine_sign_layout:
				Intent signIntent = new Intent(getActivity(), EditAutographActivity.class);
				signIntent.putExtra("sign", mAutographContent);
				startActivityForResult(signIntent, REQUEST_CODE_SIGN);
				break;
			case R.id.frgamnt_mine_aptitude_layout:
				Intent aptitudeIntent = new Intent();
				aptitudeIntent.setClass(getActivity(), MyAptitudeActivity.class);
				aptitudeIntent.putExtra("user_id",
				                        PiPiCurrentUserManager.getInstance().getUser().getID());
				aptitudeIntent.putExtra("image_url",
				                        PiPiCurrentUserManager.getInstance().getUser().getmCoachAptitude());
				startActivity(aptitudeIntent);
				break;
			case R.id.frgamnt_mine_pipi_journey_layout:
				Intent pipiIntent = new Intent();
				pipiIntent.putExtra("user_id", PiPiCurrentUserManager.getInstance().getUser().getID());
				pipiIntent.setClass(getActivity(), MyPiPiJourneyActivity.class);
				startActivity(pipiIntent);
				break;
			case R.id.fragment_mine_orders_layout:
				Intent orders = new Intent(getActivity(), MyOrdersActivity.class);
				startActivityForResult(orders, REQUEST_CODE_ORDER);
				break;
			case R.id.home_title_img:
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws each time the fragment resumes, so changes to the stored user made elsewhere
		// appear.
		initUserInfo();

		// Starts analytics page tracking. onPause ends it under the same page name, and the two
		// names must match.
		MobclickAgent.onPageStart("MineFragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MineFragment");
	}
}
