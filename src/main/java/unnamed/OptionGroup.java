/*
 * Parses one group JSON object into a list of Option objects at construction, keeping the raw
 * object for the title and required reads.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {
    private JSONObject data;
    private List<Option> options;

    public OptionGroup(JSONObject data){
        if(data == null){
            throw new IllegalStateException();
        }
        this.data = data;
        // A missing "options" array throws IllegalStateException, and a null element throws from
        // the Option constructor, so a built group always holds its list.
        parseOptions(data.getJSONArray("options"));
    }

    private void parseOptions(JSONArray optionJSONArray){
        if(optionJSONArray == null){
            throw new IllegalStateException();
        }
        options = new ArrayList<>(optionJSONArray.size());
        for(Object option : optionJSONArray){
            options.add(new Option((JSONObject)option));
        }
    }

    public String getTitle(){
        return data.getString("title");
    }

    public boolean isRequired(){
        // An absent "required" key reads as false.
        return data.getBooleanValue("required");
    }

    public List<Option> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "[title="+getTitle()+", required="+isRequired()+", options="+options+"]";
    }
}
