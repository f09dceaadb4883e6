/*
 * An option that may carry a date picker, built only when its data holds a "datePicker" object;
 * isDatePickerEnabled is true exactly then, and any exception from building the picker propagates
 * out of the constructor.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class DatePickerOption extends Option {
    private DatePicker datePicker;

    public DatePickerOption(JSONObject data) throws Exception{
        super(data);
        JSONObject datePickerData = data.getJSONObject("datePicker");
        if(datePickerData != null){
            datePicker = new DatePicker(datePickerData);
        }
    }

    public boolean isDatePickerEnabled(){
        return datePicker != null;
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public String toString() {
        return "[id="+getOptionId()+", name="+getName()+", value="+getValue()+", enableDatePicker="+isDatePickerEnabled()+", datePicker="+getDatePicker()+"]";
    }
}
