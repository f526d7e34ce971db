/*
 * Background job that, for each manifest name, fetches the manifest, saves it locally, and parses
 * the items for this app version. It then works out which files are missing or stale, downloads
 * them from their resume offsets, and checks their MD5. The stage field moves through 1, 2 and 3
 * for prepare, download and verify. The localFiles map built in prepareFiles is the hand-off to
 * startDownload and verifyFiles. Errors become errorMessage and a false result, which
 * onPostExecute turns into a status on the owner's DownloadService; cancellation goes through
 * onCancelled instead.
 */
package app.download.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.ui.dialog.AppUtils;
import app.ui.dialog.MessageException;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketDownloadTask extends AsyncTask<Void,  Integer, Boolean> implements Downloader.ProgressListener {

    public Context context = null;
    public Owner owner = null;
    public int versionCode = 0;
    public String remoteDir = null;
    public ArrayList<String> fileNames = null;
    public String localDir = null;
    public String subDir = null;

    /**
     * Empty marker type. The callbacks cast the owner to DownloadServiceHolder to reach the
     * service, so any owner passed in must implement that as well.
     */
    public interface Owner {
    }

    // 進捗状況指定
    public int progressKb = 0;  /// 現在進捗 (単位KB)
    /**
     * Both progress values are whole KB, truncated: 1536 bytes count as 1 and anything below 1024
     * counts as 0.
     */
    public int totalKb = 0;     /// 全体サイズ (単位KB)

    /**
     * Refilled for each manifest by parseManifest and keyed by output file name.
     */
    public HashMap<String, Manifest.ManifestItem> remoteFiles = null;
    /**
     * Files that still need bytes, keyed by subDir-relative path; it is rebuilt empty for each
     * manifest.
     */
    public HashMap<String, Manifest.FileEntry>  localFiles = null;
    /**
     * Set as soon as any manifest leaves work to do and never cleared within a run, so
     * onPostExecute can tell whether anything was fetched at all.
     */
    public boolean updated = false; /// いずれかのマニフェストに更新有り
    public Downloader         downloader  = null;

    // コンストラクタ
    public MarketDownloadTask( Context context, int versionCode, String remoteDir, ArrayList<String> fileNames, String localDir, String subDir, Owner owner   ) {
        // The application context is kept instead of the caller's so the running task does not
        // hold an Activity alive.
        this.context = context.getApplicationContext();
        this.versionCode = versionCode;
        this.remoteDir = remoteDir;
        this.fileNames = fileNames;
        this.localDir = localDir;
        this.subDir = subDir;
        this.owner = owner;

        // A null subDir becomes empty, so item paths take the form "/name" and are joined under
        // localDir.
        if (this.subDir==null)
        {
            this.subDir = "";
        }
        this.stage = 0;

        this.localFiles = new HashMap<>();
        this.downloader = new Downloader();
    }
    /// ステージ
    public int stage = 0;

    /**
     * A non-null value means failure; doInBackground derives its boolean result from this alone.
     */
    public String errorMessage = null;

    /**
     * Converts the byte count reported by Downloader into whole KB and passes it to the UI thread
     * through publishProgress; for example, 5242880 bytes becomes 5120.
     */
    @Override
    public void onProgress(String name, long downloadedSize) {

        // 1KBあたりで表現。
        this.publishProgress(new Integer[]{(int)(downloadedSize/1024)});
    }

    /**
     * Exposes AsyncTask cancellation through the ProgressListener interface so the downloader can
     * check it.
     */
    @Override
    public boolean isTaskCancelled() {

        return this.isCancelled();
    }

    @Override
    public Boolean doInBackground(Void... params) {

        String manifestContent = null;

        //---------------------------------------------------------------------------

        this.progressKb = 0;
        this.totalKb = 0;
        // Cleared first because the final result depends only on whether some step set a message.
        this.errorMessage = null;
        this.stage = 1;

        try {

            {
                context.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
                // ファイル毎に処理。
                for(String fileName : this.fileNames)
                {
                        // 処理開始
                        this.remoteFiles = null;
                        // Each manifest starts from a fresh map so files from the previous
                        // manifest are not downloaded or verified again.
                        this.localFiles = new HashMap<>();
                        this.stage = 1;
                        manifestContent = null;
                        // Every step checks cancellation before running. A cancel between steps
                        // skips the rest of the body; the loop keeps iterating but does no further
                        // work.
                        if (!this.isCancelled()) // キャンセル
                        {
                            // The manifest address is remoteDir joined with the name, for example
                            // "r" and "list.json" give "r/list.json"; the same name is used for
                            // the local copy below.
                            manifestContent = this.downloader.fetchAndCache(remoteDir + "/" + fileName,    null);
                        }


                        // マニュフェストを保存
                        if (!this.isCancelled())
                        {
                            AppUtils.writeFile(localDir + "/" + fileName,        manifestContent);
                        }

                        // 解析
                        if (!this.isCancelled())
                        {
                            this.remoteFiles = Manifest.parseManifest(manifestContent, this.versionCode);
                        }

                        // 準備
                        if (!this.isCancelled())
                        {
                            this.prepareFiles(this.localDir, this.subDir);
                            // Any manifest with pending files marks the whole run as updated.
                            this.updated |= !this.localFiles.isEmpty();
                        }

                        // DL
                        if (!this.isCancelled())
                        {
                            // Stage 2 marks that preparation is finished and the transfer begins.
                            this.stage = 2;         // 準備終了
                            this.startDownload();
                        }

                        // 担保検証
                        if (!this.isCancelled())
                        {
                            this.stage = 3;
                            // A checksum mismatch leaves the loop, so the remaining manifests are
                            // not processed. verifyFiles has already set errorMessage, so the
                            // result is false.
                            if (!verifyFiles(localDir)) // 検証失敗
                            {
                                break;
                            }
                        }
                }


            }
        }
        catch( MessageException ex ) { this.errorMessage = ex.message;}
        catch( NoSuchAlgorithmException ex ) { this.errorMessage = "无法查询到此编码进行计算。" + ex.toString(); }
        catch( JSONException ex ) { this.errorMessage = "无法进行解析此信息。" + ex.toString(); }
        catch( IOException ex ) { this.errorMessage = ex.toString(); }

        // Success means no step recorded an error, even when nothing was downloaded. A cancelled
        // task still returns here, but AsyncTask then calls onCancelled instead of onPostExecute.
        return null != this.errorMessage ? false : true;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {

        // Runs on the UI thread and overwrites rather than sums, so progressKb holds the most
        // recent report only.
        this.progressKb = (progress[0]);
    }

    @Override
    public void onCancelled() {

        // 中断、リソース開放
        DownloadService svc = ((DownloadServiceHolder) this.owner).service;
        // Status 6 is recorded on cancellation, and the service's task reference is dropped.
        svc.status = 6;
        svc.task = null;
    }

    /**
     * Status 7 is set when the run succeeded and no manifest had pending files, status 4 when
     * something was fetched, and status 5 with the message on failure; every branch clears the
     * service's task reference.
     */
    @Override
    public void onPostExecute(Boolean   result) {

        /// result : true => 処理成功、 false => 処理失敗

        if ( result )               // 成功処理
        {
            if (!this.updated) // 更新無し
            {
                // 完了を通知 (更新無しイベント)
                DownloadService svc = ((DownloadServiceHolder) this.owner).service;
                svc.status = 7;
                svc.task = null; // リソース開放
            }
            else
            {
                // 完了処理（正常に終了した）
                DownloadService svc = ((DownloadServiceHolder) this.owner).service;
                svc.status = 4;
                svc.task = null; // リソース開放
            }
        }
        else    // エラースイッチ
        {
            // エラーを通知
            String errMsg = this.errorMessage;
            DownloadService svc = ((DownloadServiceHolder) this.owner).service;
            svc.status = 5;
            svc.errorMessage = errMsg;
            svc.task = null; // リソース開放
        }
    }

//----------------------------------------------------------------------------------------

    public final boolean verifyFiles(String   dir) throws IOException, NoSuchAlgorithmException, JSONException {

        // ダウンロードしたファイルのMD5検証

            MessageDigest digester = MessageDigest.getInstance("MD5");
            // Reads each pending file in 4096-byte chunks through one MD5 digester and compares
            // the hex result with the manifest value, stopping at the first mismatch.
            int bufferLength = 4096;
            byte[] buffer = new byte[bufferLength];

            Iterator<HashMap.Entry<String, Manifest.FileEntry >> iteratorToUpdate
                    = this.localFiles.entrySet().iterator();
            while (iteratorToUpdate.hasNext()) {

                HashMap.Entry<String, Manifest.FileEntry> entry = iteratorToUpdate.next();
                Manifest.FileEntry fileEntry = entry.getValue();
                String filePath = dir + "/" + fileEntry.fileName;
                // dir is joined with the subDir-relative name; with subDir "s" the name "s/a.bin"
                // under dir "d" opens "d/s/a.bin".
                FileInputStream fis = new FileInputStream(filePath);

                try {
                    for (; ; ) {

                        int readBytes = fis.read(buffer, 0, bufferLength);
                        if (readBytes < 0) {
                            break;
                        }
                        digester.update(buffer, 0, readBytes);
                    }
                } finally {
                    // Closed in finally so a read failure still releases the file before the
                    // IOException leaves the method.
                    fis.close();
                }
                String downloadedFileMd5 = AppUtils.digestToHex(digester);

                // String equality is case-sensitive, so the manifest md5 must use the same hex
                // case that digestToHex produces.
                if (!fileEntry.md5.equals(downloadedFileMd5)) {
                    this.errorMessage
                            = "此文件已经损坏！ 重下吧！(" + fileEntry.fileName + ")" + "\n"
                            + "正: " + fileEntry.md5 + "\n"
                            + "现: " + downloadedFileMd5;
                    // The bad file is deleted, so the next prepareFiles finds it missing and
                    // schedules a full download.
                    AppUtils.deleteFile(dir + "/" + fileEntry.fileName);
                    return false;
                }

                long    original_size = fileEntry.size;
                String  md5 = fileEntry.md5;
                {
                    // Writing completed true here is what lets prepareFiles skip this file next
                    // time, as long as the manifest md5 is unchanged.
                    final String meta_path = fileEntry.fileName + ".valib_meta";

                    JSONObject root = new JSONObject();
                    root.put("original_size", original_size);
                    root.put("md5", md5);
                    root.put("completed", true);
                    AppUtils.writeFile(dir + "/" + meta_path, root.toString());
                }
            }
        return true;
    }

//----------------------------------------------------------------------------------------

    public final void prepareFiles(String   localDir, String   subDir) throws IOException, JSONException {

        // 既存のキャッシュファイルの検証

        {

            // For each manifest item, chooses between skipping, resuming and a full download,
            // based on the local file and its .valib_meta record. Items that are not skipped go
            // into localFiles and get a fresh meta marked incomplete.
            Iterator<HashMap.Entry<String, Manifest.ManifestItem>> iter
                    = this.remoteFiles.entrySet().iterator();
            while (iter.hasNext()) {

                boolean needDownload = false;
                boolean needFetch = false;

                HashMap.Entry<String, Manifest.ManifestItem> entry = iter.next();
                Manifest.ManifestItem item = entry.getValue();
                String path = subDir + "/" + item.fileName;
                // Names that would resolve outside localDir, such as "../x", make the whole
                // preparation fail with an IOException.
                if (!isWithinDir(localDir, path)) {
                    throw new IOException("Invalid file name: " + item.fileName);
                }
                Manifest.FileStatus status = null;

                // Reuse is considered only when both the data file and its meta exist; if either
                // is missing, the file is downloaded from scratch.
                if (!(AppUtils.fileExists(localDir + "/" + path)
                        && AppUtils.fileExists(localDir + "/" + path + ".valib_meta")))
                {
                    // インデックス又はファイルが無し
                    needDownload = true;
                    needFetch = true;
                }
                else
                {
                    // インデックス及びファイルが存在

                    String metaPath = localDir + "/" + path + ".valib_meta";

                    status = new Manifest.FileStatus();

                    try {

                        if (AppUtils.fileExists(metaPath)) {

                            // メタファイルから情報を読み込み
                            String metaJson = AppUtils.readFile(metaPath);
                            if ( !metaJson.equals("")) {
                                JSONObject root = new JSONObject(metaJson);

                                // ファイル長

                                File file = new File(localDir + "/" + path);

                                FileInputStream fisIn = new FileInputStream(file);
                                long    fileSize = 0;
                                // The local length is taken from available() on a freshly opened
                                // stream and later becomes the resume offset.
                                fileSize = fisIn.available();
                                fisIn.close();

                                status.originalSize = root.getInt("original_size");
                                status.md5 = root.getString("md5");
                                status.completed = root.getBoolean("completed");
                                status.localSize = fileSize;
                            }
                        }

                        // A matching md5 with completed true means skip; a matching md5 without it
                        // means resume from the local length; a different md5 means delete and
                        // download from zero.
                        if ( status.md5.equals(item.md5)) {

                            // ファイルの内容が一致
                            if ( status.completed ) {

                                // 完了済み
                                needDownload = false;
                                needFetch = false;
                            }
                            else {
                                // 途中
                                needFetch = true;
                            }
                        }
                        else {
                            // ファイルの内容が不一致
                            needDownload = true;
                            needFetch = true;
                        }

                    }catch(JSONException ex) {
                        // 不明なエラー
                        AppUtils.deleteFile(metaPath);  // 一旦メタファイルを削除
                        // A malformed meta is deleted before rethrowing, so the next run treats
                        // the file as missing and downloads it again.
                        throw ex;
                    }
                }

                if ( needFetch ) {

                    Manifest.FileEntry    fe =  new Manifest.FileEntry();

                    fe.inFileName = item.inFileName;
                    fe.size = item.fileSize;
                    // The resume offset is 0 for a fresh download, otherwise the current local
                    // length; for example, 300 KB on disk resumes at byte 307200.
                    fe.downloadedSize = needDownload ? 0 : status.localSize;
                    fe.md5 = item.md5;
                    // fileName keeps the subDir-relative path, so later steps join it to localDir.
                    fe.fileName = path;

                    this.localFiles.put(path, fe);

                    // ダウンロード済みファイル削除処理
                    if (needDownload) {

                        // 全て削除し、ダウンロードからやりなおし
                        if (AppUtils.fileExists(localDir + "/" + path))
                            AppUtils.deleteFile(localDir + "/" + path);

                        if (AppUtils.fileExists(localDir + "/" + path + ".valib_meta"))
                            AppUtils.deleteFile(localDir + "/" + path + ".valib_meta");
                    }

                    // 準備した結果をJSONに
                    long originalSize = item.fileSize;
                    String  md5 = item.md5;
                    {
                        {
                            final String meta_path = path + ".valib_meta";

                            JSONObject root = new JSONObject();
                            root.put("original_size", originalSize);
                            root.put("md5", md5);
                            // Written as incomplete before any bytes arrive, so an interrupted
                            // transfer leaves a meta that the next prepareFiles treats as
                            // resumable.
                            root.put("completed", false);
                            AppUtils.writeFile(localDir + "/" + meta_path, root.toString());    // ダウンロード情報を保存

                        }

                    }
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, which follows ".." and symlinks, and requires the target to
     * lie strictly under the base; the base itself does not pass.
     */
    private static boolean isWithinDir(String baseDir, String relativePath) throws IOException {
        String base = new File(baseDir + "/").getCanonicalPath();
        String target = new File(baseDir + "/" + relativePath).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/dirx" from passing as inside
        // "/data/dir".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Sums the expected sizes into totalKb, then turns each pending entry into a Downloader item
     * and runs them all in one blocking call.
     */
    public final void startDownload() throws MessageException {

        ArrayList<Downloader.DownloadItem> downloadItems = new ArrayList<>();
        Iterator<HashMap.Entry<String, Manifest.FileEntry >> entryIterator;

        // ダウンロードサイズ計算
        {

            entryIterator = this.localFiles.entrySet().iterator();
            while (entryIterator.hasNext()) {

                HashMap.Entry<String, Manifest.FileEntry> entry = entryIterator.next();
                Manifest.FileEntry  item = entry.getValue();
                // totalKb accumulates across manifests within a run, and each size is truncated
                // before summing: 1500 and 600 bytes add up to 1 KB, although 2100 bytes is 2 KB.
                // Resumed files count at their full size.
                this.totalKb += (int)((item.size / 1024));
            }
        }

        // 指定ファイルをダウンロード
        {
            entryIterator = this.localFiles.entrySet().iterator();
            while (entryIterator.hasNext()) {

                HashMap.Entry<String, Manifest.FileEntry> entry = entryIterator.next();
                Manifest.FileEntry  item = entry.getValue();

                Downloader.DownloadItem downloadItem = this.downloader.new DownloadItem();
                // The address and progress name use the server-side inFileName, while the output
                // path uses the local fileName, so the two may differ.
                downloadItem.url = this.remoteDir + "/" + item.inFileName;
                downloadItem.name  = item.inFileName;
                downloadItem.totalSize  = item.size;
                // Carries the resume offset chosen in prepareFiles.
                downloadItem.downloadedSize  = item.downloadedSize;
                downloadItem.filePath  = this.localDir + "/" + item.fileName;
                downloadItems.add(downloadItem);
            }
        }

        // ダウンロード開始
        this.downloader.download(this.context, downloadItems, this );
    }
}
