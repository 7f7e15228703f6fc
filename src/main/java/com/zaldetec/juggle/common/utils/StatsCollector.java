/*
 * Lazily created singleton that holds two SampleStats records, primary and foreground, plus the
 * CPU count read once at construction.
 */
package com.zaldetec.juggle.common.utils;

public class StatsCollector {

    public static class SampleStats {
        /**
         * Fields are volatile so a read on any thread sees the latest write; all start at zero or
         * false.
         */
        private volatile int level;
        private volatile long lastTime;
        private volatile boolean running;
        private volatile long maxValue;
        private volatile long currentValue;

        /**
         * Private, so only the enclosing StatsCollector can create instances.
         */
        private SampleStats() {
            this.level = 0;
            this.lastTime = 0;
            this.running = false;
            this.maxValue = 0;
            this.currentValue = 0;
        }

        public long getLastTime() {
            return lastTime;
        }

        public int getLevel() {
            return level;
        }

        public long getMaxValue() {
            return maxValue;
        }

        public long getCurrentValue() {
            return currentValue;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * True when currentValue is nonzero, so a sample of exactly 0 counts as no value.
         */
        public boolean hasValue() {
            return currentValue != 0;
        }
    }

    private final SampleStats foregroundStats;
    private final SampleStats primaryStats;
    private final int coreCount;

    private volatile boolean started;

    private StatsCollector() {
        this.started = false;
        this.primaryStats = new SampleStats();
        this.foregroundStats = new SampleStats();
        // getCpuCount caches its answer and gives -1 when the sysfs directory can't be listed.
        this.coreCount = DeviceInfo.getCpuCount();
    }

    private static class SingletonHolder {
        private static final StatsCollector instance = new StatsCollector();
    }

    public static StatsCollector getInstance() {
        return SingletonHolder.instance;
    }

    public SampleStats getPrimaryStats() {
        return primaryStats;
    }
}
