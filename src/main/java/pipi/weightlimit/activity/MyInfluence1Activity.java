/*
 * Shows the signed-in user's influence count and list. On creation it fetches "/myinfluence" for
 * the current user's id, puts the count into a label and the returned users into a list, and opens
 * MyInfluence2Activity for a tapped entry. The list and its adapter share one ArrayList, so
 * appending to users and then calling notifyDataSetChanged refreshes the ListView. A progress
 * dialog is created just before the request and closed on every response path; pressing back while
 * it shows finishes the activity.
 */
package pipi.weightlimit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import pipi.weightlimit.adapter.MyInfluenceAdapter;
import pipi.weightlimit.bean.InfluenceInfo;
import pipi.weightlimit.bean.InfluenceUserInfo;
import pipi.weightlimit.bean.User;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

public class MyInfluence1Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set to this activity in initView; the response handler and dialog helpers use it as their
     * Context.
     */
    private MyInfluence1Activity mContext;
    /**
     * Assigned only by progressShow, which getMyInfluence calls before sending the request, so the
     * response callbacks can always dismiss it.
     */
    private ProgressDialog dialog;
    
    private View back;
    private ListView my_listview;
    private TextView people_count;
    private TextView people_text;
    private TextView people_after_text;
    
    private MyInfluenceAdapter adapter;
    /**
     * The same object the adapter holds, so onItemClick can index it by list position.
     */
    private List<InfluenceUserInfo> users;
    
    /**
     * Holds the parsed "data" payload; it is assigned only when the server returns code 200.
     */
    private InfluenceInfo influenceInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_influence1);
        
        // initView must come first because setListener uses back and my_listview, which initView
        // looks up.
        initView();
        setListener();
    }
    
    private void initView() {
        mContext = this;
        
        users = new ArrayList<InfluenceUserInfo>();
        // The cast only changes the static type, so the adapter and this activity read and write
        // one list.
        adapter = new MyInfluenceAdapter(mContext, (ArrayList)users);
        
        people_count = (TextView) findViewById(R.id.people_count);
        people_after_text = (TextView) findViewById(R.id.people_after_text);
        people_text = (TextView) findViewById(R.id.people_text);
        back = findViewById(R.id.back);
        my_listview = (ListView) findViewById(R.id.my_listview);
        my_listview.setAdapter(adapter);
        
        // The request starts only after every view its callbacks touch has been looked up.
        getMyInfluence();
    }
    
    private void setListener() {
        back.setOnClickListener(this);
        my_listview.setOnItemClickListener(this);
    }
    
    private void getMyInfluence() {
        // With no network, no request is sent and the list stays empty.
        if (!CommonUtil.checkNetwork(this)) {
            DialogUtil.showNoNetWorkDialog(this);
        } else {
            progressShow(R.string.message_loading);
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.add("userId", User.getUser().getUserId());
            HttpUtil.get("/myinfluence", mRequestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject responseBody) {
                    // The HTTP status and the body's own "code" field are checked separately; a
                    // non-200 HTTP status goes straight to onFailure.
                    if (statusCode == 200) {
                        try {
                            int code = responseBody.getInt("code");
                            Log.d("result", responseBody.toString());
                            switch (code) {
                            case 200:
                                // The "data" field is read as a string and parsed with the shared
                                // Gson instance.
                                influenceInfo = WeightlimitApp.gson.fromJson(
                                        responseBody.getString("data").toString(),
                                        InfluenceInfo.class);
                                people_count.setText(influenceInfo.getCount());
                                // Items are appended, not replaced; the list starts empty because
                                // this fetch runs once per onCreate.
                                users.addAll(influenceInfo.getUsers());
                                adapter.notifyDataSetChanged();
                                break;
                            case 417://暂无影响力人
                            	people_count.setVisibility(View.GONE);
                                people_after_text.setVisibility(View.GONE);
                                people_text.setVisibility(View.VISIBLE);
                                break;
                            // On a token error the count labels stay shown and the server's
                            // error_msg text is passed to the token dialog.
                            case 420:
                            	people_count.setVisibility(View.VISIBLE);
                                people_after_text.setVisibility(View.VISIBLE);
                                people_text.setVisibility(View.GONE);
                                DialogUtil.showTokenErrorDialog(mContext,
                                        responseBody.getString("error_msg"));
                                break;
                            // Any other code hides the count labels like 417 but also shows the
                            // server's error_msg.
                            default:
                                people_count.setVisibility(View.GONE);
                                people_after_text.setVisibility(View.GONE);
                                people_text.setVisibility(View.VISIBLE);
                                DialogUtil.serverErrorDialogShow(mContext,
                                        responseBody.getString("error_msg"));
                                break;
                            }
                            // Dismissal happens after the switch; if any step above throws, the
                            // catch path dismisses instead.
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Any exception, such as a missing key or a Gson parse error, goes to
                            // the JSON failure overload with a null throwable, so the user sees
                            // the connection-failed message.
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

                // This overload handles a response body that is not JSON and behaves exactly like
                // the JSON one.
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
        // Touches outside the dialog are ignored; only the back key closes it, and the key
        // listener below then also finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                // Returning false leaves the key to the dialog's default handling, so the dialog
                // is cancelled as well as the activity finishing.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight onto users because the adapter is built on that same list.
        InfluenceUserInfo userInfo = users.get(position);
        Intent intent = new Intent(mContext, MyInfluence2Activity.class);
        // Passed as a Serializable extra; MyInfluence2Activity reads it back under the same "user"
        // key.
        intent.putExtra("user", userInfo);
        mContext.startActivity(intent);
    }
}
