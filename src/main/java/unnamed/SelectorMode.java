/*
 * Three selector modes, each with a code and a text form that toString returns.
 */
package unnamed;

public enum SelectorMode {
    EMPTY(0,"empty"),CONTACTS(1,"contacts"),DOUBLE(2,"double");

    private int code;
    private String desc;

    SelectorMode(int code, String desc){
        this.code =code;
        this.desc =desc;
    }

    /**
     * Matches text case-sensitively; "empty", null or any unknown text all give EMPTY.
     */
    public static SelectorMode fromDesc(String desc){
        if(CONTACTS.desc.equals(desc)){
            return CONTACTS;
        }else if(DOUBLE.desc.equals(desc)){
            return DOUBLE;
        }else{
            return EMPTY;
        }
    }

    @Override
    public String toString() {
        return desc;
    }
}
