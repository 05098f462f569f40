/*
 * Downloads one URL to a local file on a background AsyncTask and reports the result to a
 * listener. download starts the task; the background step connects, then streams the body to
 * FileInfo.path/FileInfo.file, and the result is delivered on the UI thread. The listener is read
 * only when the task finishes, so one set after download but before completion is still called.
 */
package com.cymemex.template.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

	private FileInfo fileInfo;
    private final int BUF_SIZE = 4096;

    private Listener listener;

    public FileDownloader(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void download() {
        new ConnectionAsyncTask().execute();
    }

    public class ConnectionAsyncTask extends AsyncTask<Void, Void, Boolean> {
        public ConnectionAsyncTask() {
            super();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            InputStream is = null;
            try {
                //URL取得〜接続
                URL fileUrl = new URL(fileInfo.url);
                HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                conn.setDoInput(true);
                // A malformed URL or any IOException, including an error response that makes
                // getInputStream throw, returns false and reaches the listener as onFail.
                conn.connect();
                //ファイルの取得
                is = conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            //取得できなかった場合はfalseを返す
            if( is == null) return false;

            //ファイルへの書き込み
            return writeFile(is);
        }

        private boolean writeFile(InputStream is) {
            try {
                boolean isSuccess = false;
                File file;

                //保存先のフォルダを作成
                file = new File(fileInfo.path);
                // Creates the whole directory chain first, since the file cannot be created in a
                // missing folder.
                if (!file.exists())  {
                    file.mkdirs();
                }

                //保存用のファイルを作成
                file = new File(fileInfo.path, fileInfo.file);
                // Deletes an existing file so createNewFile can create a fresh one; createNewFile
                // returns false for a file that already exists.
                if (file.exists()) {
                    file.delete();
                }

                if (file.createNewFile()) {
                    //FileOutputStreamを生成
                    FileOutputStream fos   = new FileOutputStream(file.getAbsolutePath());
                    //読み込みバッファ
                    byte[] buf = new byte[BUF_SIZE];
                    int read;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream; the
                    // finally closes the file even when a read or write throws.
                    try {
                        while((read = is.read(buf, 0, BUF_SIZE)) != -1) fos.write(buf, 0, read);
                    } finally {
                        //ファイルを閉じる
                        fos.close();
                    }
                }
                isSuccess = true;

                return isSuccess;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Runs on the UI thread; with no listener set the result is discarded.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if( listener != null ) {
                if( result ) {
                    listener.onSuccess(fileInfo);
                } else {
                    listener.onFail();
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Plain holder for the download's source URL, target folder and file name; version is carried
     * to onSuccess with the rest.
     */
    public static class FileInfo {
        //URL
        public String url;
        //ローカルのディレクトリ名
        public String path;
        //ローカルのファイル名
        public String file;
        //バージョン
        public float version;
    }

    public interface Listener {
        public abstract void onSuccess( FileInfo fileInfo );
        public abstract void onFail();
    }
}
