/*
 * Plain records for a download manifest, plus a parser that turns its JSON into items keyed by
 * output file name. ManifestItem holds what the server lists, FileStatus holds what a local meta
 * file records, and FileEntry combines the two for one pending download.
 */
package app.download.service;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manifest
{
    /// マニュフェストパーサー

    //-----------------------------------------------
    ///////////////////////////////////////////////////////////////
    /**
     * マニュフェストアイテム
     *
     */
    public static class ManifestItem {

        public String inFileName = null;
        public String fileName = null;
        public long fileSize = 0;
        public String md5 = null;
    }

    /**
     * ファイルステータス
     */
    // local info
    public static class FileStatus {

        public long originalSize = 0;
        public long localSize = 0;
        public String md5 = null;
        public boolean completed = false;
    }
    /**
     * One pending download: size and inFileName come from the server item, downloadedSize is the
     * resume offset, and fileName is the subDir-relative local path.
     */
    public static class FileEntry {

        // サーバー情報
        public String inFileName = null;    ///ファイル名
        public long size = 0;                ///中身サイズ
        

        // ローカル情報
        public long downloadedSize = 0; ///ダウンロード済みサイズ

        //共通
        public String md5 = null;           ///MD5
        public String fileName = null;      ///ファイル名
    }
    // JSONから　種牛情報を読み出し。
    public static HashMap<String, Manifest.ManifestItem> parseManifest(String jsonContent, int versionCode) throws JSONException {

        HashMap<String, Manifest.ManifestItem> files = new HashMap<>();
        JSONObject root = new JSONObject(jsonContent);
        // Expects a root object with a data_set array, where each set carries version_code and a
        // data list; a missing key throws JSONException.
        JSONArray data_set = root.getJSONArray("data_set");
        for (int i = 0; i < data_set.length(); i++) {
            JSONObject dataSet = data_set.getJSONObject(i);
            int vc = dataSet.getInt("version_code");
            // Only sets whose version_code equals the caller's versionCode are read; if none
            // match, the returned map is empty.
            if (vc == versionCode) {

                JSONArray dataArray = dataSet.getJSONArray("data");
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject data = dataArray.getJSONObject(j);
                    Manifest.ManifestItem mi = new Manifest.ManifestItem();
                    mi.inFileName = data.getString("in_file_name");
                    mi.fileName = data.getString("file_name");
                    mi.fileSize = data.getLong("file_size");
                    mi.md5 = data.getString("md5");
                    // The map is keyed by file_name, so a later item with the same name, even one
                    // from another matching set, replaces the earlier one.
                    files.put(mi.fileName, mi);
                }
            }
        }

        return files;
    }
}
