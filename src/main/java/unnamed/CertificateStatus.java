/*
 * Integer status codes returned by certificate handling: 0 means usable, -1 not usable.
 */
package unnamed;

public enum CertificateStatus {
         USEABLE(0),
         NOT_USEABLE(-1);
         private int value;
         CertificateStatus(int value){
             this.value = value;
         }
         public int getValue(){
             return value;
         }
         
}
