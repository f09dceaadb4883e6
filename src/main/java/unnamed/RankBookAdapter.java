/*
 * Extends the shared book list adapter with rank details on each row. After the parent builds the
 * row, rankType picks what the readers view shows: nothing, a comment count, a grade or a publish
 * month. isDone then picks the serial line and decides whether the category is shown.
 * formatReaderCount turns a count into a two-colored label and is also usable on its own.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RankBookAdapter extends BookListAdapter {

    /**
     * The constructor sets this. Rank types missing from the switch below leave the readers view
     * hidden.
     */
    private int rankType = -1;

    public RankBookAdapter(Context context, int itemResId, int rankType, int cardType, boolean isFaceNeedTag) {
        super(context, itemResId, cardType, isFaceNeedTag);
        this.rankType = rankType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        BaseDataDO.BookInfo bookInfo = getItem(position);
        Resources resource = context.getResources();
        if (itemView != null && bookInfo != null) {
            TextView textView = (TextView) itemView.findViewById(R.id.tv_mall_bookreaders);
            // Hidden on every bind, so only the cases that set text make it visible again.
            textView.setVisibility(View.GONE);
            switch (rankType) {
                case 1:
                case 8:
                case 1001:
                case 1007:
                case 100004:
                    double rankValue = bookInfo.rankValue;
                    if (textView != null) {
                        textView.setText("");
                    }
                    break;
                // 按评论数显示
                case 3:
                // Comment counts go through formatReaderCount. For example, 25890 becomes "2.5万"
                // followed by the comments label.
                case 1003:
                    double commentNum = bookInfo.rankValue;
                    if (textView != null) {
                        String subString = resource.getString(R.string.mall_rank_item_comments);
                        textView.setText(formatReaderCount(context, commentNum, subString, false));
                        textView.setVisibility(View.VISIBLE);
                    }
                    break;
                // 按评分显示
                case 5:
                    // The grade is the raw double as text, so 8.5 becomes "8.5". It is inserted
                    // into mall_rank_item_grade and parsed as HTML.
                    String subString = "" + bookInfo.rankValue;
                    if (textView != null) {
                        textView.setText(Html.fromHtml(resource.getString(R.string.mall_rank_item_grade, subString)));
                        textView.setVisibility(View.VISIBLE);
                    }
                    break;
                // 按日期显示
                case 100008:
                    // publishDate is formatted as year and month with a US-locale pattern. A null
                    // result from DateFormatter leaves the view hidden.
                    long date = bookInfo.publishDate;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
                    String dateString = DateFormatter.format(date, sdf);
                    if (dateString != null) {
                        textView.setText(Html.fromHtml(resource.getString(R.string.mall_rank_item_date, dateString)));
                        textView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }

            int isDone = bookInfo.isDone;// 0:连载 1:完结
            TextView serialTextView = (TextView) itemView.findViewById(R.id.tv_mall_bookserial);
            TextView categoryTextView = (TextView) itemView.findViewById(R.id.tv_mall_bookcategory);
            serialTextView.setVisibility(View.GONE);
            // Rank type 1007 keeps the serial line hidden for both isDone values. The category is
            // shown for isDone 0 or 1 when its name is not null, and hidden for any other isDone.
            Boolean showCategory = true;
            if (isDone == 1) {
                if (1007 != rankType) {
                    serialTextView.setText(resource.getString(R.string.mall_rank_item_done));
                    serialTextView.setTextColor(resource.getColor(R.color.rank_item_serial_done_text_color));
                    serialTextView.setVisibility(View.VISIBLE);
                }

            } else if (isDone == 0) {
                if (1007 != rankType) {
                    serialTextView.setTextColor(resource.getColor(R.color.rankset_textcolor_gray));
                    String serial = String.format(resource.getString(R.string.mall_rank_item_serial),
                            bookInfo.chapterNums);
                    SpannableStringBuilder spanString = new SpannableStringBuilder();
                    spanString.append(serial);
                    // Colors the first two characters of the formatted serial string, which must
                    // therefore have at least two.
                    spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.rank_item_serial_text_color)), 0, 2,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    serialTextView.setText(spanString);
                    serialTextView.setVisibility(View.VISIBLE);
                }
            } else {
                showCategory = false;
            }
            if (showCategory && bookInfo.categoryName != null) {
                categoryTextView.setText(bookInfo.categoryName);
                categoryTextView.setVisibility(View.VISIBLE);
            } else {
                categoryTextView.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * Counts above 10000 are divided by 10000, truncated to one decimal and suffixed with 万. For
     * example, 25890 gives 2.589, then 2.5, then "2.5万", and 120000 gives "12.0万" because the
     * float prints its decimal. Counts of 10000 or less are rounded to a whole number, so 9999.6
     * gives "10000". needConvert does not change the result.
     */
    public static SpannableStringBuilder formatReaderCount(Context context, double bigNum, String text,
                                                           boolean needConvert) {
        String readerStr = "";
        double convertNum = bigNum;
        if (convertNum > 10000) {
            double num = convertNum / 10000;
            BigDecimal bd = new BigDecimal(num).setScale(1, BigDecimal.ROUND_DOWN);
            if (bd != null) {
                readerStr = bd.floatValue() + "万";
            }
        } else {
            readerStr = Math.round(convertNum) + "";
        }
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(readerStr);
        int len = readerStr.length();
        spanString.append(text);

        // The number part gets the readers color and the appended text gets gray. len marks the
        // boundary between the two spans.
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rankset_readers_num_color)),
                0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rankset_textcolor_gray)),
                len, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spanString;
    }
}
