// Stand-in for the ADP ad SDK (com.adp.sdk), an ad service no registry here serves: it serves no ad;
// why no ad came.
package com.adp.sdk.dto;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
