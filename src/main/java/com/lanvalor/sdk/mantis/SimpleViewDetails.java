package com.lanvalor.sdk.mantis;

public class SimpleViewDetails extends BaseViewDetails {
    /**
     * Instantiates a new lanvalor mantis simple view details
     */
    public SimpleViewDetails() {
        // Adds nothing; only the base defaults apply.
        super();
    }
}
