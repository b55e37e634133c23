package selnotec.floating.sexy.girls;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import selnotec.floating.sexy.girls.model.ImageDownloader;

public final class HttpDownloader {

   /**
    * Reads the whole response body into one array. Progress gets 5 before connecting, then a
    * percentage of the reported content length after each read when one is reported, then 100. A
    * failure to connect or read, or a 5 s connect or read timeout, throws IOException to the caller.
    */
   public static byte[] download(URL url, String userAgent, ImageDownloader progress) throws IOException {
      if (progress != null) {
         progress.onProgress(5);
      }
      HttpURLConnection conn = null;
      DataInputStream stream = null;
      byte[] chunk = new byte[1024];
      byte[] block = new byte[8192];
      byte[] result = null;
      ArrayList<byte[]> blocks = new ArrayList<byte[]>();
      int blockFilled = 0;
      int totalRead = 0;
      int bytesRead = 0;
      int blockLeft = block.length - blockFilled;
      int downloadSize;
      conn = (HttpURLConnection) url.openConnection();
      if (userAgent != null) {
         conn.setRequestProperty("User-Agent", userAgent);
      }
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);
      downloadSize = conn.getContentLength();
      stream = new DataInputStream(conn.getInputStream());
      // Collect the response in fixed 8 KiB blocks, then join them
      while ((bytesRead = stream.read(chunk)) != -1) {
         totalRead += bytesRead;
         if (progress != null && downloadSize > 0) {
            progress.onProgress(totalRead * 100 / downloadSize);
         }
         // An overflowing read fills the rest of the current block, and its remainder (at most
         // 1024 bytes) starts a new block. E.g. blockFilled 8000 and a 1024-byte read put 192
         // bytes in the old block and 832 in the new one.
         if (bytesRead > blockLeft) {
            System.arraycopy(chunk, 0, block, blockFilled, blockLeft);
            blocks.add(block);
            block = new byte[8192];
            blockFilled = bytesRead - blockLeft;
            System.arraycopy(chunk, blockLeft, block, 0, blockFilled);
         }
         else {
            System.arraycopy(chunk, 0, block, blockFilled, bytesRead);
            blockFilled += bytesRead;
         }
         blockLeft = block.length - blockFilled;
      }
      if (progress != null) {
         progress.onProgress(100);
      }
      stream.close();
      // Every stored block is full, so the size is 8192 per stored block plus the partly filled
      // tail.
      result = new byte[blocks.size() * 8192 + blockFilled];
      int offset = 0;
      for (byte[] tmp : blocks) {
         System.arraycopy(tmp, 0, result, offset, 8192);
         offset += 8192;
      }
      System.arraycopy(block, 0, result, offset, blockFilled);
      return result;
   }
}
