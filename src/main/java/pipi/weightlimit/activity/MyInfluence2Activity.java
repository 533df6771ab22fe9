/*
 * Lists the users directly influenced by one person chosen on MyInfluence1Activity. It reads that
 * person from the "user" intent extra, puts their real name in the title, fetches
 * "/myinfluencedirect" for their id, and adds the result to a list that the adapter shares. When
 * the server reports code 417, an empty-state message is shown whose wording depends on the
 * person's gender. A progress dialog is shown before the request and closed on every response
 * path.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.BaseActivity;
import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.adapter.MyInfluence2Adapter;
import pipi.weightlimit.bean.InfluenceInfo;
import pipi.weightlimit.bean.InfluenceUserInfo;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

public class MyInfluence2Activity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ProgressDialog dialog;
    
    private View back;
    private TextView title;
    private ListView my_listview;
    private TextView people_text;
    private TextView people_null;
    private TextView people_null_gender;
    
    private MyInfluence2Adapter adapter;
    private List<InfluenceUserInfo> users;
    
    /**
     * The person whose influence is shown; it is set from the intent before initView runs.
     */
    private InfluenceUserInfo userInfo;
    private InfluenceInfo influenceInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_influence2);
        getIntentData();
        // getIntentData calls finish when the extra is missing; stopping here keeps initView from
        // using a null userInfo for the title and the request.
        if (isFinishing()) return;
        initView();
        setListener();
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        // The key matches the one MyInfluence1Activity uses when it starts this screen.
        if (intent.hasExtra("user")) {
            userInfo = (InfluenceUserInfo) intent.getSerializableExtra("user");
        } else {
            finish();
        }
    }
    
    private void initView() {
        mContext = this;
        
        users = new ArrayList<InfluenceUserInfo>();
        // The same list instance goes to the adapter, so users.addAll followed by
        // notifyDataSetChanged updates the ListView.
        adapter = new MyInfluence2Adapter(mContext, (ArrayList)users);
        
        people_null_gender = (TextView) findViewById(R.id.people_null_gender);
        people_null = (TextView) findViewById(R.id.people_null);
        people_text = (TextView) findViewById(R.id.people_text);
        title = (TextView) findViewById(R.id.title);
        // The title resource is a format string and the person's real name fills its argument.
        title.setText(getResources().getString(R.string.title_my_influence2, userInfo.getRealname()));
        back = findViewById(R.id.back);
        my_listview = (ListView) findViewById(R.id.my_listview);
        my_listview.setAdapter(adapter);
        
        // Called last so every view the response callbacks update is already assigned.
        getMyInfluence();
    }
    
    private void setListener() {
        back.setOnClickListener(this);
    }
    
    private void getMyInfluence() {
        if (!CommonUtil.checkNetwork(this)) {
            DialogUtil.showNoNetWorkDialog(this);
        } else {
            progressShow(R.string.message_loading);
            RequestParams mRequestParams = new RequestParams();
            // Uses the id of the selected person, not the signed-in user.
            mRequestParams.add("userId", userInfo.getUserid());
            HttpUtil.get("/myinfluencedirect", mRequestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject responseBody) {
                    if (statusCode == 200) {
                        try {
                            int code = responseBody.getInt("code");
                            switch (code) {
                            case 200:
                                influenceInfo = WeightlimitApp.gson.fromJson(
                                        responseBody.getString("data").toString(),
                                        InfluenceInfo.class);
                                // On success the empty-state views are hidden and the list header
                                // text is shown.
                                people_null_gender.setVisibility(View.GONE);
                                people_null.setVisibility(View.GONE);
                                people_text.setVisibility(View.VISIBLE);
                                users.addAll(influenceInfo.getUsers());
                                adapter.notifyDataSetChanged();
                                Log.d(mContext.getPackageName(), responseBody.toString());
                                break;
                            case 417://暂无影响力人
                                // getGender returns a Boolean: true picks my_influence2_he, false
                                // picks my_influence2_shi. A null gender throws on unboxing, and
                                // the catch below then routes to onFailure.
                                if (Boolean.valueOf(userInfo.getGender().booleanValue())) {
                                    people_null_gender.setText(getResources().getString(R.string.my_influence2_he));
                                } else {
                                    people_null_gender.setText(getResources().getString(R.string.my_influence2_shi));
                                }
                                people_null_gender.setVisibility(View.VISIBLE);
                                people_null.setVisibility(View.VISIBLE);
                                people_text.setVisibility(View.GONE);
                                break;
                            // Only the token dialog is shown; the views keep their layout state.
                            case 420:
                                DialogUtil.showTokenErrorDialog(mContext,
                                        responseBody.getString("error_msg"));
                                break;

                            // Other codes just close the progress dialog, showing no message and
                            // leaving the list empty.
                            default:
                                break;
                            }
                            // Reached only if nothing above threw; otherwise onFailure closes the
                            // dialog.
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Any parse or lookup exception is reported through the JSON failure
                            // overload with a null throwable.
                            onFailure(statusCode, headers, null, responseBody);
                        }
                    } else {
                        onFailure(statusCode, headers, null, responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
                }

                // Handles a non-JSON response body and behaves exactly like the JSON overload.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String errorResponse, Throwable throwable) {
                    dialog.dismiss();
                    DialogUtil.serverErrorDialogShow(mContext, getResources().getString(R.string.message_connection_failed));
                }
            });
        }
    }

    private void progressShow(int messageId) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(messageId));
        dialog.setCancelable(true);
        // Outside touches are ignored, so only the back key, which also finishes the activity, or
        // code can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                // Returning false lets the dialog also cancel itself on back.
                return false;
            }
        });
        dialog.show();
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
            
        default:
            break;
        }
    }
}
