/*
 * Wraps a DownloadService as a MarketDownloadTask.Owner, adding no behavior.
 */
package app.download.service;

public class DownloadServiceHolder implements MarketDownloadTask.Owner {

    public final DownloadService service;

    public DownloadServiceHolder(DownloadService service) {
        this.service = service;
    }

}
