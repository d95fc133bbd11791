/*
 * Copies, deletes and lists files on the local file system. One kind of copy moves a file or a
 * directory tree, with an optional exclusion list checked against destination paths. The other
 * copies a list of relative paths from a base directory and recreates their folders. getAllFile
 * walks a directory and filters by extension. The results of delete and most mkdir calls are not
 * checked, while read and write errors surface as IOException.
 */
package com.callaria.live.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * file 工具类
 * 
 * 
 */
public class FileHelper {

    /**
     * 文件复制
     * 
     * @param sourceFile
     * @param destFile
     * @throws IOException
     */
    public static void doCopy(String sourceFile, String destFile,
            boolean copyChilderDir) throws IOException {

        // A null exclusion list means nothing is skipped.
        doCopy(sourceFile, destFile, copyChilderDir, null);

    }
    
    /**
     * 文件复制 根据指定的文件列表复制文件到的制定目录,并保持在基目录下的原目录结构.
     * 
     * @param targetDir
     * @param baseDir
     * @param filelist
     * @throws IOException
     */
    public static void doCopy(String targetDir, String baseDir, List<String> filelist)
            throws IOException {
    	
    	File destDir = new File(targetDir);
    	File srcFile = null;
    	// The target is created, with its parents, before the isDirectory check. If targetDir
    	// already exists as a plain file, nothing is copied and no error is raised.
    	if (!destDir.exists()) {
    		destDir.mkdirs();
    	}
    	
    	if (destDir.isDirectory()) {
    		for(String file: filelist) {
    			// Each entry is split at its last separator. With '/' as separator, "a/b/c.txt" is
    			// copied into targetDir/a/b, keeping its folders, and "c.txt" goes straight into
    			// targetDir.
    			int idx = file.lastIndexOf(IOUtils.DIR_SEPARATOR);
    			if (idx != -1) {
    				String dir = file.substring(0, idx);
        			destDir = new File(String.format("%s%s%s", targetDir, IOUtils.DIR_SEPARATOR, dir));
    			} else {
    				destDir = new File(targetDir);
    			}
    			if (!destDir.exists()) {
    				destDir.mkdirs();
    			}
    			srcFile = new File(String.format("%s%s%s", baseDir, IOUtils.DIR_SEPARATOR, file));
    			// Entries missing under baseDir are skipped silently.
    			if (srcFile.exists()) {
    				if (srcFile.isDirectory()) {
    					FileUtils.copyDirectory(srcFile, destDir);
    				} else {
    					FileUtils.copyFileToDirectory(srcFile, destDir);
    				}
    			}
    		}
    	}
    }

    /**
     * 文件复制
     * 
     * @param sourceFile
     * @param destFile
     * @param copyChilderDir
     * @param excludeFileList
     * @throws IOException
     */
    public static void doCopy(String sourceFile, String destFile,
            boolean copyChilderDir, List<String> excludeFileList)
            throws IOException {

        File srcFile = new File(sourceFile);
        File tagFile = new File(destFile);
        // 源和目标都是目录,或者都是文件
        if (!(srcFile.isDirectory() && (!tagFile.exists() || tagFile
                .isDirectory())
                || srcFile.isFile() && (!tagFile.exists() || tagFile.isFile()))) {
            throw new IOException("拷贝的目标和目的地必须同为文件或文件夹。");
        }

        if (srcFile.isFile()) {
            copyFile(sourceFile, destFile, excludeFileList);
        } else {
            copyDir(sourceFile, destFile, copyChilderDir, excludeFileList);
        }

    }

