/*
 * Runnable that logs and triggers an ad fetch on its source each time it runs, if the URL check
 * passes.
 */
package com.prisadex.advertising;

final class AdPollTask implements Runnable {
    private ThriftAdSource server;

    AdPollTask(ThriftAdSource mgr) {
        this.server = mgr;
    }

    @Override
    public final void run() {
        if (server.adUrl.startsWith("http://")) {
            ThriftAdSource.logVerbose("Checking for new ads...");
            ThriftAdSource.fetchAds(server);
        }
    }
}
