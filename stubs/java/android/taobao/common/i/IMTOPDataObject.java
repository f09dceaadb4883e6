/*
 * Stand-in for the vendor's old API layer (android.taobao.common.i.IMTOPDataObject): marks a request
 * or data object of an MTOP API; it is read like the MTOP client's own (mtopsdk IMTOPDataObject).
 */
package android.taobao.common.i;

public interface IMTOPDataObject extends mtopsdk.mtop.domain.IMTOPDataObject {
}
