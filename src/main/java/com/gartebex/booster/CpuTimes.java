package com.gartebex.booster;

/**
 * Two byte figures of a storage volume, as MainActivity's storage methods fill them: idle holds
 * the total bytes and total the bytes available.
 */
public class CpuTimes {
    public long idle;
    public long total;
}
