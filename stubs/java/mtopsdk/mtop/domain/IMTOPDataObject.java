/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.IMTOPDataObject): marks a request or data
 * object of an MTOP API. A request object names its API in the fields API_NAME, VERSION,
 * NEED_ECODE and NEED_SESSION; its other fields are the API's parameters (see MtopConvert).
 */
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
