package com.reyun.solar.engine;

/**
 * Stand-in for the SolarEngine SDK (an analytics server, not reached from here): its settings.
 */
public class SolarEngineConfig {
    public static class Builder {
        public Builder logEnabled() {
            return this;
        }

        public SolarEngineConfig build() {
            return new SolarEngineConfig();
        }
    }
}
