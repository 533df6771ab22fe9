/*
 * Drives a shop screen: a long list of stacked image rows whose length toggles, a footer of
 * article links, a popup form that collects a name and an 11-character mobile number, a share
 * sheet, and an entry into a one-to-one chat. onCreateView builds the list, footer and popup and
 * starts an asynchronous product fetch. onActivityCreated then runs init, which needs the inflated
 * root view to find the title bar and also builds the share dialog. Buying starts at a buy button,
 * which sets mIsBuyForMe and opens the popup, passes through the confirm button's checks and ends
 * in prepareOrder, which asks the order manager for an order and opens the submit-order screen.
 * The expansion flags are shared between the click handler, the adapter and the article builder,
 * while mProduct is written by network callbacks and read when an order is prepared.
 */
package pipi.weightlimit.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.PiPiWebViewActivity;
import pipi.weightlimit.activity.SubmitOrderActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiOrder;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiShareInfo;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiChatWithUserManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiOrderManager;
import pipi.weightlimit.model.managers.PiPiProductManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

//商城页面fragment
public class MallFragment extends Fragment implements View.OnClickListener {
  private Fragment mFragmentX;
  private static final int FRAGMENT_PIPICAMP_INDEX = 0;
  private static final int FRAGMENT_PHYSICALMALL_INDEX = 1;
  private PhysicalMallFragment mPhysicalMallFragment;
  private View mMallLayout;
  private TextView mMallText;
  private View mServiceLayout;
  private TextView mServiceText;
  private ListView mListView;
  private EditText mNameView;
  private EditText mMobileView;
  private ImageView mService;
  private Button buyButton;
  private Button buyForFriend;
  private Button buyForMe;
  private LayoutInflater mInflater;
  private LinearLayout mArticleContainer;
  private ImageButton mPicExpand;
  private ImageButton mArticleExpand;
  /**
   * Read by the adapter's getCount to choose between 204 and 226 rows, and flipped by the footer's
   * picture-expand button.
   */
  private boolean isPicExpanded;
  /**
   * Set by whichever buy button was tapped last. It is sent to the order manager and forwarded to
   * the submit-order screen as "buyforme".
   */
  private boolean mIsBuyForMe;
  /**
   * Chooses whether setupArticleContainer builds 3 or 8 article rows.
   */
  private boolean isArticleExpanded;
  /**
   * Public, as is mIsShowPop below. showPopupView and hidePopupView keep mIsShowPop equal to
   * whether this popup is visible.
   */
  public View mPopupView;
  private TextView mPopupTitleView;
  private View mPopupBackground;
  private View mRootView;
  private PiPiLoadingDialog mLoadingDialog;

  /**
   * Filled asynchronously by downloadProduct and by the request in init. It can still be null when
   * the user confirms, and in that case the confirm handler fetches the product again.
   */
  private PiPiProduct mProduct;
  /**
   * Copied together with mPhone from the current user in init and used to prefill the popup in
   * buy-for-me mode. Both stay null when no user is present; TextView.setText(null) shows empty
   * text.
   */
  private String mName;
  private String mPhone;
  
  private ImageView mRightBtn;
  private ImageView mShoppingCar;
  private TextView mTitle;
  private TextView mTitleText;
  public boolean mIsShowPop = false;
  private ImageView mServiceBtn;
  private ImageView mWxqBtn;
  private ImageView mWxBtn;
  private ImageView mPiPiBtn;
  private View mShareDialogView;
  private Dialog mShareDialog;
  //分享回调
  private UMShareListener mShareListener;
  private UMShareAPI mShareAPI;
  /**
   * Static, so every instance of this fragment shares it, and each init call replaces it with a
   * new object.
   */
  private static PiPiShareInfo mShareInfo;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Both flags are reset before the adapter and the footer read them, so a recreated view always
    // starts collapsed.
    isPicExpanded = false;
    isArticleExpanded = false;

    mRootView = inflater.inflate(R.layout.fragment_mall, container, false);
    mListView = (ListView) mRootView.findViewById(R.id.service_item_listView);

    // This inflater, taken from the activity, is the one the adapter's rows and the article rows
    // use later.
    this.mInflater = LayoutInflater.from(getActivity());

    buyForFriend = (Button) mRootView
        .findViewById(R.id.service_detail_buy_for_friend);
    buyForMe = (Button) mRootView.findViewById(R.id.service_detail_buy_for_me);

