/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.common.ApiID): the handle of an asynchronous
 * call that has been started.
 */
package mtopsdk.mtop.common;

public class ApiID {
}
