/*
 * Wraps one address JSON object and exposes its fields as strings read on demand; the object is
 * held by reference, so later changes to it show through every getter and toString.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class Address {
    private JSONObject data;

    /**
     * Rejects a null object up front with IllegalStateException, so every getter can read it
     * without checking; an absent key simply yields null.
     */
    public Address(JSONObject data){
        if(data == null){
            throw new IllegalStateException();
        }
        this.data = data;
    }

    public String getDeliveryAddressId(){
        return data.getString("deliveryAddressId");
    }

    public String getProvinceName(){
        return data.getString("provinceName");
    }

    public String getCityName(){
        return data.getString("cityName");
    }

    public String getAreaName(){
        return data.getString("areaName");
    }

    public String getDivisionCode(){
        return data.getString("divisionCode");
    }

    public String getPostCode(){
        return data.getString("postCode");
    }

    public String getAddressDetail(){
        return data.getString("addressDetail");
    }

    public String getFullName(){
        return data.getString("fullName");
    }

    public String getMobile(){
        return data.getString("mobile");
    }

    public String getTele(){
        return data.getString("tele");
    }

    @Override
    public String toString() {
        // Builds the text from the getters on each call, so absent keys print as "null".
        return "[id="+getDeliveryAddressId()+", provinceName="+getProvinceName()+", cityName="+getCityName()
                +", area="+getAreaName()+", divisionCode="+getDivisionCode()+", postCode="+getPostCode()
                +", addressDetail="+getAddressDetail()+", fullName="+getFullName()+", mobile="+getMobile()
                +", tele="+getTele()+"]";
    }
}
