/*
 * Turns one fixed log level into three boolean flags. With the level set to none, error, warning
 * and info logging are all off, and each flag is a compile-time constant.
 */
package com.torriren.service.image;

public class Config {
    private static final int GD_LOG_LEVEL_NONE = 0;
    private static final int GD_LOG_LEVEL_ERROR = 1;
    private static final int GD_LOG_LEVEL_WARNING = 2;
    private static final int GD_LOG_LEVEL_INFO = 3;
    private static final int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;

    public static final boolean GD_ERROR_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR;
    public static final boolean GD_WARNING_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING;
    public static final boolean GD_INFO_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO;

    private Config() {}
}
