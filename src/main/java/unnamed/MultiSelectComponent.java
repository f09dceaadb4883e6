/*
 * Multi-choice component whose options sit in groups parsed from "groups" at construction and on
 * reload, with the selection kept in fields as the "selectedIds" list. selectOption toggles an id,
 * sums the chosen options' prices, and only when isValidQuark accepts that total does it store the
 * list, set the quark, register with FormEngine and post a notification.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectComponent extends TradeComponent {
    private List<OptionGroup> groups;

    public MultiSelectComponent(JSONObject data){
        super(data);
        groups = parseGroups(fields.getJSONArray("groups"));
    }

    @Override
    public void reload(JSONObject data) {
        super.reload(data);
        // A failed re-parse keeps the previous groups, and the pricing below runs against
        // whichever groups are held.
        try{
            groups = parseGroups(fields.getJSONArray("groups"));
        }catch(Throwable t){
        }
        // A missing "selectedIds" is priced as an empty selection.
        List<String> selectedIds = getSelectedIds();
        setQuark(computePrice(selectedIds == null ? new ArrayList<String>() : selectedIds));
    }

    private List<OptionGroup> parseGroups(JSONArray groupJSONArray){
        // A missing "groups" array makes the constructor throw; during reload the same throw is
        // caught.
        if (groupJSONArray == null){
            throw new IllegalStateException();
        }
        List<OptionGroup> groups = new ArrayList<>(groupJSONArray.size());
        for(Object group : groupJSONArray){
            groups.add(new OptionGroup((JSONObject) group));
        }
        return groups;
    }

    public List<String> getSelectedIds(){
        // Returns null, not an empty list, when "selectedIds" is absent; each element is cast to
        // String.
        List<?> selectedIds = fields.getJSONArray("selectedIds");
        List<String> list = null;
        if (selectedIds != null){
            list = new ArrayList<>(selectedIds.size());
            for(Object selectedId : selectedIds){
                list.add((String)selectedId);
            }
        }
        return list;
    }

    public void selectOption(String selectedId){
        if(selectedId == null || selectedId.isEmpty()){
            return;
        }
        List<String> newSelectedIds = toggleSelectedId(selectedId);
        List<String> oldSelectedIds = getSelectedIds();
        // A null or unchanged list only posts a REFRESH notification, as happens when re-picking a
        // chosen option of a required group.
        if(newSelectedIds == null || newSelectedIds.equals(oldSelectedIds)){
            postSetNotification(LinkageType.REFRESH);
            return;
        }
        String newQuark = computePrice(newSelectedIds);
        // Pricing comes before any write, so a rejected total leaves fields and quark untouched.
        if(isValidQuark(this, newQuark)){
            fields.put("selectedIds", newSelectedIds);
            setQuark(newQuark);
            FormEngine.getInstance().addComponent(this);
            postSetNotification();
        }
    }

    /**
     * Sums the parsed price of every option whose id is in the list, across all groups;
     * unparseable prices are skipped. Prices "1.5" and "2" give "3.50".
     */
    private String computePrice(List<String> selectedIds){
        double price = .0;
        for(OptionGroup group : groups){
            for(Option option : group.getOptions()){
                for(String selectedId : selectedIds){
                    if(option.getOptionId().equals(selectedId)){
                        try{
                            String priceStr = option.getPrice();
                            double subPrice = Double.valueOf(priceStr);
                            price += subPrice;
                        }catch(Throwable t){
                        }
                    }
                }
            }
        }
        return String.format("%.2f", price);
    }

    /*
     * Toggle the selected option and return a new list of selected ids.
     */
    private List<String> toggleSelectedId(String selectedId){
        if(selectedId == null){
            return null;
        }
        List<String> prevSelectedIds = getSelectedIds();
        if(prevSelectedIds == null){
            prevSelectedIds = new ArrayList<>();
        }
        boolean hasSelected = false;
        for(String prevSelectedId : prevSelectedIds){
            if(selectedId.equals(prevSelectedId)){
                hasSelected = true;
            }
        }

        // A chosen option in a required group cannot be cleared, so the old list comes back
        // unchanged.
        if(hasSelected && hasSelectedInRequiredGroup(selectedId)){
            return prevSelectedIds;
        }
        // Drops every previous id that shares a group with the new one, which also removes the id
        // itself when it was already chosen; it is re-added only if it was not chosen before. With
        // A={a1,a2}, optional B={b1} and [a1,b1] chosen, picking a2 gives [b1,a2] and picking b1
        // gives [a1].
        List<String> newSelectedIds = new ArrayList<>(prevSelectedIds.size()+1);
        for(String prevSelectedId : prevSelectedIds){
            if(!areInSameGroup(prevSelectedId, selectedId)){
                newSelectedIds.add(prevSelectedId);
            }
        }
        if(!hasSelected){
            newSelectedIds.add(selectedId);
        }
        return newSelectedIds;
    }

    private boolean hasSelectedInRequiredGroup(String selectedId){
        for(OptionGroup group : groups){
            if(!group.isRequired()){
                continue;
            }
            for(Option option : group.getOptions()){
                if(option.getOptionId().equals(selectedId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when some group contains both ids; an id that sits in no group matches nothing.
     */
    private boolean areInSameGroup(String anOptionId, String another){
        for(OptionGroup group : groups){
            for(Option option : group.getOptions()){
                if(option.getOptionId().equals(anOptionId)){
                    for(Option opt : group.getOptions()){
                        if(opt.getOptionId().equals(another)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getTitle(){
        return fields.getString("title");
    }

    public List<OptionGroup> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        return super.toString()+" - MultiSelectComponent [title="+getTitle()+", selectedIds="+getSelectedIds()+", groups="+getGroups()+"]";
    }
}