    mPopupView = mRootView.findViewById(R.id.service_detail_popup_view);
    mNameView = (EditText) mRootView.findViewById(R.id.service_detail_popup_name);
    mMobileView = (EditText) mRootView.findViewById(R.id.service_detail_popup_mobile);
    mPopupTitleView = (TextView) mRootView.findViewById(R.id.service_detail_popup_title);
    mPopupBackground = mRootView.findViewById(R.id.service_detail_popup_background);

    mPopupBackground.setOnClickListener(this);

    buyForFriend.setOnClickListener(this);
    buyForMe.setOnClickListener(this);
    buyButton = (Button) mRootView.findViewById(R.id.mall_fragment_buy_confirm);
    buyButton.setOnClickListener(this);

    mServiceBtn = (ImageView) mRootView
        .findViewById(R.id.fragment_mall_service_imageview);
    mServiceBtn.setOnClickListener(this);

    mListView = (ListView) mRootView.findViewById(R.id.service_item_listView);
    // The adapter's constructor also clears isPicExpanded, so the first getCount returns the
    // collapsed count.
    mAdapter = new PPServiceItemAdapter(getActivity()); // 设置adapter
    mListView.setAdapter(mAdapter);

    // The footer is inflated without a parent; the ListView attaches it when addFooterView runs
    // below.
    View footerView = mInflater.inflate(
        R.layout.service_detail_listview_footer, null);
    mArticleContainer = (LinearLayout) footerView
        .findViewById(R.id.service_detail_footer_article_container);

    mPicExpand = (ImageButton) footerView
        .findViewById(R.id.service_detail_footer_pic_expand);

    mPicExpand.setOnClickListener(this);

    mArticleExpand = (ImageButton) footerView
        .findViewById(R.id.service_detail_footer_article_expand);

    View imageHit = (View) footerView
        .findViewById(R.id.service_detail_footer_hit);

    // The cast needs the hit view's parent in the footer layout to be a LinearLayout, or it throws
    // ClassCastException.
    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageHit
        .getLayoutParams();
    int sc = PiPiUtil.getScreenWidth(getActivity());
    // Gives a 750:275 width-to-height ratio at full screen width, with integer division
    // truncating. A 1080-pixel screen gives 1080 * 275 / 750 = 396 pixels high.
    int vh = sc * 275 / 750;
    param.width = sc;
    param.height = vh;
    imageHit.setLayoutParams(param);

    mArticleExpand.setOnClickListener(this);

    // The article rows are built into the footer before it is attached, so the footer is full on
    // first show.
    setupArticleContainer();
    mListView.addFooterView(footerView);

    mAdapter.notifyDataSetChanged();

    // Starts fetching early so that mProduct is usually ready before the user confirms a purchase.
    downloadProduct();

