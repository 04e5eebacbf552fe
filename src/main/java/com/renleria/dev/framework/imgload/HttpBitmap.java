/*
 * Downloads an image over HTTP into memory and decodes it scaled down by a power of two, so its
 * larger side ends up near a pixel limit. Both methods run the same steps. They open a connection
 * with 25-second connect and read timeouts and copy the whole body into a growing ByteBuffer. They
 * then decode only the bounds to learn the size, pick a sample size, and decode the pixels from
 * the same bytes. getHttpBitmap returns just the Bitmap; getHttpBitmapAndBytes also returns the
 * downloaded byte array, and the connection is disconnected in finally on every path, including
 * thrown exceptions.
 */
package com.renleria.dev.framework.imgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renleria.dev.framework.util.Loger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HttpBitmap
{
    public static Bitmap getHttpBitmap(String url, int maxSize) throws IOException, OutOfMemoryError
    {
        // A limit below 10 pixels is raised to 10, so a zero or negative maxSize still gives a
        // positive ratio for the logarithm in the sample-size step.
        if (maxSize < 10)
        {
            maxSize = 10;
        }
        HttpURLConnection conn = null;
        try
        {
            Loger.d("getHttpBitmap url = " + url);
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);
            conn.connect();
            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            // The buffer starts at 1,024,000 bytes and the whole response is held in memory before
            // any decoding, so a large response can raise OutOfMemoryError here or while growing.
            ByteBuffer byteBuff = ByteBuffer.allocate(1024 * 1000);
            byte[] buff = new byte[2048];
            while (true)
            {
                int read = is.read(buff);
                if (read == -1)
                {
                    break;
                }
                // When a chunk does not fit, a buffer 1,024,000 bytes larger is allocated and the
                // bytes written so far are copied over. A chunk is at most 2,048 bytes, so one
                // growth step always makes room, and the capacity stays a multiple of 1,024,000.
                if (byteBuff.remaining() < read)
                {
                    ByteBuffer buffTemp = ByteBuffer
                            .allocate(byteBuff.capacity() + (1024 * 1000));
                    buffTemp.put(byteBuff.array(), 0, byteBuff.position());
                    buffTemp.put(buff, 0, read);
                    byteBuff = buffTemp;
                }
                else
                {
                    byteBuff.put(buff, 0, read);
                }
            }
            ((Buffer) byteBuff).flip();
            // flip set the limit to the number of bytes written, so each decode passes limit() as
            // the length. The backing array is usually longer than that, and its tail is unused.
            byte[] home = byteBuff.array();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled in. If the bytes are
            // not a decodable image they stay -1, sampleSize stays 1, and the second decode
            // returns null.
            o.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeByteArray(home, 0, byteBuff.limit(), o);
            if (bm != null)
            {
                bm.recycle();
            }
            int sampleSize = 1;
            if (o.outHeight > maxSize || o.outWidth > maxSize)
            {
                // Computes 2 raised to round(log2(largest side / maxSize)). Example: a 1000-pixel
                // side with maxSize 300 gives log2(3.33) ≈ 1.74, rounded to 2, so sampleSize is 4
                // and the side becomes 250. Rounding can also go down: 500 with maxSize 400 gives
                // 0.32, rounded to 0, so sampleSize is 1 and the image stays above the limit.
                sampleSize = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(maxSize
                                / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }

            Loger.d("getHttpBitmap sampleSize = " + sampleSize + " originalSize = "
                    + byteBuff.limit() + "byte");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            bm = BitmapFactory.decodeByteArray(home, 0, byteBuff.limit(), opts);
            is.close();
            return bm;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Runs the same download and scaled decode as getHttpBitmap but returns a two-element array.
     * Index 0 is the Bitmap, possibly null. Index 1 is the buffer's backing array, whose length is
     * the buffer capacity rather than the response size.
     */
    public static Object[] getHttpBitmapAndBytes(String url, int maxSize) throws IOException, OutOfMemoryError
    {
        if (maxSize < 10)
        {
            maxSize = 10;
        }
        HttpURLConnection conn = null;
        try
        {

            Loger.d("getHttpBitmap url = " + url);
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);
            conn.connect();
            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            ByteBuffer byteBuff = ByteBuffer.allocate(1024 * 1000);
            byte[] buff = new byte[2048];
            while (true)
            {
                int read = is.read(buff);
                if (read == -1)
                {
                    break;
                }
                if (byteBuff.remaining() < read)
                {
                    ByteBuffer buffTemp = ByteBuffer
                            .allocate(byteBuff.capacity() + (1024 * 1000));
                    buffTemp.put(byteBuff.array(), 0, byteBuff.position());
                    buffTemp.put(buff, 0, read);
                    byteBuff = buffTemp;
                }
                else
                {
                    byteBuff.put(buff, 0, read);
                }
            }
            
            ((Buffer) byteBuff).flip();
            byte[] home = byteBuff.array();
            
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeByteArray(home, 0, byteBuff.limit(), o);
            if (bm != null)
            {
                bm.recycle();
            }
            int sampleSize = 1;
            if (o.outHeight > maxSize || o.outWidth > maxSize)
            {
                sampleSize = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(maxSize
                                / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }

            Loger.d("getHttpBitmap sampleSize = " + sampleSize + " originalSize = "
                    + byteBuff.limit() + "byte");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeByteArray(home, 0, byteBuff.limit(), opts);
            is.close();
            
            return new Object[] {bm, home };
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
