/*
 * Shows one page of a class ranking. Once the activity exists, it reads the ranking type and class
 * id from its arguments, binds an empty list to the list view, and requests the ranking for that
 * type and class. A reply with code 200 is parsed into RankingInfoList and appended to the list;
 * other codes open dialogs through DialogUtil. Parse errors and HTTP statuses other than 200 fall
 * through to the connection-failed dialog. The host activity must be a ClassRankActivity.
 */
package pipi.weightlimit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import pipi.weightlimit.R;
import pipi.weightlimit.WeightlimitApp;
import pipi.weightlimit.activity.ClassRankActivity;
import pipi.weightlimit.adapter.ClassRankAdapter;
import pipi.weightlimit.bean.RankingInfo;
import pipi.weightlimit.bean.RankingInfoList;
import pipi.weightlimit.util.CommonUtil;
import pipi.weightlimit.util.DialogUtil;
import pipi.weightlimit.util.HttpUtil;

/**
 * 班级排名的一页，参数 class_rank：0 减重绝对值，1 减重百分比，2 打卡；classId：班级id
 */
public class ClassRankFragment extends BaseFragment {

    private ClassRankActivity activity;
    private ListView listview;
    private ClassRankAdapter adapter;
    /**
     * The same list object the adapter shows. Results are appended to it, not swapped in.
     */
    private ArrayList<RankingInfo> rankingList;
    private String classRank;
    private String classId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_rank, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs here rather than in onCreateView because initView needs both getView() and the host
        // activity.
        super.onActivityCreated(savedInstanceState);
        initView();
        rankListServer();
    }

    private void initView() {
        activity = (ClassRankActivity) getActivity();
        // The arguments must include class_rank, because a null value makes the switch in
        // getRankAction throw.
        classRank = getArguments().getString("class_rank");
        classId = getArguments().getString("classId");
        rankingList = new ArrayList<RankingInfo>();
        adapter = new ClassRankAdapter(activity, rankingList);
        adapter.setRankType(classRank);
        listview = getView().findViewById(R.id.class_rank_list);
        listview.setAdapter(adapter);
    }

    /**
     * 排名类型对应的接口
     */
    private String getRankAction() {
        // Type 1 maps to the percentage ranking and 2 to attendance; 0 and any other value fall
        // back to weight loss.
        switch (classRank) {
            case "1":
                return HttpUtil.action_percentranking;
            case "2":
                return HttpUtil.action_attendranking;
            default:
                return HttpUtil.action_weightranking;
        }
    }

    /**
     * 获取班级排名
     */
    private void rankListServer() {
        // Without a network connection, only the no-network dialog shows and no request is made.
        if (!CommonUtil.checkNetwork(activity)) {
            DialogUtil.showNoNetWorkDialogFragment(activity);
        } else {
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.add("classId", classId);
            HttpUtil.get(getRankAction(), mRequestParams,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject responseBody) {
                            // Only an HTTP 200 response is read, and the code field in the body
                            // then picks the branch.
                            if (statusCode == 200) {
                                try {
                                    int code = responseBody.getInt("code");
                                    switch (code) {
                                        case 200:
                                            RankingInfoList infoList = WeightlimitApp.gson
                                                    .fromJson(responseBody.toString(),
                                                            RankingInfoList.class);
                                            // Appends to whatever the list holds, which after
                                            // initView is nothing.
                                            rankingList.addAll(infoList.getData());
                                            adapter.notifyDataSetChanged();
                                            break;
                                        case 417:// 暂无排名
                                            // The list stays empty and the refresh only redraws
                                            // it.
                                            adapter.notifyDataSetChanged();
                                            break;
                                        case 420:
                                            // Shows the token error dialog with the server's
                                            // error_msg text.
                                            DialogUtil.showTokenErrorDialog(activity,
                                                    responseBody.getString("error_msg"));
                                            break;
                                        default:
                                            DialogUtil.serverErrorDialogShowFragment(activity,
                                                    responseBody.getString("error_msg"));
                                            break;
                                    }
                                } catch (Exception e) {
                                    // A missing field or unparseable body lands here and shows the
                                    // same connection-failed dialog as a network failure.
                                    onFailure(statusCode, headers, null, responseBody);
                                }
                            } else {
                                onFailure(statusCode, headers, null, responseBody);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {
                            // The JSON-body failure callback. The string-body variant below shows
                            // the same message for replies that aren't JSON.
                            DialogUtil.serverErrorDialogShowFragment(activity,
                                    activity.getResources().getString(
                                            R.string.message_connection_failed));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String errorResponse, Throwable throwable) {
                            DialogUtil.serverErrorDialogShowFragment(activity,
                                    activity.getResources().getString(
                                            R.string.message_connection_failed));
                        }
                    });
        }
    }
}
