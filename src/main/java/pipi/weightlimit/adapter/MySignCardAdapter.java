/*
 * Feeds a RecyclerView whose position 0 is a single sign card and whose other positions each show
 * one RemarkInfo, so n remarks give n + 1 items. getItemViewType picks the layout by position,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder either redraws the card
 * through resetCardView or copies a remark's time, text and nickname into a CommentHolder. The
 * card reads only the first CardInfo of the SignInfoShow given to setSignInfoShow. It sorts that
 * card's three meal codes into four index lists, and setViewSelector turns those lists into
 * selected icons.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.bean.CardInfo;
import pipi.weightlimit.bean.RemarkInfo;
import pipi.weightlimit.bean.SignInfoShow;

public class MySignCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Integer> food = new ArrayList<>();//饮食

    /**
     * Each of these four lists holds 1-based meal indexes (1 breakfast, 2 lunch, 3 dinner) whose
     * code matched that status. They are shared fields, cleared at the start of every
     * resetCardView call.
     */
    private List<Integer> hege = new ArrayList<>();//合格
    private List<Integer> buhege = new ArrayList<>();//不合格
    private List<Integer> weidaka = new ArrayList<>();//未打卡
    private List<Integer> kaifangri = new ArrayList<>();//开放日

    /**
     * Held by reference, not copied, so changes the caller makes appear once the adapter is
     * notified; a null list makes getItemCount throw.
     */
    private List<RemarkInfo> remarkInfoList;
    /**
     * Null until setSignInfoShow is called; resetCardView then draws the placeholder card.
     */
    private SignInfoShow signInfoShow;
    private LayoutInflater inflater;

    public MySignCardAdapter(Context context, List<RemarkInfo> remarkInfoList) {
        this.mContext = context;
        this.remarkInfoList = remarkInfoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The int argument is the view type returned by getItemViewType, not a position.
        Log.d("onCreateViewHolder", "i = " + i);
        RecyclerView.ViewHolder holder = null;
        if (i == VIEW_TYPES.SIGNINFO) {
            holder = new SignInfoHolder(inflater.inflate(R.layout.sign_card_layout, null));
        } else {
            holder = new CommentHolder(inflater.inflate(R.layout.item_comment, null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d("onBindViewHolder", "i = " + i);
        // Comparing the position with SIGNINFO works only because SIGNINFO is 0 and
        // getItemViewType gives that type exactly at position 0.
        if (i == VIEW_TYPES.SIGNINFO) {
            resetCardView((SignInfoHolder) viewHolder);
        } else {
            // Shifts past the card row: with 3 remarks, positions 1 to 3 read list indexes 0 to 2.
            RemarkInfo remarkInfo = remarkInfoList.get(i - 1);
            ((CommentHolder) viewHolder).mark_time.setText(remarkInfo.getRemarktime());
            ((CommentHolder) viewHolder).remark_text.setText(remarkInfo.getRemark());
            ((CommentHolder) viewHolder).nick_name.setText(remarkInfo.getNickname());
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the card, so an empty remark list still shows it.
        return remarkInfoList.size() + 1;
    }

    /**
     * Only stores the value; the card shows it the next time position 0 is bound, for example
     * after the caller notifies the adapter.
     */
    public void setSignInfoShow(SignInfoShow signInfoShow) {
        this.signInfoShow = signInfoShow;
    }

    /**
     * Every view on the card is set in both branches, so a recycled holder keeps nothing from its
     * previous binding.
     */
    private void resetCardView(SignInfoHolder signInfoHolder) {
        food.clear();
        hege.clear();
        buhege.clear();
        weidaka.clear();
        kaifangri.clear();
        // A null SignInfoShow, a null card list or an empty card list all fall to the placeholder
        // branch below.
        if (null != signInfoShow && null != signInfoShow.getCardinfo() && signInfoShow.getCardinfo().size() > 0) {
            CardInfo cardInfo = signInfoShow.getCardinfo().get(0);
            food.add(cardInfo.getBreakfast());
            food.add(cardInfo.getLunch());
            food.add(cardInfo.getDinner());
            // The loop index is 1-based to match the child indexes setViewSelector reads. Example:
            // breakfast 1, lunch 0, dinner 2 gives hege [1], weidaka [2], buhege [3], and
            // kaifangri stays empty; a code outside 0 to 3 lands in no list.
            for (int i = 1; i < food.size() + 1; i++) {
                int mfood = food.get(i - 1);
                if (mfood == 0) {
                    weidaka.add(i);
                } else if (mfood == 1) {
                    hege.add(i);
                } else if (mfood == 2) {
                    buhege.add(i);
                } else if (mfood == 3) {
                    kaifangri.add(i);
                }
            }
            // A weight of zero or below shows the R.string.init_show text instead of the number;
            // body fat below follows the same rule.
            if (Double.valueOf(cardInfo.getBodyweight()) <= 0) {
                signInfoHolder.now_weight_pointer_text.setText(mContext.getResources().getString(R.string.init_show));
            } else {
                signInfoHolder.now_weight_pointer_text.setText(cardInfo.getBodyweight());
            }
            if (Double.valueOf(cardInfo.getBodyfat()) <= 0) {
                signInfoHolder.now_fat_pointer_text.setText(mContext.getResources().getString(R.string.init_show));
            } else {
                signInfoHolder.now_fat_pointer_text.setText(cardInfo.getBodyfat());
            }
            // Any nonzero flag selects the icon; only 0 clears it.
            if (cardInfo.getSeven() == 0) {
                signInfoHolder.seven_img.setSelected(false);
            } else {
                signInfoHolder.seven_img.setSelected(true);
            }
            if (cardInfo.getRun() == 0) {
                signInfoHolder.run_img.setSelected(false);
            } else {
                signInfoHolder.run_img.setSelected(true);
            }
            if (cardInfo.getKeep() == 0) {
                signInfoHolder.keep_img.setSelected(false);
            } else {
                signInfoHolder.keep_img.setSelected(true);
            }
            if (cardInfo.getOtherdetail() == 0) {
                signInfoHolder.other_img.setSelected(false);
            } else {
                signInfoHolder.other_img.setSelected(true);
            }
        } else {
            signInfoHolder.now_weight_pointer_text.setText("--");
            signInfoHolder.now_fat_pointer_text.setText("--");
            signInfoHolder.seven_img.setSelected(false);
            signInfoHolder.run_img.setSelected(false);
            signInfoHolder.keep_img.setSelected(false);
            signInfoHolder.other_img.setSelected(false);
        }
        // Runs after both branches, so with no card data all four lists are empty and every meal
        // icon is deselected.
        setViewSelector(signInfoHolder.layout_qualified, hege);
        setViewSelector(signInfoHolder.layout_unqualified, buhege);
        setViewSelector(signInfoHolder.layout_openday, kaifangri);
        setViewSelector(signInfoHolder.layout_unsigned, weidaka);
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("getItemViewType", "position = " + position);
        return position == 0 ? VIEW_TYPES.SIGNINFO : VIEW_TYPES.COMMENT;
    }

    /**
     * Touches children 1 to 3 only and leaves child 0 alone. Each layout therefore needs at least
     * four children, the last three being ImageViews, or the lookup or cast fails. A child is
     * selected when its index is in the list: hege [1] selects only child 1 of layout_qualified.
     */
    private void setViewSelector(LinearLayout layout, List<Integer> indexes) {
        ImageView v;
        for (int i = 1; i < 4; i++) {
            v = (ImageView) layout.getChildAt(i);
            v.setSelected(indexes.contains(i));
        }
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        private TextView mark_time, nick_name, remark_text;

        public CommentHolder(View itemView) {
            super(itemView);
            mark_time = (TextView) itemView.findViewById(R.id.mark_time);
            nick_name = (TextView) itemView.findViewById(R.id.nick_name);
            remark_text = (TextView) itemView.findViewById(R.id.remark_text);
        }
    }

    static class SignInfoHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout_qualified, layout_unqualified, layout_unsigned, layout_openday;
        private TextView now_weight_pointer_text, now_fat_pointer_text;
        private ImageView seven_img, keep_img, run_img, other_img;

        public SignInfoHolder(View itemView) {
            super(itemView);
            layout_qualified = (LinearLayout) itemView.findViewById(R.id.layout_qualified);
            layout_unqualified = (LinearLayout) itemView.findViewById(R.id.layout_unqualified);
            layout_unsigned = (LinearLayout) itemView.findViewById(R.id.layout_unsigned);
            layout_openday = (LinearLayout) itemView.findViewById(R.id.layout_openday);
            now_weight_pointer_text = (TextView) itemView.findViewById(R.id.now_weight_pointer_text);
            now_fat_pointer_text = (TextView) itemView.findViewById(R.id.now_fat_pointer_text);
            seven_img = (ImageView) itemView.findViewById(R.id.seven_img);
            keep_img = (ImageView) itemView.findViewById(R.id.keep_img);
            run_img = (ImageView) itemView.findViewById(R.id.run_img);
            other_img = (ImageView) itemView.findViewById(R.id.other_img);
        }
    }

    public static class VIEW_TYPES {
        public static final int SIGNINFO = 0;
        public static final int COMMENT = 1;
    }
}
