package rallario.dapi.img;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;

import com.cytelix.android.task.SCExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import rallario.dapi.dapi.DFile;
import rallario.dapi.query.DQuery;

/**
 * An image fetched from its address, scaled to the given size and cached in the app's cache
 * folder. Parcels and serialization keep only the address and size; the Bitmap is read back with
 * updateBitmap.
 */
public class DBitmap implements Serializable, Parcelable
{
    private static final String TAG = "DBitmap";
    private static final String CACHE_DIR = "dbitmap";

    /** Anything that holds DBitmaps and can update them all. */
    public interface HasBitmap
    {
        void updateBitmaps(Executor inExecutor, Context inContext, boolean inJustRead, boolean inOnlyUpdateIfNull);
    }

    /** The executor that image work is submitted to. */
    public static class Executor extends SCExecutor
    {
    }

    public static final ColorFilter FILTER_BLACK = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

    public static final Parcelable.Creator<DBitmap> CREATOR = new Parcelable.Creator<DBitmap>()
    {
        @Override
        public DBitmap createFromParcel(Parcel inParcel)
        {
            return new DBitmap(inParcel);
        }

        @Override
        public DBitmap[] newArray(int inSize)
        {
            return new DBitmap[inSize];
        }
    };

    private final String _url;
    private final int _w;
    private final int _h;
    /** Cached as PNG, which keeps transparency, rather than JPEG. */
    private final boolean _keepAlpha;
    private transient Bitmap _bitmap;

    /** No image is fetched until updateBitmap is called. A size of 0 keeps the image's own size. */
    public DBitmap(String inURL, int inW, int inH)
    {
        this(inURL, inW, inH, false);
    }

    private DBitmap(String inURL, int inW, int inH, boolean inKeepAlpha)
    {
        _url = inURL;
        _w = inW;
        _h = inH;
        _keepAlpha = inKeepAlpha;
    }

    /** Fetches the image on inExecutor, or at once when it is null. */
    public DBitmap(Executor inExecutor, Context inContext, String inURL, int inW, int inH, boolean inKeepAlpha)
    {
        this(inURL, inW, inH, inKeepAlpha);
        updateBitmap(inExecutor, inContext, false, false);
    }

    public DBitmap(Executor inExecutor, Context inContext, String inURL, int inW, int inH)
    {
        this(inExecutor, inContext, inURL, inW, inH, false);
    }

    public DBitmap(Executor inExecutor, Context inContext, String inURL)
    {
        this(inExecutor, inContext, inURL, 0, 0, false);
    }

    public DBitmap(Parcel inParcel)
    {
        this(inParcel.readString(), inParcel.readInt(), inParcel.readInt(), inParcel.readInt() == 1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int inFlags)
    {
        outParcel.writeString(_url);
        outParcel.writeInt(_w);
        outParcel.writeInt(_h);
        outParcel.writeInt(_keepAlpha ? 1 : 0);
    }

    /** The full address of a path on the API's server. */
    public static String appendURL(String inPath)
    {
        return DQuery.getHost() + inPath;
    }

    /** Updates every bitmap of inHasBitmap and waits until all are done. */
    public static void updateBitmapsNow(HasBitmap inHasBitmap, Context inContext, boolean inJustRead, boolean inOnlyUpdateIfNull)
    {
        if(inHasBitmap == null)
            return;
        Executor executor = new Executor();
        inHasBitmap.updateBitmaps(executor, inContext, inJustRead, inOnlyUpdateIfNull);
        executor.waitForAllToFinishThenShutDown();
    }

    public static ColorFilter getFilter(int inColorRes, Context inContext)
    {
        return new PorterDuffColorFilter(inContext.getResources().getColor(inColorRes), PorterDuff.Mode.SRC_ATOP);
    }

    /** Scaled pixels to pixels. */
    public static int sp(int inSP)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, inSP, Resources.getSystem().getDisplayMetrics());
    }

    public static void clearBitmapCache(Context inContext)
    {
        DFile.deleteDir(new File(inContext.getCacheDir(), CACHE_DIR));
    }

    private File getCacheFile(Context inContext)
    {
        File dir = new File(inContext.getCacheDir(), CACHE_DIR);
        dir.mkdirs();
        return new File(dir, _url.replaceAll("[^A-Za-z0-9.]", "_") + "_" + _w + "x" + _h);
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    /** The bitmap scaled to inW by inH dp, or null while there is none. */
    public BitmapDrawable getBitmapDrawable(Context inContext, int inW, int inH)
    {
        if(_bitmap == null)
            return null;
        float density = inContext.getResources().getDisplayMetrics().density;
        Bitmap scaled = Bitmap.createScaledBitmap(_bitmap, (int) (inW * density), (int) (inH * density), true);
        return new BitmapDrawable(inContext.getResources(), scaled);
    }

    /**
     * Reads the cached image, or with inJustRead false downloads and caches it when there is none.
     * inOnlyUpdateIfNull skips a DBitmap that already has its image.
     */
    public DBitmap updateBitmap(Executor inExecutor, final Context inContext, final boolean inJustRead, boolean inOnlyUpdateIfNull)
    {
        if(inOnlyUpdateIfNull && _bitmap != null)
            return this;
        Runnable update = new Runnable()
        {
            @Override
            public void run()
            {
                File cache = getCacheFile(inContext);
                if(cache.exists())
                    _bitmap = BitmapFactory.decodeFile(cache.getAbsolutePath());
                else if(!inJustRead)
                    download(cache);
            }
        };
        if(inExecutor != null)
            inExecutor.submitAndAdd(update);
        else
            update.run();
        return this;
    }

    private void download(File outCache)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            if(bitmap == null)
            {
                Log.e(TAG, "Not an image: " + _url);
                return;
            }
            if(_w > 0 && _h > 0)
                bitmap = Bitmap.createScaledBitmap(bitmap, _w, _h, true);
            FileOutputStream out = new FileOutputStream(outCache);
            bitmap.compress(_keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            _bitmap = bitmap;
        }
        catch(Exception e)
        {
            Log.e(TAG, "Could not download: " + _url, e);
        }
    }
}
