/*
 * Stream helpers that read a whole stream into bytes or a string, copy one stream into another,
 * and read a single text line from a PushbackInputStream. readStreamString depends on writeStream
 * with closing enabled, so the input is consumed and closed.
 */
package com.obmemex.sdklibrary.http.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class StreamUtil {
	public static byte[] readStreamByte(InputStream inStream) throws Exception{
		// Reads until end of stream and closes the input, so the caller must not reuse it.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while( (len= inStream.read(buffer))!= -1){
			outStream.write(buffer,0,len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	public static void writeStream(InputStream inputStream, OutputStream outputStream, boolean closeStreams) {
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = inputStream.read(buffer))!=-1){
				outputStream.write(buffer,0,len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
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

	/**
	 * An instance method, unlike the rest, so a StreamUtil object is needed to call it. Bytes are
	 * decoded with the platform default charset.
	 */
	public String readStreamString(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			StreamUtil.writeStream(inputStream,outputStream,true);
			return new String(outputStream.toByteArray());		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads one line ending in \n, \r\n or a lone \r, without the terminator.
	 */
	public static String read(PushbackInputStream buf) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int a;
		for(;;){
			a = buf.read();
			if(a==-1||a=='\n'){
				break;
			}else if(a=='\r'){
				int b = buf.read();
				if(b=='\n'||b==-1){
					break;
				}else{
					// After a lone \r, the next byte is pushed back so it starts the next line;
					// this needs a pushback buffer of at least one byte.
					buf.unread(b);
					break;
				}
			}else{
				baos.write(a);
			}
		}
		// null only at end of stream with nothing read; an empty line gives an empty string.
		if(a==-1&&baos.size()==0){
			return null;
		}else{
			return new String(baos.toByteArray());
		}
	}
}
