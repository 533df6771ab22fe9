/*
 * Adapter that adds nothing to MyInfluenceAdapter, so its rows show each user's real name the same
 * way.
 */
package pipi.weightlimit.adapter;

import android.content.Context;

import java.util.ArrayList;

import pipi.weightlimit.bean.InfluenceUserInfo;

/**
 * 某人直接邀请的人列表适配器 (与 MyInfluenceAdapter 显示相同)
 */
public class MyInfluence2Adapter extends MyInfluenceAdapter {

    public MyInfluence2Adapter(Context context, ArrayList<InfluenceUserInfo> items) {
        super(context, items);
    }
}
