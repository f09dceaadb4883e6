/*
 * Base for single-choice components: subclasses turn each "options" entry into a T and price a
 * chosen id. The constructor and reload parse the options, and reload also resets the quark from
 * the stored "selectedId". selectOption prices a new id, then stores it, sets the quark, registers
 * with FormEngine and notifies only when isValidQuark accepts that price.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionComponent<T> extends TradeComponent {
    protected List<T> options;

    protected abstract T parseOption(JSONObject data) throws Exception;
    protected abstract String computePrice(String selectedId);

    public OptionComponent(JSONObject data){
        super(data);
        options = parseOptions(fields.getJSONArray("options"));
    }

    @Override
    public void reload(JSONObject data) {
        super.reload(data);
        // If re-parsing fails, the previous list stays.
        try{
            options = parseOptions(fields.getJSONArray("options"));
        }catch(Throwable t){
        }
        setQuark(computePrice(getSelectedId()));
    }

    private List<T> parseOptions(JSONArray optionJSONArray){
        if(optionJSONArray == null){
            throw new IllegalStateException();
        }
        List<T> options = new ArrayList<>(optionJSONArray.size());
        for(Object optionData : optionJSONArray){
            T t = null;
            // An entry whose parse throws or yields null is dropped, so the list can be shorter
            // than the array.
            try{
                t = parseOption((JSONObject)optionData);
            }catch(Throwable tx){
            }
            if(t != null){
                options.add(t);
            }
        }
        return options;
    }

    public void selectOption(String selectedId){
        if(selectedId == null || selectedId.isEmpty()){
            return;
        }
        // Re-selecting the current id stores nothing and only posts a REFRESH notification.
        if(selectedId.equals(getSelectedId())){
            postSetNotification(LinkageType.REFRESH);
            return;
        }
        String newQuark = computePrice(selectedId);
        if(isValidQuark(this, newQuark)){
            fields.put("selectedId", selectedId);
            setQuark(newQuark);
            FormEngine.getInstance().addComponent(this);
            postSetNotification();
        }
    }

    public String getSelectedId(){
        return fields.getString("selectedId");
    }

    public String getTitle(){
        return fields.getString("title");
    }

    public List<T> getOptions() {
        return options;
    }
}
