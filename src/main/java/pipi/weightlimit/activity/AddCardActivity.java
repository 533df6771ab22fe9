/*
 * Shows a five-tile grid of check-in card types and passes the card a child screen returns back to
 * whoever opened this screen. onCreate builds the tile list first (initData) and then binds the
 * views and adapter (init), since the adapter reads mImage. Tapping tile position p starts a child
 * activity with request code p+1 and forwards the user ID read from the launching intent. When the
 * child answers with the matching result code, onActivityResult hands its data to setResult, which
 * copies that type's card extra into a fresh intent, returns it with the same code and finishes.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPiFoodCard;
import pipi.weightlimit.model.data.PiPiSportsCard;
import pipi.weightlimit.model.data.PiPiSportsItem;
import pipi.weightlimit.model.data.PiPiWeightCard;

public class AddCardActivity extends BaseActivity implements View.OnClickListener
{
    private ArrayList<PiPiSportsItem> mImage;
    /**
     * Parallel to mImages: index i gives the name and icon of tile i, and initData reads exactly
     * five entries of each.
     */
    private String[] mText = {"早餐卡","午餐卡","晚餐卡","运动卡","体重体脂卡"};
    private int[] mImages = {R.mipmap.icon_add_breakfast,R.mipmap.icon_add_launch,R.mipmap.icon_add_dinner,
            R.mipmap.icon_add_sports,R.mipmap.icon_add_weight};
    private ImageView mBackBtn;
    private TextView mTitle;
    private GridView mGridView;

    private String mUserID;
    private CardAdapter mAdapter;
    private View mFoodLayout;
    /**
     * Request codes equal the matching result codes numerically, so the child must answer with the
     * same number it was started with; e.g. the dinner tile (position 2) uses 3 both ways.
     */
    private static final int REQUEST_CODE_BREAKFAST = 1;
    private static final int REQUEST_CODE_LAUNCH = 2;
    private static final int REQUEST_CODE_DINNER = 3;
    private static final int REQUEST_CODE_SPORTS = 4;
    private static final int REQUEST_CODE_WEIGHT = 5;

    private static final int RESULT_CODE_BREAKFAST = 1;
    private static final int RESULT_CODE_LAUNCH = 2;
    private static final int RESULT_CODE_DINNER = 3;
    private static final int RESULT_CODE_SPORTS = 4;
    private static final int RESULT_CODE_WEIGHT = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        // initData must run before init because the adapter set in init sizes the grid from
        // mImage.
        initData();
        init();
    }

    private void init() {
        // Null if the caller sent no user_id extra; it is forwarded unchanged to each child
        // activity.
        mUserID = getIntent().getStringExtra("user_id");
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText("打卡");
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mGridView = (GridView)findViewById(R.id.activity_add_card_gridview);
        mGridView.setAdapter(new CardAdapter());
    }

    private void initData() {
        mImage = new ArrayList<>();
        // Every item starts unselected, so with the shown code each tile draws at full alpha in
        // getView.
        for (int index = 0;index < 5;index ++) {
            PiPiSportsItem image = new PiPiSportsItem();
            image.setResId(mImages[index]);
            image.setName(mText[index]);
            image.setSelected(false);
            mImage.add(image);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("AddCardActivity onActivityResult resultCode = " + resultCode);
            // Only a matching request/result pair is passed on; any other pair, including a
            // cancelled child, leaves this screen open with no result set.
            if (REQUEST_CODE_BREAKFAST == requestCode && RESULT_CODE_BREAKFAST == resultCode) {
                setResult(data,RESULT_CODE_BREAKFAST);
            }else if (REQUEST_CODE_LAUNCH == requestCode && RESULT_CODE_LAUNCH == resultCode)
            {
                setResult(data,RESULT_CODE_LAUNCH);
            }
            else if (REQUEST_CODE_DINNER == requestCode && RESULT_CODE_DINNER == resultCode)
            {
                setResult(data,RESULT_CODE_DINNER);
            }
            else if (REQUEST_CODE_SPORTS == requestCode && RESULT_CODE_SPORTS == resultCode)
            {
                setResult(data,RESULT_CODE_SPORTS);
            }
            else
            {
                if(REQUEST_CODE_WEIGHT == requestCode && RESULT_CODE_WEIGHT == resultCode)
                setResult(data,RESULT_CODE_WEIGHT);
            }


    }


    /**
     * Overloads Activity.setResult with the intent first. A null data still produces an empty
     * intent, so the caller gets the result code without extras. Codes 1 to 3 read food_card, 4
     * reads sports_card and 5 reads weight_card; a failed cast or other exception is swallowed and
     * that extra is simply left out.
     */
    private void setResult(Intent data,int resultCode){
        Intent intent = new Intent();
        if (data != null) {
            if (resultCode == RESULT_CODE_BREAKFAST || resultCode == RESULT_CODE_LAUNCH || resultCode == RESULT_CODE_DINNER) {
                try{
                    PiPiFoodCard foodCard = (PiPiFoodCard) data.getSerializableExtra("food_card");
                    System.out.println("AddCardActivity main foodcard1 = " + foodCard.toString());
                    if (foodCard != null)
                        intent.putExtra("food_card",foodCard);
                }catch (Exception e){
                }
            }
            if (resultCode == RESULT_CODE_SPORTS) {
                try{
                    PiPiSportsCard sportsCard = (PiPiSportsCard) data.getSerializableExtra("sports_card");
                    if (sportsCard != null)
                        intent.putExtra("sports_card",sportsCard);
                }catch (Exception e){

                }

            }
            if (resultCode == RESULT_CODE_WEIGHT) {
                try{
                    PiPiWeightCard weightCard = (PiPiWeightCard) data.getSerializableExtra("weight_card");
                    if (weightCard != null)
                        intent.putExtra("weight_card",weightCard);
                }catch (Exception e){

                }
            }
        }

        // Finishing here closes this screen right after the child returns, so the result reaches
        // this activity's own caller.
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Maps grid positions 0 to 4 onto codes 1 to 5; any other position yields 0, which matches no
     * branch in onActivityResult.
     */
    private int getRequestCode(int position) {
        int requestCode = 0;
        switch (position)
        {
            case 0:
                requestCode = REQUEST_CODE_BREAKFAST;
                break;
            case 1:
                requestCode = REQUEST_CODE_LAUNCH;
                break;
            case 2:
                requestCode = REQUEST_CODE_DINNER;
                break;
            case 3:
                requestCode = REQUEST_CODE_SPORTS;
                break;
            case 4:
                requestCode = REQUEST_CODE_WEIGHT;
                break;
        }

        return requestCode;
    }
    private class CardAdapter extends BaseAdapter {
        /**
         * Shared holder reference reassigned on every getView call; each row's own holder lives in
         * its view tag.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return mImage.size();
        }

        @Override
        public Object getItem(int position) {
            return mImage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are inflated once and reused through the tag, so every bound property (icon,
            // text, alpha, listener) is set again on each call.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(AddCardActivity.this).inflate(R.layout.add_meal_info_gridview_item_layout, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.add_meal_info_gridview_item_img);
                viewHolder.text = (TextView) convertView.findViewById(R.id.add_meal_info_gridview_item_text);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) convertView.getTag();

            PiPiSportsItem piPiSportsItem = mImage.get(position);
            viewHolder.image.setBackgroundResource(piPiSportsItem.getResId());
            viewHolder.text.setText(piPiSportsItem.getName());
            if (!piPiSportsItem.isSelected())
                viewHolder.image.setAlpha(1.0f);
            else
                viewHolder.image.setAlpha(0.6f);

            // A new listener per bind captures the final position, so a recycled row launches the
            // tile it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("position",position);
                    intent.putExtra("user_id",mUserID);
                    // Positions 0-2 all open ClassAddCardActivity (meal tab) and differ only in the position
                    // extra.
                    if (position <= 2) {
                        intent.setClass(AddCardActivity.this,ClassAddCardActivity.class);
                    }else if(position ==3){
                        intent.setClass(AddCardActivity.this,AddSportsCardActivity.class);
                    }else if (position ==4){
                        intent.setClass(AddCardActivity.this,AddWeightCardActivity.class);
                    }

                    // Started for a result so onActivityResult can pass the child's card back to
                    // this screen's caller.
                    startActivityForResult(intent,getRequestCode(position));
                }
            });

            return convertView;
        }
    }

    private class  ViewHolder {
        ImageView image;
        TextView text;
    }

}
