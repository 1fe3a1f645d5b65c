// Stand-in for the Adjust attribution SDK's log level (see Adjust).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
