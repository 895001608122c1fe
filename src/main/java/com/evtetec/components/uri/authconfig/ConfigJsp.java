/*
 * Scans the file system for the permission screens: getFolderDir walks a root folder recursively
 * and emits a JSON tree of its subdirectories only, while getFilesDir lists the .jsp file names
 * directly inside one folder. The tree is built by appending to one shared StringBuffer, with
 * getFolderJson recursing into each directory that getFolders finds to hold subdirectories.
 */
package com.evtetec.components.uri.authconfig;

import com.evtetec.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 读取根目录下的目录级别 <br>
 * 读取指定目录下的JSP文件
 */
public class ConfigJsp {

	private static Logger logger = Logger.getLogger(ConfigJsp.class);

	/**
	 * @descripton 读取指定目录下的所有JSP文件并返回
	 */
	protected List getFilesDir(String dir) {

		if (!StringUtil.hasValue(dir)) {
			logger.error("文件地址dir：为空，或者为 NULL");
			return null;
		}

		// Stays null when the directory does not exist, so callers get null for both a blank and a
		// missing dir.
		List lstFiles = null;

		File fileDir = new File(dir);
		if (fileDir.exists()) {
			// Names starting with "." are skipped; directories are dropped in the loop, so only
			// plain files reach setFile.
			String[] files = new File(dir).list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.charAt(0) != '.';
				}
			});

			lstFiles = new ArrayList(files.length);
			for (int i = 0, iLen = files.length; i < iLen; i++) {
				String file = files[i];
				if (!(new File(dir, file)).isDirectory()) {
					this.setFile(lstFiles, file);
				}
			}
		}
		return lstFiles;
	}

	private void setFile(List lstFiles, String file) {
		// Keeps names ending in ".jsp": "index.jsp" gives index 5 and ext "jsp", while "a.jspx"
		// gives "jspx" and is dropped.
		int dotIndex = file.lastIndexOf(".jsp");
		String ext = dotIndex > 0 ? file.substring(dotIndex + 1) : "";

		if ("jsp".equals(ext)) {
			lstFiles.add(file);
		}
	}

	/**
	 * 递归读取根目录下的目录级别，返回树形JSON
	 * 
	 * @param dir
	 * @return
	 */
	protected String getFolderDir(String dir) {

		// Returns "" when the root is missing or empty; otherwise it returns one expanded root
		// node whose ChildNodes hold its subdirectories.
		StringBuffer buf = new StringBuffer();
		File file = new File(dir);
		if (file.exists()) {
			File[] files = file.listFiles();// 取得文件夹(目录)下的所有文件(夹)信息

			if (null != files && files.length > 0) {// 如果目录中有内容
				buf.append("[{");
				buf.append("\"id\"").append(":").append("\"" + file.getName() + "\",");
				buf.append("\"text\"").append(":").append("\"" + file.getName() + "\",");
				buf.append("\"value\"").append(":").append("\"" + toForwardSlashes(file.getPath()) + "\",");
				buf.append("\"showcheck\"").append(":").append("false,");
				buf.append("\"isexpand\"").append(":").append("true,");
				buf.append("\"checkstate\"").append(":").append("0,");
				buf.append("\"hasChildren\"").append(":").append("true,");
				buf.append("\"complete\"").append(":").append("false,");
				buf.append("\"ChildNodes\"").append(":");
				this.getFolderJson(dir, files, buf);
				buf.append("}]");
			}
		}
		return buf.toString();
	}

	/**
	 * @descripton 递归读取根目录下所有的文件夹
	 * @param dir
	 * @param files
	 * @param buf
	 */
	private void getFolderJson(String dir, File[] files, StringBuffer buf) {
		// Emits only the directory entries of files; a node recurses when it has subdirectories
		// (hasChildren and complete are then true, since f is a directory) and otherwise gets
		// ChildNodes null.
		buf.append("[");
		// 如果目录中没有子目录，则此目录为最底层目录
		for (int i = 0, iLen = files.length; i < iLen; i++) {
			File f = files[i];
			if (f.isDirectory()) {// 如果是文件夹(目录)

				File[] subFolders = this.getFolders(f.listFiles());

				buf.append("{");
				buf.append("\"id\"").append(":").append("\"" + f.getName() + "\",");
				buf.append("\"text\"").append(":").append("\"" + f.getName() + "\",");
				buf.append("\"value\"").append(":").append("\"" + toForwardSlashes(f.getPath()) + "\",");
				buf.append("\"showcheck\"").append(":").append("false,"); // checkbox
				// 是否显示
				buf.append("\"isexpand\"").append(":").append("false,"); // 是否展开
				buf.append("\"checkstate\"").append(":").append("0,"); // 选中的状态
				if (null != subFolders && subFolders.length > 0) {
					buf.append("\"hasChildren\"").append(":").append(boolToString(f.isDirectory()) + ",");
					buf.append("\"complete\"").append(":").append(boolToString(f.isDirectory()) + ",");
					buf.append("\"ChildNodes\"").append(":");
					this.getFolderJson(f.getPath(), subFolders, buf);
				} else {
					buf.append("\"hasChildren\"").append(":").append(boolToString(false) + ",");
					buf.append("\"complete\"").append(":").append("false,");
					buf.append("\"ChildNodes\"").append(":").append("null");
				}
				buf.append("}");// 多个子元素
				buf.append(",");
			}
		}
		// Drops the comma after the last node; when no directory was emitted the last char is "["
		// and the array stays "[]".
		if (buf.charAt(buf.length() - 1) == ',') {
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append("]");
	}

	/**
	 * @descripton 筛选出其中的所有目录
	 * @param files
	 * @return
	 */
	private File[] getFolders(File[] files) {
		// Returns null for a null or empty listing, and an empty array when the listing holds only
		// files; the caller treats both the same.
		if (null != files && files.length > 0) {
			List lstFile = new ArrayList(files.length);
			for (int i = 0, iLen = files.length; i < iLen; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					lstFile.add(file);
				}
			}
			return (File[]) lstFile.toArray(new File[lstFile.size()]);
		}
		return null;
	}

	private String toForwardSlashes(String path) {
		return path.replaceAll("\\\\", "/");
	}

	private static String boolToString(boolean flag) {
		return Boolean.toString(flag);
	}

}
