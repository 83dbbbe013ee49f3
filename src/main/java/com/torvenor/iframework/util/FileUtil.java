package com.torvenor.iframework.util;

import java.io.File;

public class FileUtil {

	/**
	 * Comprueba si un fichero con el mismo nombre ya existe para crear uno 
	 * nuevo y evitar sobrescribir el otro fichero
	 * 
	 * @param pathName Directorio del fichero
	 * @param fileName Nombre del fichero
	 * 
	 * @return Fichero asociado nuevo
	 */
	public static File checkAndReturnFile(File pathName, String fileName) {
		
		File destinyFile = new File(pathName, fileName);
		if (destinyFile.exists()) {
			
			int num = 1;
			String extension = "";
			if (fileName.contains(".")) {
				
				// The extension starts at the first dot, so for "a.tar.gz" it tries "a
				// (1).tar.gz", "a (2).tar.gz" and so on until a name is free. Nothing is created
				// on disk.
				extension = fileName.substring(fileName.indexOf('.'));
				fileName = fileName.substring(0, fileName.indexOf('.'));
				
			}
			
			while (destinyFile.exists()) {
				
				destinyFile = new File(pathName, 
						String.format("%s (%d)%s", fileName, num, extension));
				num ++;
				
			}
			
		}
		return destinyFile;
		
	}
	
}