    /**
     * 删除文件
     * 
     * @param filePath
     *            文件路径
     */
    public static void delete(String filePath) {
        // The delete result is ignored, so a non-empty directory stays in place.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除指定时文件夹或文件下的所有文件
     * 
     * @param filePath
     */
    public static void deleteAllFile(String filePath) {

        File file = new File(filePath);

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children are removed first because a directory can only be deleted once it is
                // empty; the final delete then removes the emptied directory.
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteAllFile(files[i].getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    /**
     * 根据指定目录、文件后缀、是否遍历子目录获取所有文件全路径
     * 
     * @param path
     *            目录路径。
     * @param fileType
     *            文件后缀，用"|"分割,如：txt|xls。
     * @param isTraverseChilder
     *            是否遍历子目录。true表示遍历子目录，false表示不遍历子目录，只搜索直接的子文件。
     */
    public static List<String> getAllFile(String path, String fileType,
            boolean isTraverseChilder) {

        List<String> types = new ArrayList<String>();

        // A null fileType or "*" leaves types empty, which matches every file.
        if (fileType != null && !fileType.equals("*")) {

            for (String temp : fileType.split("\\|")) {
                // Extensions are trimmed and upper-cased, so " txt|XLS" matches "a.TXT" and
                // "b.xls". An empty fileType yields one empty type, which matches only files with
                // no extension text, such as "README".
                types.add(temp.trim().toUpperCase());
            }
        }
        return getAllFileByFile(new File(path), types, true, isTraverseChilder);
    }

    /**
     * 
     * @param file
     * @param fileTypes
     * @param isRoot
     * @param isTraverseChilder
     * @return
     */
    private static List<String> getAllFileByFile(File file, List<String> fileTypes,
            boolean isRoot, boolean isTraverseChilder) {

        List<String> array = new ArrayList<String>();
        
        // A missing path gives an empty list rather than an error.
        if (!file.exists()) {
        	return array;
        }

        if (file.isFile()) {

            String subffix = getFileType(file.getName()).toUpperCase();

            if (fileTypes == null || fileTypes.size() == 0 || fileTypes.contains(subffix)) {
                // Paths are returned absolute, whatever form the input path had.
                array.add(file.getAbsolutePath());
            }
        } else {

            // isRoot lets the starting directory list its direct children even when
            // isTraverseChilder is false. Deeper directories are entered only when
            // isTraverseChilder is true.
            if (isRoot || isTraverseChilder) {
                for (File temp : file.listFiles()) {
                    array.addAll(getAllFileByFile(temp, fileTypes, false, isTraverseChilder));
                }
            }
        }
        return array;
    }

    private static String getFileType(String fileName) {

        // Takes the text after the last dot: "a.tar.gz" gives "gz" and "README" gives an empty
        // string.
        return fileName.contains(".") ? fileName.substring(fileName
                .lastIndexOf(".") + 1) : "";
    }

    /**
     * 目录拷贝
     * 
     * @param sourceFile
     * @param destFile
     * @throws IOException
     */
    private static void copyDir(String sourceFile, String destFile,
            boolean copyChilderDir, List<String> excludeFileList)
            throws IOException {

        File srcFile = new File(sourceFile);
        // Exclusion compares the destination path with each entry exactly, ignoring case. Entries
        // must therefore be written the way these paths are built, joined with "/". An excluded
        // directory is skipped with all its contents.
        boolean isExclude = isExcludeFile(destFile, excludeFileList);

        if (isExclude) {
            return;
        }

        File targetFile = new File(destFile);

        if (!targetFile.exists()) {
            // mkdir creates only the last level, and its result is not checked.
            targetFile.mkdir();
        }

        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            for (File file : files) {

                String tagFileDir = destFile + "/" + file.getName();
                // Subdirectories are recursed into only when copyChilderDir is true; otherwise
                // every entry, directory or not, goes through copyFile.
                if (file.isDirectory() && copyChilderDir) {
                    // Unlike the top-level mkdir, a failure to create a child directory raises
                    // IOException before recursing.
                    if (!new File(tagFileDir).exists()
                            && !new File(tagFileDir).mkdir()) {
                        throw new IOException("创建文件夹[" + tagFileDir + "]失败。");
                    }
                    copyDir(file.getAbsolutePath(),
                            destFile + "/" + file.getName(), copyChilderDir, excludeFileList);
                } else {
                    copyFile(file.getAbsolutePath(), destFile + "/"
                            + file.getName(), excludeFileList);
                }
            }
        }
    }

    /**
     * 文件拷贝
     * 
     * @param sourceFile
     * @param destFile
     * @throws IOException
     */
    private static void copyFile(String sourceFile, String destFile, List<String> excludeFileList)
            throws IOException {

        FileInputStream in = null;
        FileOutputStream out = null;

        // Excluded targets return before the source is opened.
        boolean isExclude = isExcludeFile(destFile, excludeFileList);

        if (isExclude) {
            return;
        }

        byte[] buffer = new byte[100 * 1024];

        in = new FileInputStream(sourceFile);

        File dest = new File(destFile);

        // 目标文件夹不存在，创建
        if (!dest.exists()) {
            // Only "/" is searched, so missing parent folders are created only when destFile uses
            // forward slashes.
            int index = new String(destFile).lastIndexOf("/");
            if (index != -1) {
                String path = destFile.substring(0, index);

                new File(path).mkdirs();
            }
        }

        out = new FileOutputStream(destFile);

        // 使用一个字节数组进行缓存中转
        int num = 0;// 本次读取的字节数
        // Only the number of bytes read is written, since a read can fill the buffer partly. A 250
        // KB file goes through as 100, 100 and 50 KB chunks.
        while ((num = in.read(buffer)) != -1) { // 使用循环将文件读入[缓存-out]通道
            out.write(buffer, 0, num);
        }

        if (in != null) {
            in.close();
        }

        if (out != null) {
            out.close();
        }

    }

    /**
     * 是否是不拷贝文件
     * 
     * @param targetFile
     *            目标文件
     * @param excludeFileList
     *            不拷贝文件列表
     * @return
     */
    private static boolean isExcludeFile(String targetFile,
            List<String> excludeFileList) {

        // A null or empty list excludes nothing.
        if (excludeFileList == null || excludeFileList.size() == 0) {
            return false;
        }

        for (String excludeFile : excludeFileList) {
            if (targetFile.equalsIgnoreCase(excludeFile)) {
                return true;
            }
        }
        return false;
    }
}
