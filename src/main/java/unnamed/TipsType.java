/*
 * Kinds of tip content, each with a code and a lowercase text form that toString returns.
 */
package unnamed;

public enum TipsType {
    UNKOWN(0, "unkown"),
    URL(1, "url"),
    HTML(2, "html"),
    IMG(3, "img");

    private int code;
    private String desc;

    /**
     * Case-sensitive match on the text: "img" gives IMG, while "IMG", null or anything unknown
     * gives UNKOWN, so the result is never null.
     */
    public static TipsType fromDesc(String desc){
        if(desc == null){
            return TipsType.UNKOWN;
        }else if(desc.equals(HTML.desc)){
            return TipsType.HTML;
        }else if(desc.equals(URL.desc)){
            return TipsType.URL;
        }else if(desc.equals(IMG.desc)){
            return TipsType.IMG;
        }else{
            return TipsType.UNKOWN;
        }
    }

    TipsType(int code, String desc){
        this.code =code;
        this.desc =desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