    // Used only by the customer-service chat flow; prepareOrder creates a dialog of its own.
    mLoadingDialog = new PiPiLoadingDialog(getActivity());
    return mRootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    init();
  }
  
  private void init(){
    // Share content is fixed here, and startShare reads it later. It is rebuilt on every init
    // because the field is static.
    mShareInfo = new PiPiShareInfo();
    mShareInfo.setmTitle("PiPi健康-找回健康，快乐“享瘦”");
    mShareInfo.setmContent("数千名教练贴心陪伴，随时开营，从此消灭你对减脂的一切的恐惧，史上最优价格向你袭来！");
    mShareInfo.setmLink("http://wx.weightcamp.example/product/detail");
    mShareInfo.setmImageUrl("http://wxs.weightcamp.example/static/images/kaiqun/share.jpg");
    // Builds the share dialog before the title-bar share button is wired to it. The button's null
    // check covers a click arriving before the dialog exists.
    initShareDialog();
    // Requires the fragment layout to contain home_title_text and home_title_img.
    mTitle = (TextView) mRootView.findViewById(R.id.home_title_text);
    mTitle.setVisibility(View.VISIBLE);
    mTitle.setText("PiPi线上减脂体验营");
    mRightBtn = (ImageView) mRootView.findViewById(R.id.home_title_img);
    mRightBtn.setVisibility(View.VISIBLE);
    mRightBtn.setBackgroundResource(R.mipmap.icon_share);
    mRightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mShareDialog != null)
          mShareDialog.show();
      }
    });
    
    // A second fetch of the same product. Unlike downloadProduct, it stores the product only when
    // the result is non-null, and on failure it toasts the server message.
    PiPiProductManager.getInstance().requestProductDetail("104", new PiPiProductManager.ProductDetailCallback() {

      @Override
      public void callback(PiPiHttpTask task, PiPiProduct product,
          PiPiResult result) {
        if (result.isSucceeded()) {
          if(product != null){
            mProduct = product;
            System.out.println("MallFragment product = " + product.toString());
          }
        } else {
          AppUtil.showToast(getActivity(), result.getMessage().toString());
        }
      }
    
    });
    
    // Passed to every ShareAction in startShare, and it reports each outcome with a toast.
    mShareListener = new UMShareListener() {
      @Override
      public void onResult(SHARE_MEDIA platform) {
        AppUtil.showToast(getActivity(), "分享成功");
      }

      @Override
      public void onError(SHARE_MEDIA platform, Throwable throwable) {
        AppUtil.showToast(getActivity(), "分享失败");
      }

      @Override
      public void onCancel(SHARE_MEDIA platform) {
        AppUtil.showToast(getActivity(), "取消分享");
      }
    };
    
    // With no current user, mName and mPhone keep their earlier values, which are null on a fresh
    // instance, so the buy-for-me popup opens empty.
    if(PiPiCurrentUserManager.getInstance().getUser() != null){
      mName = PiPiCurrentUserManager.getInstance().getUser().getmNickName();
      mPhone = PiPiCurrentUserManager.getInstance().getUser().getmMobile();
    }
  }
  
  /**
   * 关闭分享对话框
   */
  private void dismissShareDialog() {
    if (mShareDialog != null) {
      mShareDialog.dismiss();
    }
  }

  /**
   * A single dispatcher for every view registered with this fragment as listener: buttons in the
   * root view, in the list footer and in the share dialog.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.share_wxq_btn:
      startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
      break;
    case R.id.share_wx_btn:
      startShare(SHARE_MEDIA.WEIXIN);
      break;
    // Buying for a friend opens the popup with empty fields (showPopupView(true)).
    case R.id.service_detail_buy_for_friend:
      mIsBuyForMe = false;

      showPopupView(true);
      break;
    // Buying for oneself opens the popup prefilled with the current user's name and mobile
    // (showPopupView(false)).
    case R.id.service_detail_buy_for_me:
      mIsBuyForMe = true;
      showPopupView(false);
      break;
      // 在线客服
    case R.id.fragment_mall_service_imageview:
      requestPiPiInfo();
      break;
    // Tapping the dimmed background closes the popup and clears both fields.
    case R.id.service_detail_popup_background:
      hidePopupView();
      break;
    // The checks run in order, and the first failure toasts and stops: empty name, then empty
    // phone, then a phone whose length is not exactly 11 characters. Only the length is checked,
    // so a 10-character entry such as "1380013800" is rejected, while any 11 characters pass.
    case R.id.mall_fragment_buy_confirm:
      final String nameStr = mNameView.getText().toString();
      final String phoneStr = mMobileView.getText().toString();
      if(TextUtils.isEmpty(nameStr)){
        AppUtil.showToast(getActivity(), "请输入姓名");
          break;
      }
      if(TextUtils.isEmpty(phoneStr)){
        AppUtil.showToast(getActivity(), "请输入手机号");
        break;
      }
      if(phoneStr.length() < 11 || phoneStr.length() > 11){
        AppUtil.showToast(getActivity(), "请输入11位手机号");
      } else{
        // When no product has arrived yet, it is fetched again and the order is prepared inside
        // the callback. If that fetch fails, nothing is shown to the user. nameStr and phoneStr
        // are final so that the callback can capture them.
        if(mProduct == null){
          PiPiProductManager.getInstance().requestProductDetail("104", new PiPiProductManager.ProductDetailCallback() {
            
            @Override
            public void callback(PiPiHttpTask task, PiPiProduct product, PiPiResult result) {
              if(result.isSucceeded()){
                prepareOrder(product, nameStr, phoneStr);
              }
            }
          });
        } else {
          prepareOrder(mProduct, nameStr, phoneStr);
        }
      }
      break;
    // Flipping the flag changes the adapter's row count, and notifyDataSetChanged makes the list
    // re-query it and redraw.
    case R.id.service_detail_footer_pic_expand:
      isPicExpanded = isPicExpanded ? false : true;
      if (isPicExpanded) {
        mPicExpand.setImageResource(R.mipmap.arrow_up);
      } else {
        mPicExpand.setImageResource(R.mipmap.arrow_down);
      }
      this.mAdapter.notifyDataSetChanged();
      break;
    // The article rows are rebuilt first so that the list lays out the footer again at its new
    // height.
    case R.id.service_detail_footer_article_expand:
      isArticleExpanded = isArticleExpanded ? false : true;
      setupArticleContainer();
      this.mAdapter.notifyDataSetChanged();
      break;
    default:
      break;
    }
  }
  
  /**
   * Shows the loading dialog and fetches the service account. On failure the dialog is dismissed
   * here. On success it stays up until the callback in talkWithPiPi dismisses it, so both methods
   * share that dialog's lifetime.
   */
  private void requestPiPiInfo(){
    mLoadingDialog.show();
    PiPiUserManager.getInstance().requestPiPi(new PiPiUserManager.PiPiUserInfoCallback() {
      
      @Override
      public void callback(PiPiResult result, PiPiUser user) {
        if(result.isSucceeded() && user != null){
          talkWithPiPi(user);
        } else {
          mLoadingDialog.dismiss();
          AppUtil.showToast(getActivity(), result.getMessage().toString());
        }
      }
    });
  }
  
  /**
   * Asks for the chat topic of the given user. A successful result with a non-empty topic
   * subscribes to it, records a session and opens the chat screen. A successful but empty topic
   * does nothing beyond dismissing the loading dialog.
   */
  private void talkWithPiPi(final PiPiUser user){
    PiPiChatWithUserManager.getInstance().requestUserTopic(user.getID(), new PiPiChatWithUserManager.PiPiChatWithUserCallback() {
      
      @Override
      public void callback(PiPiResult result, String str) {
        if(result.isSucceeded()){
          if(!TextUtils.isEmpty(str)){
            PPEMQTTManager.getInstance().subscribe(str);
            Intent intent = new Intent(getActivity(), ClassChatActivity.class);
            // The session ID and the intent's "session_id" extra are built from the same string,
            // "user" followed by the user ID, so the two stay equal.
            PiPiSession session = new PiPiSession();
            session.setmUserID(user.getID());
            session.setID("user" + user.getID());
            session.setmTitle(user.getmNickName());
            session.setmTopic(str);
            // Both times are whole seconds, because dividing milliseconds by 1000 truncates:
            // 12345678 ms becomes 12345.
            session.setmCreateTime(System.currentTimeMillis()/1000);
            session.setmLastUpdateTime(System.currentTimeMillis()/1000);
            intent.putExtra("session_id", "user" + user.getID());
            startActivity(intent);
            PiPiSessionManager.getInstance().insertSession(session);
          }
        } else {
          AppUtil.showToast(getActivity(), result.getMessage().toString());
        }
        // This runs on success and on failure alike, which closes the dialog that requestPiPiInfo
        // opened.
        mLoadingDialog.dismiss();
      }
    });
  }
  
  /**
   * 开始分享
   */
  private void startShare(SHARE_MEDIA platform) {
    // The sheet is closed before sharing starts. The null check skips sharing only when init has
    // not yet created the share info.
    dismissShareDialog();
    if(mShareInfo != null){
      new ShareAction(getActivity()).setPlatform(platform)
          .setCallback(mShareListener).withTitle(mShareInfo.getmTitle())
          .withText(mShareInfo.getmContent()).withTargetUrl(mShareInfo.getmLink())
          .withMedia(new UMImage(getActivity(), mShareInfo.getmImageUrl())).share();
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mShareAPI.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 初始化分享dialog
   */
  private void initShareDialog() {
    mShareDialogView = getActivity().getLayoutInflater().inflate(
        R.layout.detail_share_dialog, null);
    mShareDialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
    mShareDialog.setContentView(mShareDialogView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    Window window = mShareDialog.getWindow();
    window.setWindowAnimations(R.style.main_menu_animstyle);
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.x = 0;
    wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
    wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    mShareDialog.onWindowAttributesChanged(wl);
    mShareDialog.setCanceledOnTouchOutside(true);
    initDialogView();
  }
  

  /**
   * 初始化几个button
   */
  private void initDialogView() {
    //隐藏PiPi分享按钮
    mPiPiBtn = (ImageView) mShareDialogView.findViewById(R.id.share_pipi_btn);
    mPiPiBtn.setVisibility(View.GONE);
    mWxBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wx_btn);
    mWxqBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wxq_btn);
    mPiPiBtn.setOnClickListener(this);
    mWxBtn.setOnClickListener(this);
    mWxqBtn.setOnClickListener(this);
  }

  /**
   * Declared here but created in onCreateView. The click handler also uses it to refresh the list.
   */
  private PPServiceItemAdapter mAdapter;

  /**
   * Caches each row's ImageView on the recycled view's tag, so findViewById runs only when a row
   * is first inflated.
   */
  private class ServiceDetailViewHolder {
    public ImageView imageView;
  }

  /**
   * Each row shows one image, chosen by its position in itemImageArray, sized to the screen width.
   */
  private class PPServiceItemAdapter extends BaseAdapter {
    private int[] itemImageArray;

    /**
     * Also resets the outer isPicExpanded. The array holds 226 resource IDs, serviceitem003
     * through serviceitem228, in display order.
     */
    public PPServiceItemAdapter(Context context) {
      isPicExpanded = false;
      itemImageArray = new int[] { R.mipmap.serviceitem003,
          R.mipmap.serviceitem004, R.mipmap.serviceitem005,
          R.mipmap.serviceitem006, R.mipmap.serviceitem007,
          R.mipmap.serviceitem008, R.mipmap.serviceitem009,
          R.mipmap.serviceitem010, R.mipmap.serviceitem011,
          R.mipmap.serviceitem012, R.mipmap.serviceitem013,
          R.mipmap.serviceitem014, R.mipmap.serviceitem015,
          R.mipmap.serviceitem016, R.mipmap.serviceitem017,
          R.mipmap.serviceitem018, R.mipmap.serviceitem019,
          R.mipmap.serviceitem020, R.mipmap.serviceitem021,
          R.mipmap.serviceitem022, R.mipmap.serviceitem023,
          R.mipmap.serviceitem024, R.mipmap.serviceitem025,
          R.mipmap.serviceitem026, R.mipmap.serviceitem027,
          R.mipmap.serviceitem028, R.mipmap.serviceitem029,
          R.mipmap.serviceitem030, R.mipmap.serviceitem031,
          R.mipmap.serviceitem032, R.mipmap.serviceitem033,
          R.mipmap.serviceitem034, R.mipmap.serviceitem035,
          R.mipmap.serviceitem036, R.mipmap.serviceitem037,
          R.mipmap.serviceitem038, R.mipmap.serviceitem039,
          R.mipmap.serviceitem040, R.mipmap.serviceitem041,
          R.mipmap.serviceitem042, R.mipmap.serviceitem043,
          R.mipmap.serviceitem044, R.mipmap.serviceitem045,
          R.mipmap.serviceitem046, R.mipmap.serviceitem047,
          R.mipmap.serviceitem048, R.mipmap.serviceitem049,
          R.mipmap.serviceitem050, R.mipmap.serviceitem051,
          R.mipmap.serviceitem052, R.mipmap.serviceitem053,
          R.mipmap.serviceitem054, R.mipmap.serviceitem055,
          R.mipmap.serviceitem056, R.mipmap.serviceitem057,
          R.mipmap.serviceitem058, R.mipmap.serviceitem059,
          R.mipmap.serviceitem060, R.mipmap.serviceitem061,
          R.mipmap.serviceitem062, R.mipmap.serviceitem063,
          R.mipmap.serviceitem064, R.mipmap.serviceitem065,
          R.mipmap.serviceitem066, R.mipmap.serviceitem067,
          R.mipmap.serviceitem068, R.mipmap.serviceitem069,
          R.mipmap.serviceitem070, R.mipmap.serviceitem071,
          R.mipmap.serviceitem072, R.mipmap.serviceitem073,
          R.mipmap.serviceitem074, R.mipmap.serviceitem075,
          R.mipmap.serviceitem076, R.mipmap.serviceitem077,
          R.mipmap.serviceitem078, R.mipmap.serviceitem079,
          R.mipmap.serviceitem080, R.mipmap.serviceitem081,
          R.mipmap.serviceitem082, R.mipmap.serviceitem083,
          R.mipmap.serviceitem084, R.mipmap.serviceitem085,
          R.mipmap.serviceitem086, R.mipmap.serviceitem087,
          R.mipmap.serviceitem088, R.mipmap.serviceitem089,
          R.mipmap.serviceitem090, R.mipmap.serviceitem091,
          R.mipmap.serviceitem092, R.mipmap.serviceitem093,
          R.mipmap.serviceitem094, R.mipmap.serviceitem095,
          R.mipmap.serviceitem096, R.mipmap.serviceitem097,
          R.mipmap.serviceitem098, R.mipmap.serviceitem099,
          R.mipmap.serviceitem100, R.mipmap.serviceitem101,
          R.mipmap.serviceitem102, R.mipmap.serviceitem103,
          R.mipmap.serviceitem104, R.mipmap.serviceitem105,
          R.mipmap.serviceitem106, R.mipmap.serviceitem107,
          R.mipmap.serviceitem108, R.mipmap.serviceitem109,
          R.mipmap.serviceitem110, R.mipmap.serviceitem111,
          R.mipmap.serviceitem112, R.mipmap.serviceitem113,
          R.mipmap.serviceitem114, R.mipmap.serviceitem115,
          R.mipmap.serviceitem116, R.mipmap.serviceitem117,
          R.mipmap.serviceitem118, R.mipmap.serviceitem119,
          R.mipmap.serviceitem120, R.mipmap.serviceitem121,
          R.mipmap.serviceitem122, R.mipmap.serviceitem123,
          R.mipmap.serviceitem124, R.mipmap.serviceitem125,
          R.mipmap.serviceitem126, R.mipmap.serviceitem127,
          R.mipmap.serviceitem128, R.mipmap.serviceitem129,
          R.mipmap.serviceitem130, R.mipmap.serviceitem131,
          R.mipmap.serviceitem132, R.mipmap.serviceitem133,
          R.mipmap.serviceitem134, R.mipmap.serviceitem135,
          R.mipmap.serviceitem136, R.mipmap.serviceitem137,
          R.mipmap.serviceitem138, R.mipmap.serviceitem139,
          R.mipmap.serviceitem140, R.mipmap.serviceitem141,
          R.mipmap.serviceitem142, R.mipmap.serviceitem143,
          R.mipmap.serviceitem144, R.mipmap.serviceitem145,
          R.mipmap.serviceitem146, R.mipmap.serviceitem147,
          R.mipmap.serviceitem148, R.mipmap.serviceitem149,
          R.mipmap.serviceitem150, R.mipmap.serviceitem151,
          R.mipmap.serviceitem152, R.mipmap.serviceitem153,
          R.mipmap.serviceitem154, R.mipmap.serviceitem155,
          R.mipmap.serviceitem156, R.mipmap.serviceitem157,
          R.mipmap.serviceitem158, R.mipmap.serviceitem159,
          R.mipmap.serviceitem160, R.mipmap.serviceitem161,
          R.mipmap.serviceitem162, R.mipmap.serviceitem163,
          R.mipmap.serviceitem164, R.mipmap.serviceitem165,
          R.mipmap.serviceitem166, R.mipmap.serviceitem167,
          R.mipmap.serviceitem168, R.mipmap.serviceitem169,
          R.mipmap.serviceitem170, R.mipmap.serviceitem171,
          R.mipmap.serviceitem172, R.mipmap.serviceitem173,
          R.mipmap.serviceitem174, R.mipmap.serviceitem175,
          R.mipmap.serviceitem176, R.mipmap.serviceitem177,
          R.mipmap.serviceitem178, R.mipmap.serviceitem179,
          R.mipmap.serviceitem180, R.mipmap.serviceitem181,
          R.mipmap.serviceitem182, R.mipmap.serviceitem183,
          R.mipmap.serviceitem184, R.mipmap.serviceitem185,
          R.mipmap.serviceitem186, R.mipmap.serviceitem187,
          R.mipmap.serviceitem188, R.mipmap.serviceitem189,
          R.mipmap.serviceitem190, R.mipmap.serviceitem191,
          R.mipmap.serviceitem192, R.mipmap.serviceitem193,
          R.mipmap.serviceitem194, R.mipmap.serviceitem195,
          R.mipmap.serviceitem196, R.mipmap.serviceitem197,
          R.mipmap.serviceitem198, R.mipmap.serviceitem199,
          R.mipmap.serviceitem200, R.mipmap.serviceitem201,
          R.mipmap.serviceitem202, R.mipmap.serviceitem203,
          R.mipmap.serviceitem204, R.mipmap.serviceitem205,
          R.mipmap.serviceitem206, R.mipmap.serviceitem207,
          R.mipmap.serviceitem208, R.mipmap.serviceitem209,
          R.mipmap.serviceitem210, R.mipmap.serviceitem211,
          R.mipmap.serviceitem212, R.mipmap.serviceitem213,
          R.mipmap.serviceitem214, R.mipmap.serviceitem215,
          R.mipmap.serviceitem216, R.mipmap.serviceitem217,
          R.mipmap.serviceitem218, R.mipmap.serviceitem219,
          R.mipmap.serviceitem220, R.mipmap.serviceitem221,
          R.mipmap.serviceitem222, R.mipmap.serviceitem223,
          R.mipmap.serviceitem224, R.mipmap.serviceitem225,
          R.mipmap.serviceitem226, R.mipmap.serviceitem227,
          R.mipmap.serviceitem228 };
    }

    /**
     * Expanded gives 229 - 3 = 226, which is exactly the array length, so every image is shown.
     * Collapsed gives 207 - 3 = 204, which hides the last 22. Both counts keep getView's position
     * in the range 0 to 225.
     */
    public int getCount() {
      int count;
      if (isPicExpanded) {
        count = 229;
      } else {
        count = 207;
      }
      count -= 3;
      return count;
    }

    /**
     * Rows carry no data object; getView uses only the position.
     */
    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return 0;
    }

    /**
     * Reuses convertView through its holder when the list offers one. The first row is 50/750 of
     * the screen width tall and every other row 60/750. On a 1080-pixel screen that is 72 pixels
     * for row 0 and 86 pixels (86.4 truncated) for the rest.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      ServiceDetailViewHolder holder;
      Log.v("MyListViewBase", "getView " + position + " " + convertView);
      if (convertView == null) {
        // Inflated without a parent, so the layout params set below decide the image's size.
        convertView = mInflater.inflate(R.layout.layout_serviceitem, null);
        holder = new ServiceDetailViewHolder();
        holder.imageView = (ImageView) convertView
            .findViewById(R.id.service_detail_item_image);
        convertView.setTag(holder);
      } else {
        holder = (ServiceDetailViewHolder) convertView.getTag();
      }

      int height;
      int sc = PiPiUtil.getScreenWidth(getActivity());
      if (position == 0) {
        height = sc * 50 / 750;
      } else {
        height = sc * 60 / 750;
      }
      LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(sc,
          height);
      holder.imageView.setImageResource(itemImageArray[position]);
      holder.imageView.setLayoutParams(param);
      return convertView;
    }
  }

  /**
   * onPageStart here and onPageEnd in onPause use the same page name, so each visible period is
   * counted as one page view.
   */
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("MallFragment"); // 统计页面
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("MallFragment");
  }

  /**
   * Stores the product on any successful result, even a null one, and ignores failures silently.
   */
  private void downloadProduct() {
    PiPiProductManager.getInstance().requestProductDetail("104",
        new PiPiProductManager.ProductDetailCallback() {
          @Override
          public void callback(PiPiHttpTask task, PiPiProduct product,
              PiPiResult result) {
            if (result.isSucceeded()) {
              mProduct = product;
            }
          }
        });
  }

  /**
   * Each call creates its own loading dialog, dismissed first in the callback whatever the result.
   * name and mobile are passed in as parameters because hidePopupView clears the fields before the
   * intent is built.
   */
  private void prepareOrder(final PiPiProduct product, final String name, final String mobile) {
    final PiPiLoadingDialog dialog = new PiPiLoadingDialog(getActivity());
    dialog.show();

    PiPiOrderManager.getInstance().requestPrepareOrder(name, mobile,
        mIsBuyForMe, product, new PiPiOrderManager.PrepareProductCallback() {
          @Override
          public void callback(PiPiHttpTask task, PiPiOrder order,
                               PiPiResult result) {
            dialog.dismiss();
            // The product may be a fresh copy fetched by the confirm handler, so the thumbnail is
            // taken from mProduct when one was downloaded.
            if (result.isSucceeded()) {
              //已下载的商品有缩略图时，附加到下单商品上
              if(mProduct != null && mProduct.getmThumbnail() != null)
                product.setmThumbnail(mProduct.getmThumbnail());
              hidePopupView();
              Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
              // Putting product and order as extras requires both types to be Serializable or
              // Parcelable.
              intent.putExtra("product", product);
              intent.putExtra("order", order);
              intent.putExtra("name", name);
              intent.putExtra("mobile", mobile);
              // Read when the callback runs, so it reflects the last buy button tapped.
              intent.putExtra("buyforme", mIsBuyForMe);
              getActivity().startActivity(intent);
            } else {
              AppUtil.showToast(getActivity(), result.getMessage().toString());
            }
          }
        });
  }

  /**
   * true means buying for a friend, with the friend title and empty fields. false means buying for
   * oneself, with the stored name and phone.
   */
  private void showPopupView(boolean buyForFriendOrMe) {
    mIsShowPop = true;
    mPopupView.setVisibility(View.VISIBLE);
    if (buyForFriendOrMe) {
      mPopupTitleView
          .setText(getString(R.string.service_detail_buy_for_friend));
      mNameView.setText("");
      mMobileView.setText("");
    } else {
      mPopupTitleView.setText(getString(R.string.service_detail_buy_for_me));
      mNameView.setText(mName);
      mMobileView.setText(mPhone);
    }
  }

  /**
   * Public, and it resets mIsShowPop. Clearing the fields ensures the next showPopupView starts
   * from that mode's defaults.
   */
  public void hidePopupView() {
    mIsShowPop = false;
    AppUtil.hideKeyboard(getActivity());
    mPopupView.setVisibility(View.GONE);
    mNameView.setText("");
    mMobileView.setText("");
  }

  // 填充文章列表，点击时打开对应链接
  private void setupArticleContainer() {
    // The container is emptied first so that toggling rebuilds the list rather than appending to
    // it.
    mArticleContainer.removeAllViews();
    int count;
    if (isArticleExpanded) {
      count = 8;
    } else {
      count = 3;
    }

    for (int i = 0; i < count; i++) {
      View view = mInflater.inflate(
          R.layout.service_detail_footer_article_item, null);
      ImageView mediaView = (ImageView) view
          .findViewById(R.id.service_detail_footer_article_thumb);
      mediaView.setImageResource(imageArray[i]);

      TextView titleView = (TextView) view
          .findViewById(R.id.service_detail_footer_article_title);
      titleView.setText(titleArray[i]);

      TextView descriptionView = (TextView) view
          .findViewById(R.id.service_detail_footer_article_description);
      descriptionView.setText(descriptionArray[i]);

      // Copied into a final local so that the anonymous listener captures the value of this
      // iteration.
      final int index = i;
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(),
              PiPiWebViewActivity.class);
          intent.putExtra("url", urlArray[index]);
          intent.putExtra("mall", true);
          getActivity().startActivity(intent);
        }
      });

      mArticleContainer.addView(view);
    }

    if (isArticleExpanded) {
      mArticleExpand.setImageResource(R.mipmap.arrow_up);
    } else {
      mArticleExpand.setImageResource(R.mipmap.arrow_down);
    }
  }
  
  /**
   * This array and the three below are parallel: index i in each gives one article's title,
   * description, link and thumbnail. All four hold 8 entries, which is the expanded count, so
   * adding an article means adding to every array and raising that count.
   */
  private static String[] titleArray = {
    "分享 | 怒减33斤，二胎妈妈瘦身秘籍！",
    "人物 | 108天减脂40斤终成女神，减脂教练Mia自曝曾胖的遭亲爸嫌弃",
    "减脂30斤治好脂肪肝，PiPi助我找回曾经的优雅",
    "185斤胖妞的逆袭，减脂前后对比照惊呆了！",
    "逆袭│他只是改变了饮食习惯，结果成功减脂40斤！",
    "实操性最强的减脂攻略：她用28天拥有撩人马甲线",
    "分享| 优雅变身母女姐妹花，享受健康带来的精彩",
    "分享 | 请给顽固的小肚腩一个机会，让它们优雅的离开你的身体！"
  };
