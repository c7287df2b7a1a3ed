/*
 * Holds build metadata as constants; EdgarTestRunner prints VERSION at the start of each run. The
 * private constructor prevents instances.
 */
package hr.fer.oop.edgar;

/**
 * Version information
 * 
 */
public final class Version {
private Version() {
}
public static final String MAVEN_GROUP = "hr.fer.oop";
public static final String MAVEN_NAME  = "EdgarLibrary";
public static final String VERSION = "0.20.0";
public static final int    GIT_REVISION = 118;
public static final String GIT_SHA = "13d2b869e6315ae062c72b2aa4d833764142bc34";
public static final String GIT_DATE= "2024-01-06T07:34:22Z";
public static final String GIT_BRANCH="master";
public static final String BUILD_DATE="2024-06-04T05:15:30Z";
public static final long   BUILD_UNIX_TIME=1717478130545L;
public static final int    DIRTY=1;
}
