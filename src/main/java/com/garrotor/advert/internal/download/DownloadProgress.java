package com.garrotor.advert.internal.download;

/**
 * Bytes done of a download's total (-1 when unknown), with the host and the file it goes to.
 */
public class DownloadProgress {
    /**
     * Doubles, so the total can hold -1 when the size is unknown.
     */
    private final double total;
    private final double progress;
    private final String host;
    private final String fileName;

    /**
     * Nothing is checked here: a progress above the total, or a null host or file name, is kept as
     * given.
     */
    public DownloadProgress(double total, double progress, String host, String fileName) {
        this.total = total;
        this.progress = progress;
        this.host = host;
        this.fileName = fileName;
    }

    public double getTotal() {
        return total;
    }

    public double getProgress() {
        return progress;
    }

    public String getHost() {
        return host;
    }

    public String getFileName() {
        return fileName;
    }
}
