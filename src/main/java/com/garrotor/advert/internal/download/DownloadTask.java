/*
 * Downloads one URL over HTTP in the background into a file inside a destination directory. The
 * file is named from the last request sent and from the response's image Content-Type, with
 * numbered or random suffixes so an existing file is never reused. Progress goes to the listener
 * on the UI thread. When the task ends without cancellation, the listener gets either the saved
 * path or the original URL on failure. Cancellation stops the copy and deletes the partial file.
 */
package com.garrotor.advert.internal.download;

import android.os.AsyncTask;

import com.garrotor.advert.internal.HttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The String result is the saved file's path, or null when the download failed.
 */
public class DownloadTask extends AsyncTask<Void, DownloadProgress, String> {
    public interface DownloadTaskListener {
        //Reports download progress.
        public void onProgress(DownloadProgress progress);
        //Called with the path of the downloaded file.
        public void onDownloadSucceeded(String path);
        //Called with the URL that could not be downloaded.
        public void onDownloadFailed(String url);
    }
    
    public DownloadTask(String url, File destination, DownloadTaskListener listener) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
    }

    private File destination;
    private String url;
    private DownloadTaskListener listener;

    @Override
    protected String doInBackground(Void... params) {
        // Only the entity is released in the finally block below; the client itself is left open.
        HttpClient httpClient = HttpClientProvider.getClient();
        HttpEntity entity = null;
        try {
            HttpGet request = new HttpGet(url);
            // A fresh context per request lets the code read back the final request and host after
            // any redirects.
            HttpContext context = new BasicHttpContext();
            HttpResponse resp = httpClient.execute(request, context);
            entity = resp.getEntity();
            // A response without a body falls through to return null, which is reported as a
            // failure.
            if (entity != null) {
                InputStream in = entity.getContent();
                // total stays -1 when the length is missing or unparseable; done counts the bytes
                // written so far.
                double total = -1, done = 0;
                // The context's "http.request" and "http.target_host" are the request and host as
                // last sent, which can differ from request after a redirect. That request holds
                // only the path, so the host comes from the target host.
                HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
                String host = ((HttpHost) context.getAttribute("http.target_host")).getHostName();
                Header contentLength = resp.getFirstHeader("Content-Length");
                if (contentLength != null) {
                    try {
                        // For example, "Content-Length: 2048" gives a total of 2048.0, while a
                        // non-numeric value leaves total at -1.
                        total = Double.parseDouble(contentLength.getValue());
                    } catch (NumberFormatException e) {
                        //can't set content length
                    }
                } 
                File destinationFile = chooseFileName(currentReq.getURI().toString(), resp);
                // The first update uses -1 as progress when the length is unknown, so the receiver
                // can show an indeterminate state; otherwise it uses 0.
                publishProgress(new DownloadProgress(total, total == -1 ? -1 : 0, host, destinationFile.getName()));
                long lastPublishTime = System.currentTimeMillis();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(destinationFile);
                    byte[] buf = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop; a zero-length read
                    // just continues.
                    for (int r = in.read(buf); r >= 0; r = in.read(buf)) {
                        // Cancellation is checked only between reads, so it takes effect after the
                        // current read returns.
                        if (isCancelled()) {
                            throw new InterruptedIOException("download cancelled");
                        }
                        done += r;
                        out.write(buf, 0, r);
                        long currentTime = System.currentTimeMillis();
                        // Updates are sent at most about once every 300 ms, so the last bytes may
                        // never be published; the listener learns of completion from
                        // onDownloadSucceeded instead.
                        if (currentTime - lastPublishTime > 300) {
                            publishProgress(new DownloadProgress(total, done, host, destinationFile.getName()));
                            lastPublishTime = currentTime;
                        }
                    }
                } catch (IOException e) {
                    // A cancelled or broken download leaves no partial file behind.
                    destinationFile.delete();
                    // Rethrown so that the outer catch turns it into a null result.
                    throw e;
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
                return destinationFile.toString();
            }
        } catch (IllegalStateException e) {
            //can't make such request.
        } catch (IllegalArgumentException e) {
            //can't make such request.
        } catch (ClientProtocolException e) {
            //protocol error
        } catch (IOException e) {
            //something fails.
        } finally {
            // The entity is consumed on every path; an IOException here is ignored because the
            // result has already been decided.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                }
            }
        }
        // Reached after any caught exception or when the response has no entity; onPostExecute
        // then reports failure with the original url.
        return null;
    }

    /**
     * Example: for ".../pics/cat.jpg" with Content-Type "image/png", the prefix is "cat" and the
     * postfix ".png". If cat.png exists, the names cat-1.png through cat-19.png are tried. From 20
     * on, the names look like cat-20-abcde.png, with a new random part and a rising counter on
     * each try.
     */
    private File chooseFileName(String url, HttpResponse resp) {
        String prefix = "";
        if (url != null) {
            prefix = new File(url).getName();
        }
        if (prefix.equals("")) {
            prefix = "image";
        }
        String postfix = "";
        String subtype = "";
        int lastDotIndex = prefix.lastIndexOf(".");
        // Requiring an index above 0 means a name such as ".jpg" keeps its dot in the prefix
        // instead of leaving the prefix empty.
        if (lastDotIndex > 0) {
            postfix = prefix.substring(lastDotIndex);
            prefix = prefix.substring(0, lastDotIndex);
        }
        Header contentType = resp.getFirstHeader("Content-Type");
        if (contentType != null) {
            // Each ";"-separated piece is tested, and the first one of the form "image/x" sets the
            // extension, replacing the one from the URL. Pieces without exactly one slash, such as
            // charset parameters, are skipped.
            String subtypes[] = contentType.getValue().split(";");
            for (String s : subtypes) {
                String s_parts[] = s.split("/");
                if (s_parts.length == 2) {
                    if (s_parts[0].equals("image")) {
                        subtype ="." + s_parts[1];
                        if (!postfix.equals(subtype)) {
                            postfix = subtype;
                        }
                        break;
                    }
                }
            }
            
        }
        File destinationFile = new File(destination, prefix + postfix);
        int i=1;
        while (destinationFile.exists()) {
            if (i < 20) {
                destinationFile = new File(destination, prefix+"-"+i+postfix);
            } else {
                destinationFile = new File(destination, prefix+"-"+i+"-"+ randomSuffix() +postfix);
            }
            i++;
        }
        return destinationFile;
    }

    private String randomSuffix() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i=0; i<5; i++) {
            // Appends five letters, each from 'a' to 't'.
            builder.append((char)(random.nextInt(20)+'a'));
        }
        return builder.toString();
    }

    @Override
    protected void onProgressUpdate(DownloadProgress... values) {
        // Runs on the UI thread; each publishProgress call above passes exactly one value, so only
        // the first is forwarded.
        listener.onProgress(values[0]);
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A cancelled task calls neither completion callback.
        if (!isCancelled()) {
            if (result != null) {
                listener.onDownloadSucceeded(result);
            } else {
                listener.onDownloadFailed(url);
            }
        }
    }
}
