/*
 * Wraps a random access file as an InputStream that counts down a byte budget set at construction.
 * Reads return -1 once that budget is spent, even if the file holds more bytes. Mark, reset and
 * skip are not supported.
 */
package org.dordabex.framework.archivalStorage;

import edu.sdsc.grid.io.GeneralRandomAccessFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over an SRB random access file, limited to the given file size.
 */
public class SRBInputStream
extends InputStream
{
  GeneralRandomAccessFile in;
  
  /**
   * Bytes still allowed out. Each read subtracts what it received, so reading 40 then 60 bytes
   * from a budget of 100 leaves 0.
   */
  long bytesLeft;
  
  public SRBInputStream(GeneralRandomAccessFile passedFile, long fileSize)
    throws IOException
  {
    in = passedFile;
    
    bytesLeft = fileSize;
  }
  
  public int available()
    throws IOException
  {
    // Reports 0 however much of the file remains.
    return 0;
  }
  
  public void close()  
    throws IOException
  {
    in.close();
  }
  
  public void mark(int readlimit) {}
  
  public boolean markSupported()
  {
    return false;
  }
  
  public int read()
    throws IOException
  {
    int data = in.read();

    if (bytesLeft > 0) {
    	bytesLeft--;
        return data;
    }
    else
    	return -1;
  }
  
  public int read(byte[] b)
    throws IOException
  {
	if (bytesLeft <= 0)
    	return -1;  
	  
    int data = in.read(b);
    
    bytesLeft -= data;
    
    // A zero-byte read is reported as end of stream.
    if (data == 0) {
    	return -1;
    }
    
    return data;
  }
  
  public int read(byte[] b, int off, int len)
    throws IOException
  {
	if (bytesLeft <= 0)
    	return -1;  

    long length = len;
    int data = in.read(b, off, len);
    bytesLeft -= data; 
    if (data == 0) {
    	return -1;
    }

    return data;
  }
  
  public void reset()
    throws IOException
  {
    throw new IOException("reset is not implemented");
  }
  
  public long skip(long n)
    throws IOException
  {
    throw new IOException("skip is not implemented");
  }
}
