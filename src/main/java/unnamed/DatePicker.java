/*
 * Turns a date-picker JSON object into begin and end times in epoch milliseconds, optional period
 * strings and a tip text. The constructor does all the parsing and throws on null data or on
 * missing, empty or unparseable dates.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DatePicker {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private boolean picked = false;
    private long selectedTime;

    private JSONObject data;
    private String title;
    private long beginTime;
    private long endTime;
    private List<String> periods;
    private String payTimeTip;

    public DatePicker(JSONObject data) throws Exception{
        this.data = data;
        if(this.data == null){
            throw new IllegalArgumentException();
        }

        title = data.getString("title");
        String beginDate = data.getString("beginDate");
        String endDate = data.getString("endDate");
        if(beginDate == null || beginDate.isEmpty()
                || endDate == null || endDate.isEmpty()){
            throw new IllegalArgumentException();
        }
        // Each date is read as local midnight in the default time zone; a malformed date throws
        // ParseException out of the constructor.
        beginTime = dateFormat.parse(beginDate).getTime();
        endTime = dateFormat.parse(endDate).getTime();
        // The selection starts at the first day of the range, with picked still false.
        selectedTime = beginTime;
        JSONArray periodArray = this.data.getJSONArray("periods");
        // periods stays null when the array is absent or empty; each element is cast to String.
        if(periodArray != null && !periodArray.isEmpty()){
            periods = new ArrayList<>(periodArray.size());
            for(Object period : periodArray){
                periods.add((String)period);
            }
        }
        payTimeTip = data.getString("payTimeTip");
        if(payTimeTip != null && !payTimeTip.isEmpty()){
            // Swaps the "{m}" and "{d}" placeholders for the letters M and d.
            payTimeTip = payTimeTip.replace("{m}", "M");
            payTimeTip = payTimeTip.replace("{d}", "d");
        }
    }

    @Override
    public String toString() {
        return "[title="+title+", selectedDate="+selectedTime+", beginDate="+beginTime+", endDate="+endTime+", periods="+periods+", picked="+picked+"]";
    }
}
