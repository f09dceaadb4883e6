/*
 * Holds one user's account record and moves it between three forms: ContentValues for writing to
 * the user table, Cursor rows read back from it, and Parcels passed between Android components.
 * Two pieces of data are kept twice, as structured arrays and as text. The roles are an array
 * beside their JSON text, and the cookies are an array beside a newline-joined string. The text is
 * rebuilt from the arrays when values are written, and the arrays are rebuilt from the text when a
 * cursor or parcel is read. The VIP methods check the roles against the server clock, and two
 * static helpers update single stamp columns through a ContentResolver.
 */
package com.taobao.reader.dataobject;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taobao.reader.ReaderAbstractApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseRecord;
import unnamed.StoragePaths;
import unnamed.StringUtils2;
import unnamed.UserContract;

public class UserDO extends BaseRecord implements Parcelable {

    /**
     * A role granted to the user, with a code, a display name and a validity window;
     * getVipFreeReadRemainingDays divides the window times by a day's worth of milliseconds and
     * compares them with the server time.
     */
    public static class UserCharactor implements Parcelable{
        private int id;
        private String charCode;
        private String charName;
        private long expiredDate;
        private long startDate;
        /**
         * Left empty because parseCharactors creates each role this way and then fills it with
         * fromJson.
         */
        public UserCharactor(){
            
        }
        public void setId(int id) {
            this.id = id;
        }
        public void setCharCode(String charCode) {
            this.charCode = charCode;
        }
        public void setCharName(String charName) {
            this.charName = charName;
        }
        public long getExpiredDate() {
            return expiredDate;
        }
        public void setExpiredDate(long expriedDate) {
            this.expiredDate = expriedDate;
        }
        public long getStartDate() {
            return startDate;
        }
        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }
        /**
         * Puts the five fields under their own names and always returns the JSON text, even if a
         * put throws and is swallowed. serializeCharactors parses this text back into a JSONObject
         * so it can add the role to an array.
         */
        public String toJson(){
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("charCode", charCode);
                json.put("charName", charName);
                json.put("startDate", startDate);
                json.put("expiredDate", expiredDate);
            } catch (Exception e) {
            }
            return json.toString();
        }
        /**
         * Reads the keys in the same order toJson writes them. Each get throws on a missing or
         * mistyped key and the exception is swallowed, so fields read before the failure get new
         * values and later fields keep their old ones. For example, an object without "startDate"
         * still sets id, code and name but leaves startDate and expiredDate unchanged.
         */
        public void fromJson(String json){
            if(StringUtils2.isNotEmpty(json)){
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    id = jsonObj.getInt("id");
                    charCode = jsonObj.getString("charCode");
                    charName = jsonObj.getString("charName");
                    startDate = jsonObj.getLong("startDate");
                    expiredDate = jsonObj.getLong("expiredDate");
                } catch (Exception e) {
                }
            }
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        /**
         * Reads the fields in exactly the order writeToParcel writes them (id, code, name, start,
         * expiry); if one order changes and the other does not, values land in the wrong fields.
         */
        protected UserCharactor(Parcel in) {
            id = in.readInt();
            charCode = in.readString();
            charName = in.readString();
            startDate = in.readLong();
            expiredDate = in.readLong();
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(charCode);
            dest.writeString(charName);
            dest.writeLong(startDate);
            dest.writeLong(expiredDate);
        }
        /**
         * Parcel uses this to rebuild single roles and arrays of them.
         */
        public static final Creator<UserCharactor> CREATOR = new Creator<UserDO.UserCharactor>() {
            @Override
            public UserCharactor[] newArray(int size) {
                return new UserCharactor[size];
            }
            @Override
            public UserCharactor createFromParcel(Parcel in) {
                return new UserCharactor(in);
            }
        };
    }
    
    private String nickname;
    private String password;
    private String session;
    /**
     * Starts at 0 and is always put into ContentValues, unlike most of the other fields.
     */
    private int status = 0;
    private String token;
    private boolean savePassward = false;
    private String ecode;
    private String reserved;
    private String avatarUrl;
    private String phone;
    private String email;
    private String birthday;
    /**
     * A value of 0 means unset, because toContentValues writes login_time only when it is
     * positive.
     */
    private long loginTime = 0;
    /**
     * The sync stamps are written only when non-empty, so an empty stamp on this object never
     * blanks the stored one.
     */
    private String userInfoStamp;
    private String bookInfoStamp;
    private String onlineBookInfoStamp;
    private String bookCategoryStamp;
    private String bookMarkStamp;
    private String bookNoteStamp;
    
    /**
     * JSON array text that mirrors charactors; setCharactors, toContentValues, fromCursor and the
     * parcel constructor each keep the two in step.
     */
    private String userCharactorInfo;
    private UserCharactor[] charactors;
    
    private String cookiesText;
    private String[] cookies;
    /** The "ol" flag that the old app kept with the user. */
    private String onlineFlag;
    /** How many orders the last order sync left for the next page ("0" when none). */
    private String orderRemain;
    
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
    
    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getEcode() {
        return ecode;
    }

    public void setSession(String session) {
        this.session = session;
    }
    
    public String getSession() {
        return session;
    }
    
    public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    
    public String getBookInfoStamp() {
        return bookInfoStamp;
    }

    public void setBookInfoStamp(String bookInfoStamp) {
        this.bookInfoStamp = bookInfoStamp;
    }

 
    public String getOnlineBookInfoStamp() {
        return onlineBookInfoStamp;
    }

    public void setOnlineBookInfoStamp(String onlineBookInfoStamp) {
        this.onlineBookInfoStamp = onlineBookInfoStamp;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setSavePassward(boolean savePassward) {
        this.savePassward = savePassward;
    }
    

    public String getUserCharactorInfo() {
        return userCharactorInfo;
    }

    
    /**
     * Rebuilds userCharactorInfo right away, so getUserCharactorInfo matches the new array even
     * before the record is saved.
     */
    public void setCharactors(UserCharactor[] charactors) {
        this.charactors = charactors;
        serializeCharactors();
    }
    
    /**
     * cookiesText is not rebuilt here; toContentValues calls joinCookies, so the stored text
     * follows the array only when the record is saved.
     */
    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }
    
    public String[] getCookies() {
        return cookies;
    }

    // Rebuilds the charactor array from its stored JSON text
    private void parseCharactors(){
        // Cleared first, so empty or unreadable text leaves no roles behind from an earlier read.
        charactors = null;
        if(!StringUtils2.isEmpty(userCharactorInfo)){
            UserCharactor[] tempCharactors = null;
            try {
                JSONArray json = new JSONArray(userCharactorInfo);
                // An empty JSON array leaves tempCharactors null, so charactors becomes null
                // rather than a zero-length array.
                if(json!=null && json.length()>0){
                    tempCharactors = new UserCharactor[json.length()];
                    for(int i=0;i<json.length();i++){
                        // getJSONObject throws on an element that is not an object. The catch then
                        // ends the loop, but the array built so far is still kept. For example,
                        // "[{...},5]" gives a two-slot array whose second slot is null, and the
                        // VIP methods skip null slots.
                        JSONObject jsonCharactor = json.getJSONObject(i);
                        if(jsonCharactor!=null){
                            UserCharactor charactor = new UserCharactor();
                            charactor.fromJson(jsonCharactor.toString());
                            tempCharactors[i] = charactor;
                        }
                    }
                }
            } catch (Exception e) {
            }
            charactors = tempCharactors;
        }
    }
    
    private void serializeCharactors(){
        JSONArray jsonCharactors = null;
        // Reset to "" so that a null array stores empty text instead of stale JSON.
        userCharactorInfo = "";
        if(charactors!=null){
            try {
                jsonCharactors = new JSONArray();
                for(int i=0;i<charactors.length;i++){
                    UserCharactor charactor = charactors[i];
                    // Null slots are dropped, so a parse-then-serialize round trip can produce a
                    // shorter array.
                    if(charactor!=null){
                        JSONObject temp = new JSONObject(charactor.toJson());
                        jsonCharactors.put(temp);
                    }
                }
            } catch (Exception e) {
            }
            // If an exception stops the loop, the roles added before it are still written.
            userCharactorInfo = jsonCharactors==null?"":jsonCharactors.toString();
        }
    }
    
    // Cookies are stored as one newline-separated string
    private void joinCookies(){
        // Every cookie gets a trailing newline, so {"a=1","b=2"} becomes "a=1\nb=2\n".
        cookiesText = "";
        if(cookies!=null){
            for(String temp:cookies){
                cookiesText += temp + "\n";
            }
        }
    }
    
    private void splitCookies(){
        cookies = null;
        if(!TextUtils.isEmpty(cookiesText)){
            // String.split drops trailing empty strings, so "a=1\nb=2\n" splits back into exactly
            // two cookies and the final newline adds no element.
            cookies = cookiesText.split("\n");
        }
    }
    
    /** The guest account (user id "1") that is used before anyone signs in. */
    public boolean isGuest() {
        return "1".equals(getUserId());
    }

    public void setOnlineFlag(String onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public void setOrderRemain(String orderRemain) {
        this.orderRemain = orderRemain;
    }

    /**
     * True only when the day count is positive; no matching role gives 0 and an expired one gives
     * a negative count, and both read as not VIP.
     */
    public boolean isVip(){
        return getVipFreeReadRemainingDays()>0;
    }
    
    /**
     * Returns the expiry of the first non-null role whose code matches VIP_FREE_READ, ignoring
     * case, and whose start is before the current server time. It returns 0 when no role
     * qualifies, and it does not check whether that expiry has already passed.
     */
    public long getVipFreeReadExpiry(){
        long expiredDate = 0;
        if(charactors!=null && charactors.length>0){
            for(int i=0;i<charactors.length;i++){
                UserCharactor charactor = charactors[i];
                long now = ReaderAbstractApplication.getServerTime();
                if(charactor!=null && "VIP_FREE_READ".equalsIgnoreCase(charactor.charCode)
                        && charactor.getStartDate()<now){
                    expiredDate = charactor.getExpiredDate();
                    break;
                }
            }
        }
        return expiredDate;
    }
    
    /**
     * Uses the same first-match rule as getVipFreeReadExpiry, so both methods look at the same
     * role.
     */
    public long getVipFreeReadRemainingDays(){
        long remainderDays = 0;
        if(charactors!=null && charactors.length>0){
            for(int i=0;i<charactors.length;i++){
                UserCharactor charactor = charactors[i];
                long now = ReaderAbstractApplication.getServerTime();
                if(charactor!=null && "VIP_FREE_READ".equalsIgnoreCase(charactor.charCode)
                        && charactor.getStartDate()<now){
                    if(charactor.getExpiredDate()>now){
                        // Integer division truncates toward zero, and the +1 counts a partial day
                        // as a whole day. An expiry 1.5 days ahead gives 1+1 = 2, and an expiry 1
                        // ms ahead gives 0+1 = 1. The divisor 1000*60*60*24 = 86,400,000 fits in
                        // an int.
                        remainderDays = (charactor.getExpiredDate() - now)/(1000*60*60*24)+1;
                    }else{
                        // Reached when the expiry is at or before now, and the -1 keeps the result
                        // negative. An expiry equal to now gives 0-1 = -1, and one 2.5 days ago
                        // gives -2-1 = -3, so a matched role never yields 0.
                        remainderDays = (charactor.getExpiredDate() - now)/(1000*60*60*24)-1;
                    }
                    break;
                }
            }
        }
        return remainderDays;
    }
    
    
    /**
     * Does nothing when values is null. Stamps, nickname, password and ecode are put only when
     * non-empty, so a partly filled record does not blank stored columns. Session, token, avatar,
     * phone, email and birthday are always put, even when null, and so replace the stored values.
     */
    @Override
    protected void toContentValues(ContentValues values) {
        if (values != null) {
            if (!TextUtils.isEmpty(userInfoStamp)) {
                values.put("user_info_stamp", this.userInfoStamp);
            }
            if (!TextUtils.isEmpty(bookInfoStamp)) {
                values.put("book_info_stamp", this.bookInfoStamp);
            }
            if(!TextUtils.isEmpty(bookCategoryStamp)){
                values.put("book_category_stamp", this.bookCategoryStamp);
            }
            if (!TextUtils.isEmpty(onlineBookInfoStamp)) {
                values.put("online_book_info_stamp", this.onlineBookInfoStamp);
            }
            if (!TextUtils.isEmpty(bookMarkStamp)) {
                values.put("book_mark_stamp", this.bookMarkStamp);
            }
            if (!TextUtils.isEmpty(bookNoteStamp)) {
                values.put("book_note_stamp", this.bookNoteStamp);
            }
            if(loginTime>0){
                values.put("login_time", loginTime);
            }
            // The boolean is stored as 1 or 0; fromCursor reads back only 1 as true.
            values.put("save_passward", savePassward?1:0);
            values.put("status", status);
            if(!TextUtils.isEmpty(nickname)){
                values.put("nickname", nickname);
            }
            if(!TextUtils.isEmpty(password)){
                values.put("password", password);
            }
            if(!TextUtils.isEmpty(password)){
                values.put("password", password);
            }
            if(!TextUtils.isEmpty(ecode)){
                values.put("ecode", ecode);
            }
            values.put("session", session);
            values.put("token", token);
            values.put("avatar_url", avatarUrl);
            values.put("phone", phone);
            values.put("email", email);
            values.put("birthday", birthday);
            
            // The arrays take priority here, so any earlier text is regenerated from charactors
            // and cookies, and null role slots disappear from the stored JSON.
            serializeCharactors();
            values.put("user_charactor_info", userCharactorInfo);
            joinCookies();
            values.put("cookies", cookiesText);
        }
    }

    /**
     * Does nothing for a null cursor. It reads the cursor's current row and copies each column
     * only if the cursor has it, so a narrower projection leaves the missing fields as they were.
     */
    @Override
    protected void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("nickname");
            if (columnIndex >= 0) {
                nickname = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("password");
            if (columnIndex >= 0) {
                password = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("session");
            if (columnIndex >= 0) {
                session = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("status");
            if (columnIndex >= 0) {
                status = cursor.getInt(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("token");
            if (columnIndex >= 0) {
                token = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("save_passward");
            if (columnIndex >= 0) {
                // Any stored value other than 1, including 0, reads as false.
                savePassward = cursor.getInt(columnIndex)==1;
            }

            columnIndex = cursor.getColumnIndex("ecode");
            if (columnIndex >= 0) {
                ecode = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("avatar_url");
            if (columnIndex >= 0) {
            	avatarUrl = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("phone");
            if (columnIndex >= 0) {
                phone = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("email");
            if (columnIndex >= 0) {
                email = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("birthday");
            if (columnIndex >= 0) {
                birthday = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("login_time");
            if (columnIndex >= 0) {
                loginTime = cursor.getLong(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("user_info_stamp");
            if (columnIndex >= 0) {
                userInfoStamp = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("book_info_stamp");
            if (columnIndex >= 0) {
            	bookInfoStamp = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("online_book_info_stamp");
            if (columnIndex >= 0) {
            	onlineBookInfoStamp = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("book_category_stamp");
            if (columnIndex >= 0) {
                bookCategoryStamp = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("book_mark_stamp");
            if (columnIndex >= 0) {
                bookMarkStamp = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("book_note_stamp");
            if (columnIndex >= 0) {
                bookNoteStamp = cursor.getString(columnIndex);
            }
            
            columnIndex = cursor.getColumnIndex("user_charactor_info");
            if(columnIndex >= 0){
                userCharactorInfo = cursor.getString(columnIndex);
                // Parsed right after the text is read, so the role array matches the stored JSON.
                parseCharactors();
            }
            columnIndex = cursor.getColumnIndex("cookies");
            if(columnIndex >= 0){
                cookiesText = cursor.getString(columnIndex);
                // Split right away, so getCookies returns what the row stored.
                splitCookies();
            }
        }
    }
    
    /**
     * True only for user id "1". This method reads the inherited userId field directly, while
     * isGuest goes through getUserId.
     */
    public boolean isValidUser() {
        return "1".equals(userId);
    }
    
    /**
     * Adds no separator between the root and the first id. For example, a root of "/r/" and id
     * "42" give "/r/42/42", so the root is expected to end with a slash.
     */
    public String getUserDir() {
        String dataDir = StoragePaths.getInstance().getRootDir() +
        		userId + "/" + userId;
        return dataDir;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    
    /**
     * Updates only the book_shelf_stamp column of the row whose user_id equals user, without
     * loading a full record. It does nothing when context is null or user or value is empty, and
     * provider errors are printed rather than thrown.
     */
    public static void updateBookShelfStamp(Context context, String user,
    		String value) {
    	if (context != null && !TextUtils.isEmpty(user)
    			&& !TextUtils.isEmpty(value)) {
    		ContentResolver resolver = context.getContentResolver();
    		if (resolver != null) {
    			ContentValues values = new ContentValues();
    			values.put("book_shelf_stamp", value);
    			try {
                    resolver.update(UserContract.contentUri, values,
                            "user_id = ? ", new String[] { user });
                } catch (Exception e) {
                    e.printStackTrace();
                }
    		}
    	}
    }
    /**
     * Works like updateBookShelfStamp, but writes the book_shelf_category_stamp column.
     */
    public static void updateBookShelfCategoryStamp(Context context, String user,
    		String value) {
    	if (context != null && !TextUtils.isEmpty(user)
    			&& !TextUtils.isEmpty(value)) {
    		ContentResolver resolver = context.getContentResolver();
    		if (resolver != null) {
    			ContentValues values = new ContentValues();
    			values.put("book_shelf_category_stamp", value);
    			try {
                    resolver.update(UserContract.contentUri, values,
                            "user_id = ? ", new String[] { user });
                } catch (Exception e) {
                    e.printStackTrace();
                }
    		}
    	}

	}

	/**
	 * Writes the fields in a fixed order that the Parcel constructor reads back the same way.
	 * Roles travel as their JSON text, not as UserCharactor parcels, and onlineFlag, orderRemain
	 * and cookiesText are not written.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUserId());
        dest.writeString(nickname);
        dest.writeString(password);
        dest.writeString(session);
        dest.writeString(token);
        dest.writeString(ecode);
        dest.writeString(reserved);
        dest.writeInt(status);
        dest.writeString(avatarUrl);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(birthday);
        dest.writeLong(loginTime);
        dest.writeString(userInfoStamp);
        dest.writeString(bookInfoStamp);
        dest.writeString(onlineBookInfoStamp);
        dest.writeString(bookCategoryStamp);
        dest.writeString(bookMarkStamp);
        dest.writeString(bookNoteStamp);
        // The boolean is sent as 1 or 0; the reader treats any value above 0 as true.
        dest.writeInt(savePassward==true?1:0);
        dest.writeString(userCharactorInfo);
        // The cookie count goes first, with 0 for a null or empty array, so the reader knows
        // whether an array follows.
        if(cookies!=null && cookies.length>0){
            dest.writeInt(cookies.length);
            dest.writeStringArray(cookies);
        }else{
            dest.writeInt(0);
        }
    }
    
    /**
     * Fields keep their defaults: status 0, loginTime 0 and savePassward false.
     */
    public UserDO() {
        
    }
    
    /**
     * Reads the fields in the order writeToParcel writes them, then rebuilds the role array from
     * the JSON text.
     */
    protected UserDO(Parcel in) {
        setUserId(in.readString());
        nickname = in.readString();
        password = in.readString();
        session = in.readString();
        token = in.readString();
        ecode = in.readString();
        reserved = in.readString();
        status = in.readInt();
        avatarUrl = in.readString();
        phone = in.readString();
        email = in.readString();
        birthday = in.readString();
        loginTime = in.readLong();
        userInfoStamp = in.readString();
        bookInfoStamp = in.readString();
        onlineBookInfoStamp = in.readString();
        bookCategoryStamp = in.readString();
        bookMarkStamp = in.readString();
        bookNoteStamp = in.readString();
        savePassward = in.readInt()>0?true:false;
        userCharactorInfo = in.readString();
        parseCharactors();
        
        int cookiesLen = in.readInt();
        // readStringArray fills an array that already exists and must match the written length,
        // which is why the count is read first. A count of 0 leaves cookies null.
        if(cookiesLen>0){
            cookies = new String[cookiesLen];
            in.readStringArray(cookies);
        }
    }
    
    /**
     * Parcel uses this to rebuild a UserDO, for example one passed in an Intent extra.
     */
    public static final Creator<UserDO> CREATOR = new Creator<UserDO>() {
        @Override
        public UserDO[] newArray(int size) {
            return new UserDO[size];
        }
        @Override
        public UserDO createFromParcel(Parcel in) {
            return new UserDO(in);
        }
    };
}
