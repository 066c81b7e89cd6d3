// Stand-in for the Adjust SDK: how much the SDK logs (stubs/, see README).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
