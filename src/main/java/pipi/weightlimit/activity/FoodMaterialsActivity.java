/*
 * Shows a materials library: it first loads categories, builds a scrollable column of category
 * tabs and shows a FoodMaterialsFragment for the selected tab in a frame. The search box switches
 * the screen to a paged keyword-search list that shares its state through mKeywords, mIndex and
 * mTmpContent: a search stores the trimmed text and loads page mIndex, each non-empty page is
 * appended and advances mIndex, and load-more asks for the next page of the same text. Changing
 * the text away from the last search resets paging and clears the list. Tapping a result opens a
 * web view for result, and a result code 26 from it is passed on to this activity's own caller.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.fragment.FoodMaterialsFragment;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.KeywordSearchItem;
import pipi.weightlimit.model.data.PiPiMaterialsCategory;
import pipi.weightlimit.model.managers.PiPiMaterialsManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.XListViewOnlyLoad;

public class FoodMaterialsActivity extends BaseActivity implements XListViewOnlyLoad.IXListViewListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private EditText mEditText;

    private XListViewOnlyLoad mListView;

    /**
     * Categories from the server; mTextViewArray and mViews are parallel arrays where index i
     * holds the tab label and tab view for category i.
     */
    private ArrayList<PiPiMaterialsCategory> mCategories;
    private TextView[] mTextViewArray;
    private View[] mViews;
    private FrameLayout mFrameLayout;
    private  ScrollView mScrollView;
    private View mSearchResultLayout;
    private View mNoResultLayout;
    private TextView mCancelLayout;
    /**
     * Search results accumulated across all loaded pages; FoodAdapter reads rows straight from
     * this list.
     */
    private ArrayList<KeywordSearchItem> mKeywords;
    private PiPiLoadingDialog mLoadingDialog;
    private FoodAdapter mAdapter;
    /**
     * Trimmed text of the last search; load-more re-queries with it and the text watcher compares
     * typed text against it.
     */
    private String mTmpContent;
    private String mClassID;
    private String mStudentSSID;
    public static final int REQUEST_CODE=70;
    public static final int RESULT_CODE=71;
    /**
     * Next page number to request; starts at 1 and grows by one after each page that returns
     * items.
     */
    private int mIndex=1;
    private boolean mIsCoach;
    /**
     * The dark cover is shown while the search box is active and hidden once a search starts or
     * the box is cancelled.
     */
    private View mDarkCover,mCategoryLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_material);
        init();
    }

    private void init() {
        // class_id is optional and is only appended to result URLs when non-empty.
        mClassID =getIntent().getStringExtra("class_id");
        mIsCoach=getIntent().getBooleanExtra("is_coach",false);
        mStudentSSID=getIntent().getStringExtra("student_ssid");
        mKeywords=new ArrayList<KeywordSearchItem>();
        mLoadingDialog = new PiPiLoadingDialog(this);
        mBackBtn= (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle= (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("资料库");
        mDarkCover=findViewById(R.id.activity_food_material_dark_cover);
        mCategoryLayout=findViewById(R.id.activity_food_material_category_layout);
        mEditText= (EditText) findViewById(R.id.activity_food_material_edit);
        // The cursor stays hidden until the field is tapped; the tap also shows the cancel button
        // and the dark cover.
        mEditText.setCursorVisible(false);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setCursorVisible(true);
                mCancelLayout.setVisibility(View.VISIBLE);
                mDarkCover.setVisibility(View.VISIBLE);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSuccessful = false;
                // Only the search key is handled, and it returns true even when the text is blank,
                // so the key is consumed and the blank case only shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏软键盘
                    if(!TextUtils.isEmpty(mEditText.getText().toString().trim())){
                        startSearch();
                        mDarkCover.setVisibility(View.GONE);
                        AppUtil.hideKeyboard(FoodMaterialsActivity.this);
                    }else{
                        AppUtil.showToast(FoodMaterialsActivity.this,"请输入内容");
                    }
                    isSuccessful = true;
                }
                return isSuccessful;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str=s.toString();
                // Paging restarts whenever the text is empty or differs from the last searched
                // text. Example: after searching "rice" and loading two pages (mIndex 3), typing
                // "rice " resets mIndex to 1 and empties the list, because the typed text is not
                // trimmed but mTmpContent is.
                if(TextUtils.isEmpty(str)||!str.equals(mTmpContent)){
                    mIndex=1;
                    if(mKeywords!=null)
                         mKeywords.clear();
                    if(mAdapter!=null)
                        mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCancelLayout= (TextView) findViewById(R.id.activity_food_material_search_cancel_layout);
        mCancelLayout.setVisibility(View.GONE);
        mCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the category view; setText("") runs last and fires the text watcher,
                // which clears the old results and resets paging.
                mCategoryLayout.setVisibility(View.VISIBLE);
                mSearchResultLayout.setVisibility(View.GONE);
                mCancelLayout.setVisibility(View.GONE);
                AppUtil.hideKeyboard(FoodMaterialsActivity.this);
                mEditText.setCursorVisible(false);
                mDarkCover.setVisibility(View.GONE);
                mEditText.setText("");

            }
        });
        mScrollView= (ScrollView) findViewById(R.id.activity_food_material_scrollview);
        mFrameLayout= (FrameLayout) findViewById(R.id.activity_food_material_framelayout);
        mSearchResultLayout=findViewById(R.id.activity_food_material_search_resullt_layout);
        mListView= (XListViewOnlyLoad) findViewById(R.id.activity_food_material_listview);
        mListView.setXListViewListener(this);
        // Pull-to-load is enabled so reaching the list bottom calls onLoadMore for the next page.
        mListView.setPullLoadEnable(true);
        mAdapter=new FoodAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(FoodMaterialsActivity.this, PiPiWebViewActivity.class);
                if(!TextUtils.isEmpty(mClassID)){
                    // Query parameters are appended to the item URL starting with '&'; if the
                    // student_ssid extra was absent, string concatenation writes the text "null"
                    // into the URL.
                    intent.putExtra("url", mKeywords.get(position).getmKeyword().getmUrl() + "&ssid=" + mStudentSSID + "&class_id=" + mClassID);

                }else{
                    intent.putExtra("url",  mKeywords.get(position).getmKeyword().getmUrl()+"&ssid="+mStudentSSID);
                }
                intent.putExtra("materials",true);
                intent.putExtra("is_coach",mIsCoach);
                // Started for a result with REQUEST_CODE so onActivityResult can tell this request
                // apart.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
        mNoResultLayout=findViewById(R.id.activity_food_material_search_no_result);

        // Categories are requested last, after every view the callback touches has been bound.
        getData();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused input, as judged by the helper, the keyboard is
        // hidden; if that succeeds the search-box state is reset and the touch is consumed, so it
        // reaches no other view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 判断是否点击的是输入框区域
            final View v =getCurrentFocus();
            if (AppUtil.isShouldHideInput(v, ev)) {
                // 收起键盘
                boolean b =AppUtil.hideInputMethod(this, v);
                if (b) {
                    //true隐藏成功 ,false未隐藏
                    mEditText.setCursorVisible(false);
                    mCancelLayout.setVisibility(View.GONE);
                    mDarkCover.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 26 from the web view is passed on, with the same data, and this screen
        // then closes.
        if(REQUEST_CODE==requestCode&&26==resultCode){
         setResult(26,data);
          finish();
        }
    }

    private void startSearch() {
        // Saved before the request so later load-more calls search the same text.
        mTmpContent = mEditText.getText().toString().trim();
        // 校验搜索内容是否为空
        if (TextUtils.isEmpty(mTmpContent)) {
            AppUtil.showToast(this, "请输入搜索内容");
        } else {
            AppUtil.hideKeyboard(this);
            // After any text change mIndex is 1 here, so a new search always starts at the first
            // page.
            loadData(mTmpContent, mIndex);
        }
    }

    /**
     * The index argument is the page being requested; a successful reply swaps the category view
     * for the result list even when the page is empty.
     */
    private void loadData(String word, final int index) {
        mLoadingDialog.show();
        PiPiMaterialsManager.getInstance().requestSearchCategoryKeywords(word, index, new PiPiMaterialsManager.PiPiMaterialsCategoryKeywordsCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<KeywordSearchItem> items) {
                if(result.isSucceeded()) {
                    mListView.setVisibility(View.VISIBLE);
                    mCategoryLayout.setVisibility(View.GONE);
                    mSearchResultLayout.setVisibility(View.VISIBLE);
                    mNoResultLayout.setVisibility(View.GONE);
                  // A non-empty page is appended and advances mIndex; for the first page the list
                  // jumps back to its top.
                  if(items!=null&&items.size()>0){
                    mIndex++;
                    mKeywords.addAll(items);
                      if(mAdapter!=null){
                          mAdapter.notifyDataSetChanged();
                      }
                      if(index==1){
                          mListView.setSelection(0);
                      }
                  }else{
                      // An empty page while mIndex is still 1 means the search found nothing, so
                      // the no-result view replaces the list; otherwise it ends paging with a
                      // toast. Example: pages 1 and 2 had items, mIndex is 3, page 3 is empty, so
                      // the toast shows.
                      if(mIndex==1){
                         mListView.setVisibility(View.GONE);
                          mNoResultLayout.setVisibility(View.VISIBLE);
                      }else{
                          AppUtil.showToast(FoodMaterialsActivity.this,"已加载全部");
                      }
                  }
                }else{
                    AppUtil.showToast(FoodMaterialsActivity.this,result.getMessage().toString());
                }
                // Both run for success and failure, so the load-more footer and the dialog are
                // always reset.
                mListView.stopLoadMore();
                mLoadingDialog.dismiss();
            }
        });
    }

    private void getData() {
        mLoadingDialog.show();
        PiPiMaterialsManager.getInstance().requestMaterialsCategory(new PiPiMaterialsManager.PiPiMaterialsCategoryCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategory> categories) {
                // The tab arrays are sized to the category count before the tabs are built; with
                // an empty list they have length 0, the colour loop does nothing and changeItem
                // skips the fragment.
                if(result.isSucceeded()&&categories!=null) {
                    mCategories=categories;
                    mTextViewArray=new TextView[mCategories.size()];
                    mViews=new View[mCategories.size()];
                   addView();
                   changeTextColor(0);
                   changeItem(0);
                }else{
                    AppUtil.showToast(FoodMaterialsActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    // 把头部分添加到linearlayout中
    private void addView() {
        View mView;
        TextView mTextView;
        // Each category inflates one tab whose id is its index and whose click selects that index;
        // the tab and its label are stored at the same index for later highlighting and scrolling.
        LinearLayout mLinearLayout= (LinearLayout) findViewById(R.id.activity_food_material_linearlayout);
        for(int i=0;i<mCategories.size();i++){
            final int index=i;
            mView=View.inflate(this,R.layout.item_scrollview,null);
            mView.setId(i);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeItem(index);
                }
            });
            mTextView= (TextView) mView.findViewById(R.id.textview);
            mTextView.setText(mCategories.get(i).getmTitle());
            mLinearLayout.addView(mView);
            mTextViewArray[i]=mTextView;
            mViews[i]=mView;
        }

    }

    /**
     * Highlights and centres the chosen tab, then replaces whatever fragment is in the frame with
     * a new one for that category.
     */
    private void changeItem(int index){
        changeTextColor(index);
        changeTextLocation(index);
        Fragment fragment=new FoodMaterialsFragment();
        if (fragment != null&&mCategories!=null&&mCategories.size()>0) {
            Bundle bundle=new Bundle();
            // "id" is the tab position, while "category_id" is the server's ID of the category.
            bundle.putInt("id",index);
            bundle.putString("class_id", mClassID);
            bundle.putString("category_id", mCategories.get(index).getID());
            bundle.putString("type", mCategories.get(index).getmTitle());
            bundle.putString("student_ssid",mStudentSSID);
            bundle.putBoolean("is_coach",mIsCoach);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_food_material_framelayout, fragment).commit();
        }
    }
    // 改变TextView的颜色
    private void changeTextColor(int id){
        // The selected tab gets a gray background and the ARGB colour 0xffEFA737 as text colour;
        // every other tab is reset to white and black, so exactly one tab stays highlighted.
        for(int i=0;i<mTextViewArray.length;i++){
            if(i != id){
                mTextViewArray[i].setBackgroundResource(R.color.white);
                mTextViewArray[i].setTextColor(Color.BLACK);
            }else{
                mTextViewArray[id].setBackgroundResource(R.color.gray);
                mTextViewArray[id].setTextColor(0xffEFA737);
            }
        }
    }
    // 把选中的TextView滚动到ScrollView的中间位置
    private void changeTextLocation(int index){
        if(mViews!=null&&mViews.length>0) {
            // The scroll target puts the tab's top at the middle of the ScrollView: a tab with top
            // 600 in a ScrollView 400 high gives y = 600 - 200 = 400.
            int x = (mViews[index].getTop() - mScrollView.getHeight() / 2);
            mScrollView.smoothScrollTo(0, x);
        }
    }

    /**
     * Left empty: this list only loads more pages and has nothing to refresh.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Requests the next page for the last searched text, using mIndex as advanced by earlier
        // pages.
        loadData(mTmpContent, mIndex);
    }
    private class ViewHolder{
        TextView title;
        TextView content;
        ImageView imageView;
    }
    /**
     * Renders one row per entry in mKeywords; the image options show the default head image while
     * loading, for an empty URI and on failure, and cache images in memory and on disk.
     */
    private class FoodAdapter extends BaseAdapter{

        /**
         * One holder field is reused across calls; each getView sets it to the holder of the row
         * being bound.
         */
        private ViewHolder viewHolder;
        private DisplayImageOptions mOptions=new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_default_head_bg)
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
                .showImageOnFail(R.mipmap.icon_default_head_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true).
                        bitmapConfig(Bitmap.Config.ARGB_8888).build();
        @Override
        public int getCount() {
            // Reports zero rows while the list is null.
            return mKeywords!=null?mKeywords.size():0;
        }

        @Override
        public Object getItem(int i) {
            return mKeywords!=null?mKeywords.get(i):null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(FoodMaterialsActivity.this).inflate(
                        R.layout.food_materials_listview_item_layout, null);
                viewHolder.title = (TextView) view.findViewById(R.id.food_materials_listview_item_title);
                viewHolder.content = (TextView) view.findViewById(R.id.food_materials_listview_item_content);
                viewHolder.imageView= (ImageView) view.findViewById(R.id.food_materials_listview_item_image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            KeywordSearchItem item=mKeywords.get(i);
            viewHolder.title.setText(item.getmKeyword().getmKeyword());
            viewHolder.content.setText(item.getmCategory().getmTitle());
            // A keyword with no image is still sent through displayImage with a null URI, so the
            // empty-URI placeholder replaces any image left on a recycled row.
            if(item.getmKeyword().getmImage()!=null){
                ImageUtils.getImageLoader()
                        .displayImage(
                                item.getmKeyword().getmImage().getmUrl(),
                                viewHolder.imageView, mOptions);
            }else{
                ImageUtils.getImageLoader().displayImage(null, viewHolder.imageView, mOptions);
            }
            return view;
        }
    }
}
