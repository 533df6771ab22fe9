/*
 * Draws a fixed grid of day cells starting at the class start date. Each day up to today shows its
 * CardInfo's activity flags and meal codes, and later days are greyed out. Three calls build the
 * state that getView reads: makeMap indexes cards by their signindate string, and setSystemtime
 * and setStartclasstime parse today and the start date. All three must run before the grid first
 * asks for a view, since getView dereferences the map and both dates. Tapping an enabled cell
 * either opens SignCardShowActivity or returns the chosen date to the calling activity, depending
 * on sourcePage.
 */
package pipi.weightlimit.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ArchivesActivity;
import pipi.weightlimit.activity.SignCardShowActivity;
import pipi.weightlimit.bean.CardInfo;
import pipi.weightlimit.util.CommonUtil;

public class SignCardGridAdapter extends BaseAdapter {

    /**
     * Typed as ArchivesActivity because the click handler needs getIntent, setResult and finish on
     * it.
     */
    private ArchivesActivity mContext;
    private LayoutInflater inflater;
    /**
     * MMdd formats the cell label; yyyyMMdd builds the key used for cardMap lookups, the today
     * check and the click tag.
     */
    private SimpleDateFormat MMdd;
    private SimpleDateFormat yyyyMMdd;
    private List<CardInfo> cards;
    /**
     * Keyed by signindate, so a card is found only if that string matches the yyyy-MM-dd key
     * exactly; for duplicate dates the later card in the list wins.
     */
    private Map<String, CardInfo> cardMap;
    /**
     * The raw string is kept for equality with a cell's yyyy-MM-dd key, and the parsed Date is
     * kept for ordering.
     */
    private String systemtime;
    private Date systemDate;
    private String startclasstime;
    private Date startDate;
    private int whiteColor;
    private int greyColor;
    private int themeColor;
    private int black;
    /**
     * The string ClassRankFragment selects the open-another-activity click action; any other
     * value, including null, returns the date instead.
     */
    private String sourcePage;

