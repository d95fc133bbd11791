/*
 * Wraps a Commons VFS DefaultFileMonitor that reports changes to the FileListener given at
 * construction. Paths are turned into FileObjects through the shared VFS manager before they are
 * added or removed. An unresolvable path is therefore only logged and skipped. Files and the
 * recursive flag are meant to be set up before start, which launches the monitor's polling.
 */
package com.callaria.common.file;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;

public class LocalFileMonitor {
	DefaultFileMonitor monitor;
	private static final Log logger = LogFactory.getLog(LocalFileMonitor.class);

	public LocalFileMonitor(FileListener fileListener) {
		monitor = new DefaultFileMonitor(fileListener);
	}

	public void addFile(String fileName) {
		FileObject fileObject = getFileObject(fileName);
		// Both addFile and removeFile resolve the path anew on each call, so removal depends on
		// the path resolving to the same file as when it was added.
		if (fileObject != null) monitor.addFile(fileObject);
	}

	public void removeFile(String fileName) {
		FileObject fileObject = getFileObject(fileName);
		if (fileObject != null) monitor.removeFile(fileObject);
	}

	public void setRecursive(boolean recursive) {
		monitor.setRecursive(recursive);
	}

	public void start() {
		monitor.start();
	}

	/**
	 * Resolves a local path through the shared VFS manager. Returns null when resolution fails,
	 * and addFile or removeFile then skip the monitor call.
	 */
	private FileObject getFileObject(String fileName) {
		FileObject fileObject = null;
		try {
			FileSystemManager fsManager = VFS.getManager();
			// Resolving an empty name relative to the File yields the FileObject for that file
			// itself.
			fileObject = fsManager.resolveFile(new File(fileName), "");
		} catch (FileSystemException e) {
			if(logger.isWarnEnabled()) logger.warn("解析文件" + fileName + "出现异常。");
			if(logger.isDebugEnabled()) logger.debug("", e);
		}
		return fileObject;
	}
}
