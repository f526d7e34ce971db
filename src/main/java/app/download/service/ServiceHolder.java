/*
 * Wraps a DownloadService as a DownloadTask.DownloadListener, adding no behavior.
 */
package app.download.service;

public class ServiceHolder implements DownloadTask.DownloadListener {

    public final DownloadService service;

    public ServiceHolder(DownloadService service) {
        this.service = service;
    }

}