    public SignCardGridAdapter(ArchivesActivity context, List<CardInfo> cards, String sourcePage) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.cards = cards;
        this.sourcePage = sourcePage;
        MMdd = new SimpleDateFormat("MM/dd");
        yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        whiteColor = context.getResources().getColor(R.color.white);
        greyColor = context.getResources().getColor(R.color.text_color);
        themeColor = context.getResources().getColor(R.color.theme_color);
        black = context.getResources().getColor(R.color.black);
    }

    /**
     * Rebuilds the map from scratch, so call it again after the cards list changes; a null list
     * throws here.
     */
    public void makeMap() {
        cardMap = new HashMap<String, CardInfo>();
        for (CardInfo info : cards) {
            cardMap.put(info.getSignindate(), info);
        }
    }

    public void setSystemtime(String systemtime) {
        this.systemtime = systemtime;
        // Passes the string through CommonUtil.formatDate with the patterns yyyy-MM-dd and
        // yyyy/MM/dd and parses the result with the Date(String) constructor; setStartclasstime
        // does the same.
        systemDate = new Date(CommonUtil.formatDate(systemtime, "yyyy-MM-dd", "yyyy/MM/dd"));
    }

    public void setStartclasstime(String startclasstime) {
        this.startclasstime = startclasstime;
        startDate = new Date(CommonUtil.formatDate(startclasstime, "yyyy-MM-dd", "yyyy/MM/dd"));
    }

    @Override
    public int getCount() {
        // Always 28 cells, one per day from startDate through startDate plus 27 days, whatever the
        // card count.
        return 28;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is the item, since each cell's date is derived from it in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each step adds one calendar day, so a daylight-saving change does not repeat or skip a
        // date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, position);
        // Position 3 yields startDate plus three days; dateStr keys the lookup and dateText is its
        // MM/dd label.
        Date mDate = calendar.getTime();
        String dateStr = yyyyMMdd.format(mDate);
        String dateText = MMdd.format(mDate);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_sign_card_item, null);
            holder.card_layout = (LinearLayout) convertView.findViewById(R.id.card_layout);
            holder.text_layout = (LinearLayout) convertView.findViewById(R.id.text_layout);
            holder.run_layout = (LinearLayout) convertView.findViewById(R.id.run_layout);
            holder.food_layout = (LinearLayout) convertView.findViewById(R.id.food_layout);
            holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
            holder.seven_text = (TextView) convertView.findViewById(R.id.seven_text);
            holder.keep_text = (TextView) convertView.findViewById(R.id.keep_text);
            holder.run_img = (ImageView) convertView.findViewById(R.id.run_img);
            holder.other_img = (ImageView) convertView.findViewById(R.id.other_img);
            holder.breakfast_img = (ImageView) convertView.findViewById(R.id.breakfast_img);
            holder.lunch_img = (ImageView) convertView.findViewById(R.id.lunch_img);
            holder.dinner_img = (ImageView) convertView.findViewById(R.id.dinner_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Days on or before systemDate can be tapped and show card data; later days take the else
        // branch.
        if (mDate.compareTo(systemDate) <= 0) {
            // The click listener reads the date back from this tag rather than capturing it.
            holder.card_layout.setTag(dateStr);
            int resId;
            // Today's cell is drawn white on the theme color. resId holds the cell's background
            // color so that a meal code of -1 paints its icon to blend into the card.
            if (dateStr.equals(systemtime)) {
                holder.card_layout.setBackgroundResource(R.color.theme_color);
                holder.date_text.setTextColor(whiteColor);
                holder.seven_text.setTextColor(whiteColor);
                holder.keep_text.setTextColor(whiteColor);
                holder.run_img.setImageResource(R.drawable.run_small_off);
                holder.other_img.setImageResource(R.drawable.other_small_off);
                resId = R.color.theme_color;
            } else {
                holder.date_text.setTextColor(greyColor);
                holder.card_layout.setBackgroundResource(R.color.white);
                holder.date_text.setTextColor(black);
                holder.seven_text.setTextColor(themeColor);
                holder.keep_text.setTextColor(themeColor);
                holder.run_img.setImageResource(R.drawable.run_small_on);
                holder.other_img.setImageResource(R.drawable.other_small_on);
                resId = R.color.white;
            }
            // With no card for this day the three detail rows are hidden below, while the cell
            // stays tappable.
            if (cardMap.containsKey(dateStr)) {
                holder.text_layout.setVisibility(View.VISIBLE);
                holder.run_layout.setVisibility(View.VISIBLE);
                holder.food_layout.setVisibility(View.VISIBLE);
                CardInfo info = cardMap.get(dateStr);
                // Only a value of exactly 1 shows each of these four markers; any other value
                // hides it.
                if (info.getSeven() == 1) {//seven
                    holder.seven_text.setVisibility(View.VISIBLE);
                } else {
                    holder.seven_text.setVisibility(View.INVISIBLE);
                }
                if (info.getKeep() == 1) {//keep
                    holder.keep_text.setVisibility(View.VISIBLE);
                } else {
                    holder.keep_text.setVisibility(View.INVISIBLE);
                }
                if (info.getRun() == 1) {//run
                    holder.run_img.setVisibility(View.VISIBLE);
                } else {
                    holder.run_img.setVisibility(View.INVISIBLE);
                }
                if (info.getOtherdetail() == 1) {//other
                    holder.other_img.setVisibility(View.VISIBLE);
                } else {
                    holder.other_img.setVisibility(View.INVISIBLE);
                }
                // Codes 0 to 3 pick the weidaka, hege, buhege and kaifangri round drawables,
                // matching the order the existing comments on MySignCardAdapter's lists describe;
                // lunch and dinner follow the same mapping.
                if (info.getBreakfast() == -1) {//breakfast
                    holder.breakfast_img.setImageResource(resId);
                } else if (info.getBreakfast() == 0) {
                    holder.breakfast_img.setImageResource(R.drawable.round_weidaka);
                } else if (info.getBreakfast() == 1) {
                    holder.breakfast_img.setImageResource(R.drawable.round_hege);
                } else if (info.getBreakfast() == 2) {
                    holder.breakfast_img.setImageResource(R.drawable.round_buhege);
                } else if (info.getBreakfast() == 3) {
                    holder.breakfast_img.setImageResource(R.drawable.round_kaifangri);
                }
                if (info.getLunch() == -1) {//lunch
                    holder.lunch_img.setImageResource(resId);
                } else if (info.getLunch() == 0) {
                    holder.lunch_img.setImageResource(R.drawable.round_weidaka);
                } else if (info.getLunch() == 1) {
                    holder.lunch_img.setImageResource(R.drawable.round_hege);
                } else if (info.getLunch() == 2) {
                    holder.lunch_img.setImageResource(R.drawable.round_buhege);
                } else if (info.getLunch() == 3) {
                    holder.lunch_img.setImageResource(R.drawable.round_kaifangri);
                }
                if (info.getDinner() == -1) {//dinner
                    holder.dinner_img.setImageResource(resId);
                } else if (info.getDinner() == 0) {
                    holder.dinner_img.setImageResource(R.drawable.round_weidaka);
                } else if (info.getDinner() == 1) {
                    holder.dinner_img.setImageResource(R.drawable.round_hege);
                } else if (info.getDinner() == 2) {
                    holder.dinner_img.setImageResource(R.drawable.round_buhege);
                } else if (info.getDinner() == 3) {
                    holder.dinner_img.setImageResource(R.drawable.round_kaifangri);
                }
            } else {
                holder.text_layout.setVisibility(View.INVISIBLE);
                holder.run_layout.setVisibility(View.INVISIBLE);
                holder.food_layout.setVisibility(View.INVISIBLE);
            }
            // A fresh listener replaces the previous one on every bind, so a recycled cell always
            // acts on its current tag.
            holder.card_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("ClassRankFragment".equals(sourcePage)) {
                        // Forwards userId, the old userName extra as nickname, classId and the
                        // tapped date to SignCardShowActivity.
                        Intent intentMember = new Intent(mContext, SignCardShowActivity.class);
                        Intent intentOld = mContext.getIntent();
                        intentMember.putExtra("userId", intentOld.getStringExtra("userId"));
                        intentMember.putExtra("nickname", intentOld.getStringExtra("userName"));
                        intentMember.putExtra("classId", intentOld.getStringExtra("classId"));
                        intentMember.putExtra("date", (String) v.getTag());
                        mContext.startActivity(intentMember);
                    } else {
                        // Hands the tapped date back to whichever activity started this one for a
                        // result, then closes it.
                        Intent intent = new Intent();
                        intent.putExtra("date", (String) v.getTag());
                        mContext.setResult(mContext.RESULT_OK, intent);
                        mContext.finish();
                    }
                }
            });
        } else {
            if (dateStr.equals(systemtime)) {
                holder.card_layout.setBackgroundResource(R.color.theme_color);
            } else {
                holder.date_text.setTextColor(greyColor);
                holder.card_layout.setBackgroundResource(R.color.black_20);
            }
            // The listener and tag are cleared so a recycled cell that was a past day cannot be
            // tapped as a future one.
            holder.card_layout.setOnClickListener(null);
            holder.card_layout.setTag(null);
            holder.text_layout.setVisibility(View.INVISIBLE);
            holder.run_layout.setVisibility(View.INVISIBLE);
            holder.food_layout.setVisibility(View.INVISIBLE);
        }
        // Set outside both branches so every cell, enabled or not, shows its MM/dd label.
        holder.date_text.setText(dateText);
        return convertView;
    }

    /**
     * Holds one cell's child views, stored in the cell's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        private TextView date_text;
        private TextView seven_text;
        private TextView keep_text;
        private ImageView run_img;
        private ImageView other_img;
        private LinearLayout card_layout;
        private LinearLayout text_layout;
        private LinearLayout run_layout;
        private LinearLayout food_layout;
        private ImageView breakfast_img;
        private ImageView lunch_img;
        private ImageView dinner_img;
    }
}
