// Stand-in for play-services-ads' AdRequest (play-services-ads is not served by any registry): the
// called members only. The ad service it goes to is a stand-in that answers "no ad".
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
