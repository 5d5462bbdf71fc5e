package com.gartebex.booster;

/**
 * Two byte figures of a storage volume, as MainActivity's storage methods fill them.
 */
public class CpuTimes {
    public long totalBytes;
    public long availableBytes;
}
