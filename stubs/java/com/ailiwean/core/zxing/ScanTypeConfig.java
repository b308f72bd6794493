// Stand-in for the NBZxing scan view (com.ailiwean.core), a camera scanner no registry here serves:
// which codes to look for.
package com.ailiwean.core.zxing;

public enum ScanTypeConfig { HIGH_FREQUENCY, ONLY_QR_CODE }
