// Stand-in for the NBZxing scan view (com.ailiwean.core), a camera scanner no registry here serves:
// the text read from a picture file.
package com.ailiwean.core.zxing.core;

public class Result {
    private final String text;

    public Result(String text) { this.text = text; }

    public String getText() { return text; }
}
