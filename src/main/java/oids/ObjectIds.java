package oids;

import z6.v_2;

public interface ObjectIds {
	public static final v_2 kisaOid1_4 = new v_2("1.2.410.200004.1.4");
	public static final v_2 kisaOid1_7 = new v_2("1.2.410.200004.1.7");
	public static final v_2 kisaOid1_15 = new v_2("1.2.410.200004.1.15");
	public static final v_2 kisaOid7_1_1_1 = new v_2("1.2.410.200004.7.1.1.1");
	public static final v_2 smimeModuleOid24 = new v_2("1.2.840.113549.1.9.16.0.24");
}
