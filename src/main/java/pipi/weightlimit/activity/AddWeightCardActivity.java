/*
 * Screen for recording a weight and body-fat card, which it uploads as card type 3. Two RulerViews
 * offer weight and body-fat values as strings. Their change listeners update both the label text
 * and mWeight or mBodyFat. Submitting is refused while either label still shows its "--"
 * placeholder. uploadData then adds a visibility permission taken from the spinner and posts the
 * card, for the user_id extra in coach mode or through uploadCardData otherwise. On success the
 * weight card, with its returned id, goes back under "weight_card" with result code 5.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCard;
import pipi.weightlimit.model.data.PiPiImage;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiAddCardManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.RulerView;

/**
 * 新增体重体脂卡
 */
public class AddWeightCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set on the returned intent after a successful upload in either mode.
     */
    private static final int RESULT_CODE_WEIGHT = 5;

    private ImageView mBackBtn;//返回按钮
    private TextView mTitle;//标题
    private View mSubmitLayout;//提交layout
    private TextView mWweightText;
    private TextView mBodyFatText;
    private RulerView mWeightRuler;//称重标尺
    private RulerView mBodyFatRuler;//体脂标尺
    private Spinner mSpinner;
    private ArrayList<String> mData;
    private ArrayAdapter<String> mAdapter;
    /**
     * Both values are null until the matching ruler's onChanged runs. The submit check reads the
     * label text, not these fields.
     */
    private String mWeight;
    private String mBodyFat;
    //上传进度动画
    private PiPiLoadingDialog mLoadingDialog;
    //教练传过来的ID
    private String mUserID;
    private String mClassID;
    private boolean mIsCoach = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight_card);
        init();
    }

    private void init() {

        mUserID = getIntent().getStringExtra("user_id");
        mClassID = getIntent().getStringExtra("class_id");
        AppUtil.showToast(this,"classID = " + mClassID + "\nuserID = " + mUserID);
        // A missing or empty user_id means normal mode. Any other value switches uploadData to the
        // coach upload for that user.
        if(!TextUtils.isEmpty(mUserID)){
            mIsCoach = true;
        }else{
            mIsCoach = false;
        }

        // Spinner choices. uploadData compares the selected text with the first entry to choose
        // permission 1, and any other choice gives 0.
        mData = new ArrayList<String>();
        mData.add("全部可见");
        mData.add("不可见");

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("体重体脂卡");
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mSubmitLayout = findViewById(R.id.activity_add_weight_submit_btn);
        mSubmitLayout.setOnClickListener(this);

        mWweightText = (TextView) findViewById(R.id.activity_add_weight_card_weight);
        mBodyFatText = (TextView) findViewById(R.id.activity_add_weight_card_bodyfat);
        // These placeholder strings must stay identical to the ones compared in onClick, or the
        // "not yet chosen" check stops matching.
        mWweightText.setText("--  体重（KG）");
        mBodyFatText.setText("--  体脂（%）");

        mWeightRuler = (RulerView) findViewById(R.id.activity_add_weight_card_weight_ruler);
        mBodyFatRuler = (RulerView) findViewById(R.id.activity_add_weight_card_bodyfat_ruler);

        List<String> ages = new ArrayList<String>();
        // For each whole kilogram from 30 to 149, the loop adds "i" and then "i.1" to "i.9". That
        // makes 10 entries per kilogram and 1200 in all, e.g. "60", "60.1", …, "60.9", "61".
        for(int i=30; i < 150; i ++){
            ages.add(""+i);
            for(int j = 1; j < 10; j++){
                ages.add(i+"."+j);
            }
        }

        mWeightRuler.setData(ages);
        // The ruler starts at "60", but the label keeps its placeholder until onChanged writes to
        // it.
        mWeightRuler.setSelectedValue("60");
        mWeightRuler.setScrollingListener(new RulerView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(RulerView wheel) {

            }

            @Override
            public void onScrollingFinished(RulerView wheel) {

            }

            @Override
            public void onChanged(RulerView wheel, Object oldValue, Object newValue) {

                mWweightText.setText(newValue+"  体重（KG）");
                mWeight = newValue.toString();

            }
        });

        // The list is rebuilt for body fat from 1 to 99 with the same tenth steps, giving 990
        // entries from "1" to "99.9".
        ages = new ArrayList<String>();
        for(int i=1; i < 100; i ++){
            ages.add(""+i);
            for(int j = 1; j < 10; j++){
                ages.add(i+"."+j);
            }
        }

        mBodyFatRuler.setData(ages);
        mBodyFatRuler.setDataModel(1);
        mBodyFatRuler.setSelectedValue("30");
        mBodyFatRuler.setScrollingListener(new RulerView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(RulerView wheel) {

            }

            @Override
            public void onScrollingFinished(RulerView wheel) {

            }

            @Override
            public void onChanged(RulerView wheel, Object oldValue, Object newValue) {
                mBodyFatText.setText(newValue+"  体脂（%）");
                mBodyFat = newValue.toString();
            }
        });

        mSpinner = (Spinner) findViewById(R.id.activity_add_weight_spinner);
        mAdapter = new ArrayAdapter<String>(this,R.layout.add_weight_card_spinner_item_layout,mData);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_add_weight_submit_btn://提交
                // Submission is refused while either label still holds the exact placeholder text
                // set in init, that is, before its ruler has reported a change.
                if(mWweightText.getText().equals("--  体重（KG）")){
                    AppUtil.showToast(this,"请选择您的体重数据");
                    return;
                }else if(mBodyFatText.getText().equals("--  体脂（%）")){
                    AppUtil.showToast(this,"请选择您的体脂数据");
                    return;
                }else {
                    uploadData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传体重卡片数据
     */
    private void uploadData(){
        // The permission is read as the spinner's selected text and mapped to a number further
        // down.
        String permission = mSpinner.getSelectedItem().toString();
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();

        final PiPiCard card = new PiPiCard();
        card.setmType(3);
        card.getmWeightCard().setmWeight(mWeight);
        card.getmWeightCard().setmBodyFat(mBodyFat);
        // Only the exact first spinner entry gives permission 1. Every other choice gives 0.
        if(permission.equals("全部可见")){
            card.getmWeightCard().setmPermission(1);
        }else{
            card.getmWeightCard().setmPermission(0);
        }

        // Coach mode depends only on the user_id extra read in init.
        if(!mIsCoach){
            //普通数据推送
            PiPiAddCardManager.getInstance().uploadCardData(mClassID, card, "", new PiPiAddCardManager.PiPiAddCardCallback() {
                @Override
                public void callback(PiPiResult piPiResult, ArrayList<PiPiImage> arrayList, ArrayList<PiPiImage> arrayList1, String cardID, String classID, PiPiUser piPiUser) {
                    if(piPiResult.isSucceeded()){
                        Intent intent = new Intent();
                        // The card id from the callback is set on the weight card before the card
                        // is put into the result intent.
                        card.getmWeightCard().setID(cardID);
                        intent.putExtra("weight_card", card.getmWeightCard());
                        setResult(RESULT_CODE_WEIGHT,intent);
                        finish();
                    }else{
                        AppUtil.showToast(AddWeightCardActivity.this,piPiResult.getMessage().toString());
                    }
                    // The loading dialog is dismissed in both outcomes, after the result has been
                    // set on success.
                    mLoadingDialog.dismiss();
                }
            });
        }else{
            //教练代打卡
            PiPiAddCardManager.getInstance().coachUploadCardData(System.currentTimeMillis(), "", mUserID, mClassID, card, "", new PiPiAddCardManager.PiPiAddCardCallback() {
                // The coach call passes the current time in milliseconds, the target user and the
                // class id. Its result handling matches the normal path.
                @Override
                public void callback(PiPiResult piPiResult, ArrayList<PiPiImage> arrayList, ArrayList<PiPiImage> arrayList1, String cardID, String classID, PiPiUser piPiUser) {
                    if(piPiResult.isSucceeded()){
                        Intent intent = new Intent();
                        card.getmWeightCard().setID(cardID);
                        intent.putExtra("weight_card", card.getmWeightCard());
                        setResult(RESULT_CODE_WEIGHT,intent);
                        finish();
                    }else{
                        AppUtil.showToast(AddWeightCardActivity.this,piPiResult.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        data.getData();

    }
}
