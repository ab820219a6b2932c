package crypto.oid2;

import z6.v_2;

/**
 * Object identifier constants.
 */
public interface ObjectIds {

    /**
     * Shares every arc with keyOid except the second-to-last one, 13 versus 14.
     */
    v_2 sigOid = new v_2("0.4.0.127.0.15.1.1.13.0");

    v_2 keyOid = new v_2("0.4.0.127.0.15.1.1.14.0");
}
