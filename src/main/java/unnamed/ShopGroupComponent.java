/*
 * Read-only view of a shop group's title, shop url, uid, nick and two seller flags, each read from
 * the inherited fields at call time.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class ShopGroupComponent extends TradeComponent{
    public ShopGroupComponent(JSONObject data) {
        super(data);
    }

    public String getTitle(){
        return fields.getString("title");
    }

    public String getShopUrl(){
        return fields.getString("shopUrl");
    }

    public String getUid(){
        return fields.getString("uid");
    }

    public String getNick(){
        return fields.getString("nick");
    }

    public boolean isBSeller(){
        // Both seller flags read as false when their key is absent.
        return fields.getBooleanValue("bSeller");
    }

    public boolean isAliC2CSeller(){
        return fields.getBooleanValue("aliC2CSeller");
    }

    @Override
    public String toString() {
        return super.toString()+" - OrderGroupComponent [title="+getTitle()+", shopUrl="+getShopUrl()+", uid="+getUid()
                +", nick="+getNick()+", bSeller="+isBSeller()+", aliC2CSeller="+isAliC2CSeller()+"]";
    }
}
