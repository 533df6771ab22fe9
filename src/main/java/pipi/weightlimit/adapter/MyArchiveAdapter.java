/*
 * Drives the archive page as one RecyclerView: row 0 holds the label grid, row 1 the sign-card
 * grid, row 2 two WebView charts, row 3 a remark title, then one row per remark and a final footer
 * row. The activity hands in the label, remark and sign-card lists. The adapter keeps those same
 * list objects and refills them in place from server JSON in setResponseBody, or extends the
 * remarks in setRemarkResponse. Neither method notifies the RecyclerView, so the caller has to.
 * setSuccessFlag must run before the chart row loads anything; the chart pages then get the weight
 * and card values through JavaScript calls. Three flags pick what the footer shows while more
 * remarks load.
 */
package pipi.weightlimit.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.activity.ArchivesActivity;
import pipi.weightlimit.activity.LabelsActivity;
import pipi.weightlimit.bean.CardInfo;
import pipi.weightlimit.bean.LabelInfo;
import pipi.weightlimit.bean.LabelInfoList;
import pipi.weightlimit.bean.RemarkInfo;
import pipi.weightlimit.bean.UserInfo;
import pipi.weightlimit.view.MyGridView;
import pipi.weightlimit.view.OptimizeGridView;

/**
 * 个人档案的页面Adapter
 *
 */
