/*
 * Sends a JSON ad request to AdConfig.FETCH_AD and hands the result to a FetchAdCallback.
 * fetch_360_ad stores the callback and starts an AsyncTask. doInBackground posts the JSON and
 * returns the response body, or "" on an I/O error, and onPostExecute parses that body on the main
 * thread. The callback is a shared field that is read only when a request finishes, so a second
 * fetch_360_ad started before the first completes sends both results to the newer callback.
 */
package com.evvelio.vadrsdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAd {
    FetchAdCallback fetchAdCallback;

    public void fetch_360_ad(JSONObject postData, FetchAdCallback cb) {

        this.fetchAdCallback = cb;
        LoadAdsTask fetchAd = new LoadAdsTask();
        // AsyncTask requires execute to be called from the main thread.
        fetchAd.execute(postData);
    }

    private class LoadAdsTask extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... params) {
            JSONObject jsonParam = params[0];
            Log.d("AdSdk Request", jsonParam.toString() + " " + Integer.toString(jsonParam.toString().getBytes().length));
            try {
                String url = AdConfig.FETCH_AD;

                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                // Content-Length is the byte count of the same bytes written below; for example,
                // {"a":1} gives "7".
                con.setRequestProperty("Content-Length", Integer.toString(jsonParam.toString().getBytes().length));

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(jsonParam.toString().getBytes());
                wr.flush();
                wr.close();

                con.connect();

                int responseCode = con.getResponseCode();
                Log.d("AdSdk Response Code", "Response Code: " + responseCode);

                InputStream in;
                // Codes below 400 are read from the normal stream, and 4xx and 5xx bodies from the
                // error stream, so the server's message still reaches onPostExecute.
                if (responseCode < 400) {
                    in = new BufferedInputStream(con.getInputStream());
                } else {
                    in = new BufferedInputStream(con.getErrorStream());
                }

                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                // readLine drops line endings, so each line gets '\n' back; the JSON parse ignores
                // the extra whitespace.
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }
                Log.d("AdSdk Ad", total.toString());
                in.close();
                con.disconnect();

                if (responseCode >= 400) {
                    Log.d("AdSdk Error code", total + " :Response Code: " + responseCode);
                }
                // An error body goes on to onPostExecute too, which reports its message once, on
                // the main thread.
                return total.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after a malformed URL or an I/O failure; the empty string makes
            // onPostExecute report the generic error.
            return "";
        }

        protected void onPostExecute(String result) {
            // Hands the ad link or an error message to the callback
            if (fetchAdCallback != null) {

                if (result.length() > 0) {
                    // A body that is not valid JSON is reported as an error too.
                    try {
                        JSONObject jsonObj = new JSONObject(result);

                        // ad_link is checked first, so a body holding both ad_link and message
                        // counts as success.
                        if (jsonObj.has("ad_link")) {
                            String ad_link = jsonObj.getString("ad_link");
                            fetchAdCallback.callback(ad_link);
                        } else if (jsonObj.has("message")) {
                            String message = jsonObj.getString("message");
                            fetchAdCallback.error(message);
                        } else {
                            fetchAdCallback.error("Some Error in fetching ad. Please try again");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fetchAdCallback.error("Some Error in fetching ad. Please try again");
                    }
                } else {
                    fetchAdCallback.error("Some Error in fetching ad. Please try again");
                }
            }

        }
    }
}
