/*
 * Declares a permission name as a constant string for other code to reference.
 */
package com.syvotec.wajue.gp;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE = "com.syvotec.wajue.gp.permission.xsecurity.RECEIVE";
    }
}
