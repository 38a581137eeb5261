/*
 * Static helpers that read text from app assets or from a file path, append text to a file, and
 * write a module descriptor built from a fixed plist template. Each method catches its own I/O
 * failures and logs them. On failure a reader returns an empty string, and a writer simply
 * returns. The folder constants are built from the external storage root when the class loads;
 * none of these methods create those folders. createNewFile passes its filled-in template to
 * writeToFile, which appends rather than overwrites.
 */
package com.tencent.liteav.demo.jallalix.music.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具类
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getName();


    /**
     * 音乐缓存目录
     */
    public static final String MUSIC_FILE_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jallalix/music/";// 音乐文件存放位置
    /**
     * 音乐的临时文件缓存目录
     */
    public static final String MUSIC_TEMP_FILE_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jallalix/music/temp/";
    /**
     * 歌词缓存目录
     */
    public static final String LRC_FILE_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jallalix/lrc/";
    /**
     * 歌词的临时文件缓存目录
     */
    public static final String LRC_TEMP_FILE_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jallalix/lrc/temp/";

    /**
     * 切割后的音频文件目录
     * */
    public static final String MUSIC_CUT_FILE_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jallalix/cut/";



    /**
     * 读取assets下文件。
     *
     * @param context
     * @param fileName
     * @return 返回字符串
     */
    public static String readAssets(Context context, String fileName) {

        StringBuilder sb = new StringBuilder();

        AssetManager am = context.getAssets();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {

            String line = null;

            // Lines are joined with no separator, so line breaks are lost; lines "ab" and "cd "
            // give "abcd" after the final trim.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Clears any partial content so a failed read returns an empty string instead of a
            // truncated one.
            sb.delete(0, sb.length());
            Log.e("ZGP", e.getMessage());
        }

        return sb.toString().trim();
    }

    /**
     * 根据路径读取文件。
     *
     * @param url
     * @return 返回字符串
     */
    public static String readFileByPath(String url) {

        try {

            File file = new File(url);
            // A missing file skips this block and falls through to the empty-string return.
            if (file.exists()) {
                // Decodes as UTF-8 explicitly, while readAssets uses the platform default charset.
                try (FileInputStream fin = new FileInputStream(file);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new BufferedInputStream(fin), "utf-8"))) {

                String resultStr = "";
                String readlineStr = "";

                while ((readlineStr = reader.readLine()) != null) {

                    // Blank and whitespace-only lines are dropped, and each kept line gets a CRLF
                    // ending: lines "a", " ", "b" become "a\r\nb\r\n".
                    if (readlineStr.trim().equals("")) {
                        continue;
                    }

                    resultStr += (readlineStr + "\r\n");
                }

                return resultStr;
                }
            }


        } catch (Exception e) {
            // Any exception lands here and also yields "", so callers cannot tell a failed read
            // from an empty or missing file.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 作用:写文件.
     *
     * @param content 内容.
     * @param url     路径.
     */
    public static void writeToFile(String content, String url) {
        try {
            File dataFile = new File(url);
            // File.createNewFile throws IOException when the parent directory does not exist; the
            // catch below logs that case.
            if(!dataFile.exists()){
                dataFile.createNewFile();
                dataFile.setWritable(true);
            }
            // The true flag opens in append mode, so writing twice to the same path keeps the
            // first content and adds the second after it.
            try (FileWriter fw = new FileWriter(dataFile, true);
                 BufferedWriter writer = new BufferedWriter(fw)) {
                writer.write(content);
            }
            System.out.println("Done");

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZGP", e.getMessage());
        }

    }

    /**
     * 创建一个新的文件
     *
     * @param filepath  文件路径
     * @param mouleName 模块名称
     */
    public static void createNewFile(String filepath, String mouleName) {
        try {
            String strModule = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" +
                    "<plist version=\"1.0\">\n" +
                    "<dict>\n" +
                    "\t<key>type</key>\n" +
                    "\t<string>music</string>\n" +
                    "\t<key>name</key>\n" +
                    "\t<string>PoxiaoModule</string>\n" +
                    "\t<key>withoutNameImageName</key>\n" +
                    "\t<string>icon_without_name.png</string>\n" +
                    "\t<key>musicName</key>\n" +
                    "\t<string>audio.mp3</string>\n" +
                    "</dict>\n" +
                    "</plist>";
        if (TextUtils.isEmpty(strModule)) {
            Log.e("ZGP", "module.plist内容为空");
        }
        // Swaps the placeholder module name in the template for mouleName; because writeToFile
        // appends, calling this on an existing file adds a second plist after the old content.
        FileUtils.writeToFile(strModule.replace("PoxiaoModule", mouleName), filepath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZGP", e.getMessage());
        }
    }
}
