/*
 * Job that CartFetcher.start submits to its executor; it counts the attempt and then checks the
 * fetcher's class.
 */
package com.selbelix.engine.cart;

 class FetchTask implements Runnable {

    final CartFetcher fetcher;

    FetchTask(CartFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        // Increments under the fetcher's lock because attempts is a public field shared across
        // threads.
        synchronized (fetcher) {
            fetcher.attempts++;
        }
        fetcher.checkNotAbstract();
    }
}
