/*
 * Serializable settings for one named cache block, which ApiCache.setBlockConfig translates field
 * by field into the store's ConfigObject.
 */
package unnamed;

import java.io.Serializable;

/** 
 * block configuration for mtop CacheStore
 */
public class CacheBlockConfig implements Serializable {

    private static final long serialVersionUID = -2567271693706129850L;
    
    /** 
     * blockname
     */
    public  String blockName;
    /** 
     * blocksize
     */
    public  long   blockSize;
    /** 
     * encrypt data in blockname ,true:encrypt;false:donot encrypt
     */
    public  boolean   isEncrypt; 
    /** 
     * compress data ,true:compress;false:donot compress
     */
    public  boolean   isCompress;
    
    /** 
     * true:can be removed;false:can not be removed
     */
    public  boolean   isRemovable;
    
    /**
     * Arguments take compress before encrypt, unlike the field declaration order, so positional
     * callers must follow this signature.
     */
    public CacheBlockConfig(String blockName, long blockSize, boolean isCompress, boolean isEncrypt, boolean isRemovable) {
        super();
        this.blockName = blockName;
        this.blockSize = blockSize;
        this.isCompress = isCompress;
        this.isEncrypt = isEncrypt;
        this.isRemovable = isRemovable;
    }

    /**
     * Leaves blockName null, which ApiCache.setBlockConfig rejects until a name is assigned.
     */
    public CacheBlockConfig() {
        
    }

    /**
     * Used in the ApiCache log lines for setBlockConfig.
     */
    @Override
    public String toString() {
        return "CacheBlockConfig [blockName=" + blockName + ", blockSize=" + blockSize + ", isCompress=" + isCompress + ", isEncrypt=" + isEncrypt
                + ", isRemovable=" + isRemovable + "]";
    }
}
