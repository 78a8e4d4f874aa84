/*
 * Stand-in for the maker's resource reader, which is not served. It fills the array from the
 * stream until the array is full or the stream ends; bytes pass as they are, nothing is decoded.
 */
package lt.resource;

import java.io.IOException;
import java.io.InputStream;

public final class GRAS
{
    public static void read(InputStream in, byte[] data) throws IOException
    {
        int n = 0;

        while(n < data.length)
        {
            int r = in.read(data, n, data.length - n);

            if(r < 0)
            {
                break;
            }

            n += r;
        }
    }
}
