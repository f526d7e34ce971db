/*
 * Downloads files in HTTP range chunks, appending each chunk to the item's file and reporting a
 * running byte total to a ProgressListener that can also cancel the work. fetchAndCache instead
 * reads one whole response as text and may save it. Both treat status 450 as a JSON error body
 * whose message is thrown, and any status other than 200 or 206 as failure. They also turn network
 * and IO exceptions into MessageException with user-facing text. totalDownloaded is reset and
 * reseeded on each download call.
 */
package app.download.service;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.purchase.BillingConfig;
import app.ui.dialog.AppUtils;
import app.ui.dialog.MessageException;

public class Downloader {

    /**
     * isTaskCancelled is polled before each item, before each chunk and after each buffer write;
     * onProgress receives the total across all items, not the item's own count.
     */
    public interface ProgressListener {

        boolean isTaskCancelled();

        void onProgress(String name, long downloadedSize);

    }

    /**
     * Inner, non-static class, so instances are made through a Downloader. downloadedSize must
     * equal the bytes already in the file at filePath, because the file is opened for appending
     * and the first range starts there.
     */
    public class DownloadItem {

        public String url = null;

        public String name = null;

        public long totalSize = 0;

        public long downloadedSize = 0;

        public String filePath = null;

    }

    /**
     * 下载所有文件
     */
    public void download(Context context, ArrayList<DownloadItem> downloadList, ProgressListener listener) throws MessageException {
        HttpURLConnection urlConnection = null;
        String responseString = null;
        // Seeding with bytes already held keeps progress cumulative: items with 300 and 0 bytes
        // done make the first report 300 plus the first buffer.
        totalDownloaded = 0;
        for (DownloadItem item : downloadList) {
            totalDownloaded += item.downloadedSize;
        }
        for (DownloadItem item : downloadList) {
            if (listener.isTaskCancelled()) {
                break;
            }
            // Items with downloadedSize at or past totalSize, including a totalSize of 0, are
            // skipped without opening a connection.
            if (item.downloadedSize < item.totalSize) {
                String itemUrl = item.url;
                String itemPath = item.filePath;
                String itemName = item.name;
                FileOutputStream fos = null;
                long sent = item.downloadedSize;
                long length = item.totalSize;
                try {
                    File downloadFile = new File(itemPath);
                    downloadFile.getParentFile().mkdirs();
                    // Append mode keeps earlier bytes, so a resumed item continues at the end of
                    // its partial file.
                    fos = new FileOutputStream(downloadFile, true);
                    // 循环请求每一节，直到完成
                    while (sent < length) {
                        if (listener.isTaskCancelled()) {
                            break;
                        }
                        // Each request covers at most sizeLimit bytes; with a limit of 1000 and
                        // length 2500, the ranges are 0-999, 1000-1999 and 2000-2499.
                        long end = sent + BillingConfig.sizeLimit;
                        if (end > length) {
                            end = length;
                        }
                        URL url = new URL(itemUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET"); //新增请求方式
                        // Range ends are inclusive, hence end - 1.
                        urlConnection.setRequestProperty("Range", "bytes=" + String.valueOf(sent) + "-" + String.valueOf(end - 1));
                        urlConnection.connect();
                        // check response
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == 450) {
                            // An answer without a body has no error stream; it reads as an empty body.
                            InputStream errorStream = urlConnection.getErrorStream();
                            responseString = errorStream == null ? "" : AppUtils.readStream(errorStream);
                            try {
                                JSONObject obj = new JSONObject(responseString);
                                JSONObject error = obj.getJSONObject("error");
                                // This MessageException is not a JSONException, so it passes the
                                // catch below; a non-JSON body or a missing "error" or "message"
                                // key instead yields the generic text with the raw body appended.
                                throw new MessageException(error.getString("message"));
                            } catch (JSONException e) {
                                throw new MessageException("无法对新获取的资源文件进行解析。【如有疑问请加入此企鹅群：100200300】" + responseString);
                            }
                        } else if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                            throw new MessageException("更新下载失败。(" + Integer.toString(responseCode) + ")");
                        }
                        // read
                        InputStream urlStream = urlConnection.getInputStream();
                        int byteNum;
                        byte[] buffer = new byte[1024];
                        byteNum = urlStream.read(buffer);
                        // Reading stops at end of stream or on cancel. If the server sends fewer
                        // bytes than asked, the outer loop simply requests again from the new
                        // offset: ending at 700 in range 0-999 leads to bytes=700-1699 next.
                        while (byteNum > 0 && !listener.isTaskCancelled()) {
                            fos.write(buffer, 0, byteNum);
                            totalDownloaded += byteNum; //记录总下载量
                            listener.onProgress(itemName, totalDownloaded);

                            sent += byteNum;
                            byteNum = urlStream.read(buffer);
                        }
                        // Closing each chunk's stream releases its connection before the next
                        // range request replaces it.
                        urlStream.close();
                    }
                } catch (FileNotFoundException ex) {
                    throw new MessageException("未能找到此文件。" + ex.toString() + " [70001]");
                } catch (UnknownHostException ex) {
                    throw new MessageException("无法连接上官方服务器主机，请确认您的网络连接已经打开。【如有疑问请加入此企鹅群：100200300】");
                } catch (ConnectException ex) {
                    throw new MessageException("网络连接失败，清确认您的网络是否连接。【如有疑问请加入此企鹅群：100200300】");
                } catch (SocketTimeoutException ex) {
                    throw new MessageException("发生网络连接超时。请尽量在网络环境优异的地方再次尝试。【如有疑问请加入此企鹅群：100200300】");
                } catch (SocketException ex) {
                    throw new MessageException("网络连接错误，可能是因为网络环境不稳定的因素。【如有疑问请加入此企鹅群：100200300】");
                } catch (IOException ex) {
                    throw new MessageException("IO エラーです。" + ex.toString() + " [70001]");
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }
    }

    /**
     * Sends no Range header and reads the whole body as one string. A null path returns it without
     * writing a file.
     */
    public String fetchAndCache(String url, String path) throws MessageException {
        HttpURLConnection urlConnection = null;
        String responseString = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 450) {
                // An answer without a body has no error stream; it reads as an empty body.
                InputStream errorStream = urlConnection.getErrorStream();
                responseString = errorStream == null ? "" : AppUtils.readStream(errorStream);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    JSONObject error = obj.getJSONObject("error");
                    throw new MessageException(error.getString("message"));
                } catch (JSONException e) {
                    throw new MessageException("无法对新获取的资源文件进行解析。【如有疑问请加入此企鹅群：100200300】" + responseString);
                }
            } else if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new MessageException("更新下载失败。(" + Integer.toString(responseCode) + ")");
            }
            // read
            responseString = AppUtils.readStream(urlConnection.getInputStream());
            if (path != null) {
                AppUtils.writeFile(path, responseString);
            }
        } catch (FileNotFoundException ex) {
            throw new MessageException("未能找到此文件。" + ex.toString() + " [70000]");
        } catch (UnknownHostException ex) {
            throw new MessageException("无法连接上官方服务器主机，请确认您的网络连接已经打开。【如有疑问请加入此企鹅群：100200300】");
        } catch (ConnectException ex) {
            throw new MessageException("网络连接失败，清确认您的网络是否连接。【如有疑问请加入此企鹅群：100200300】");
        } catch (SocketTimeoutException ex) {
            throw new MessageException("发生网络连接超时。请尽量在网络环境优异的地方再次尝试。【如有疑问请加入此企鹅群：100200300】");
        } catch (SocketException ex) {
            throw new MessageException("网络连接错误，可能是因为网络环境不稳定的因素。【如有疑问请加入此企鹅群：100200300】");
        } catch (IOException ex) {
            throw new MessageException("IO エラーです。" + ex.toString() + " [70000]");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseString;
    }

    /**
     * Shared by download and its listener callbacks; each download call resets it, so it reflects
     * only the latest list.
     */
    public long totalDownloaded = 0;

}
