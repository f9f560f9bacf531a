/*
 * Posts a system notification that opens a link. An AsyncTask downloads the image off the main
 * thread. Back on the main thread it builds a notification whose tap sends ACTION_VIEW for the
 * redirect URL. A failed download still posts the notification, only without a large icon.
 */
package com.evvelio.vadrsdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class NotificationUtil {

    private Context ctx;
    private NotificationUtil self;
    /**
     * Upper bound for the random notification id.
     */
    private int MAX_INT = 10000;

    public NotificationUtil (Context ctx){
        this.ctx = ctx;
        self = this;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setNotification(String title, String description, String image_link, String redirect_url, Context ctx) {
        SendNotification notif = new SendNotification(ctx);
        notif.execute(title, description, image_link, redirect_url);
    }

    private class SendNotification extends AsyncTask<String, Void, NotificationTemplate>{

        Context ctx;
        public SendNotification(Context context){
            ctx = context;
        }

        /**
         * Parameters are expected in order: title, description, image link, redirect URL.
         */
        protected NotificationTemplate doInBackground(String... params) {

            NotificationTemplate notification;
            String title = params[0];
            String description = params[1];
            String image_link = params[2];
            String redirect_link = params[3];

            try {
                URL url = new URL(image_link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which gives the same result
                // as a failed download.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();

                notification = new NotificationTemplate(title, description, redirect_link, myBitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                notification = new NotificationTemplate(title, description, redirect_link, null);
            } catch (IOException e) {
                e.printStackTrace();
                notification = new NotificationTemplate(title, description, redirect_link, null);
            }


            return notification;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(NotificationTemplate notificationTemplate) {
            super.onPostExecute(notificationTemplate);

            // Any failure while building or posting, such as a null redirect URL in Uri.parse, is
            // printed and no notification appears.
            try{

                NotificationManager notificationManager = (NotificationManager) self.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(notificationTemplate.redirect_url));

                // The request code is the current time cut to an int, so it differs between calls
                // and each notification gets its own PendingIntent.
                PendingIntent pIntent = PendingIntent.getActivity(self.ctx, (int)System.currentTimeMillis(),
                        intent, 0);

                // build notification
                Notification.Builder mBuilder = new Notification.Builder(self.ctx);

                // getIdentifier returns 0 when the host app has no drawable with that name.
                mBuilder.setSmallIcon(self.ctx.getResources().getIdentifier("app_icon", "drawable", self.ctx.getPackageName()));

                if(notificationTemplate.image != null) {
                    mBuilder.setLargeIcon(notificationTemplate.image);
                }

                mBuilder.setContentTitle(notificationTemplate.title);
                mBuilder.setContentText(notificationTemplate.description);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setAutoCancel(true);

                Random rand = new Random();
                // nextInt(10000) yields 0 to 9999, so ids run from 1 to 10000; an id that is
                // already showing replaces that notification.
                int n = rand.nextInt(MAX_INT) + 1;

                notificationManager.notify(n , mBuilder.build());

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the text fields and the optional bitmap from the background step to onPostExecute.
     */
    private class NotificationTemplate{

        public Context ctx;
        public String title;
        public String description;
        public String redirect_url;
        public Bitmap image;

        public NotificationTemplate(String title, String description, String redirect_url, Bitmap image){
            this.title = title;
            this.description = description;
            this.redirect_url = redirect_url;
            this.image = image;
        }

    }

}
