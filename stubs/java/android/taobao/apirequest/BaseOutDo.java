/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.BaseOutDo): the parsed answer
 * of an MTOP API, read like the MTOP client's own (mtopsdk BaseOutDo).
 */
package android.taobao.apirequest;

public abstract class BaseOutDo extends mtopsdk.mtop.domain.BaseOutDo {
}
