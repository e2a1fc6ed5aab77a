/*
 * Static logging switches: DEBUG_ALL is the only mutable master flag and is set at runtime through
 * initLogger. The per-area flags such as DEBUG_HTTP are constants fixed at true, and WRITEFILE is
 * fixed at false.
 */
package com.ixnezo.utils.logger;

public class LoggerConfig {
    //设置总开关
    public static boolean DEBUG_ALL = true;

    //注解日志标记默认是开
    public static final boolean DEBUG_ANNOTATION = true;

    /**
     * These are static final with constant values, so they are compile-time constants, and
     * changing one needs a rebuild of the code that reads them.
     */
    public static final boolean DEBUG_HTTP = true;
    public static final boolean DEBUG_BITMAP = true;
    public static final boolean DEBUG_FILE = true;
    public static final boolean DEBUG_CLIB = true;
    public static final boolean DEBUG_USER = true;
    public static final boolean DEBUG_PHONE = true;
    public static final boolean DEBUG_BIND_PHONE = true;
    public static final boolean DEBUG_LEARN = true;
    public static final boolean DEBUG_ALARM = true;
    public static final boolean DEBUG_SCENE = true;
    public static final boolean DEBUG_DEVICE = true;
    public static final boolean DEBUG_AREA = true;
    public static final boolean DEBUG_EQUIPMENT = true;
    public static final boolean DEBUG_SKIN = true;
    public static final boolean DEBUG_ACTIVITY = true;
    public static final boolean DEBUG_COMM = true;
    public static final boolean DEBUG_VIDEO = true;

    //是否将日志记录到本地
    public static final boolean WRITEFILE = false;
    /**初始化日志服务*/
    public static void initLogger(boolean inPut)
    {
        // Replaces the process-wide value, so every later read of DEBUG_ALL sees inPut.
        DEBUG_ALL = inPut;
    }
}
