package app.jalnevel.service;

import android.content.Context;

import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.util.List;

public class DirectoryScanner {
    public static DirectoryScanner instance = null;
    public static Context appContext;

    public DirectoryScanner() {

    }

    /**
     *  获取单例实例
     * @return 单例实例
     */
    public static DirectoryScanner getInstance() {
        if (instance == null) {
            synchronized (DirectoryScanner.class) {
                if (instance == null) {
                    instance = new DirectoryScanner();
                }
            }
        }
        return instance;
    }

    /**
     *  指定目录下的文件夹列表
     * @param sb dir字符串缓冲区
     * @param dirList 返回的list
     * @param parDir 要搜索的路径
     */
    public void collectDirs(StringBuilder sb, List<String> dirList, File parDir){
        // Missing, empty or unlistable directories add nothing.
        if(!parDir.exists()) return;
        File[] files = parDir.listFiles();
        if(files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if(!file.isDirectory()){
                continue;
            }
            // sb is shared through the recursion and cleared after each entry is added. Example:
            // root/a/b, where b is empty, yields the single entry "a/b/".
            sb.append(file.getName()).append("/");
            collectDirs(sb, dirList, file);
        }
        if(StrUtil.isEmpty(sb.toString())) {
            return;
        }
        StrUtil.join(sb.toString());
        dirList.add(sb.toString());
        sb.delete(0, sb.toString().length());
    }
}
