/*
 * Pairs a retrieved object's InputStream with its size. The size is stored as given and never
 * checked against the stream. The no-argument form gives a null stream and size 0; the size-only
 * form leaves the stream null.
 */
package org.dordabex.framework.dataModel;

import java.io.InputStream;

/**
 * InputStream and size of object retrieved from storage.
 */
public class StorageResult {

   private InputStream m_stream;
   private long m_size;

   public StorageResult() {
      m_stream = null;
      m_size = 0;
   }

   public StorageResult(long size) {
      m_stream = null;
      m_size = size;
   }

   public StorageResult(InputStream inputStream, long size) {
      m_stream = inputStream;
      m_size = size;
   }

   public InputStream getInputStream() {
      return m_stream;
   }

   public long getSize() {
      return m_size;
   }
}
