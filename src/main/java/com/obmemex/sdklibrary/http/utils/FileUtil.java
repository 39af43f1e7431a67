/*
 * Static file helpers built on java.io. They store and read a single key in a properties file,
 * copy and delete files or whole directory trees recursively, and measure total size and file
 * count. getFileSize sums lengths through getFileLength and renders them with formatFileSize.
 * copyFile pushes bytes through writeStream, which closes both streams when asked to.
 */
package com.obmemex.sdklibrary.http.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtil {
    /**
     * 直接存储String
     * @param key
     * @param value
     * @param filename
     * @throws Exception
     */
    public static void save(String key, String value, String filename) throws Exception {

        File file = new File(filename);
        // FileOutputStream truncates the file, so each save leaves only this one key in it.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(file));//写数据
        // 通过Properties来读写
        Properties prop = new Properties();
        prop.put(key, value);
        prop.store(output, null);
        output.close();//文件关闭
    }
    /**
     * 读取配置，读取后删除文件
     * @param key
     * @param filename
     * @throws Exception
     */
    public static String find(String key, String filename) throws Exception {

        String value = "";
        File file = new File(filename);
        InputStream inputStream = new BufferedInputStream(
                new FileInputStream(file));
        Properties prop = new Properties();//new一个资源
        prop.load(inputStream);         ///加载inputStream
        // Gives null when the key is absent.
        value = prop.getProperty(key); //得到某一属性的值
        inputStream.close();

        // The file is removed after reading, so a second find on the same name throws because the
        // file no longer exists.
        file.delete();

        return value;
    }
    /**
     * 复制文件/目录下的所有文件
     * @param sources    //原始文件目录
     * @param target    //目标目录
     */
    public static void copyFile(String sources,String target) {
        try {
            File oldFile = new File(sources);
            if(!oldFile.exists()){
                return ;
            }
            // For a single file, target is treated as a directory: it is created if missing, and
            // the file is written into it under its own name.
            if(oldFile.isFile()){

                InputStream in = new BufferedInputStream(new FileInputStream(oldFile));
                File newFile = new File(target);
                if(!newFile.exists()){
                    newFile.mkdirs();
                }
                OutputStream out;
                try {
                    // If the output cannot be opened, the input is closed before rethrowing so it
                    // is not left open.
                    out = new BufferedOutputStream(new FileOutputStream(new File(newFile, oldFile.getName())));
                } catch (FileNotFoundException e) {
                    in.close();
                    throw e;
                }
                writeStream(in, out, true);
            }else{
                File[] allFiles = oldFile.listFiles();
                // An empty source directory is recreated as target/<dir name>.
                if(allFiles.length==0){
                    File newFile = new File(new File(target), oldFile.getName());
                    if(!newFile.exists()){
                        newFile.mkdir();
                    }
                }else{

                    for(int i = 0; i< allFiles.length; i++){
                        // Each child is copied into target/<dir name>, so copying a/b into t
                        // yields t/b/... with the structure kept.
                        copyFile(sources +File.separator+ allFiles[i].getName(), target+File.separator+ oldFile.getName());
                    }
                }

            }
        } catch (IOException e) {
            // I/O errors are printed and swallowed, so callers get no signal that the copy failed.
            e.printStackTrace();
        }
    }

    /**
     * 删除文件/目录下的所有文件
     * @param path
     */
    public static void delete(String path) {
        File oldFile = new File(path);
        if(!oldFile.exists()){
            return ;
        }
        if(oldFile.isFile()){
            oldFile.delete();
        }else{
            File[] allFiles = oldFile.listFiles();
            System.out.println(111);
            // Children are deleted first because File.delete does not remove a directory that
            // still has entries.
            for(int i = 0; i< allFiles.length; i++){
                delete(allFiles[i].getAbsolutePath());
            }
            oldFile.delete();
        }
    }
    /**
     * 得到文件大小
     * @param filePath
     * @return
     */
    public static String getFileSize(String filePath) {
        return formatFileSize(getFileLength(filePath));
    }
    public static String getFileSize(File file) {
        return formatFileSize(getFileLength(file));
    }
    /**
     * 得到文件大小
     * @param file
     * @return
     */
    private static long getFileLength(File file) {
        // Directories add up their contents recursively; a plain file adds its own length.
        long len = 0;
        if(file.isDirectory()){
            File[] files = file.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    len += getFileLength(files[i].getAbsolutePath());
                }
            }
        }else{
            len += file.length();
        }

        return len;
    }
    /**
     * 得到文件大小
     * @param filePath
     * @return
     */
    private static long getFileLength(String filePath) {
        return getFileLength(new File(filePath));
    }
    /**
     * 转换文件大小
     * @param length
     * @return
     */
    private static String formatFileSize(long length) {
        String size = "";
        // Values round down to whole units, and anything under 1024 bytes, including 0, shows as
        // 1k; 1536 bytes gives 1K, and 3,500,000 bytes gives 3M.
        if (length < 1024) {
            size = "1k";
        }else if(length < 1024 * 1024){
            size = (length/1024)+"K";
        }
        else if(length < 1024 * 1024*1024){
            size = (length/(1024*1024))+"M";
        }else{
            size = (length/(1024*1024*1024))+"G";
        }
        return  size;
    }
    /**
     * 得到文件数量
     * @param path
     * @return
     */
    public static long getFileNum(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return 0;
        }
        File[] allFiles = dir.listFiles();
        // Starts by counting every entry, then swaps each subdirectory for its own count. For
        // example, a directory holding one file and a subdirectory with two files gives 2 + 2 - 1
        // = 3.
        long n = allFiles.length;
        for (int i = 0; i < allFiles.length; i++) {
            if (allFiles[i].isDirectory()) {
                n = n + getFileNum(allFiles[i].getAbsolutePath()) - 1;
            }
        }
        return n;
    }

    /**
     * With closeStreams true both streams are closed afterwards; with false the caller keeps
     * ownership, but the output is flushed either way.
     */
    private static void writeStream(InputStream inputStream, OutputStream outputStream, boolean closeStreams) {
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read reports end of stream.
            while((len = inputStream.read(buffer))!=-1){
                outputStream.write(buffer,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                // The flush is inside finally, so data written before an IOException is still
                // pushed out.
                outputStream.flush();
                if(closeStreams){
                    outputStream.close();
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
