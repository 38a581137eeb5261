/*
 * Pairs a File with a separate name and reads the whole file into memory on request. getFileName
 * returns the file's own name, which may differ from name, and needs file to be set first.
 */
package com.jallalix.video.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileEntry {
	private File file;
	private String name;
	
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getFileName() {
		return this.file.getName();
	}
	
	/**
	 * Returns null when the file is missing or a read fails; the finally block closes the stream
	 * on every path.
	 */
	public byte[] readFileBytes(){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] b = new byte[1024];
            int n;
            // read returns -1 only at end of file, and n can be under 1024, so only n bytes are
            // copied each time.
            while ((n = fis.read(b, 0, b.length)) != -1) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	if(fis!=null){
        		try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return null;
	}
}
