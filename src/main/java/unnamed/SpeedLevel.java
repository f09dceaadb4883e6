/*
 * Two speed levels whose integer codes are persisted and reported; fromCode maps any unknown code,
 * e.g. 3, to Fast.
 */
package unnamed;

public enum SpeedLevel {
    Slow("弱网络",1),
    Fast("强网络",5);
    private final String description;
    private final int code;
    private SpeedLevel(String desc,int code){
        description=desc;
        this.code=code;
    }
    public int getCode() {
        return code;
    }
    public static SpeedLevel fromCode(int code){
        for(SpeedLevel level : SpeedLevel.values()){
            if(code == level.getCode()){
                return level;
            }
        }
        return SpeedLevel.Fast;
    }


}
