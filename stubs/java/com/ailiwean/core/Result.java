// Stand-in for the NBZxing scan view (com.ailiwean.core), a camera scanner no registry here serves:
// the text read by the camera.
package com.ailiwean.core;

public class Result {
    private final String text;

    public Result(String text) { this.text = text; }

    public String getText() { return text; }
}