private static String[] descriptionArray = {
    "生完二宝后光荣变成接近170斤的大妈身材,还在哺乳期的我进入了减脂营…",
    "108天线上减脂生活是轻松而愉悦的，开开心心使我收获了美丽的身材、满满的自信和健康的生活习惯，在我45岁时终于被列入了“美女”行列",
    "成为母亲后挤进肥胖圈的她，不仅成功瘦身，还治愈了“脂肪肝”，2个月成功甩肉30斤。",
    "我的新生从加入PiPi开始，从之前的带着假象的快乐胖子，变成了现在由内而外散发出快乐和自信的我，并且是不断宣传和推广PiPi健康理念的我。",
    "收获健康重返离开近四年的足球场，对于一个运动爱好者来说，这就是救赎。",
    "健康是人生最值得坚持、最宝贵的事情，只要你坚持，梦想一定可以实现！",
    "教书育人的我，与健康有个美丽的约定……",
    "绝招让你变原来的自己，这就是健康饮食的魅力。"
};
private static String[] urlArray = {
    "http://wx.weightcamp.example/article/detail?id=61",
    "http://wx.weightcamp.example/article/detail?id=59",
    "http://wx.weightcamp.example/article/detail?id=62",
    "http://wx.weightcamp.example/article/detail?id=4",
    "http://wx.weightcamp.example/article/detail?id=29",
    "http://wx.weightcamp.example/article/detail?id=63",
    "http://wx.weightcamp.example/article/detail?id=42",
    "http://wx.weightcamp.example/article/detail?id=47"
};
private static int[] imageArray = {
  R.mipmap.article7_15,
  R.mipmap.article7_10,
  R.mipmap.article7_7,
  R.mipmap.article7_11,
  R.mipmap.article7_23,
  R.mipmap.article7_18,
  R.mipmap.article7_21,
  R.mipmap.article7_16
};
}
