/*
 * Stand-in for the Android-PLog library (org.mym.plog, not served by any registry): the log
 * configuration, with the Builder calls utils/AppAplication makes. Written from the callers.
 */
package org.mym.plog.config;

/**
 * Keeps three flags with no getters; the library's config has getters and more options, such as a
 * global tag.
 */
public class PLogConfig {

    private final boolean keepInnerClass;
    private final boolean keepLineNumber;
    private final boolean useAutoTag;

    private PLogConfig(Builder builder) {
        this.keepInnerClass = builder.keepInnerClass;
        this.keepLineNumber = builder.keepLineNumber;
        this.useAutoTag = builder.useAutoTag;
    }

    public static class Builder {
        private boolean keepInnerClass;
        private boolean keepLineNumber;
        private boolean useAutoTag;

        public Builder keepInnerClass(boolean keep) {
            this.keepInnerClass = keep;
            return this;
        }

        public Builder keepLineNumber(boolean keep) {
            this.keepLineNumber = keep;
            return this;
        }

        public Builder useAutoTag(boolean use) {
            this.useAutoTag = use;
            return this;
        }

        public PLogConfig build() {
            return new PLogConfig(this);
        }
    }
}
