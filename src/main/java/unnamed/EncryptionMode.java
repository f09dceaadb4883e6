/*
 * Integer codes for SSL encryption mode: none (0) or 0-RTT (1).
 */
package unnamed;

public enum EncryptionMode {
    SSL_NOT_ENCRYPT(0),
    SSL_0_RTT(1);

    private int value;
    EncryptionMode(int value){
        this.value = value;
    }
    public int getValue(){
        return value;
    }
}
