/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.EnvModeEnum): the gateway environment the
 * app switches to. The stand-in sends every environment to the one gateway setting (see Mtop).
 */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE, PREPARE, TEST
}
