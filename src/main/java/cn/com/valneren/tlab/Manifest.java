/*
 * Declares one permission name as a string constant inside a nested permission class.
 */
package cn.com.valneren.tlab;

public final class Manifest {

    public static final class permission {
        public static final String SENDMAIL = "oem.permission.SENDMAIL";
    }
}
