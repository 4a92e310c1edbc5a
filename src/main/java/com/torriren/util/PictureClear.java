/*
 * Builds lists of file paths to clear from the image folders owned by AsyncTaskFactory: type 0
 * covers the picture folder, any other type the user and circle head folders.
 */
package com.torriren.util;

import java.io.File;
import java.util.ArrayList;

public class PictureClear {
	/**
	 * 一天的毫秒数
	 */
	private static final long PRE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * 类加载时的时间
	 */
	private static final long CURRENT_TIME = System.currentTimeMillis();

	public static ArrayList<String> listFiles() {

		ArrayList<String> clearPath = new ArrayList<String>();
		System.currentTimeMillis();
		System.currentTimeMillis();
		return clearPath;
	}

	/**
	 * Adds the folder path, a separator and each entry name, e.g. .piaotu/a.jpg; a folder that
	 * does not exist adds nothing.
	 */
	public static void addFileToList(String path1,ArrayList<String> clearPath){
		File f = new File(path1);
		if(f.exists()){
			String pathName = f.getPath();		
			String temp = "";
			String[] filenames = f.list();
			for (int i = 0; i < filenames.length; i++) {
				temp=new StringBuffer().append(pathName).append(File.separator)
						.append(filenames[i]).toString();
				clearPath.add(temp);
			}
			return;
		}
	}
	public static ArrayList<String> getClears(int type){
		ArrayList<String> clearPath = new ArrayList<String>();
		if(type ==0){
			addFileToList(AsyncTaskFactory.getInstance().folderPiaotu,clearPath);
			addFileToList(AsyncTaskFactory.getInstance().folderPiaotu,clearPath);
		}else{
			addFileToList(AsyncTaskFactory.getInstance().folder,clearPath);
			addFileToList(AsyncTaskFactory.getInstance().folderCircle,clearPath);
		}
		return clearPath;
	}
}
