/*
 * Runs one resource sync on a background thread. It reads the local record of downloaded files,
 * takes the remote JSON list from cachedJson or fetches it, and reconciles the two in
 * parseRemoteList. A file whose copy is missing on disk, or whose recorded md5 differs from the
 * remote one, is deleted and queued. The task then blocks in state 4 until waiting is cleared or
 * it is cancelled, hands the queue to Downloader, and verifies the md5 of each file not yet marked
 * completed. The record under dataDir/listName is rewritten after reconciling and after verifying,
 * and onPostExecute or onCancelled report the outcome through the ServiceHolder listener's status
 * fields.
 */
package app.download.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.dialog.AppUtils;
import app.ui.dialog.MessageException;
import app.util.StringUtils;

/**
 * Acts as its own Downloader.ProgressListener: onProgress feeds publishProgress, and
 * isTaskCancelled exposes AsyncTask cancellation so the Downloader can stop early.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements Downloader.ProgressListener {
    /**
     * Tab-separated list in dataDir, read by loadDownloadList only while the "download" preference
     * is empty.
     */
    public String listFileName = "___DL.txt";
    /**
     * Name under dataDir that saveDownloadState writes the stored preference list to, only when no
     * file of that name exists yet.
     */
    public String jsonFileName = "___DL.json";

    /**
     * Sleep between checks of the waiting flag in parseRemoteList, so a cancel is noticed within
     * about one interval.
     */
    public int pollIntervalMs = 300;

    public Context context = null;
    public int versionCode = 0;
    /**
     * Prefix joined with each file's inFileName to form its download URL, and with listName when
     * no cachedJson is given.
     */
    public String baseUrl = null;
    /**
     * Names both the local record under dataDir and the remote list under baseUrl.
     */
    public String listName = null;
    /**
     * When non-null, it is parsed instead of fetching the remote list.
     */
    public String cachedJson = null;
    /**
     * Must be non-null, because joinPath calls equals on its first argument.
     */
    public String dataDir = null;
    /**
     * The constructor turns null into empty; it is prefixed to every remote fileName to form
     * LocalFile.relativePath.
     */
    public String subDir = null;
    /**
     * onPostExecute and onCancelled cast this to ServiceHolder, so any other implementation ends
     * in ClassCastException.
     */
    public DownloadListener listener = null;

    /**
     * Remote entries for the matching versionCode, keyed by fileName. It is null until
     * parseRemoteList runs, and a repeated fileName keeps only the last entry.
     */
    public HashMap<String, RemoteFile> remoteFiles = null;
    /**
     * Local record keyed by relativePath (subDir plus fileName). loadLocalFiles replaces it
     * wholesale, and parseRemoteList merges remote entries into it.
     */
    public HashMap<String, LocalFile> localFiles = null;
    /**
     * Keyed by fileName without subDir. Every remote file is added, not only those needing
     * download.
     */
    public HashMap<String, PendingFile> pendingFiles = null;

    public Downloader downloader = null;

    /**
     * Latest kilobyte count reported through onProgress, stored on the UI thread by
     * onProgressUpdate.
     */
    public int progress = 0;
    /**
     * Each pending file's size is divided by 1024 on its own, so files under 1 KB add nothing; for
     * example, sizes 1500 and 3000 give 1 + 2 = 3.
     */
    public int totalKb = 0;
    public int state = 0; /* 0-stopped, 1-fetching, 2-downloading, 3-checking, 4-waiting for start */
    /**
     * Non-null means failure: doInBackground returns true only while this stays null.
     */
    public String errorMessage = null;

    public boolean started = false;
    /**
     * Volatile because the polling loop reads it on the background thread; it must be cleared from
     * another thread to let the download start.
     */
    public volatile boolean waiting = false;
    /**
     * Set when nothing needs downloading, or when the record is complete and no list could be
     * obtained; it selects status 7 in onPostExecute.
     */
    public boolean upToDate = false;
    /**
     * When true, new records start essential and records missing from the remote list become
     * non-essential. A complete record also lets the run succeed even if the list fetch fails.
     */
    public boolean checkExisting = false;

    /**
     * Has no methods; the callbacks reach the service only through the ServiceHolder cast.
     */
    public interface DownloadListener {
    }

	/**
	 * One entry of a matching data_set's data array.
	 */
	public class RemoteFile {
	    /**
	     * Appended to baseUrl to form the download URL; it can differ from the local fileName.
	     */
	    public String inFileName = null;
	    /**
	     * Local name, which isInsideDir must resolve inside dataDir/subDir.
	     */
	    public String fileName = null;
	    public long fileSize = 0;
	    public String md5 = null;
	}

	/**
	 * One entry of the local list. Only relativePath, originalSize, md5, essential and completed
	 * are written to disk; downloadedSize is measured again from the file when loaded.
	 */
	public class LocalFile {
        public String relativePath = null;
        public long originalSize = 0;
        public long downloadedSize = 0;
        /**
         * Compared as a string with the hex that AppUtils.digestToHex produces during
         * verification.
         */
        public String md5 = null;
	    /**
	     * isComplete counts only essential entries and ignores the rest.
	     */
	    public boolean essential = false;
	    public boolean completed = false;
	}

	/**
	 * Work item that becomes a Downloader.DownloadItem; downloadedBytes is its resume offset.
	 */
	public class PendingFile {
	    public String inFileName = null;
        public String fileName = null;
        public long fileSize = 0;
        public long downloadedBytes = 0;
    }

    /**
     * Handles reconciling, waiting, downloading and verifying for one run. On an md5 mismatch it
     * returns normally after setting errorMessage, so the caller must check errorMessage.
     */
    public final void parseRemoteList(String json) throws MessageException, IOException, NoSuchAlgorithmException, JSONException{
		// parse json to remoteFiles;
		try {
			// Rebuilt on each call, so entries from an earlier parse do not survive.
			remoteFiles = new HashMap<String, RemoteFile>();

			JSONObject mainObject = new JSONObject(json);
            JSONArray dataSet = mainObject.getJSONArray("data_set");
            for (int j = 0; j < dataSet.length(); j++) {
                JSONObject data = dataSet.getJSONObject(j);
                // Only data_set entries whose version_code equals versionCode count. If none
                // match, remoteFiles stays empty, nothing is pending, and the run reports up to
                // date.
                if (data.getInt("version_code") == versionCode) {
                    JSONArray dataArray = data.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject value = dataArray.getJSONObject(i);

                        RemoteFile remoteFile = new RemoteFile();
                        remoteFile.inFileName = value.getString("in_file_name");
                        remoteFile.fileName = value.getString("file_name");
                        remoteFile.fileSize = value.getLong("file_size");
                        remoteFile.md5 = value.getString("md5");

                        // A name that resolves outside dataDir/subDir, for example through enough
                        // ".." segments, fails the whole parse with a MessageException instead of
                        // being skipped.
                        if (!isInsideDir(joinPath(dataDir, subDir, "/"), remoteFile.fileName)) {
                            throw new MessageException(StringUtils.concat("资源文件名无效：", remoteFile.fileName));
                        }

                        remoteFiles.put(remoteFile.fileName, remoteFile);
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors become a MessageException carrying the raw list text, which
            // doInBackground copies into errorMessage.
            throw new MessageException(StringUtils.concat("无法对新获取的资源文件进行解析。", json));
        }

        // build fileList
        boolean pendingFound = false;
        String softTargetDir = listName;
        String softDataDir = dataDir;
        String softSubDir = subDir;

        // Records whose relativePath is not a remoteFiles key become non-essential, so isComplete
        // stops requiring them.
        if (checkExisting) {
            for (Map.Entry<String, LocalFile> entry : localFiles.entrySet()) {
                LocalFile localFileValue = entry.getValue();
                if (!remoteFiles.containsKey(localFileValue.relativePath)) {
                    localFileValue.essential = false;
                }
            }
        }

        Iterator<Map.Entry<String, RemoteFile>> remoteFileIterator = remoteFiles.entrySet().iterator();
        while (remoteFileIterator.hasNext()) {
            Map.Entry<String, RemoteFile> entry = remoteFileIterator.next();
            RemoteFile remoteFile = entry.getValue();

            // The new record replaces any earlier one at the same relativePath. Only
            // downloadedSize and completed are carried over from the old record, and only when its
            // md5 matches.
            LocalFile localFile = new LocalFile();
            localFile.relativePath = joinPath(softSubDir, remoteFile.fileName, "/");

            localFile.originalSize = remoteFile.fileSize;
            localFile.downloadedSize = 0;
            localFile.md5 = remoteFile.md5;
            localFile.essential = checkExisting;  // 如不强制检查，先置为false。
            localFile.completed = false;

            boolean pendingNow = false;
            boolean resumable = false;

            // Three cases. A file on disk with a recorded entry of the same md5 keeps its
            // progress. A file on disk that is unrecorded or has another md5 is deleted. An absent
            // file is simply queued. Only the first case can stay completed.
            if (AppUtils.fileExists(joinPath(softDataDir, localFile.relativePath, "/"))) {
                if (localFiles.containsKey(localFile.relativePath)
                        && localFiles.get(localFile.relativePath).md5.equals(remoteFile.md5)) {
                    // A completed record keeps its state and leaves pendingNow false. An
                    // incomplete one resumes from the size loadLocalFiles measured on disk.
                    if (localFiles.get(localFile.relativePath).completed) {
                        localFile.downloadedSize = localFiles.get(localFile.relativePath).downloadedSize;
                        localFile.completed = true;
                    } else {
                        localFile.downloadedSize = localFiles.get(localFile.relativePath).downloadedSize;
                        localFile.completed = false;
                        pendingNow = true;
                    }
                    resumable = true;
                } else {
                    // unrecorded or outdated file: delete it and download again.
                    AppUtils.deleteFile(joinPath(softDataDir, localFile.relativePath, "/"));
                    pendingNow = true;
                }
            } else {
                pendingNow = true;
            }

            // Every remote file gets a PendingFile, even one already completed; pendingNow only
            // decides whether the download phase runs at all.
            PendingFile pendingFile = new PendingFile();
            pendingFile.inFileName = remoteFile.inFileName;
            pendingFile.fileName = remoteFile.fileName;
            pendingFile.fileSize = remoteFile.fileSize;
            // The offset is the recorded on-disk size when the md5 matched, and zero for deleted
            // or absent files. This lookup reads the old record, because the new one is put after
            // this line.
            pendingFile.downloadedBytes = (resumable) ? localFiles.get(localFile.relativePath).downloadedSize : 0;

            // pending list build
            pendingFiles.put(pendingFile.fileName, pendingFile);
            localFiles.put(localFile.relativePath, localFile);

            // full pending flag
            pendingFound |= pendingNow;

        }
        // if full up-to-date
        boolean nothingPending = !pendingFound;

        // save json
        saveLocalFiles(softTargetDir, softDataDir);

        // The merged record was saved just above, so deletions and new md5 values persist even if
        // the task is cancelled during the wait or the download.
        if (nothingPending) {
        	// skip download
            upToDate = true;
            return;
        }

        // download files from remote
        state = 4;
        started = true;
        waiting = true;
        // Blocks the background thread until waiting is cleared or the task is cancelled. An
        // interrupt only ends the current sleep, and the loop goes on.
        while (waiting && !isCancelled()) {
        	// 等待由UI发送链接开始信号。
            try { Thread.sleep(pollIntervalMs); } catch (InterruptedException ignore) {}
        }
        // After a cancel during the wait, both the download and the verification are skipped.
        if (!isCancelled()) {
            state = 2;
            ArrayList<Downloader.DownloadItem> downloadItems = new ArrayList<Downloader.DownloadItem>();

            // totalKb adds to its current value and is reset only in doInBackground.
            for (Map.Entry<String, PendingFile> entry : pendingFiles.entrySet()) {
                PendingFile valueFile = entry.getValue();
                totalKb += (int)(valueFile.fileSize / 1024);
            }

            for (Map.Entry<String, PendingFile> entry : pendingFiles.entrySet()) {
                PendingFile valueFile = entry.getValue();

                // DownloadItem is an inner class of Downloader, so it is created through the
                // instance that doInBackground set.
                Downloader.DownloadItem downloadItem = downloader.new DownloadItem();
                downloadItem.url = joinPath(baseUrl, valueFile.inFileName, "/");
                downloadItem.name = valueFile.inFileName;
                downloadItem.totalSize = valueFile.fileSize;
                downloadItem.downloadedSize = valueFile.downloadedBytes;
                // The target is dataDir/subDir/fileName, the same file verification later reads as
                // dataDir joined with relativePath.
                downloadItem.filePath = joinPath(joinPath(dataDir, subDir, "/"), valueFile.fileName, "/");
                downloadItems.add(downloadItem);
            }

            // This task is passed as listener: progress arrives through onProgress, and
            // isTaskCancelled is polled for cancellation.
            downloader.download(context, downloadItems, this);
        }
        // Reached after download returns. A cancel during the transfer skips verification and
        // leaves the pre-download record on disk.
        if (!isCancelled()) {
            // chk md5
            state = 3;
            String safeTargetDir = listName;
            String safeDataDir = dataDir;
            String safeSubDir = subDir;

            MessageDigest md = MessageDigest.getInstance("MD5");
            for (Map.Entry<String, RemoteFile> entry : remoteFiles.entrySet()) {
                RemoteFile valueFile = entry.getValue();
                // Same key as in the merge above, so every remote file has a record here.
                LocalFile localFile = localFiles.get(joinPath(safeSubDir, valueFile.fileName, "/"));
                // Completed files are not hashed again; only new or resumed files are read.
                if (localFile.completed) {
                    continue;
                }
                String pathForRead = joinPath(safeDataDir, localFile.relativePath, "/");
                InputStream is = new FileInputStream(pathForRead);
                byte[] buffer = new byte[4096];
                int length;
                try {
                    // Reads 4096-byte chunks until read returns -1.
                    while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
                        md.update(buffer, 0, length);
                    }
                } finally {
                    is.close();
                }

                String digest = AppUtils.digestToHex(md);
                // A match marks the record completed in memory only; it reaches disk through the
                // save after the loop.
                if (localFile.md5.equals(digest)) {
                    localFile.completed = true;
                } else {
                	// On the first mismatch, the file is deleted and the method returns without
                	// saving. Records verified earlier in this loop stay marked not completed on
                	// disk and are hashed again next run.
                	errorMessage = StringUtils.newBuilder("此文件已经损坏！ 重下吧！(").append(localFile.relativePath).append(")\n正: ").append(localFile.md5).append("\n现: ").append(digest).toString();
                	AppUtils.deleteFile(joinPath(safeDataDir, localFile.relativePath, "/"));
                    return;
                }
            }
            // save json
            saveLocalFiles(safeTargetDir, safeDataDir);
        }
    }

    /**
     * Resets per-run counters, turns the tab list into a stored preference, then takes one of two
     * paths. Every checked exception becomes errorMessage, which alone decides the Boolean result.
     */
    @Override
    public Boolean doInBackground(Void... params) {
        progress = 0;
        totalKb = 0;
        String downloadJson = null;
        errorMessage = null;
        state = 1; // 开始拉去资源

        try {
            context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);

            // Order matters: loadDownloadList fills the preference from the tab file, and
            // saveDownloadState then writes that preference out as the JSON file.
            loadDownloadList();
            saveDownloadState();

            // everything essential is already complete: only refresh the list if it can be fetched.
            if (this.checkExisting && isComplete(this.listName, this.dataDir)) {
                loadLocalFiles(this.listName, this.dataDir);

                downloader = new Downloader();
                downloadJson = cachedJson;
                if (downloadJson == null) {
                    String pathForOneList = joinPath(baseUrl, listName, "/");
                    try {
                        // A MessageException from the fetch is swallowed here, so a run with a
                        // complete record still succeeds when the list cannot be fetched.
                        downloadJson = downloader.fetchAndCache(pathForOneList, null);
                    } catch (MessageException ignored) {}
                }

                if (downloadJson != null) {
                    parseRemoteList(downloadJson);
                } else {
                    // No list is available, but the record is complete, so the run counts as up to
                    // date.
                    upToDate = true;
                }

            } else {
            	loadLocalFiles(listName, dataDir); // 预读取本地部分信息，便于差分下载
            	
                downloader = new Downloader();
                downloadJson = cachedJson;
                if (downloadJson == null) {
                    String pathForOneList = joinPath(baseUrl, listName, "/");
                    // Here a fetch failure propagates and fails the run, because the local record
                    // is not complete.
                    downloadJson = downloader.fetchAndCache(pathForOneList, null);
                }

                // If the fetch yields null, nothing is parsed and the run succeeds with upToDate
                // still false.
                if (downloadJson != null) {
                    parseRemoteList(downloadJson);
                }
            }
        } catch (MessageException eMsg) {
        	errorMessage = eMsg.message;
        } catch (NoSuchAlgorithmException e) {
            errorMessage = StringUtils.newBuilder("无法查询到此编码进行计算。").append(e.toString()).toString();
        } catch (JSONException e) {
            errorMessage = StringUtils.newBuilder("无法进行解析此信息。").append(e.toString()).toString();
        } catch (IOException e) {
        	errorMessage = e.toString();
        }
        // Also true after a cancel during the wait, but AsyncTask then calls onCancelled instead
        // of onPostExecute.
        return (errorMessage == null);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // values[0] is the kilobyte count computed in onProgress.
        progress = values[0];
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Sets status 7 when nothing was downloaded, 4 after a finished download, and 5 with the
        // error text on failure; startupTask is cleared in each case.
        if ((boolean)result) {
            if (upToDate) {
                ((ServiceHolder)listener).service.status = 7;
                ((ServiceHolder)listener).service.startupTask = null;
            } else {
                ((ServiceHolder)listener).service.status = 4;
                ((ServiceHolder)listener).service.startupTask = null;
            }
        } else {
        	((ServiceHolder)listener).service.status = 5;
        	((ServiceHolder)listener).service.errorMessage = errorMessage;
        	((ServiceHolder)listener).service.startupTask = null;
        }
    }
    
    /**
     * Runs instead of onPostExecute after a cancel; it sets status 6 and clears startupTask.
     */
    @Override
    public void onCancelled() {
    	((ServiceHolder)listener).service.status = 6;
    	((ServiceHolder)listener).service.startupTask = null;
    }
    
    /**
     * An empty side returns the other unchanged, so joinPath("", "a.bin", "/") gives "a.bin" and
     * an empty subDir adds no separator. path1 must be non-null, and so must path2 unless path1 is
     * empty.
     */
    public static String joinPath(String path1, String path2, String separator) {
        if (path1.equals("")) {
            return path2;
        } else if (path2.equals("")) {
            return path1;
        } else {
            return StringUtils.join(path1, separator, path2);
        }
    }
    
    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, then compared by
     * prefix with a trailing separator, so /data/app2/x does not count as inside /data/app. A name
     * that resolves to the base itself, such as ".", is rejected; an empty baseDir means the
     * working directory.
     */
    private static boolean isInsideDir(String baseDir, String name) throws IOException {
        File base = new File(baseDir.equals("") ? "." : baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getPath().startsWith(basePath);
    }

    /**
     * True only if dataDir/listName exists, is non-empty, and each essential entry (the default
     * when the key is absent) has completed set to true. An empty file_list gives true, and a
     * missing file_list throws JSONException.
     */
    public static boolean isComplete(String listName, String dataDir) throws IOException, JSONException {
        String path = joinPath(dataDir, listName, "/"); 
        if (AppUtils.fileExists(path)) {
            String json = AppUtils.readFile(path);
            if (!json.equals("")) {
                JSONObject mainObject = new JSONObject(json);
                JSONArray dataArray = mainObject.getJSONArray("file_list");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject value = dataArray.getJSONObject(i);
                    boolean essential = true;
                    if (value.has("essential")) {
                        essential = value.getBoolean("essential");
                    }
                    if (essential) {
                        if (!value.has("completed")) {
                            return false;
                        }
                        if (!value.getBoolean("completed")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the application context rather than the given one. A null subDir becomes empty so
     * joinPath can use it; remoteFiles stays null until parsing.
     */
    public DownloadTask(Context context, int versionCode, String baseUrl, String listName, String cachedJson, String dataDir, String subDir, boolean checkExisting, DownloadListener listener) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.versionCode = versionCode;
        this.listName = listName;
        this.cachedJson = cachedJson;
        this.dataDir = dataDir;
        this.subDir = subDir;
        this.checkExisting = checkExisting;
        this.listener = listener;
        if (this.subDir == null) {
            this.subDir = "";
        }
        this.state = 0;
        this.localFiles = new HashMap<String, LocalFile>();
        this.pendingFiles = new HashMap<String, PendingFile>();
    }

    @Override
    public void onProgress(String fileName, long downloadedSize) {
        // Integer division, so 5000 bytes reports 4 KB.
        publishProgress((int)(downloadedSize / 1024));
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    /**
     * Runs only while the "download" preference is empty. Each tab line with exactly four cells
     * becomes an entry with name, size, md5, completed false and essential true; the second cell
     * is not used, and the list is committed to the preference. A non-numeric size cell throws
     * NumberFormatException.
     */
    public final void loadDownloadList() throws IOException, JSONException {
        SharedPreferences pref = context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
        String storedList = pref.getString("download", "");
        if (storedList.equals("")) {
            String pathForDl = joinPath(dataDir, listFileName, "/");
            if (AppUtils.fileExists(pathForDl)) {

                FileInputStream fis = new FileInputStream(pathForDl);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);

                String line;
                JSONObject mainJson = new JSONObject();
                JSONArray filesJson = new JSONArray();

                mainJson.put("file_list", filesJson);

                while ((line = br.readLine()) != null) {
                    String[] cells = line.split("\t");
                    if (cells.length == 1) {
                        // only filename on line, skipping
                        continue;
                    }
                    if (cells.length != 4) {
                        continue;
                    }

                    JSONObject fileJson = new JSONObject();
                    fileJson.put("file_name", cells[0]);
                    fileJson.put("original_size", Integer.parseInt(cells[2]));
                    fileJson.put("md5", cells[3]);
                    fileJson.put("completed", false);
                    fileJson.put("essential", true);

                    filesJson.put(fileJson);
                }
                br.close();
                isr.close();
                fis.close();

                String listJson = mainJson.toString();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("download", listJson);
                editor.commit();
        	}
        }
	}

    /**
     * Copies the stored preference list to jsonFileName once; an existing file is never
     * overwritten.
     */
    public final void saveDownloadState() throws IOException {
        SharedPreferences pref = context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);

        String storedList = pref.getString("download", "");
        if (!storedList.equals("")) {
            String pathForDj = joinPath(dataDir, jsonFileName, "/");
            if (!AppUtils.fileExists(pathForDj)) {
                AppUtils.writeFile(pathForDj, storedList);
            }
        }
    }

    /**
     * Rebuilds localFiles from dataDir/listName, keeping only entries whose file exists at
     * dataDir/file_name. A leading slash is stripped from the key after that existence check.
     */
    public final void loadLocalFiles(String listName, String dataDir) throws IOException, JSONException {
        localFiles = new HashMap<String, LocalFile>();

        String joinedPath = joinPath(dataDir, listName, "/");
        try {
	        if (AppUtils.fileExists(joinedPath)) {
	            String json = AppUtils.readFile(joinedPath);
	            if (!json.equals("")) {
	                JSONObject mainObject = new JSONObject(json);
	                JSONArray dataArray = mainObject.getJSONArray("file_list");
	                for (int i = 0; i < dataArray.length(); i++) {
	                    JSONObject valueFile = dataArray.getJSONObject(i);
	                    File localFile = new File(joinPath(dataDir, valueFile.getString("file_name"), "/"));
	                    if (localFile.exists()) {
                            FileInputStream fis = new FileInputStream(localFile);
                            // available() on a freshly opened stream stands in for the size on
                            // disk and becomes the resume offset.
                            long sizeOfLocalFile = fis.available();
                            fis.close();

	                    	LocalFile fileJson = new LocalFile();
	                    	fileJson.relativePath = valueFile.getString("file_name");
	                    	fileJson.originalSize = valueFile.getInt("original_size");
	                    	fileJson.md5 = valueFile.getString("md5");
	                    	fileJson.downloadedSize = sizeOfLocalFile;
                            fileJson.essential = true;
                            fileJson.completed = false;

                            if (fileJson.relativePath.startsWith("/")){
                                fileJson.relativePath = fileJson.relativePath.substring(1);
                            }
                            // Absent flags default to essential true and completed false, the same
                            // values loadDownloadList writes.
                            if (valueFile.has("essential")) {
                                fileJson.essential = valueFile.getBoolean("essential");
                            }
                            if (valueFile.has("completed")) {
                                fileJson.completed = valueFile.getBoolean("completed");
                            }

	                    	localFiles.put(fileJson.relativePath, fileJson);
	                    }
	                }
	            }
	        }
        } catch (JSONException e) {
            // on error, delete invalid file.
            AppUtils.deleteFile(joinedPath);
            // A malformed record is deleted before rethrowing, so the next run has no record and
            // deletes and re-downloads the files on disk.
            throw e;
        }
    }

    /**
     * Writes every localFiles entry, so records of files the remote list no longer names are kept.
     * downloadedSize is not stored because loadLocalFiles measures it again from disk.
     */
    public final void saveLocalFiles(String listName, String dataDir) throws IOException, JSONException {
        JSONObject mainObject = new JSONObject();
        JSONArray dataArray = new JSONArray();
        mainObject.put("file_list", dataArray);
        Iterator<Map.Entry<String, LocalFile>> localFileIterator = localFiles.entrySet().iterator();
        while (localFileIterator.hasNext()) {
            Map.Entry<String, LocalFile> entry = localFileIterator.next();
            LocalFile localFile = entry.getValue();
            JSONObject valueFile = new JSONObject();
            valueFile.put("file_name", localFile.relativePath);
            valueFile.put("original_size", localFile.originalSize);
            valueFile.put("md5", localFile.md5);
            // essential 和 completed 用于记录文件是否是升级必须和是否完全下载完毕。
            valueFile.put("essential", localFile.essential);
            valueFile.put("completed", localFile.completed);
            dataArray.put(valueFile);
        }
        String json = mainObject.toString();
        String pathForWF = joinPath(dataDir, listName, "/");
        AppUtils.writeFile(pathForWF, json);
    }

}
