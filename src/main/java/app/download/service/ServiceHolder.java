package app.download.service;

import jp.co.talrovo.vaanigemalib.downloader.VAAnigemaLibDownloadService3;

/**
 * Keeps a reference to the service so it can serve as a DownloadTask listener.
 */
public class ServiceHolder implements DownloadTask.DownloadListener {

    public final VAAnigemaLibDownloadService3 service;

    public ServiceHolder(VAAnigemaLibDownloadService3 service) {
        this.service = service;
    }

}
