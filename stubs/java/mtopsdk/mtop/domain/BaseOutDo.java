/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.BaseOutDo): the parsed answer of an MTOP
 * API ({"api": ..., "v": ..., "ret": [...], "data": ...}, see Mtop); each response class declares
 * its data field and MtopConvert fills it.
 */
package mtopsdk.mtop.domain;

public abstract class BaseOutDo implements IMTOPDataObject {

    public abstract Object getData();
}
