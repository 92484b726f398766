/*
 * Downloads the content at a URL into a given file as a background Task and reports the outcome as
 * an InfoResult. doInBackground opens the HTTP stream through getFromUrl, copies it with
 * writeToSDPATHFromInput and turns the returned code into the result.
 */
package com.garrenex.erobot.ui.civa;

import com.garrenex.erobot.framework.asyncquery.Task;
import com.garrenex.erobot.framework.logic.InfoResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoaderTask extends Task {

    public DownLoaderTask(int taskId, Object subscriber, String url, File file) {
        super(taskId, subscriber);
        this.urlstr = url;
        this.file = file;
    }

    private String urlstr;
    private File file;

    private URL url = null;


    @Override
    public Object doInBackground() {
        // Stays -1 when the URL is malformed (MalformedURLException is an IOException) or the
        // connection fails, so the result then reports failure.
        int code = -1;
        try {
            this.url = new URL(urlstr);
            // Closing the stream releases the connection, which asked to be closed after use.
            try (InputStream input = this.getFromUrl()) {
                code = this.writeToSDPATHFromInput(file,input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // success is true only for code 0; errorCode carries the code as text, "0" or "-1".
        InfoResult infoResult = new InfoResult.Builder()
                .success(code == 0)
                .errorCode("" + code).build();
        // The path is attached even when the download failed.
        infoResult.setExtraObj(file.getAbsolutePath());
        return infoResult;
    }

    /*
        * 得到网络输入流
        * */
    private InputStream getFromUrl() throws IOException {

        HttpURLConnection httpUrlConnection = (HttpURLConnection) this.url.openConnection();

        httpUrlConnection.setRequestProperty("Connection", "close");
        httpUrlConnection.connect();

        // HttpURLConnection throws an IOException here for error statuses such as 404, which
        // doInBackground catches.
        return httpUrlConnection.getInputStream();
    }

    /**
     * 把二进制流变成SD存储卡中文件
     */

    @SuppressWarnings("finally")
    public int writeToSDPATHFromInput(File file, InputStream inputstream) {
        OutputStream output = null;
        int code = -1;
        try {
            output = new FileOutputStream(file);
            // Copying goes in 4096-byte chunks: a 10,000-byte body takes reads of 4096, 4096 and
            // 1808 bytes.
            byte[] buffer = new byte[4096];//每次存取的字节数
            int len;
            while ((len = inputstream.read(buffer, 0, buffer.length)) != -1) {
                // The last read can be shorter than the buffer, so only len bytes are written.
                output.write(buffer, 0, len);
            }
            output.flush();
            code = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return code;
    }
}
