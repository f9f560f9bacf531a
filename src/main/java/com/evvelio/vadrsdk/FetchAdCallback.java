/*
 * FetchAd calls callback with the ad link, or error with a message.
 */
package com.evvelio.vadrsdk;

public interface FetchAdCallback {

    void callback(String message);
    void error(String err);

}