public class MyArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types. Positions 0 to 3 each have a fixed type, REMARTS covers every remark row,
     * and FOOT is always the last row.
     */
    public static class VIEW_TYPES {
        public static final int LABEL = 0;
        public static final int GRIDVIEW = 1;
        public static final int WEB = 2;
        public static final int REMARTSTITLE = 3;
        public static final int REMARTS = 4;
        public static final int FOOT = 5;
    }
    private LayoutInflater inflater;
    private List<RemarkInfo> remarkList;
    private ArchivesActivity mContext;
    private String weightori;
    private String weighthope;
    private String fatori;
    /**
     * Raw card string from the response, which is escaped and handed to both chart pages.
     */
    private String data;
    /**
     * Picks the chart pages or the error page, but only once needLoadHtml is set.
     */
    private boolean successFlag;
    /**
     * Footer state: loadfinish means no more remarks remain, and isloadmore means a fetch is
     * running. The setters at the end of the class never leave both true.
     */
    private boolean loadfinish = false;
    private boolean isloadmore = false;

    /**
     * Stays false until setSuccessFlag runs, so binding row 2 loads nothing before a result,
     * success or failure, has been reported.
     */
    private boolean needLoadHtml;

    private ArrayList<CardInfo> signCardList;
    private SignCardGridAdapter signCardGridAdapter;
    private MyLabelGridAdapter myLabelGridAdapter;
    private String startclasstime;
    private String systemtime;
    private ArrayList<LabelInfo> labelList;
    private UserInfo userInfo;
    /**
     * The three lists are held by reference, and labelList is the same object the label grid
     * adapter reads. For that reason they are later cleared and refilled in place, never replaced.
     */
    public MyArchiveAdapter(ArchivesActivity context, final ArrayList<LabelInfo> labelList, List<RemarkInfo> remarkList, ArrayList<CardInfo> signCardList, String sourcePage) {
        this.mContext = context;
        this.labelList = labelList;
        needLoadHtml = false;
        this.remarkList = remarkList;
        this.signCardList = signCardList;
        inflater = LayoutInflater.from(context);
        myLabelGridAdapter = new MyLabelGridAdapter(context, labelList);
        signCardGridAdapter = new SignCardGridAdapter(context, signCardList, sourcePage);
    }

    /**
     * Refreshes only the label grid's own adapter. Call it after labelList changes, because this
     * does not rebind the RecyclerView row that holds the grid.
     */
    public void resetMyLabelGridAdapter() {
        myLabelGridAdapter.notifyDataSetChanged();
    }

    /**
     * 当获取的是正常签到数据数据的时候
     * @param responseBody
     * @throws JSONException
     */
    public void setResponseBody(JSONObject responseBody) throws JSONException {
        // Expects the keys card, user (an array whose first object holds weightori, weighthope and
        // fatori) and class (an array whose first object holds startclasstime and systemtime); any
        // missing key throws JSONException. A throw at the class lookup comes after the lists are
        // refilled, so the lists are updated while the class times keep their old values.
        data = responseBody.getString("card");
        JSONObject weightJson = (JSONObject) responseBody.getJSONArray("user").get(0);
        weightori = weightJson.getString("weightori");
        weighthope = weightJson.getString("weighthope");
        fatori = weightJson.getString("fatori");
        userInfo = WeightlimitApp.gson.fromJson(responseBody.toString(),UserInfo.class);
        // Labels, sign cards and remarks are cleared before refilling. A
        // null list in the parsed UserInfo leaves that list empty after clearing.
        signCardList.clear();
        labelList.clear();
        if(userInfo.getLabel() != null){
            labelList.addAll(userInfo.getLabel());
        }
        if(userInfo.getCard() != null){
            signCardList.addAll(userInfo.getCard());
        }
        remarkList.clear();
        if(userInfo.getRemark() != null) {
            remarkList.addAll(userInfo.getRemark());
        }
        // Both times come from the first class object. makeMap is called last, after both times
        // and the refilled card list are in place.
        startclasstime = ((JSONObject) responseBody.getJSONArray("class").get(0)).getString("startclasstime");
        systemtime = ((JSONObject) responseBody.getJSONArray("class").get(0)).getString("systemtime");
        signCardGridAdapter.setStartclasstime(startclasstime);
        signCardGridAdapter.setSystemtime(systemtime);
        signCardGridAdapter.makeMap();
    }

    /**
     * 当获取的是跟多备注的时候
     * @param responseBody
     * @throws JSONException
     */
    public void setRemarkResponse(JSONObject responseBody) throws JSONException {
        // Appends the next page of remarks after the existing ones without clearing. With 3
        // remarks already shown, the new ones start at position 4 + 3 = 7.
        userInfo = WeightlimitApp.gson.fromJson(responseBody.toString(),UserInfo.class);
        remarkList.addAll(userInfo.getRemark());
    }

    /**
     * Also sets needLoadHtml, so the next bind of row 2 loads either the chart pages or the error
     * page.
     */
    public void setSuccessFlag(boolean successFlag) {
        this.needLoadHtml = true;
        this.successFlag = successFlag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d("onCreateViewHolder", "i = " + i);
        RecyclerView.ViewHolder holder = null;
        // Type 4 (REMARTS) and any unknown type fall through to the remark holder in the last
        // branch.
        if(i == VIEW_TYPES.LABEL){
            holder = new LabelHolder(mContext, inflater.inflate(R.layout.archives_list_label_item,null), labelList);
        }else if(i == VIEW_TYPES.GRIDVIEW){
            holder = new GridHolder(inflater.inflate(R.layout.archives_list_sign_grid, null));
        }else if(i == VIEW_TYPES.REMARTSTITLE){
            holder = new RemarksTitleHolder(inflater.inflate(R.layout.archives_list_remark_title_item,null));
        }else if(i == VIEW_TYPES.WEB){
            holder = new WebHolder(inflater.inflate(R.layout.archives_list_web_item, null));
        }else if(i == VIEW_TYPES.FOOT){
            holder = new FootViewHolder(inflater.inflate(R.layout.load_more_footer, null));
        }else {
            holder = new RemarksHolder(inflater.inflate(R.layout.archives_list_remark_content_item,null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d("onBindViewHolder", "i = " + i);
        int type = getItemViewType(i);
        if(type == VIEW_TYPES.LABEL){
            ((LabelHolder) viewHolder).my_label_grid.setAdapter(myLabelGridAdapter);
        } else if(type == VIEW_TYPES.GRIDVIEW){
            ((GridHolder) viewHolder).sign_card_grid.setAdapter(signCardGridAdapter);
        }else if(type == VIEW_TYPES.WEB) {
            // When successFlag is false, both WebViews show the error page and onPageFinished
            // skips the data call.
            if(needLoadHtml) {
                if (successFlag) {
                    loadWeightHtml((WebHolder) viewHolder, "file:///android_asset/weightChart.html", successFlag);
                    loadFatHtml((WebHolder) viewHolder, "file:///android_asset/fatChart.html", successFlag);
                } else {
                    loadWeightHtml((WebHolder) viewHolder, "file:///android_asset/error.html", successFlag);
                    loadFatHtml((WebHolder) viewHolder, "file:///android_asset/error.html", successFlag);
                }
            }
        }else if(type == VIEW_TYPES.REMARTSTITLE) {
            // 标题无需绑定数据
        }else if(type == VIEW_TYPES.FOOT) {
            // The checks run in order. No remarks shows the empty text even if loadfinish is set;
            // next comes the finished text, then the spinner while loading; otherwise the footer
            // is blank.
            if(remarkList.size() == 0) {
                ((FootViewHolder) viewHolder).load_more_progressBar.setVisibility(View.GONE);
                ((FootViewHolder) viewHolder).loading_finish.setVisibility(View.VISIBLE);
                ((FootViewHolder) viewHolder).loading_finish.setText("暂无备注");
            }else if(loadfinish) {
                ((FootViewHolder) viewHolder).load_more_progressBar.setVisibility(View.GONE);
                ((FootViewHolder) viewHolder).loading_finish.setVisibility(View.VISIBLE);
                ((FootViewHolder) viewHolder).loading_finish.setText("已经全部加载完毕");
            } else if(isloadmore) {
                ((FootViewHolder) viewHolder).load_more_progressBar.setVisibility(View.VISIBLE);
                ((FootViewHolder) viewHolder).loading_finish.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) viewHolder).load_more_progressBar.setVisibility(View.GONE);
                ((FootViewHolder) viewHolder).loading_finish.setVisibility(View.GONE);
            }
        }else {
            // Remarks start after the four fixed rows, so position 4 maps to remarkList index 0.
            // With two remarks, positions 4 and 5 are remarks and 6 is the footer.
            RemarkInfo remarkInfo = remarkList.get(i - 4);
            ((RemarksHolder)viewHolder).mark_time.setText(remarkInfo.getRemarktime());
            ((RemarksHolder)viewHolder).nick_name.setText(remarkInfo.getNickname());
            ((RemarksHolder)viewHolder).remark_text.setText(remarkInfo.getRemark());
        }
    }

    /**
     * JavaScript is enabled because the page is fed through a loadWeight2 call once it finishes
     * loading. Links followed inside the page stay in this WebView, since shouldOverrideUrlLoading
     * loads them itself and returns true.
     */
    private void loadWeightHtml(final WebHolder viewHolder, String url, final boolean successFlg) {
        WebSettings webSettings = viewHolder.my_change_weight.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        viewHolder.my_change_weight.loadUrl(url);
        viewHolder.my_change_weight.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (successFlg) {
                    // Each value is escaped before it is placed between single quotes as a
                    // JavaScript string argument, so no value can end the quoted literal early.
                    viewHolder.my_change_weight.loadUrl("javascript:loadWeight2('" + escapeJs(weightori) + "','" + escapeJs(weighthope) + "','" + escapeJs(data) + "')");
                }
            }
        });
    }

    /**
     * Same setup as loadWeightHtml, but for the fat chart, which receives only the card data
     * through loadFat2.
     */
    private void loadFatHtml(final WebHolder viewHolder, String url, final boolean successFlg) {
        WebSettings webSettings = viewHolder.my_change_fat.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        viewHolder.my_change_fat.loadUrl(url);
        viewHolder.my_change_fat.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (successFlg) {
                    viewHolder.my_change_fat.loadUrl("javascript:loadFat2('" + escapeJs(data) + "')");
                }
            }
        });
    }

    /**
     * Keeps ASCII letters, digits, dot, hyphen, underscore, comma and space. Every other char is
     * rewritten as a JavaScript escape: a backslash, the letter u and four hex digits. For
     * example, an apostrophe becomes backslash u0027 and reads back as an apostrophe inside the
     * quoted literal. A null value becomes the text null through String.valueOf.
     */
    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_' || c == ',' || c == ' ') {
                sb.append(c);
            } else {
                // Each UTF-16 char is escaped on its own, so a surrogate pair becomes two escapes
                // that JavaScript joins back into one character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        // Counts the four fixed rows, one footer and one row per remark. With no remarks the count
        // is 5 and position 4 is the footer.
        return 5 + remarkList.size();
    }


    @Override
    public int getItemViewType(int position) {
        Log.d("getItemViewType", "position = " + position);
        int itemViewtype = VIEW_TYPES.FOOT;
        if(position == 0) {
            itemViewtype = VIEW_TYPES.LABEL;
        } else if(position == 1) {
            itemViewtype = VIEW_TYPES.GRIDVIEW;
        } else if(position == 2) {
            itemViewtype = VIEW_TYPES.WEB;
        }else if(position == 3) {
            itemViewtype = VIEW_TYPES.REMARTSTITLE;
        }else if(remarkList.size() > 0 && position < 4 + remarkList.size()) {
            itemViewtype = VIEW_TYPES.REMARTS;
        }else {
            itemViewtype = VIEW_TYPES.FOOT;
        }
        return itemViewtype;
    }

    /**
     * 显示标签，点击进入标签选择页面
     *
     */
    static class LabelHolder extends RecyclerView.ViewHolder {
        private ArchivesActivity mContext;
        private MyGridView my_label_grid;
        private RelativeLayout label_select_layout;
        private List<LabelInfo> labelList;
        public LabelHolder(ArchivesActivity context, View itemView, List<LabelInfo> labelList) {
            super(itemView);
            this.mContext = context;
            this.labelList = labelList;
            this.my_label_grid = (MyGridView) itemView.findViewById(R.id.my_label_grid);
            this.label_select_layout = (RelativeLayout) itemView.findViewById(R.id.label_select_layout);
            setListener();
        }

        public void setListener() {
            // Wraps the current labels in a LabelInfoList, adds the activity's userId and starts
            // LabelsActivity for a result with request code 23. The list is read at click time, so
            // refills done by setResponseBody are included.
            label_select_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LabelsActivity.class);
                    LabelInfoList labelInfoList = new LabelInfoList();
                    labelInfoList.setBodyLabel(labelList);
                    intent.putExtra("labels",labelInfoList);
                    intent.putExtra("userId",mContext.userId);
                    mContext.startActivityForResult(intent, 23);
                }
            });
        }
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        private OptimizeGridView sign_card_grid;
        public GridHolder(View itemView) {
            super(itemView);
            this.sign_card_grid = (OptimizeGridView) itemView.findViewById(R.id.sign_card_grid);
        }
    }

    /**
     * 加在WebView的ViewHolder
     */
    static class WebHolder extends RecyclerView.ViewHolder {
        private WebView my_change_weight;
        private WebView my_change_fat;

        public WebHolder(final View itemView) {
            super(itemView);
            this.my_change_weight = (WebView) itemView.findViewById(R.id.my_change_weight);
            this.my_change_fat = (WebView) itemView.findViewById(R.id.my_change_fat);
        }
    }

    static class RemarksTitleHolder extends RecyclerView.ViewHolder {
        private TextView mark_title;
        public RemarksTitleHolder(final View itemView) {
            super(itemView);
        }
    }
    /**
     * 显示标题和内容
     *
     */
    static class RemarksHolder extends RecyclerView.ViewHolder {
        private TextView mark_time;;
        private TextView nick_name;
        private TextView remark_text;
        public RemarksHolder(final View itemView) {
            super(itemView);
            this.mark_time = (TextView) itemView.findViewById(R.id.mark_time);
            this.nick_name = (TextView) itemView.findViewById(R.id.nick_name);
            this.remark_text = (TextView) itemView.findViewById(R.id.remark_text);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {

        private TextView loading_finish;
        private ProgressBar load_more_progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            loading_finish = (TextView) itemView.findViewById(R.id.loading_finish);
            load_more_progressBar = (ProgressBar) itemView.findViewById(R.id.load_more_progressBar);
        }
    }

    public boolean isLoadfinish() {
        return loadfinish;
    }

    /**
     * Marks every remark as loaded and stops the spinner; the two flags are set together so the
     * footer never sees both true.
     */
    public void setLoadfinish() {
        this.loadfinish = true;
        this.isloadmore = false;
    }

    public boolean isloadmore() {
        return isloadmore;
    }

    /**
     * Shows the spinner the next time the footer is bound.
     */
    public void setIsloadmore() {
        this.isloadmore = true;
        this.loadfinish = false;
    }

    /**
     * Clears both flags, which leaves the footer blank while more remarks may still come.
     */
    public void setLoadMoreComplete() {
        this.isloadmore = false;
        this.loadfinish = false;
    }
}
