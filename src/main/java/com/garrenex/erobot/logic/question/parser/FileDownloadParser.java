/*
 * Saves a downloaded stream into the cache download directory under a name from APKUtil.md5 of the
 * url extra. Bytes go to a .temp file that is then renamed; the result holds the final absolute
 * path as extra object and the URL as description, also on failure.
 */
package com.garrenex.erobot.logic.question.parser;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.InputStreamParser;
import com.garrenex.erobot.util.APKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件下载解析器 <br/>
 */
public class FileDownloadParser extends InputStreamParser {
    @Override
    public InfoResult doParse(InputStream inputStream) throws Exception {
        String url = (String) getExtra("url");
        String fileName = APKUtil.md5(url);
        byte[] buffer = new byte[1024];
        int len;
        FileOutputStream os = null;
        File file = null;
        File downloadDir = APKUtil.getDiskCacheDir(AppDroid.getInstance().getApplicationContext(), "download");
        try {
            //先下载到temp，然后改名
            file = new File(downloadDir, fileName + ".temp");
            if (!file.exists()) {
                file.createNewFile();
            }

            os = new FileOutputStream(file);
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            File newFile = new File(downloadDir, fileName);
            file.renameTo(newFile);
            // A successful rename leaves no temp file, so this only schedules removal at JVM exit
            // of one left behind.
            if (file != null && file.exists()) {
                file.deleteOnExit();
            }

            InfoResult rs = new InfoResult.Builder().success(true).build();
            rs.setExtraObj(newFile.getAbsolutePath());
            rs.setDesc(url);
            return rs;
        } catch (Exception e) {
            e.printStackTrace();
            InfoResult rs = new InfoResult.Builder().success(false).desc(e.getMessage()).build();
            // setDesc replaces the exception message given to the builder, so desc holds the URL
            // here too.
            rs.setDesc(url);

            if (file != null && file.exists()) {
                file.deleteOnExit();
            }

            return rs;
        } finally {
            // Both streams are closed whatever the outcome; a close failure leaves doParse as its
            // declared Exception.
            if (os != null) {
                os.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
