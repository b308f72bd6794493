// Stand-in for the ADP ad SDK (com.adp.sdk), an ad service no registry here serves: it serves no ad;
// the SDK settings (they store nothing).
package com.adp.sdk.dto;

public class ADPConfig {
    public static class Builder {
        public Builder setDebug(boolean debug) { return this; }

        public Builder setCCPA(int ccpa) { return this; }

        public Builder setCoppa(int coppa) { return this; }

        public ADPConfig build() { return new ADPConfig(); }
    }
}
